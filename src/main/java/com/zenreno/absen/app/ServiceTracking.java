/*
 * Service that registers for location updates from the GPS and network providers. For each fix,
 * while a user id is in the session, it posts the coordinates and provider name in a separate
 * AsyncTask. Updates stop when the service is destroyed. It can be started but not bound, since
 * onBind returns null.
 */
package com.zenreno.absen.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Sends each location fix of the signed-in user to the server's tracking store
public class ServiceTracking extends Service implements LocationListener {

	/**
	 * Minimum time between updates per provider, in milliseconds, so 60000 is one minute; the
	 * distance argument of 0 sets no minimum movement.
	 */
	private static final long MIN_TIME = 60000;
	private LocationManager locationManager;
	private SessionManager session;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		session = new SessionManager(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Both providers deliver to this listener, so up to two fixes a minute can be sent,
			// one per provider. Both calls share one try, so if the first throws, the second is
			// skipped.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0, this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		// Removing by listener drops both provider registrations at once.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		// The id is read from the session at each fix, so sending stops as soon as the session is
		// cleared and resumes after a new login without restarting the service.
		if (!session.getIdUser().equalsIgnoreCase(""))
			new SendTracking().execute(String.valueOf(location.getLatitude()),
					String.valueOf(location.getLongitude()), location.getProvider());
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	public class SendTracking extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			try {
				String url = "http://" + getString(R.string.url) + "/"
						+ getString(R.string.folder) + "/InsertTracking.php";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Read again on the background thread, so it can differ from the id checked in
				// onLocationChanged if the session changed in between.
				params.add(new BasicNameValuePair("id_user", session.getIdUser()));
				params.add(new BasicNameValuePair("lat", args[0]));
				params.add(new BasicNameValuePair("lolat", args[1]));
				params.add(new BasicNameValuePair("provider", args[2]));
				// The server's answer is not read, and a failed send is not retried.
				new Database().makeHttpRequest(url, "POST", params);
			} catch (Exception e) {
			}
			return null;
		}
	}
}
