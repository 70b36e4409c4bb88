/*
 * Shows a tank's history text, read from the local SQLite tanks table by the tankId of the
 * TankDetails passed in the Intent under "tank". The query runs on every onResume through
 * loadHistory, and onPause unbinds the content view's drawables, so the text is reloaded each time
 * the screen returns.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

public class TankHistory extends TankBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tankData = (TankDetails) getIntent().getExtras().getSerializable("tank");
		GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank History");
		GoogleAnalyticsTracker.trackEvent(this, "tanks", "history");
	}

	public void loadHistory() {
		setContentView(R.layout.tank_tab_history);
		selectedIndex = 11;
		setTitleFromResource(R.string.tank_info_history_title, getDensity());
		// A new helper and database handle are opened on each call and closed below once the
		// single value has been read.
		SQLiteDatabase sdb = new DatabaseHelper(this).getReadableDatabase();
		Cursor item = sdb.rawQuery("SELECT history FROM tanks WHERE tank_id="
				+ Integer.toString(tankData.tankId), null);
		// If no row matches tankId, this empty default stays and the freshly inflated TextView
		// shows an empty text.
		String history = "";
		if (item.moveToFirst()) {
			history = item.getString(item.getColumnIndex("history"));
		}
		item.close();
		sdb.close();
		((TextView) findViewById(R.id.tank_descr)).setText(history);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadHistory();
	}

	@Override
	public void onPause() {
		super.onPause();
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
