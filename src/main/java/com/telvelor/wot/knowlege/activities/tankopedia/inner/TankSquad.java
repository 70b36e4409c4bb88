/*
 * Lists the tanks that share this tank's battle levels in the recycler view set up by
 * TankPageActivity, grouped either by nation or by vehicle class. onCreate stores the TankDetails
 * from the Intent. onResume calls showSquad, which sets the layout, shows the battle-level text
 * and sets up the recycler, querying only when the adapter is not yet loaded. loadItems first
 * collects the matching tank ids from battle_levels_text. Then, for each nation or class key, it
 * runs one query limited to those ids and appends a header and one TankItem2 per row to
 * adapter.items before handing over to the base class.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.base.TankPageActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.HeaderItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem2;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.util.ArrayList;

public class TankSquad extends TankPageActivity {

	// Отображаем вкладку с взводом танков
	@Override
	protected void loadItems() {
		// Emptying the adapter list first keeps a repeated load from appending duplicate groups.
		clearAdapterList();

		SQLiteDatabase sdb = new DatabaseHelper(this).getReadableDatabase();
		// Tanks match only when their battle_levels text is exactly equal to this tank's
		// battleLevelsCsv; there is no partial or per-level match.
		Cursor battle_levels = sdb
				.rawQuery("SELECT tank_id from battle_levels_text where battle_levels=?",
						new String[] { String.valueOf(tank.battleLevelsCsv) });
		// Ids are kept as decimal strings so they can be joined straight into the IN (...) lists
		// below. If none match, every list becomes IN () and each per-key query returns no rows.
		ArrayList<String> ids = new ArrayList<String>();
		while (battle_levels.moveToNext()) {
			ids.add(Integer.toString(battle_levels.getInt(battle_levels
					.getColumnIndex("tank_id"))));
		}
		battle_levels.close();

		// Загрузка по нациям
		if (sortOrder.equals("nation")) {
			// vcount hands the previous non-empty group's size modulo columnCount to the next
			// header, and the first header gets 0. With columnCount 4, a first nation of 6 tanks
			// leaves 2, which the second nation's header receives.
			int vcount = 0;
			// Nations are visited in the order of Nations.names, which fixes the group order on
			// screen. The key is spliced straight into the SQL string literal.
			for (String key : com.telvelor.wot.knowlege.Nations.names) {

				// The LEFT JOIN keeps tanks that have no vehicle unlock row, and GROUP BY
				// tank_slug folds the several join rows of a tank with more than one unlock source
				// into one row. Rows sort by level ascending, then by unlock cost descending, and
				// goldFilter and buildFilterQuery narrow the set further.
				Cursor tanks = sdb
						.rawQuery(
								"SELECT tb2.xp_cost, tank_id," + "tank_slug,"
										+ "tank_gift,"
										+ "tank_gold,"
										+ "tank_level," + "tank_notInShop,"
										+ "tank_price," + "tank_secret,"
										+ "tank_type," + "tank_shortname,"
										+ "tank_nation," + "tank_name,"
										+ "elite," + "icon_offset,"
										+ "icon_size "
										+ "FROM tanks tb1 "
										+ " LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle') "
										+ " WHERE visible=1"
										+ (goldFilter
												? " AND tank_gold=1"
												: "")
										+ " AND tank_nation='"
										+ key
										+ "' "
										+ buildFilterQuery()
										+ " AND tank_id IN ("
										+ BaseActivity.join(ids, ",")
										+ ") GROUP BY tb1.tank_slug "
										+ "ORDER BY "
										+ "tank_level ASC, "
										+ "tb2.xp_cost DESC",
								null);

				// An empty group gets no header and leaves vcount unchanged for the next one.
				if (tanks.getCount() != 0) {
					adapter.items.add(new TankItem(key,
							BaseActivity.translate("nations/" + key, this), vcount));
					vcount = tanks.getCount() % columnCount;
				}

				// Each flag column counts as true only when its integer value is greater than 0.
				while (tanks.moveToNext()) {

					adapter.items.add(new TankItem2(
							tanks.getInt(tanks.getColumnIndex("tank_id")),
							tanks.getInt(tanks.getColumnIndex("tank_level")),
							tanks.getString(tanks
									.getColumnIndex("tank_shortname")),
							tanks.getInt(tanks.getColumnIndex("xp_cost")),
							tanks.getInt(tanks.getColumnIndex("tank_price")),
							(tanks.getInt(tanks.getColumnIndex("tank_gold")) > 0),
							(tanks.getInt(tanks.getColumnIndex("tank_notInShop")) > 0),
							(tanks.getInt(tanks.getColumnIndex("tank_gift")) > 0),
							(tanks.getInt(tanks.getColumnIndex("tank_secret")) > 0),
							tanks.getString(tanks.getColumnIndex("tank_type")),
							tanks.getString(tanks.getColumnIndex("tank_nation")),
							tanks.getString(tanks.getColumnIndex("tank_name")),
							(tanks.getInt(tanks.getColumnIndex("elite")) > 0),
							new ObbRange(tanks.getInt(tanks
									.getColumnIndex("icon_offset")), tanks
									.getInt(tanks.getColumnIndex("icon_size"))),
							this));
				}
				tanks.close();
			}

			// Загрузка по классам
		} else {
			// Получам классы
			ArrayList<String> classes = new ArrayList<String>();
			// Class keys come from ord_types sorted by ord, so the class group order follows that
			// table rather than the tanks data.
			Cursor types = sdb.rawQuery("SELECT type_id FROM ord_types ORDER BY ord ASC",
					null);
			while (types.moveToNext())
				classes.add(types.getString(types.getColumnIndex("type_id")));
			types.close();

			// Расставляем
			int vcount = 0;
			for (String key : classes) {

				// This is the nation branch's query, except that rows are filtered by tank_type
				// instead of tank_nation.
				Cursor tanks = sdb
						.rawQuery(
								"SELECT tb2.xp_cost, tank_id," + "tank_slug,"
										+ "tank_gift,"
										+ "tank_gold,"
										+ "tank_level," + "tank_notInShop,"
										+ "tank_price," + "tank_secret,"
										+ "tank_type," + "tank_shortname,"
										+ "tank_nation," + "tank_name,"
										+ "elite," + "icon_offset,"
										+ "icon_size "
										+ "FROM tanks tb1"
										+ " LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle') "
										+ " WHERE visible=1 "
										+ (goldFilter
												? " AND tank_gold=1"
												: "")
										+ " AND tank_type='"
										+ key
										+ "' "
										+ buildFilterQuery()
										+ " AND tank_id IN ("
										+ BaseActivity.join(ids, ",")
										+ ") GROUP BY tb1.tank_slug "
										+ "ORDER BY "
										+ "tank_level ASC, "
										+ "tb2.xp_cost DESC",
								null);

				if (tanks.getCount() != 0) {
					// Class groups use a HeaderItem with the translated plural class name, while
					// the nation branch uses a TankItem carrying the nation key.
					adapter.items.add(new HeaderItem(BaseActivity.translate(
							"classes/many/" + key, this), vcount));
					vcount = tanks.getCount() % columnCount;
				}
				while (tanks.moveToNext()) {

					adapter.items.add(new TankItem2(
							tanks.getInt(tanks.getColumnIndex("tank_id")),
							tanks.getInt(tanks.getColumnIndex("tank_level")),
							tanks.getString(tanks
									.getColumnIndex("tank_shortname")),
							tanks.getInt(tanks.getColumnIndex("xp_cost")),
							tanks.getInt(tanks.getColumnIndex("tank_price")),
							(tanks.getInt(tanks.getColumnIndex("tank_gold")) > 0),
							(tanks.getInt(tanks.getColumnIndex("tank_notInShop")) > 0),
							(tanks.getInt(tanks.getColumnIndex("tank_gift")) > 0),
							(tanks.getInt(tanks.getColumnIndex("tank_secret")) > 0),
							tanks.getString(tanks.getColumnIndex("tank_type")),
							tanks.getString(tanks.getColumnIndex("tank_nation")),
							tanks.getString(tanks.getColumnIndex("tank_name")),
							(tanks.getInt(tanks.getColumnIndex("elite")) > 0),
							new ObbRange(tanks.getInt(tanks
									.getColumnIndex("icon_offset")), tanks
									.getInt(tanks.getColumnIndex("icon_size"))),
							this));
				}
				tanks.close();
			}
		}

		// One database handle serves all per-key queries and is closed only after the last cursor
		// is closed.
		sdb.close();

		// Runs only after every item has been added to adapter.items.
		super.loadItems();
	}

	// Открытие вики по уровням
	public void goWikiBattleLevels(View view) {
		// Opens the battle-levels help page named by the bt_lvls_help_url string resource through
		// an implicit VIEW intent.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(getString(R.string.bt_lvls_help_url)));
		startActivity(intent);
	}

	// Данные страницы
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tank must be set here because showSquad and loadItems read it on the first onResume.
		tank = (TankDetails) getIntent().getExtras().getSerializable("tank");
		resultCode = 1;
		GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Squad");
		GoogleAnalyticsTracker.trackEvent(this, "tanks", "squad");
	}

	public void showSquad() {
		setContentView(R.layout.tank_tab_squad);
		// setActionBarTitle takes a translated key rather than a string resource, unlike the
		// sibling tabs.
		currentPage = 12;
		setActionBarTitle(BaseActivity.translate("headerButtons/battle/types/squad",
				getBaseContext()), getDensity());

		((TextView) findViewById(R.id.battle_levels)).setText(tank.battleLevelsText);

		setupRecyclerView();

		// The list is queried only while adapter.loaded is false, so later resumes keep the items
		// already built.
		if (adapter.loaded == false) {
			loadItems();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showSquad();
	}

	@Override
	public void onPause() {
		super.onPause();
		// showSquad re-inflates the layout on every resume, so the view tree unbound here is never
		// reused; the adapter's items are kept when already loaded.
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	}
}
