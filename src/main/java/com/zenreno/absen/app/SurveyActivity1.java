/*
 * Collects a shop survey: store name, address, phone, province and city, up to three photos and a
 * GPS fix that is accurate enough, then hands all of it to SurveyActivity2 or SurveyActivity3. On
 * create, four chained AsyncTasks load cities, provinces, brands and accounts in a fixed order,
 * and the last one fills the province and city spinners. A LocationListener turns the indicator
 * green and stores coordinates once accuracy is within the session limit. Tapping the first image
 * opens the camera, and the following onResume launches a picker whose returned paths fill the
 * image fields. The two next buttons check every input before opening a setup dialog that picks
 * the outlet type and brands.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the item-selected listener for the province and city spinners;
 * onItemSelected tells them apart by view id.
 */
public class SurveyActivity1 extends Activity implements OnItemSelectedListener{

	/**
	 * The three photo previews plus the indicator, which shows the red bitmap until a fix passes
	 * the accuracy limit and the green one after that.
	 */
	private ImageView ivImage,ivImage2,ivImage3,INDOKATOR;
	private Spinner spKota,spProvinsi;
	private Button bNext2;

	private EditText etNamaToko, etAlamat ;
	
	
	/**
	 * Current form values. sKota and sProvinsi follow the spinners, while the three text fields
	 * are read only when a next button is pressed.
	 */
	private String sKota="";
	private String sProvinsi="";
	private String sNamaToko="";
	private String sAlamat="";
	private String sNomerTelepon="";
	/**
	 * File paths of the chosen photos, filled in order by onActivityResult. Only IMG is required,
	 * and all three are cleared after a survey is launched.
	 */
	private String IMG="";
	private String IMG2="";
	private String IMG3="";
	
	/**
	 * Set to 1 when the camera is opened from the first image, so the next onResume starts the
	 * photo picker once and then resets it to 0.
	 */
	private int NN=0;
	
	/**
	 * Latitude and longitude as strings. They stay empty until a fix within the accuracy limit
	 * arrives, and onResume clears them again.
	 */
	private String LAT="";
	private String LOLAT="";
	

	private Button bRefresh;
	
	/**
	 * Label of the chosen radio button. A case-insensitive match on "GPS BASE" selects the GPS
	 * provider, and any other label selects the network provider.
	 */
	protected String BASE_GPS ="GPS BASE";
 
	/**
	 * Outlet type and brand names chosen in the setup dialogs, with the matching ids looked up
	 * from the parallel arrays.
	 */
	private String sNamaAccoint="";
	private String sNamaBrand1="";
	private String sNamaBrand2="";

	private String sidAccoint="";
	private String sidBrand1="";
	private String sidBrand2="";


	/**
	 * Indicator images, decoded once in onCreate and reused on every location update and every
	 * resume.
	 */
	private Bitmap Hijau, Merah;
    private EditText etNomerTelepon;
    private TextView tvACC;

	/**
	 * Asks for confirmation before leaving. Only "YA" finishes the activity, and "TIDAK" just
	 * closes the dialog.
	 */
	@Override
	public void onBackPressed()	{
		AlertDialog.Builder alertt = new AlertDialog.Builder(SurveyActivity1.this);
		alertt.setTitle("KELUAR HALAMAN"); 
		alertt.setMessage("Anda yakin Keluar Halaman ?");
		alertt.setPositiveButton("YA", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton	) {
			finish();
			
			}
		});
        alertt.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
    alertt.show();
	}
	
	/**
	 * Stops location updates while the activity is not visible. onResume registers the listener
	 * again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		locationManager.removeUpdates(mlocListener);
		
	}

	/**
	 * Created by GetArea before the load chain starts and dismissed by GetAccount at its end, so
	 * it stays up across all four requests.
	 */
	private ProgressDialog pDialog = null;
	
	private SessionManager session;
	
	/**
	 * Set in onCreate before setVar, because the refresh button, the radio group and onResume all
	 * call it.
	 */
	private LocationManager locationManager = null;
	
	/**
	 * The location manager and listener must exist before setVar wires the handlers that use them
	 * and before onResume runs. GetArea starts the chain GetArea, GetPropinsi, GetBrand,
	 * GetAccount.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.survey1);

        session = new SessionManager(SurveyActivity1.this);
        
     	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		mlocListener = new MyLocationListener();
		
		Hijau = BitmapFactory.decodeResource(getResources(), R.drawable.green); 
		Merah = BitmapFactory.decodeResource(getResources(), R.drawable.red); 
		 
		// Keeps the display on while the user waits for a usable fix.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		setVar();
		new GetArea().execute();
		

	}

	
	/**
	 * A single listener instance, so removeUpdates in onPause detaches the same object that was
	 * registered.
	 */
	private MyLocationListener mlocListener;

	
	/**
	 * Each resume discards the previous fix and sets the indicator back to red, so coordinates
	 * always come from the current visit.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		tvACC.setText("");
		
		 LOLAT="";
		 LAT="";
		 
		 INDOKATOR.setImageBitmap(Merah);
			 
		 
		 // When the GPS provider is off, the user is sent to location settings and no updates are
		 // requested this time. They are requested on the next resume after returning.
		 if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {  
			   Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
			   startActivity(settingsIntent);  
			} else {
						
				if ( BASE_GPS.equalsIgnoreCase("GPS BASE")) {
					locationManager.requestLocationUpdates( 
					            LocationManager.GPS_PROVIDER, 
					            0, 
					            0, 
					            mlocListener); 
    	
				} else {
    	                      
					locationManager.requestLocationUpdates( 
					            LocationManager.NETWORK_PROVIDER, 
					            0, 
					            0, 
					            mlocListener);
    	
				} 
    	       
			}
		 
		 // A resume after the camera was opened from the first image. The picker intent carries
		 // code 3, today's date, the current time and the user id.
		 if(NN==1){
			 NN=0;
			 
			 DateFormat df = new SimpleDateFormat("yyyy-MM-dd");	
			 String dateNow = df.format(new Date());	
			 
			 DateFormat df2 = new SimpleDateFormat("HH:mm:ss");	
			 String timeNow = df2.format(new Date());
			 
				// The action string comes from a resource. Request code 200 is the only one
				// onActivityResult handles.
				Intent i = new Intent(getString(R.string.action_multi));
				i.putExtra("code", 3);
				i.putExtra("dt", dateNow);
				i.putExtra("tm", timeNow);
				i.putExtra("id_user", session.getIdUser());
				startActivityForResult(i, 200);
		 }
		 

	}

	
	/**
	 * Only a successful result for request 200 is used. The returned paths go into the slots in
	 * order, and any paths beyond the third are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 200 && resultCode == Activity.RESULT_OK){
			
			String[] all_path = intent.getStringArrayExtra("all_path");
			int n=0;
			
			// For example, two returned paths fill IMG and IMG2 and leave IMG3 and its preview as
			// they were.
			for (String string_path : all_path) {
				if(n==0){
					IMG=string_path;
					ivImage.setImageBitmap(BitmapFactory.decodeFile(IMG));
				}
				else if(n==1){
					IMG2=string_path;
					ivImage2.setImageBitmap(BitmapFactory.decodeFile(IMG2));
				}
				else if(n==2){
					IMG3=string_path;
					ivImage3.setImageBitmap(BitmapFactory.decodeFile(IMG3));
				}
			
				n++;
			}
		}	
	}

	/**
	 * Shows the accuracy of every update but stores coordinates only when accuracy is within
	 * session.getLOCKGPS() metres.
	 */
	public class MyLocationListener implements LocationListener 		{
		
		@Override
		public void onLocationChanged(Location loc) 		{
			
			float M=loc.getAccuracy();
			
			tvACC.setText("Accuration : "+String.valueOf(M)+" m");
			
					
			// With a limit of 20, a fix with 15.3 m accuracy is stored and turns the indicator
			// green, while a 35 m fix only updates the text. A stored fix is not cleared by a
			// later, worse one.
			if(M<=session.getLOCKGPS() ){
				LOLAT=String.valueOf(loc.getLongitude());
				LAT=String.valueOf(loc.getLatitude());
				INDOKATOR.setImageBitmap(Hijau);

			}
					
		}
		
		@Override
		public void onProviderDisabled(String provider)		{
			Toast.makeText( getApplicationContext(),"MOHON AKTIFKAN GPS.",Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onProviderEnabled(String provider)		{
			Toast.makeText( getApplicationContext(),"GPS TELAH AKTIF.",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)		{

		}
	}/* End of Class MyLocationListener */
	


	/**
	 * Reads the secure setting ALLOW_MOCK_LOCATION as a string. setupselected uses it to block
	 * submission.
	 */
	public static boolean isMockSettingsON(Context context) {
		// returns true if mock location enabled, false if not enabled or not set.
		if (!"1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)))
			return false;
		else
			return true;
	}

	/**
	 * Binds the views and attaches every click, selection and radio handler. Called once from
	 * onCreate.
	 */
	private void setVar(){
		
		bNext2 = (Button) findViewById(R.id.bNext2);
		
		spKota = (Spinner) findViewById(R.id.spKota);
		spProvinsi= (Spinner) findViewById(R.id.spProvinsi);
		
		etNamaToko = (EditText) findViewById(R.id.etNamaToko);
		etAlamat = (EditText) findViewById(R.id.etAlamat);
		etNomerTelepon = (EditText) findViewById(R.id.etTelepon);

		
		ivImage = (ImageView) findViewById(R.id.imageView2);
		ivImage2 = (ImageView) findViewById(R.id.imageView3);
		ivImage3 = (ImageView) findViewById(R.id.imageView4);
		tvACC = (TextView) findViewById(R.id.tvACC);
		
		INDOKATOR = (ImageView) findViewById(R.id.IVindokator);

		bRefresh =(Button) findViewById(R.id.bRefershGPS);
		// Requests updates again from the provider that BASE_GPS currently names, using the same
		// listener.
		bRefresh.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if ( BASE_GPS.equalsIgnoreCase("GPS BASE")) {
					locationManager.requestLocationUpdates( 
				            LocationManager.GPS_PROVIDER, 
				            0, 
				            0, 
				            mlocListener);
				} else {
					locationManager.requestLocationUpdates( 
				            LocationManager.NETWORK_PROVIDER, 
				            0, 
				            0, 
				            mlocListener);
				}
				
			}
		});
		
		// Opens the still-image camera without waiting for a result. Setting NN makes the next
		// onResume launch the picker that returns the file paths.
		ivImage.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				NN=1;
				Intent intent = new Intent( MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA );
				startActivity(intent); 
			}
		});

		// The two buttons share one validation path and differ only in which setup dialog they
		// lead to.
		bNext2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				setupselected("s2");
				}
		});
		findViewById(R.id.bNext1).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				setupselected("s1");
				}
		});

		spKota.setOnItemSelectedListener(this);
		spProvinsi.setOnItemSelectedListener(this);


        RadioGroup rGroup = (RadioGroup)findViewById(R.id.radioGroup1);

        RadioButton button = (RadioButton) rGroup.findViewById(rGroup.getCheckedRadioButtonId());

        // On each change, the trimmed button text becomes BASE_GPS and updates are requested from
        // the matching provider right away.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int id) {

                RadioButton checkedRadioButton = (RadioButton)rGroup.findViewById(id);

                boolean isChecked = checkedRadioButton.isChecked();

                if (isChecked)
                {

                    BASE_GPS = checkedRadioButton.getText().toString().trim();

                    if (BASE_GPS.equalsIgnoreCase("GPS BASE")) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                0,
                                0,
                                mlocListener);
                    } else {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                0,
                                0,
                                mlocListener);
                    }

                }


            }
        });
        
	}
	
	
	
	/**
	 * Checks the inputs in order: required fields, then a stored fix, then mock location, then
	 * loaded account and brand data. The first failure shows its own toast and stops.
	 */
	private void setupselected(String survey){
		
		sNamaToko = etNamaToko.getText().toString();
		sAlamat = etAlamat.getText().toString();
		sNomerTelepon = etNomerTelepon.getText().toString();

		// The phone, address and store name are read just above, while province, city and the
		// first photo come from fields set elsewhere. IMG2 and IMG3 are not required.
		if(!sKota.equalsIgnoreCase("")	&& !sProvinsi.equalsIgnoreCase("")	&& !sNamaToko.equalsIgnoreCase("") && !sAlamat.equalsIgnoreCase("")	&& !IMG.equalsIgnoreCase("")	 && !sNomerTelepon.equalsIgnoreCase("")){
			
			// Both coordinates are set only by an accepted fix, so this waits for the green
			// indicator.
			if(!LAT.equalsIgnoreCase("") && !LOLAT.equalsIgnoreCase("")) {
				
				if(isMockSettingsON(SurveyActivity1.this)) {
					Toast.makeText(SurveyActivity1.this,"FAKE GPS Aktif, Mohon Non-akifkan terlebih dahulu dan Uninstall",Toast.LENGTH_SHORT).show();
				} else {

					// The account and brand arrays stay null when their requests failed. An empty
					// account list also blocks both surveys.
					if(StatusAccount!=null && namaBrand!=null){
						if(StatusAccount.length>0){

							// "s1" opens setUpSurvey1, and any other value opens setUpSurvey2.
							if(survey.equals("s1")){
								setUpSurvey1();
							}else{
								setUpSurvey2();
							}
						}else{
							Toast.makeText(SurveyActivity1.this,"Data Survey Principle Anda Kosong.!",Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(SurveyActivity1.this,"Data Survey Principle Anda Kosong.!",Toast.LENGTH_SHORT).show();
					}

				}
				
			} else {
				Toast.makeText(SurveyActivity1.this,"Mohon Tunggu Lampu Indikator Berubah Menjadi Hijau dan Akurasi minimal "+String.valueOf(session.getLOCKGPS())+" Meter",Toast.LENGTH_SHORT).show();	
			}

			
		}else{
			Toast.makeText(SurveyActivity1.this,"Field tidak boleh ada yang kosong termasuk foto.!",Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Builds a dialog with an outlet-type spinner and two brand spinners. Confirming starts
	 * SurveyActivity2 with the form data, the chosen ids and the full account and brand arrays.
	 */
	private void setUpSurvey1( ){

        AlertDialog.Builder alertt = new AlertDialog.Builder(SurveyActivity1.this);
        alertt.setTitle("SETUP SURVEY 1");

        LinearLayout LL = new LinearLayout(this);
        LL.setOrientation(LinearLayout.VERTICAL);

        final Spinner spAccount = new Spinner(this);

        final Spinner spBrand1 = new Spinner(this);
        final Spinner spBrand2 = new Spinner(this);

        List<String> list = new ArrayList<>();

        // Only accounts whose status is "survey1" or "all" are offered. The spinner shows names
        // only, so ids are looked up again afterwards.
        for(int n=0; n<StatusAccount.length ; n++ ){

            if(StatusAccount[n].equalsIgnoreCase("survey1") || StatusAccount[n].equalsIgnoreCase("all")  ){
                list.add(NamaAccont[n]);
            }
        }

        ArrayAdapter<String> listAccount = new ArrayAdapter<String>(SurveyActivity1.this, android.R.layout.simple_spinner_item, list);
        listAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAccount.setAdapter(listAccount);
        // This returns before the dialog is shown, so no dialog appears when no account qualifies.
        if (list.isEmpty()) { Toast.makeText(SurveyActivity1.this,"Data Survey Principle Anda Kosong.!",Toast.LENGTH_SHORT).show(); return; }

        // The initial selection is item 0. indexOf searches the full NamaAccont array, so the
        // position maps back to idAccount, and duplicate names resolve to the first match.
        sNamaAccoint = spAccount.getSelectedItem().toString();
        int pos = Arrays.asList(NamaAccont).indexOf(sNamaAccoint);
        sidAccoint = idAccount[pos];


        List<String> list2 = new ArrayList<String>();

        for(int n=0; n<namaBrand.length ; n++ ){

            // Brand choices exclude "Minyak Angin Aromatic" (case-insensitive), which is the only
            // brand setUpSurvey2 offers.
            if(!namaBrand[n].equalsIgnoreCase("Minyak Angin Aromatic")){
                list2.add(namaBrand[n]);
            }
        }

        ArrayAdapter<String> listBrand1 = new ArrayAdapter<String>(SurveyActivity1.this, android.R.layout.simple_spinner_item, list2);
        listBrand1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBrand1.setAdapter(listBrand1);
        // Disabled, so brand 1 stays fixed at the first remaining brand.
        spBrand1.setEnabled(false);
        // survey 1 takes two brands besides the aromatic one
        if (list2.size() < 2) { Toast.makeText(SurveyActivity1.this,"Data Survey Principle Anda Kosong.!",Toast.LENGTH_SHORT).show(); return; }


        sNamaBrand1 = spBrand1.getSelectedItem().toString();
        int pos1 = Arrays.asList(namaBrand).indexOf(sNamaBrand1);
        sidBrand1 = idBrand[pos1];


        List<String> list3 = new ArrayList<String>();

        for(int n=0; n<namaBrand.length ; n++ ){

            if(!namaBrand[n].equalsIgnoreCase("Minyak Angin Aromatic")){
                list3.add(namaBrand[n]);
            }
        }

        ArrayAdapter<String> listBrand2 = new ArrayAdapter<String>(SurveyActivity1.this, android.R.layout.simple_spinner_item, list3);
        listBrand2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spBrand2.setAdapter(listBrand2);
        // Brand 2 is fixed at the second remaining brand. For namaBrand [A, Minyak Angin Aromatic,
        // B, C], brand 1 is A with idBrand[0] and brand 2 is B with idBrand[2].
        spBrand2.setSelection(1);
        spBrand2.setEnabled(false);

        sNamaBrand2 = spBrand2.getSelectedItem().toString();
        int pos2 = Arrays.asList(namaBrand).indexOf(sNamaBrand2);
        sidBrand2 = idBrand[pos2];


        // Keeps the name and id in step when the user picks another outlet type. The lookup again
        // goes through the full arrays.
        spAccount.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                sNamaAccoint = spAccount.getSelectedItem().toString();

                int pos = Arrays.asList(NamaAccont).indexOf(sNamaAccoint);

                sidAccoint = idAccount[pos];
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        spBrand1.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                sNamaBrand1 = spBrand1.getSelectedItem().toString();
                int pos1 = Arrays.asList(namaBrand).indexOf(sNamaBrand1);
                sidBrand1 = idBrand[pos1];


            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        spBrand2.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                sNamaBrand2 = spBrand2.getSelectedItem().toString();
                int pos2 = Arrays.asList(namaBrand).indexOf(sNamaBrand2);
                sidBrand2 = idBrand[pos2];

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        TextView tv1 =new TextView(this);
        TextView tv2 =new TextView(this);
        TextView tv3 =new TextView(this);

        tv1.setText("Tipe Outlet :");
        tv2.setText("Pilih Brand 1 :");
        tv3.setText("Pilih Brand 2 :");


        LL.addView(tv1);
        LL.addView(spAccount);
        LL.addView(tv2);
        LL.addView(spBrand1);

        LL.addView(tv3);
        LL.addView(spBrand2);

        alertt.setView(LL);

        // Passes the full account and brand arrays in addition to the chosen values. After
        // starting, it clears the photo paths and previews so the next survey needs new photos.
        alertt.setPositiveButton("LANJUTKAN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent bkk = new Intent(SurveyActivity1.this, SurveyActivity2.class);

                bkk.putExtra("kota", sKota );
                bkk.putExtra("provinsi", sProvinsi );
                bkk.putExtra("namatoko", sNamaToko );
                bkk.putExtra("alamat", sAlamat );
                bkk.putExtra("nomer", sNomerTelepon );

                bkk.putExtra("sNamaBrand1", sNamaBrand1 );
                bkk.putExtra("sidBrand1", sidBrand1 );

                bkk.putExtra("sNamaBrand2", sNamaBrand2 );
                bkk.putExtra("sidBrand2", sidBrand2 );

                bkk.putExtra("sNamaAccoint", sNamaAccoint );
                bkk.putExtra("sidAccoint", sidAccoint );

                bkk.putExtra("NamaAccont", NamaAccont );
                bkk.putExtra("idAccount", idAccount );
                bkk.putExtra("StatusAccount", StatusAccount );

                bkk.putExtra("idBrand", idBrand );
                bkk.putExtra("namaBrand", namaBrand );

                bkk.putExtra("img", IMG );
                bkk.putExtra("img2", IMG2 );
                bkk.putExtra("img3", IMG3 );

                bkk.putExtra("lat", LAT );
                bkk.putExtra("lolat", LOLAT );

                startActivity(bkk) ;

                IMG = "";
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.no_media));
                IMG2 = "";
                ivImage2.setImageDrawable(getResources().getDrawable(R.drawable.no_media));
                IMG3 = "";
                ivImage3.setImageDrawable(getResources().getDrawable(R.drawable.no_media));

            }
        });

        alertt.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alertt.show();



    }


	/**
	 * Same flow as setUpSurvey1, but accounts must have status "survey2" or "all", there is only
	 * one brand spinner, and confirming starts SurveyActivity3 without the brand 2 values or the
	 * full arrays.
	 */
	private void setUpSurvey2( ){
		
		AlertDialog.Builder alertt = new AlertDialog.Builder(SurveyActivity1.this);
		alertt.setTitle("SETUP SURVEY 2");
	
        LinearLayout LL = new LinearLayout(this);
        LL.setOrientation(LinearLayout.VERTICAL);
        
        final Spinner spAccount = new Spinner(this);
        
        final Spinner spBrand1 = new Spinner(this);

	        List<String> list = new ArrayList<String>();
	        
	        for(int n=0; n<StatusAccount.length ; n++ ){
		
				if(StatusAccount[n].equalsIgnoreCase("survey2") || StatusAccount[n].equalsIgnoreCase("all")  ){
					list.add(NamaAccont[n]);
				}
			}
	
        ArrayAdapter<String> listAccount = new ArrayAdapter<String>(SurveyActivity1.this, android.R.layout.simple_spinner_item, list);
        listAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAccount.setAdapter(listAccount);
        if (list.isEmpty()) { Toast.makeText(SurveyActivity1.this,"Data Survey Principle Anda Kosong.!",Toast.LENGTH_SHORT).show(); return; }
        sNamaAccoint = spAccount.getSelectedItem().toString();
        int pos = Arrays.asList(NamaAccont).indexOf(sNamaAccoint);  
		sidAccoint = idAccount[pos];
		
		
		
	        List<String> list2 = new ArrayList<String>();
	        
	        for(int n=0; n<namaBrand.length ; n++ ){

                // The opposite filter from survey 1: only brands named "Minyak Angin Aromatic" are
                // kept, case-insensitively.
                if(namaBrand[n].equalsIgnoreCase("Minyak Angin Aromatic")){
                    list2.add(namaBrand[n]);
                }
			}

        ArrayAdapter<String> listBrand1 = new ArrayAdapter<String>(SurveyActivity1.this, android.R.layout.simple_spinner_item, list2);
        listBrand1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBrand1.setAdapter(listBrand1);
        // With no such brand, this returns before the dialog is shown.
        if (list2.isEmpty()) { Toast.makeText(SurveyActivity1.this,"Data Survey Principle Anda Kosong.!",Toast.LENGTH_SHORT).show(); return; }
		
		 sNamaBrand1 = spBrand1.getSelectedItem().toString();
		 int pos1 = Arrays.asList(namaBrand).indexOf(sNamaBrand1);  
		 sidBrand1 = idBrand[pos1];
		
		
		spAccount.setOnItemSelectedListener(new OnItemSelectedListener() { 
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        	
		        	sNamaAccoint = spAccount.getSelectedItem().toString();
		        
					int pos = Arrays.asList(NamaAccont).indexOf(sNamaAccoint);  

					sidAccoint = idAccount[pos];
		        }

		        public void onNothingSelected(AdapterView<?> parent)
		        {
		        }
		});
		
		
		spBrand1.setOnItemSelectedListener(new OnItemSelectedListener() { 
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	
	         	 sNamaBrand1 = spBrand1.getSelectedItem().toString();
	        	 int pos1 = Arrays.asList(namaBrand).indexOf(sNamaBrand1);  
	        	 sidBrand1 = idBrand[pos1];


	        }

	        public void onNothingSelected(AdapterView<?> parent)
	        {
	        }
		});
		
	
         
         TextView tv1 =new TextView(this);
         TextView tv2 =new TextView(this);

         tv1.setText("Tipe Outlet :");
         tv2.setText("Pilih Brand 1 :");


         
         LL.addView(tv1);
         LL.addView(spAccount);
         LL.addView(tv2);
         LL.addView(spBrand1);


         alertt.setView(LL);
	        
		// Coordinates and image paths are passed as stored. After starting, it resets all three
		// photos and previews, as survey 1 does.
		alertt.setPositiveButton("LANJUTKAN", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent bkk = new Intent(SurveyActivity1.this, SurveyActivity3.class);
				
				
				bkk.putExtra("kota", sKota );
				bkk.putExtra("provinsi", sProvinsi );
				bkk.putExtra("namatoko", sNamaToko );
				bkk.putExtra("alamat", sAlamat );
				bkk.putExtra("nomer", sNomerTelepon );

				
				bkk.putExtra("sNamaBrand1", sNamaBrand1 );
				bkk.putExtra("sidBrand1", sidBrand1 );
				
				
				bkk.putExtra("sNamaAccoint", sNamaAccoint );
				 
				bkk.putExtra("sidAccoint", sidAccoint );
				

				bkk.putExtra("img", IMG );
				bkk.putExtra("img2", IMG2 );
				bkk.putExtra("img3", IMG3 );
				
				bkk.putExtra("lat", LAT );
				bkk.putExtra("lolat", LOLAT );
				

				startActivity(bkk) ;
								
				IMG ="";
				ivImage.setImageDrawable(getResources().getDrawable(R.drawable.no_media));
				IMG2 ="";
				ivImage2.setImageDrawable(getResources().getDrawable(R.drawable.no_media));
				IMG3 ="";
				ivImage3.setImageDrawable(getResources().getDrawable(R.drawable.no_media));

			}
		});
	  
		alertt.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
	    
		alertt.show();

		
		
	}
	

	/**
	 * City names with their parallel province ids (arrKota and idProvinsi), and province names
	 * with their parallel ids. Each array stays null if its request failed.
	 */
	private String[] arrKota,arrIdProvinsi,arrProvinsi;
	private String[] idProvinsi;

	/**
	 * Rebuilds the city spinner from cities whose province id equals idProv (case-insensitive) and
	 * selects the first one as sKota.
	 */
	private void setSpinnerArea(String idProv){
		
        List<String>  list = new ArrayList<String>();
        
		for(int n=0; n<arrKota.length ; n++ ){
			if(idProvinsi[n].equalsIgnoreCase(idProv)){
				list.add(arrKota[n]);
			}
		}
		
        //3. Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> listKota = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, list);
        //4. Specify the layout to use when the list of choices appears
        listKota.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //5. Apply the adapter to the spinner
        spKota.setAdapter(listKota);
        
        // Guards against a province with no cities, where the adapter is empty and nothing is
        // selected.
        if(spKota.getSelectedItem() != null)
        	sKota =spKota.getSelectedItem().toString();
       
	}
	
	/**
	 * Runs after all four loads. It fills the province spinner and the cities for the first
	 * province, then registers for location updates the same way onResume does.
	 */
	private void setSpinner(){
		
        List<String> list = new ArrayList<String>();
        
        list.addAll(Arrays.asList(arrProvinsi));

        //3. Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> listProvinsi = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, list);
        //4. Specify the layout to use when the list of choices appears
        listProvinsi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //5. Apply the adapter to the spinner
        spProvinsi.setAdapter(listProvinsi);
		
        // Expects at least one province. The spinner positions match arrProvinsi and arrIdProvinsi
        // indices because the list is copied in order.
        sProvinsi = arrProvinsi[0];
        setSpinnerArea(arrIdProvinsi[0]);

    	if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {  
 		   
 		   Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
 		   startActivity(settingsIntent);  
 			
    	} else {
    	
 		   
	    	if ( BASE_GPS.equalsIgnoreCase("GPS BASE")) {
	        	
	        	locationManager.requestLocationUpdates( 
	    		            LocationManager.GPS_PROVIDER, 
	    		            0, 
	    		            0, 
	    		            mlocListener); 
	        	
    		}else{
	        	locationManager.requestLocationUpdates( 
    		            LocationManager.NETWORK_PROVIDER, 
    		            0, 
    		            0, 
    		            mlocListener);
	        	
	        }
    	}
        
	}
	
	/**
	 * Shared by both spinners. A province pick rebuilds the city list by position, and a city pick
	 * only records the name.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		switch(parent.getId()){
    		case R.id.spProvinsi:
			
			sProvinsi = arrProvinsi[position];
			setSpinnerArea(arrIdProvinsi[position]);
			
    		break;
    		case R.id.spKota:
    			if(spKota.getSelectedItem() != null)
    	        sKota =spKota.getSelectedItem().toString();
    		break;
    	} 
		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Parallel arrays from GetAccount (id, name, status) and GetBrand (id, name), where index n of
	 * each array describes the same entry.
	 */
	private String[] idAccount,NamaAccont,StatusAccount;
	private String[] idBrand,namaBrand;
	
	
	/**
	 * Third step of the load chain. It fetches the brands for the session's principle id, and any
	 * exception leaves idBrand and namaBrand as they were, null on the first load.
	 */
	public class GetBrand extends AsyncTask<String, String, String> {
		
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}


		@Override
		protected String doInBackground(String... params) {
			
			
			try { 
				Database jParser = new Database();
				
				String url ="http://"+getString(R.string.url)+"/"+ getString(R.string.folder)+"/getBrandSurvey.php";
				
				String TAG_SUCCESS = "success";
				
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

				requestParams.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple() ));

				JSONObject json = jParser.makeHttpRequest(url, "GET",requestParams);

				// Arrays are replaced only when the response reports success 1. Otherwise the
				// previous values remain.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray jsonArray = json.getJSONArray("data");
					
					idBrand = new String[jsonArray.length()]; 
					namaBrand = new String[jsonArray.length()]; 
		 
					for(int i = 0; i < jsonArray.length(); i++){ 
						JSONObject jsonObject = jsonArray.getJSONObject(i); 
						
						
						idBrand[i] = jsonObject.getString("idBrand").trim();
						namaBrand[i] = jsonObject.getString("nama").trim();
						
					}
				}
			} catch (Exception e) {
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			
			// Always continues to GetAccount, even if this request failed, so the chain and the
			// progress dialog still reach their end.
			new GetAccount().execute();
			
		}
	}
		 
	/**
	 * Last step of the chain. It loads accounts with their status, which the setup dialogs use to
	 * filter by survey, then closes the progress dialog.
	 */
	public class GetAccount extends AsyncTask<String, String, String> {
			
			
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}


			@Override
			protected String doInBackground(String... params) {
				
				
				try { 
					Database jParser = new Database();
					
					String url ="http://"+getString(R.string.url)+"/"+ getString(R.string.folder)+"/getAccountSurvey.php";
										
					String TAG_SUCCESS = "success";
					
					List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

					requestParams.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple() ));
					
					JSONObject json = jParser.makeHttpRequest(url, "GET",requestParams);

					if (json.getInt(TAG_SUCCESS) == 1) {
						
						JSONArray jsonArray = json.getJSONArray("data");
						
						idAccount = new String[jsonArray.length()]; 
						NamaAccont = new String[jsonArray.length()]; 
						StatusAccount = new String[jsonArray.length()]; 

						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							idAccount[i] = jsonObject.getString("idAccount").trim();
							NamaAccont[i] = jsonObject.getString("nama").trim();
							StatusAccount[i] = jsonObject.getString("status").trim();

						}
					}
				} catch (Exception e) {
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String file_url) {	
				
				// Dismisses the dialog created in GetArea. Only the area data is checked here,
				// while missing account or brand data is caught in setupselected.
				pDialog.dismiss();
				
				// a failed city or province request leaves its array empty
				if (arrKota == null || arrProvinsi == null)
					Toast.makeText(SurveyActivity1.this, "Data Survey Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
				else setSpinner();
			}
	}

    /**
     * First step of the chain. It shows the non-cancelable progress dialog, loads every city with
     * its province id, then starts GetPropinsi.
     */
    public class GetArea extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(SurveyActivity1.this);
            pDialog.setMessage("Get Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }


        @Override
        protected String doInBackground(String... params) {


            try {
                Database jParser = new Database();

                String url ="http://"+getString(R.string.url)+"/"+ getString(R.string.folder)+"/GetArea.php";

                String TAG_SUCCESS = "success";

                List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

                // This request and the province request send "-" as the parameter value rather
                // than the principle id.
                requestParams.add(new BasicNameValuePair("bar_daf3545", "-" ));

                JSONObject json = jParser.makeHttpRequest(url, "GET",requestParams);

                if (json.getInt(TAG_SUCCESS) == 1) {
                    // The city list is read from the "barcode" key, each item holding "nama" and
                    // "idPropinsi".
                    JSONArray jsonArray = json.getJSONArray("barcode");

                    arrKota = new String[jsonArray.length()];
                    idProvinsi = new String[jsonArray.length()];

                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        arrKota[i] = jsonObject.getString("nama").trim();
                        idProvinsi[i] = jsonObject.getString("idPropinsi").trim();


                    }
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            // Runs whether or not the request succeeded. A failure shows up only as null arrays
            // checked in GetAccount.
            new GetPropinsi().execute();
        }
    }


    /**
     * Second step of the chain. It loads province names and ids from the "barcode" key into two
     * parallel arrays, then starts GetBrand.
     */
    public class GetPropinsi extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}


		@Override
		protected String doInBackground(String... params) {
			
			
			try { 
				Database jParser = new Database();
				
				String url ="http://"+getString(R.string.url)+"/"+ getString(R.string.folder)+"/GetPropinsi.php";
				
				String TAG_SUCCESS = "success";
				
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

				requestParams.add(new BasicNameValuePair("bar_daf3545", "-" ));

				JSONObject json = jParser.makeHttpRequest(url, "GET",requestParams);

				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray jsonArray = json.getJSONArray("barcode");
					
					// Both arrays have the same length, so a spinner position indexes either one.
					arrProvinsi = new String[jsonArray.length()]; 
		            arrIdProvinsi = new String[jsonArray.length()];
				 
					for(int i = 0; i < jsonArray.length(); i++){ 
						JSONObject jsonObject = jsonArray.getJSONObject(i); 
										
						arrProvinsi[i] = jsonObject.getString("propinsi").trim();
						arrIdProvinsi[i] = jsonObject.getString("idPropinsi").trim();
						
					} 
				}
			} catch (Exception e) {
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {

			// Brands are loaded only after provinces, keeping the four requests strictly
			// sequential.
			new GetBrand().execute();
			
		}
	}




	
}
