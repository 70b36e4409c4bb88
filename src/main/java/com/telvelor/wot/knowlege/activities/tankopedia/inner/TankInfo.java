/*
 * Shows a tank's general information: in-game names, a combined description, advantages,
 * disadvantages, crew and a link to a wiki page. loadInfo runs on every onResume. It reads five
 * text columns for the tank's id from the tanks table, then hides each section whose text is
 * empty. GoWIKI opens tankData.wikiUrl with a VIEW intent, and both wiki icons are hidden when
 * that URL is blank.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

public class TankInfo extends TankBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tankData = (TankDetails) getIntent().getExtras().getSerializable("tank");
		GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Info");
		GoogleAnalyticsTracker.trackEvent(this, "tanks", "info");
	}

	// Заполнение данных
	public void loadInfo() {
		setContentView(R.layout.tank_tab_info);
		selectedIndex = 8;
		setTitleFromResource(R.string.info, getDensity());

		SQLiteDatabase sdb = new DatabaseHelper(this).getReadableDatabase();
		Cursor item = sdb
				.rawQuery(
						"SELECT tank_gamenames, tank_descr, wiki_descr, advantages, disadvantages FROM tanks WHERE tank_id="
								+ Integer.toString(tankData.tankId), null);

		// Параметры
		String gamenames = "", descr = "", wiki = "", advantages = "", disadvantages = "";
		if (item.moveToFirst()) {
			gamenames = item.getString(item.getColumnIndex("tank_gamenames"));
			descr = item.getString(item.getColumnIndex("tank_descr"));
			wiki = item.getString(item.getColumnIndex("wiki_descr"));
			advantages = item.getString(item.getColumnIndex("advantages"));
			disadvantages = item.getString(item.getColumnIndex("disadvantages"));
		}
		// A wiki text identical to the game description is dropped, so the combined text below
		// does not show it twice.
		if (wiki.equals(descr))
			wiki = "";

		item.close();
		sdb.close();

		if (gamenames.equals("")) {
			findViewById(R.id.names_container).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tank_gamenames)).setText(gamenames);
		}

		// With both texts empty, the description block is hidden and wiki_image_1 is shown;
		// otherwise wiki_image_2 is shown and the text is filled.
		if (descr.equals("") && wiki.equals("")) {
			findViewById(R.id.descr_container).setVisibility(View.GONE);
			findViewById(R.id.wiki_image_1).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.wiki_image_2).setVisibility(View.VISIBLE);
			// The shown text is wiki, a blank line, then descr, or just descr when wiki is empty.
			// Wiki "A" with descr "B" gives "A\n\nB", while wiki "A" with an empty descr gives "A"
			// followed by two newlines.
			String str = "";
			if (!wiki.equals("")) {
				str = wiki;
			}
			if (!wiki.equals("")) {
				str = str + "\n\n" + descr;
			} else {
				str = descr;
			}
			((TextView) findViewById(R.id.tank_descr)).setText(str);
		}
		if (advantages.equals("")) {
			findViewById(R.id.advantages_container).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tank_advantages)).setText(advantages);
		}
		if (disadvantages.equals("")) {
			findViewById(R.id.disadvantages_container).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tank_disadvantages)).setText(disadvantages);
		}
		((TextView) findViewById(R.id.tank_crew)).setText(tankData.crew.describe());

		// This runs after the branches above, so a blank wikiUrl hides whichever wiki image they
		// made visible. trim() requires wikiUrl to be non-null.
		if (tankData.wikiUrl.trim().equals("")) {
			findViewById(R.id.wiki_image_1).setVisibility(View.GONE);
			findViewById(R.id.wiki_image_2).setVisibility(View.GONE);
		}
	}

	// Открытие вики
	public void GoWIKI(View view) {
		// The action string equals Intent.ACTION_VIEW. If no installed app handles the URI,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(tankData.wikiUrl));
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadInfo();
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
