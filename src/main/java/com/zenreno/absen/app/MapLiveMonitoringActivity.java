/*
 * Lets a user pick a date range and one person from a server-supplied list, then draws that
 * person's tracking points and check-in/check-out records on a Google Map. onCreate wires the
 * buttons and starts GetUser, which fills the static user and idLogin arrays and sets up the map
 * only on success. The filter button needs at least one date and a loaded user list; choosing a
 * name runs getIntenary, which refills the static tracking and check-in arrays and then calls
 * initilizePossition_after to redraw the map. The selected id, both date strings, the Refresh flag
 * and pDialog are shared by the dialogs and both tasks.
 */
package com.zenreno.absen.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapLiveMonitoringActivity extends FragmentActivity {

	
	// Google Map
	private GoogleMap googleMap;
	private double LAT=0.0;
	private double LOLAT=0.0;
	private String name="";

	
	/**
	 * Parallel arrays filled by GetUser: user[i] is the name shown in the picker and idLogin[i] is
	 * the id sent for that name.
	 */
	public static String[] user;
	public static String[] idLogin;
	private Button btgl1,btgl2;
	/**
	 * Dates are built by showCalender as year-month-day without zero padding, and are "" when
	 * never chosen or when the picker was cancelled.
	 */
	private String iduser_selected;
	private String tgl1_selected="";
	private String tgl2_selected="";
	
	//Var Lat Lolat
	public static String[] id_user;
	/**
	 * Parallel arrays from the "tracking" JSON array, one entry per point and all the same length
	 * as id_user.
	 */
	public static String[] lat;
	public static String[] lolat;
	public static String[] datetime;
	public static String[] status_gps;
	/**
	 * Parallel arrays from the "cico" JSON array; index i of each one belongs to the same record
	 * as ci_nama[i].
	 */
	public static String[] ci_nama;
	public static String[] ci_lat;
	public static String[] ci_lolat;
	public static String[] lat_cekout;
	public static String[] lolat_cekout;
	public static String[] ci_tgl;
	private ImageView iv;
	/**
	 * True when the ivList image triggers a reload, so the camera stays where it is; a new user
	 * selection sets it to false so the camera moves to the first point.
	 */
	private boolean Refresh=false;
	
	 private SessionManager session;
	    /**
	     * Shared by both tasks; each onPreExecute replaces it with a new dialog, which the
	     * matching onPostExecute dismisses.
	     */
	    private ProgressDialog pDialog;
/**
 * Asks for confirmation before leaving; only the positive button calls finish, and the negative
 * button just closes the dialog.
 */
@Override
 public void onBackPressed() {
     
       AlertDialog.Builder  alertt = new AlertDialog.Builder(this);
       alertt.setTitle("KELUAR HALAMAN");
       alertt.setMessage("Anda yakin Keluar Halaman ?");
       alertt.setPositiveButton("YA", new DialogInterface.OnClickListener()
       {
       public void onClick(DialogInterface dialog, int whichButton)
       {
           finish();                                  

       }
               });
       alertt.setNegativeButton("TIDAK", new DialogInterface.OnClickListener()
       {
       public void onClick(DialogInterface dialog, int whichButton)
       {

           // Canceled.
       }
               });
       alertt.show();

    }
	
	/**
	 * Sets up the date and filter buttons and the hidden reload image, then loads the user list;
	 * the map itself is configured later, by GetUser.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_live);
		
		session = new SessionManager(this);
		Button bfilter = (Button) findViewById(R.id.bfilter);
		bfilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Proceeds as long as one of the two dates is set; a date is treated as missing
				// when it is empty or "0000-00-00", so tgl1 "" with tgl2 "0000-00-00" shows the
				// toast.
				if ((tgl1_selected.isEmpty() || tgl1_selected.equalsIgnoreCase("0000-00-00")) && (tgl2_selected.isEmpty() || tgl2_selected.equalsIgnoreCase("0000-00-00"))) {
					Toast.makeText(MapLiveMonitoringActivity.this, "Mohon Pilih Tanggal Terlebih Dahulu", Toast.LENGTH_SHORT).show();
				}else if (user == null) {
					Toast.makeText(MapLiveMonitoringActivity.this, "Data User Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
				}else{
					 AlertDialog.Builder alertt = new AlertDialog.Builder(MapLiveMonitoringActivity.this);
				      final AlertDialog alert = alertt.create();
				      alert.setTitle("PILIH USER");
				      List<String> wordList2 = new ArrayList<String>();
				      Collections.addAll(wordList2, user);
				      AutoCompleteAdapter adapter2 = new AutoCompleteAdapter(MapLiveMonitoringActivity.this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, wordList2);
				      final AutoCompleteTextView acTextView2 = new AutoCompleteTextView(MapLiveMonitoringActivity.this);
				      acTextView2.setHint("Pilih User");
				      acTextView2.setDropDownHeight(250);
				      // Suggestions appear after a single typed character.
				      acTextView2.setThreshold(1);
				      acTextView2.setAdapter(adapter2);
				      acTextView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				      	@Override
				      	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				      		String selected = (String) parent.getItemAtPosition(position);
				      		// The position refers to the filtered dropdown list, not to the user
				      		// array, so the chosen name is looked up again in user to get the
				      		// matching idLogin index; with duplicate names the first match is
				      		// used.
				      		int pos = Arrays.asList(user).indexOf(selected);
				      		iduser_selected = idLogin[pos];
				      		Refresh = false;
				      		new getIntenary().execute();
				      		alert.dismiss();
				      		}
				      });
				      alert.setView(acTextView2);
				  	  alert.show();
				}
			}
		});
		btgl1 = (Button) findViewById(R.id.btgl1);
		btgl2 = (Button) findViewById(R.id.btgl2);
		btgl1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCalender(0);
			}
		});
		btgl2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCalender(1);
			}
		});
		
		iv = (ImageView) findViewById(R.id.ivList);
		// Hidden until initilizePossition_after has drawn a track, so a reload cannot run before a
		// user and dates are chosen.
		iv.setVisibility(View.GONE);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads with the same user and dates but keeps the current camera position.
				Refresh = true;
				new getIntenary().execute();				
			}
		});
		
		// The user list is fetched first; GetUser.onPostExecute sets up the map only after it
		// succeeds.
		new GetUser().execute();
	}
	/**
	 * n selects the target: 0 writes the start date and btgl1, any other value writes the end date
	 * and btgl2.
	 */
	private void showCalender(final int n) {
		 AlertDialog.Builder  alertt = new AlertDialog.Builder(this);
	     alertt.setTitle("PILIH TGL");

	     
	     LayoutInflater inflater = LayoutInflater.from(this);
	     final DatePicker datePicker = (DatePicker) inflater.inflate(R.layout.datepicker, null);
		
		 alertt.setPositiveButton("YA", new DialogInterface.OnClickListener()
	     {
	     public void onClick(DialogInterface dialog, int whichButton)
	     {

	         if (n==0) {
	        	 // DatePicker months are zero-based, so month index 2 becomes "3"; a day of 5
	        	 // stays "5" with no leading zero.
	        	 tgl1_selected = datePicker.getYear()+"-"+ (datePicker.getMonth() + 1)+"-"+datePicker.getDayOfMonth();
		         btgl1.setText(tgl1_selected);
	         }else{
	        	 tgl2_selected = datePicker.getYear()+"-"+ (datePicker.getMonth() + 1)+"-"+datePicker.getDayOfMonth();
		         btgl2.setText(tgl2_selected);
	         }
	  

	     }
	             });
	     alertt.setNegativeButton("TIDAK", new DialogInterface.OnClickListener()
	     {
	     public void onClick(DialogInterface dialog, int whichButton)
	     {
	    	 // Cancelling clears the stored date, but the button keeps whatever text it showed
	    	 // before.
	    	 if (n==0) {
	        	 tgl1_selected = "";
	         }else{
	        	 tgl2_selected = "";
	         }	    	 
	     }
	             });
			     alertt.setView(datePicker);
			     alertt.show();

}
	/**
	 * If initilizeMap leaves googleMap null, the first setter throws and the catch skips the rest
	 * of the setup, including the initial camera move.
	 */
	private void SetGoogleMap() {
		try {
			    initilizeMap();
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.getUiSettings().setCompassEnabled(true);
				googleMap.getUiSettings().setRotateGesturesEnabled(true);
				googleMap.getUiSettings().setZoomGesturesEnabled(true);
			    initilizePossition_f();	
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Rebuilds the map from scratch: tracking points become markers joined in array order by one
	 * blue polyline, and then each check-in/check-out record adds up to two labelled pins.
	 */
	private void initilizePossition_after() {
		googleMap.clear();		
		boolean first=false;
		
		// Create a PolylineOptions add the LatLng
		PolylineOptions line = new PolylineOptions();
		
		for (int i = 0; i < id_user.length; i++) {
			 // Points with an empty lat or lolat are left out of both the markers and the line.
			 if (!lat[i].equalsIgnoreCase("") && !lolat[i].equalsIgnoreCase("")) {
			 LatLng ltlng = new LatLng(Double.parseDouble(lat[i]), Double
						.parseDouble(lolat[i]));			
				// create marker
				MarkerOptions mo = new MarkerOptions();
				mo.position(ltlng);
				mo.title("DETAILS");
				mo.snippet("Date Time : " + datetime[i]);
				
				// Changing marker icon
				BitmapDescriptor icon;
				// The icon depends on the array index, not on how many points were drawn, so a
				// skipped first or last entry means no start or stop icon appears.
				if (i==0) {
					icon = BitmapDescriptorFactory.fromResource(R.drawable.start);	
				}else if (i==id_user.length-1) {
					icon = BitmapDescriptorFactory.fromResource(R.drawable.stop);
				}else{
					icon = BitmapDescriptorFactory.fromResource(R.drawable.tracks);
				}
				
				mo.icon(icon);
				// adding marker
				googleMap.addMarker(mo);
				line.add(ltlng);
				// Only the first drawn point moves the camera, and only for a fresh selection;
				// during a refresh the view is left alone.
				if (first==false && !Refresh) {
					first=true;
					CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(ltlng).zoom(15).build();
					googleMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}
			 }
		}

        // Check-in and check-out positions are tested separately, so a record with only a check-in
        // gives one red pin; each pin carries ci_nama drawn on it.
        for (int i = 0; i < ci_nama.length; i++) {
        	if (!ci_lat[i].equalsIgnoreCase("") && !ci_lolat[i].equalsIgnoreCase("")) {
			 LatLng ltlng = new LatLng(Double.parseDouble(ci_lat[i]), Double
						.parseDouble(ci_lolat[i]));			
				// create marker
				MarkerOptions mo = new MarkerOptions();
				mo.position(ltlng);
				mo.title("DETAILS CHEKIN");
				mo.snippet("Tgl : " + ci_tgl[i] );
				
				// Changing marker icon
				BitmapDescriptor icon;
				icon = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.map_red,ci_nama[i]));
				 
				mo.icon(icon);
				// adding marker
				googleMap.addMarker(mo);
			}
        	if (!lat_cekout[i].equalsIgnoreCase("") && !lolat_cekout[i].equalsIgnoreCase("")) {
			 LatLng ltlng = new LatLng(Double.parseDouble(lat_cekout[i]), Double
						.parseDouble(lolat_cekout[i]));			
				// create marker
				MarkerOptions mo = new MarkerOptions();
				mo.position(ltlng);
				mo.title("DETAILS CHEKOUT");
				// The check-out marker shows the same ci_tgl date as the check-in marker of that
				// record.
				mo.snippet("Tgl : " + ci_tgl[i] );
				
				// Changing marker icon
				BitmapDescriptor icon;
				icon = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.map_green,ci_nama[i]));
				mo.icon(icon);
				// adding marker
				googleMap.addMarker(mo);
			}
		}
		
		// Setting the color of the polyline
		line.width(6).color(Color.BLUE);

		// Adding the polyline to the map
		googleMap.addPolyline(line);
		// Makes the reload image usable now that a selection has been drawn.
		iv.setVisibility(View.VISIBLE);
    }
	/**
	 * Decoded resource bitmaps can be immutable, so a mutable ARGB_8888 copy is made before a
	 * Canvas draws onto it: a white box, then black centred text below the middle of the image.
	 */
	private Bitmap writeTextOnDrawable(int drawableId, String text) {

	    Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
	            .copy(Bitmap.Config.ARGB_8888, true);

	    Typeface tf =  Typeface.create("Helvetica", Typeface.BOLD);
	    Paint paint = new Paint();
	    
	    Paint.FontMetrics fm = new Paint.FontMetrics();
	    paint.setColor(Color.WHITE);
	    // Font metrics are read at 11dp here and are not read again, even if the size is reduced
	    // below.
	    paint.setTextSize(convertToPixels(this,11));
	    paint.getFontMetrics(fm);
	    
	    Rect textRect = new Rect();
	    paint.getTextBounds(text, 0, text.length(), textRect);

	    Canvas canvas = new Canvas(bm);

	    //If the text is bigger than the canvas , reduce the font size
	    if(textRect.width() >= (canvas.getWidth() - 4))     //the padding on either sides is considered as 4, so as to appropriately fit in the text
	        paint.setTextSize(convertToPixels(this,7));        //Scaling needs to be used for different dpi's

	    //Calculate the positions
	    int xPos = (canvas.getWidth() / 2) - 2;     //-2 is for regulating the x position offset

	    //"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
	    int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;        

	    // draw the background box behind the text
	    
	    int margin =5;
		// Left works out to xPos - w/2 and right to xPos + w/2, where w is the measured text
		// width, so with xPos 50 and w 40 the box spans 30 to 70; the top and bottom use the +35
		// and +30 offsets that place it beneath the image centre.
		canvas.drawRect((xPos - paint.measureText(text)) + paint.measureText(text)/2,yPos + fm.top + 35 - margin,(xPos + paint.measureText(text)) - paint.measureText(text)/2 ,yPos + 30 + fm.bottom + margin, paint);

	  
	    
	    paint.setColor(Color.BLACK);

	    paint.setTypeface(tf);
	    paint.setTextAlign(Paint.Align.CENTER);
	    paint.setTextSize(convertToPixels(this,11));

	    // Adding 2 cancels the -2 in xPos, so with CENTER alignment the text is centred on half
	    // the canvas width, and its baseline sits 30 px below yPos.
	    canvas.drawText(text, xPos+2, yPos+30, paint);
	    
	    return bm;
	}
	/**
	 * Multiplies dp by the display density and adds 0.5 before truncating, so 11dp at density 1.5
	 * gives 16.5 + 0.5 = 17 px.
	 */
	public static int convertToPixels(Context context, int nDP)
	{
	    final float conversionScale = context.getResources().getDisplayMetrics().density;

	    return (int) ((nDP * conversionScale) + 0.5f) ;

	}
	/**
	 * Fixed starting view at zoom 3, used before any track is drawn.
	 */
	private void initilizePossition_f() {
		//-1.913520, 114.10161
		LatLng ltlng = new LatLng(-1.91352,114.10161);

		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(ltlng).zoom(3).build();
		googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}
	/**
	 * When Play Services is unavailable this shows the error dialog with request code 10 and
	 * leaves googleMap as it was; otherwise it fetches the map from the R.id.map fragment only
	 * once and reuses it on later calls.
	 */
	private void initilizeMap() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        
        // Showing status
        if(status!=ConnectionResult.SUCCESS){ // Google Play Services are not available

            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();

        }else { // Google Play Services are available
        	if (googleMap == null) {
				googleMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();

				// check if map is created successfully or not
				if (googleMap == null) {
					Toast.makeText(getApplicationContext(),
							"Sorry! unable to create maps", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
	  public class GetUser extends AsyncTask<String, String, String> {
		   /**
		    * "1" means the list loaded, "-" means the server reported failure, and it stays "" if
		    * any exception occurred; onPostExecute treats everything except "1" as failure.
		    */
		   public String PRODUCT="";
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	 
	            pDialog = new ProgressDialog(MapLiveMonitoringActivity.this);
	            pDialog.setMessage("Pleas Wait ...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(false);
	            pDialog.show();
	        }//onPreExecute

	@Override
	protected String doInBackground(String... args) {
		try {
			   Database jParser = new Database();
			    String url="http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/GetUser.php";
					String TAG_SUCCESS="success";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// A login type of "1" requests "all" users; otherwise the session's
					// getIdPrinciple value is sent as the filter.
					if (session.getLogintype().equalsIgnoreCase("1")) {
						params.add(new BasicNameValuePair("bar_daf3545", "all"));
					}else{
						params.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple()));
					}
					
					JSONObject json = jParser.makeHttpRequest(url,"GET", params);
					// If Success
					if (json.getInt(TAG_SUCCESS) == 1) {
						// Get Array
						JSONArray p = json.getJSONArray("product");
				
						// The arrays are replaced only after the server reports success, so a
						// failed call leaves earlier contents in place.
						idLogin = new String[p.length()];
						user = new String[p.length()];

						 for (int i = 0; i < p.length(); i++) {
					            JSONObject c = p.getJSONObject(i);
					            // Storing each json item values in variable		                
					           idLogin[i] = c.getString("idLogin").trim();
					           user[i] = c.getString("user").trim();
					 }
						 
						 PRODUCT= "1";
						return null;//Success
					} else {
						PRODUCT= "-";
					}

		} catch (Exception e) {
		}
		return null;

	}

	/**
	 * onPostExecute already runs on the main thread, so the runOnUiThread call runs the toast at
	 * once.
	 */
	protected void onPostExecute(String file_url) {
		pDialog.dismiss();
		if (!PRODUCT.equalsIgnoreCase("1")) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MapLiveMonitoringActivity.this,
							"Data User Bermasalah, silahkan ulangi lagi.!",
							Toast.LENGTH_LONG).show();
				}
			});
		} else {
			SetGoogleMap();
		}
	}

	}
	 /**
	  * Loads the tracking points and check-in records for iduser_selected between the chosen
	  * dates; PRODUCT follows the same "1"/"-"/"" convention as in GetUser.
	  */
	 public class getIntenary extends AsyncTask<String, String, String> {
		   public String PRODUCT="";
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	 
	            pDialog = new ProgressDialog(MapLiveMonitoringActivity.this);
	            pDialog.setMessage("Get Data ...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(false);
	            pDialog.show();
	        }//onPreExecute

	@Override
	protected String doInBackground(String... args) {
		try {
			   Database jParser = new Database();
			    String url="http://"+getString(R.string.url)+"/"+getString(R.string.folder)+"/GetTracking.php";
					String TAG_SUCCESS="success";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Either date may be sent as "", since the filter button needs only one of
					// them.
					params.add(new BasicNameValuePair("bar_daf3545", iduser_selected));
					params.add(new BasicNameValuePair("tgl1", tgl1_selected));
					params.add(new BasicNameValuePair("tgl2", tgl2_selected));
					
					JSONObject json = jParser.makeHttpRequest(url,"GET", params);
					// If Success
					if (json.getInt(TAG_SUCCESS) == 1) {
						// Get Array
						JSONArray p = json.getJSONArray("tracking");
				
						id_user = new String[p.length()];
						lat = new String[p.length()];
						lolat = new String[p.length()];
						datetime = new String[p.length()];
						status_gps = new String[p.length()];

						 for (int i = 0; i < p.length(); i++) {
					            JSONObject c = p.getJSONObject(i);
					            // Storing each json item values in variable		                
					           id_user[i] = c.getString("id_user").trim();
					           lat[i] = c.getString("lat").trim();
					           lolat[i] = c.getString("lolat").trim();
					           datetime[i] = c.getString("datetime").trim();
					           status_gps[i] = c.getString("status_gps").trim();
					 }
						 
						 
						 // The "cico" array is read only after the tracking arrays have been
						 // replaced.
						 JSONArray ci = json.getJSONArray("cico");
							
						 ci_nama = new String[ci.length()];
						 ci_lat = new String[ci.length()];
						 ci_lolat = new String[ci.length()];
						 lat_cekout = new String[ci.length()];
						 lolat_cekout = new String[ci.length()];
						 ci_tgl= new String[ci.length()];


							 for (int i = 0; i < ci.length(); i++) {
						            JSONObject c = ci.getJSONObject(i);
						            // Storing each json item values in variable		                
						           ci_nama[i] = c.getString("nama").trim();
						           ci_lat[i] = c.getString("lat").trim();
						           ci_lolat[i] = c.getString("lolat").trim();
						           lat_cekout[i] = c.getString("lat_cekout").trim();
						           lolat_cekout[i] = c.getString("lolat_cekout").trim();
						           ci_tgl[i] = c.getString("tgl").trim();
						 }
						 
						 PRODUCT= "1";
						return null;//Success
					} else {
						PRODUCT= "-";
					}

		} catch (Exception e) {
		}
		return null;

	}

	protected void onPostExecute(String file_url) {
		// Checked before dismissing because pDialog is shared and may already have been replaced
		// or closed.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		
		if (!PRODUCT.equalsIgnoreCase("1")) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MapLiveMonitoringActivity.this,
							"Data User Map Bermasalah, silahkan ulangi lagi.!",
							Toast.LENGTH_LONG).show();
				}
			});
		} else {
			// With no tracking points the map is not redrawn, so check-in records are not shown
			// either; if the map was never created, nothing is drawn and no message appears.
			if (id_user.length>0) {
				 if (googleMap != null) initilizePossition_after();
			}else{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MapLiveMonitoringActivity.this,
								"Tidak ada data yang dapat ditampilkan.!",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	}
}
