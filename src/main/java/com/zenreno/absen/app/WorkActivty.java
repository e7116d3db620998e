/*
 * Shows a list of rows fetched from a server for one chosen user and one chosen day, with a total
 * line under the list. onCreate starts GetUser, which fills the static parallel arrays idLogin,
 * user and level in the background. The date button sets tgl1_selected, and the filter button then
 * either uses the session's own id and login type or asks for a user through PilihUser. GetData
 * then sends id_user_selected, tgl1_selected and level_selected, fills the four row arrays and
 * tKunjungan, and on success calls setDataInList. Both tasks share the one pDialog field.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkActivty extends Activity {

    private ListView LV;
    /**
     * Parallel arrays filled by GetData, one index per row; setDataInList loops over tgl's length
     * and reads the others at the same index, so all four must have equal length.
     */
    private String[] tgl, namaO, type, ket;
    private Button bFilter , btgl1;
    private SessionManager session;
    /**
     * An empty string means no day is chosen, and the filter button refuses to query; the date
     * dialog's positive button sets it and its negative button clears it.
     */
    private String tgl1_selected = "" ;
    private ArrayList<Work_ListData> myList = new ArrayList<Work_ListData>();
    private TextView tvTotalJamKunjungan;
    /**
     * Taken from the "lama" field of GetData's response and shown after the "Total Jam Kunjungan"
     * label.
     */
    private String tKunjungan = ""; 

    /**
     * Sent to GetWork.php; set from the session for login types "2" and "4", otherwise from the
     * user picked in PilihUser.
     */
    private String id_user_selected = "" , level_selected = "" ;
    /**
     * Static parallel arrays from GetUser, where index i in each describes one user; user stays
     * null until GetUser succeeds, which the filter button checks before opening the picker.
     */
    public static String[] idLogin;
	public static String[] user;
	public static String[] level;

    /**
     * Each task's onPreExecute replaces this with a new dialog, and its onPostExecute dismisses
     * whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;

    private void setDataInList() {
        myList.clear();
        for (int i = 0; i < tgl.length; i++) {
            Work_ListData ld = new Work_ListData();
            ld.setTgl(tgl[i]);
            ld.setType(type[i]);
            ld.setNamaO(namaO[i]);
            ld.setKet(ket[i]);

            myList.add(ld);
            // Each pass sets a new adapter over the same myList, so after the last pass the
            // ListView shows every row.
            LV.setAdapter(new Work_BaseAdapter(WorkActivty.this, myList));
        }
        tvTotalJamKunjungan.setText("Total Jam Kunjungan : "+tKunjungan);
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder alertt = new AlertDialog.Builder(this);
        alertt.setTitle("KELUAR HALAMAN");
        alertt.setMessage("Anda yakin Keluar Halaman ?");
        alertt.setPositiveButton("YA",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });

        alertt.setNegativeButton("TIDAK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        alertt.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is needed for the
        // title-less full-screen layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_work);

        LV = (ListView) findViewById(R.id.listView1);

        bFilter = (Button) findViewById(R.id.bfilter);
        btgl1 = (Button) findViewById(R.id.btgl1);
        tvTotalJamKunjungan = (TextView)findViewById(R.id.tvTotal);
        session = new SessionManager(WorkActivty.this);

        // The user list loads once, in the background, so a filter tap can arrive before it is
        // ready; user is then still null and a toast is shown instead of the picker.
        new GetUser().execute();


        btgl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showCalender(0);
            }
        });

        bFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!tgl1_selected.equalsIgnoreCase("")){
                    // These two login types query only their own rows with the session's id and
                    // type, and skip the user picker.
                    if(session.getLogintype().equalsIgnoreCase("2") || session.getLogintype().equalsIgnoreCase("4")){
                        level_selected = session.getLogintype();
                        id_user_selected = session.getIdUser();
                        new GetData().execute();

                    }else if (user == null) {
                        Toast.makeText(WorkActivty.this, "Data User Bermasalah, silahkan ulangi lagi.!", Toast.LENGTH_LONG).show();
                    }else{
                        PilihUser();
                    }
                }else{
                    Toast.makeText(WorkActivty.this, "Harap Pilih Tanggal Terlebih Dahulu", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Shows a DatePicker in a dialog and stores the chosen day as a "year-month-day" string in
     * tgl1_selected.
     */
    private void showCalender(final int index){
        AlertDialog.Builder alertt = new AlertDialog.Builder(this);

        alertt.setTitle("PILIH TGL");

        final DatePicker datePicker = (DatePicker) LayoutInflater.from(WorkActivty.this).inflate(R.layout.datepicker, null);
        alertt.setPositiveButton("YA",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // getMonth is zero-based, so month index 0 becomes "1"; no zero padding is
                        // added, and day 5 stays "5".
                        tgl1_selected = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
                        btgl1.setText(tgl1_selected);
                    }
                });

        alertt.setNegativeButton("TIDAK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling clears any earlier choice, so the filter refuses until a day
                        // is picked again; the button's text is left as it was.
                        tgl1_selected = "";
                    }
                });
        alertt.setView(datePicker);
        alertt.show();
    }

    /**
     * Builds an autocomplete box over the user names; with threshold 1, suggestions appear after
     * the first typed character.
     */
    private void PilihUser() {
        AlertDialog.Builder alertt = new AlertDialog.Builder(WorkActivty.this);
        final AlertDialog alert = alertt.create();
        alert.setTitle("PILIH USER");

        List<String> wordList2 = new ArrayList<String>();
        Collections.addAll(wordList2, user);

        AutoCompleteAdapter adapter2 = new AutoCompleteAdapter(WorkActivty.this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, wordList2);
        AutoCompleteTextView acTextView2 = new AutoCompleteTextView(WorkActivty.this);
        acTextView2.setHint("Pilih User");
        acTextView2.setDropDownHeight(250);
        acTextView2.setThreshold(1);
        acTextView2.setAdapter(adapter2);
        acTextView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final String selected = (String) parent.getItemAtPosition(position);
                // indexOf finds the first equal name, so if two users share a name the first one's
                // id and level are used.
                int pos = Arrays.asList(user).indexOf(selected);
                id_user_selected = idLogin[pos];
                level_selected = level[pos];

                // The query starts before the picker closes and runs in the background.
                new GetData().execute();
                alert.dismiss();
            }
        });
        alert.setView(acTextView2);
        alert.show();

    }



    public class GetData extends AsyncTask<String, String, String> {
        /**
         * Set to "1" only inside the row loop, so a response with zero rows leaves it "" and the
         * not-found toast shows; it also stays "" if any step throws.
         */
        public String PRODUCT = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WorkActivty.this);
            pDialog.setMessage("Get Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            try {
                Database jParser = new Database();
                String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder) + "/GetWork.php";
                String TAG_SUCCESS = "success";
                int success;


                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("bar_daf3545", id_user_selected));
                params.add(new BasicNameValuePair("tgl",tgl1_selected));
                params.add(new BasicNameValuePair("lvl",level_selected));

                // Any exception from the request or from parsing is swallowed, leaving the row
                // arrays and tKunjungan unchanged.
                JSONObject json = jParser.makeHttpRequest(url, "GET", params);
                success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                	tKunjungan = json.getString("lama");
                    JSONArray product = json.getJSONArray("data");

                    // New arrays sized to the response replace the old ones; they are written here
                    // in the background before onPostExecute reads them on the UI thread.
                    tgl = new String[product.length()];
                    type = new String[product.length()];
                    namaO = new String[product.length()];
                    ket = new String[product.length()];


                    for (int i = 0; i < product.length(); i++) {
                        JSONObject c = product.getJSONObject(i);
                        tgl[i] = c.getString("tgl").trim();
                        type[i] = c.getString("type").trim();
                        namaO[i] = c.getString("namaO").trim();
                        ket[i] = c.getString("ket").trim();
                        PRODUCT = "1";
                    }

                } else {
                    PRODUCT = "-";
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        /**
         * Every outcome other than PRODUCT "1" (no rows, a failure flag, or an exception) ends in
         * the same not-found toast.
         */
        protected void onPostExecute(String file_url) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (PRODUCT.equals("1")) {
                setDataInList();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WorkActivty.this, "Data tidak ditemukan.!", Toast.LENGTH_LONG).show();
                    }
                });
            }

        }
    }

    /**
     * Loads the users the logged-in account may pick from into the static idLogin, user and level
     * arrays.
     */
    public class GetUser extends AsyncTask<String, String, String> {

       
        public String PRODUCT = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WorkActivty.this);
            pDialog.setMessage("Pleas Wait ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            try {
                Database jParser = new Database();
                String url = "http://" + getString(R.string.url) + "/" + getString(R.string.folder) + "/GetUser_work.php";
                String TAG_SUCCESS = "success";
                int success;


                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Login type "1" asks for all users; other types send the session's principle id
                // under the same parameter name.
                if(session.getLogintype().equalsIgnoreCase("1")){
                    params.add(new BasicNameValuePair("bar_daf3545", "all"));

                }else{
                    params.add(new BasicNameValuePair("bar_daf3545", session.getIdPrinciple()));
                }
                params.add(new BasicNameValuePair("lvl",session.getLogintype()));


                JSONObject json = jParser.makeHttpRequest(url, "GET", params);
                success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    JSONArray product = json.getJSONArray("product");
                    idLogin = new String[product.length()];
                    user = new String[product.length()];
                    level = new String[product.length()];

                    for (int i = 0; i < product.length(); i++) {
                        JSONObject c = product.getJSONObject(i);
                        idLogin[i] = c.getString("idLogin").trim();
                        user[i] = c.getString("user").trim();
                        level[i] = c.getString("level").trim();
                    }

                    PRODUCT = "1";
                } else {
                    PRODUCT = "-";
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        protected void onPostExecute(String file_url) {

            // Only closes the progress dialog; a failed load shows up later as the filter button's
            // user-null toast.
            pDialog.dismiss();
        }
    }
}
