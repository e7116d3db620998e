/*
 * Tests the period screen. An admin adds a period with a name, two dates and a chosen principle,
 * edits it through the web edit page and deletes it. A non-admin has no principle field, is
 * refused an incomplete form and gets principle 1 stored. An admin who is offline sees the
 * principle error toast. Helpers come from IntenaryTest through a static import.
 */
package com.zenreno.absen.app;

import static com.zenreno.absen.app.IntenaryTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DataPeriodeTest extends AppTest {

	// Opens the screen with the seed period alone
	static DataPeriode open() throws Exception {
		// Removes every period except the seed period with id 1, so each test starts from a
		// one-row list.
		server.db().prepareStatement("DELETE FROM periode WHERE id > 1").execute();
		DataPeriode d = start(DataPeriode.class, new Intent());
		list(d, 1);
		return d;
	}

	static void date(DataPeriode d, int button, int y, int m, int day) throws Exception {
		ShadowAlertDialog.reset();
		d.findViewById(button).performClick();
		AlertDialog dlg = dialog();
		((DatePicker) shadowOf(dlg).getView()).updateDate(y, m - 1, day);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void insertEditAndDeletePeriods() throws Exception {
		signIn("admin", "admin123");
		DataPeriode d = open();
		((EditText) d.findViewById(R.id.etNamaPeriode)).setText("Periode Q3");
		date(d, R.id.btgl1, 2026, 7, 1);
		date(d, R.id.btgl2, 2026, 9, 30);
		choose(d.findViewById(R.id.autoCompleteTextView1), "PT Sumber Sehat");
		d.findViewById(R.id.bInsert).performClick();
		ListView lv = list(d, 2);
		assertEquals("Periode Q3", ((TextView) lv.getAdapter().getView(1, null, lv)).getText().toString());
		assertEquals("Periode Q3,2,2026-07-01,2026-09-30;", rows("SELECT nama, id_principle, tgl1, tgl2 FROM periode WHERE id > 1"));
		// rows ends each row with ";", so stripping it leaves the bare id for the edit query and
		// the later check.
		String id = rows("SELECT id FROM periode WHERE id > 1").replace(";", "");

		option(lv, 1, 0);
		editPage(d, "periode_edit&id=" + id, "nama", "Periode Q4", "tgl2", "2026-12-31");
		assertEquals("Periode Q4,2026-07-01,2026-12-31;", rows("SELECT nama, tgl1, tgl2 FROM periode WHERE id = ?", id));

		option(lv, 1, 1);
		list(d, 1);
		// Deleting the added row leaves only the seed period.
		assertEquals("1;", rows("SELECT id FROM periode"));
	}

	@Test
	public void missingFieldIsRefusedAndOthersUseTheirPrinciple() throws Exception {
		signIn("tl1", "tl123");
		DataPeriode d = open();
		assertFalse(d.findViewById(R.id.autoCompleteTextView1).isShown());
		date(d, R.id.btgl1, 2026, 2, 1);
		date(d, R.id.btgl2, 2026, 2, 28);
		d.findViewById(R.id.bInsert).performClick();
		waitForToast("Field Harus Terisi Semua.!");
		((EditText) d.findViewById(R.id.etNamaPeriode)).setText("Februari");
		d.findViewById(R.id.bInsert).performClick();
		list(d, 2);
		// The period is stored with principle 1 for tl1, even though no principle was picked.
		assertEquals("Februari,1,2026-02-01,2026-02-28;", rows("SELECT nama, id_principle, tgl1, tgl2 FROM periode WHERE id > 1"));
	}

	@Test
	public void anAdminWithoutThePrinciplesIsToldSo() throws Exception {
		signIn("admin", "admin123");
		offline(() -> {
			start(DataPeriode.class, new Intent());
			waitForToast("Data Principle Bermasalah, silahkan ulangi lagi.!");
		});
	}
}
