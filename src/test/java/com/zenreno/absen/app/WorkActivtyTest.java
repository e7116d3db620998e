/*
 * Robolectric tests of WorkActivty's day report, using the visit, pickDate, pickUser and dialog
 * helpers of MapMonitoringTest. open waits for the loading dialog to close, and shows waits for
 * the total line before checking each row as time, type and outlet. The tests cover an admin
 * picking a user and a field user seeing only their own visits.
 */
package com.zenreno.absen.app;

import static com.zenreno.absen.app.MapMonitoringTest.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WorkActivtyTest extends AppTest {

	static WorkActivty open() throws Exception {
		WorkActivty a = Robolectric.buildActivity(WorkActivty.class).setup().get();
		// The activity loads on start behind a dialog, so the tests act only once it is gone.
		waitFor(() -> !dialog().isShowing());
		return a;
	}

	static void shows(WorkActivty a, String total, String... rows) throws Exception {
		// The total is written once the answer arrives, so waiting on it also means the list is
		// filled.
		waitFor(() -> ((TextView) a.findViewById(R.id.tvTotal)).getText().toString().equals(total));
		ListAdapter l = ((ListView) a.findViewById(R.id.listView1)).getAdapter();
		assertEquals(rows.length, l.getCount());
		for (int i = 0; i < rows.length; i++) {
			android.view.View v = l.getView(i, null, null);
			assertEquals(rows[i], ((TextView) v.findViewById(R.id.tvTgl)).getText() + " "
					+ ((TextView) v.findViewById(R.id.tvType)).getText() + " " + ((TextView) v.findViewById(R.id.tvOutlet)).getText());
		}
	}

	@Test
	public void listsTheChosenUsersDay() throws Exception {
		visit("2", "1", "2026-05-04", "08:00:00", "09:30:00");
		visit("2", "2", "2026-05-04", "10:00:00", "10:45:00");
		// This visit falls on the next day and must not appear.
		visit("2", "3", "2026-05-05", "08:00:00", "09:00:00");
		signIn("admin", "admin123");
		WorkActivty a = open();
		pickDate(a, R.id.btgl1, LocalDate.of(2026, 5, 4));
		pickUser(a, "spg1");
		// 09:30 minus 08:00 plus 10:45 minus 10:00 gives 1:30 + 0:45 = 2:15:00.
		shows(a, "Total Jam Kunjungan : 2:15:00", "08:00:00 Check In Indomaret Medan Merdeka",
				"09:30:00 Check Out Indomaret Medan Merdeka", "10:00:00 Check In Alfamart Menteng",
				"10:45:00 Check Out Alfamart Menteng");
		// the user list cannot be had, in a fresh app: the filter says so
		WorkActivty.user = null;
		offline(() -> {
			WorkActivty b = open();
			pickDate(b, R.id.btgl1, LocalDate.of(2026, 5, 4));
			b.findViewById(R.id.bfilter).performClick();
			waitForToast("Data User Bermasalah, silahkan ulangi lagi.!");
		});
	}

	@Test
	public void fieldUserReportsOnThemselfAfterADate() throws Exception {
		visit("4", "5", "2026-06-01", "08:00:00", "08:20:00");
		// A visit with no check-out is listed, but it adds nothing to the total.
		visit("4", "6", "2026-06-01", "10:00:00", null);
		signIn("md1", "md123");
		WorkActivty a = open();
		a.findViewById(R.id.bfilter).performClick();
		// Filtering before a date is picked is refused.
		waitForToast("Harap Pilih Tanggal Terlebih Dahulu");
		pickDate(a, R.id.btgl1, LocalDate.of(2026, 6, 2));
		a.findViewById(R.id.bfilter).performClick();
		// 2026-06-02 has no visits for this user.
		waitForToast("Data tidak ditemukan.!");
		pickDate(a, R.id.btgl1, LocalDate.of(2026, 6, 1));
		a.findViewById(R.id.bfilter).performClick();
		// Only the closed 08:00 to 08:20 visit counts, giving 0:20:00.
		shows(a, "Total Jam Kunjungan : 0:20:00", "08:00:00 Check In Alfamart Dago", "08:20:00 Check Out Alfamart Dago",
				"10:00:00 Check In Toko Sari Braga");
	}
}
