// Stand-in for Play services' ConnectionResult (Play services cannot run here): the status code the app checks.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
