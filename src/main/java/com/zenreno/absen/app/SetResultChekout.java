/*
 * Check-out variant of SetResult: the same screen and request with its own script and messages,
 * resetting the stored outlet to "0" on success.
 */
package com.zenreno.absen.app;

public class SetResultChekout extends SetResult {
	{
		php = "InsertCheckout.php";
		sukses = "CHECK OUT BERHASIL.";
		gagal = "ANDA BELUM CHECK IN DI OUTLET INI.";
	}

	@Override
	protected void simpanSession() {
		session.setNameOutlet("0");
		session.setIDOutlet("0");
	}
}
