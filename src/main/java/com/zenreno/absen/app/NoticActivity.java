/*
 * Shows the title and text of the push message last stored in DataManager; both start as empty
 * strings.
 */
package com.zenreno.absen.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NoticActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notic);

		((TextView) findViewById(R.id.tvJudul)).setText(DataManager.judul);
		((TextView) findViewById(R.id.tvMsg)).setText(DataManager.msg);
	}
}
