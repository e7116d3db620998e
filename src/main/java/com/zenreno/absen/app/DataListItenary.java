/*
 * Plain holder for one itinerary row (user, goals, namaO) that Itenary_BaseAdapter reads; the
 * fields default to null.
 */
package com.zenreno.absen.app;

public class DataListItenary {

	String user;
	String goals;
	String namaO;

	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }

	public String getGoals() { return goals; }
	public void setGoals(String goals) { this.goals = goals; }

	public String getNamaO() { return namaO; }
	public void setNamaO(String namaO) { this.namaO = namaO; }
}
