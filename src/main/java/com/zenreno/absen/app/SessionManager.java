/*
 * Keeps the logged-in user's data in one private SharedPreferences file, one key per value; each
 * getter returns a default when its key is absent. Every write commits synchronously, so any other
 * SessionManager instance can read the value once the setter returns.
 */
package com.zenreno.absen.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

	private static final String PREF_NAME = "AbsenSession";
	private SharedPreferences pref;

	public SessionManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private void put(String key, String value) {
		// commit writes to disk before returning, so a caller on the UI thread waits for the
		// write.
		pref.edit().putString(key, value).commit();
	}

	/**
	 * Missing string values read as "", which ServiceTracking tests to decide whether a user is
	 * signed in.
	 */
	public String getLogintype() { return pref.getString("level", ""); }
	public void setlogintype(String level) { put("level", level); }

	public String getIdUser() { return pref.getString("id_user", ""); }
	public void setIdUser(String id) { put("id_user", id); }

	public String getIdPrinciple() { return pref.getString("id_principle", ""); }
	public void setIdPrinciple(String id) { put("id_principle", id); }

	public void setKodePrinciple(String kode) { put("kode_principle", kode); }

	public String getNamaUser() { return pref.getString("nama_user", ""); }
	public void setNamaUser(String nama) { put("nama_user", nama); }

	public void setEmail(String email) { put("email", email); }
	public void setNoHp(String nohp) { put("nohp", nohp); }
	public void setImageUrl(String url) { put("img_url", url); }

	// Check-in distance tolerance, in metres
	public int getJRK_TOLERANSI() { return pref.getInt("toleransi", 0); }
	public void setJRK_TOLERANSIS(int toleransi) { pref.edit().putInt("toleransi", toleransi).commit(); }

	// GPS accuracy needed, in metres
	public int getLOCKGPS() { return pref.getInt("lock_gps", 0); }
	public void setLOCKGPS(int lock) { pref.edit().putInt("lock_gps", lock).commit(); }

	// The outlet checked in at: "0" while no check-in is open
	public String getNameOutlet() { return pref.getString("nama_outlet", "0"); }
	public void setNameOutlet(String nama) { put("nama_outlet", nama); }

	/**
	 * Defaults to "0" like the outlet name; SetResultChekout writes "0" to both.
	 */
	public String getIDOutlet() { return pref.getString("id_outlet", "0"); }
	public void setIDOutlet(String id) { put("id_outlet", id); }

	public void DeleteSession() {
		// Clears every key, so strings read back as their defaults and the tolerance and GPS
		// values as 0.
		pref.edit().clear().commit();
	}
}
