/*
 * Lists every tank that shares one of the current tank's battle levels, grouped by nation or by
 * vehicle type. loadItems first collects matching tank ids from battle_levels. It then runs one
 * tanks query per group, adding a header and one TankItem2 per row to the adapter. refresh runs on
 * each resume: it rebuilds the layout, shows the level text, and loads items only while the
 * adapter is not yet loaded. onCreate must run first, because refresh reads the tank taken from
 * the intent extras.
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

import com.telvelor.wot.knowlege.Nations;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.base.TankPageActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.HeaderItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem2;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;

import java.util.ArrayList;

public class TankBattleLevels extends TankPageActivity {
    @Override
    protected void loadItems() {
        getDbHelper(this).loadTankIds(this);
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        // battleLevelsText is inserted into the IN list exactly as written, so it must be a
        // comma-separated list of SQL values. The ids are kept as strings so they can be joined
        // into each group's IN clause.
        Cursor idCursor = db.rawQuery("SELECT tank_id from battle_levels where battle_level in (" + this.tank.battleLevelsText + ")", null);
        ArrayList<String> tankIds = new ArrayList<>();

        while(idCursor.moveToNext()) {
            tankIds.add(Integer.toString(idCursor.getInt(idCursor.getColumnIndex("tank_id"))));
        }

        idCursor.close();
        // sortOrder must be non-null. Any value but "nation" groups by type.
        if(this.sortOrder.equals("nation")) {
            String[] nations = Nations.names;
            int nationCount = nations.length;
            // offset carries the remainder of the previous non-empty group's tank count over the
            // grid width into the next header. Example: 7 tanks in 3 columns give the next header
            // offset 1, and empty groups leave it unchanged. columnCount must not be zero once any
            // group has rows.
            int offset = 0;

            for(int n = 0; n < nationCount; ++n) {
                String nation = nations[n];
                // Visible tanks are joined with their vehicle unlock row. GROUP BY slug keeps one
                // row per tank, ordered by level ascending and then xp_cost descending.
                StringBuilder query = new StringBuilder().append("SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_shortname,tank_nation,tank_name,elite,icon_offset,icon_size FROM tanks tb1  LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle')  WHERE visible=1");
                String goldFilter;
                if(this.goldFilter) {
                    goldFilter = " AND tank_gold=1";
                } else {
                    goldFilter = "";
                }

                // The clauses are appended in order: gold, nation, the shared filter and the id
                // list. Because buildFilterQuery's text sits between the nation clause and AND
                // tank_id, it must be empty or start with its own connecting operator.
                Cursor cursor = db.rawQuery(query.append(goldFilter).append(" AND tank_nation='").append(nation).append("' ").append(this.buildFilterQuery()).append(" AND tank_id IN (").append(BaseActivity.join(tankIds, ",")).append(") GROUP BY tb1.tank_slug ORDER BY ").append("tank_level").append(" ").append("ASC").append(", ").append("tb2.xp_cost").append(" ").append("DESC").toString(), null);
                // A header is added only for groups that return rows, so a nation with no matching
                // tank leaves no empty section.
                if(cursor.getCount() != 0) {
                    this.adapter.items.add(new TankItem(nation, BaseActivity.translate("nations/" + nation, this), offset));
                    offset = cursor.getCount() % this.columnCount;
                }

                while(cursor.moveToNext()) {
                    // Column indexes are looked up by name for every row; xp_cost comes from the
                    // joined unlocks table.
                    this.adapter.items.add(new TankItem2(cursor.getInt(cursor.getColumnIndex("tank_id")), cursor.getInt(cursor.getColumnIndex("tank_level")), cursor.getString(cursor.getColumnIndex("tank_shortname")), cursor.getInt(cursor.getColumnIndex("xp_cost")), cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0, cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0, cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")), cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")), cursor.getInt(cursor.getColumnIndex("elite")) > 0, new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size"))), this));
                }

                cursor.close();
            }
        } else {
            // Section order follows the ord column of ord_types, not the alphabet.
            ArrayList<String> types = new ArrayList<>();
            Cursor typeCursor = db.rawQuery("SELECT type_id FROM ord_types ORDER BY ord ASC", null);

            while(typeCursor.moveToNext()) {
                types.add(typeCursor.getString(typeCursor.getColumnIndex("type_id")));
            }

            typeCursor.close();
            int offset = 0;

            for(String type : types) {
                StringBuilder query = new StringBuilder().append("SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_shortname,tank_nation,tank_name,elite,icon_offset,icon_size FROM tanks tb1  LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle')  WHERE visible=1 ");
                String goldFilter;
                if(this.goldFilter) {
                    goldFilter = " AND tank_gold=1";
                } else {
                    goldFilter = "";
                }

                // Same query as the nation branch, with tank_type in place of tank_nation.
                Cursor cursor = db.rawQuery(query.append(goldFilter).append(" AND tank_type='").append(type).append("' ").append(this.buildFilterQuery()).append(" AND tank_id IN (").append(BaseActivity.join(tankIds, ",")).append(") GROUP BY tb1.tank_slug ORDER BY ").append("tank_level").append(" ").append("ASC").append(", ").append("tb2.xp_cost").append(" ").append("DESC").toString(), null);
                if(cursor.getCount() != 0) {
                    // Type sections get a HeaderItem with the plural class label, while nation
                    // sections get a TankItem carrying the nation key.
                    this.adapter.items.add(new HeaderItem(BaseActivity.translate("classes/many/" + type, this), offset));
                    offset = cursor.getCount() % this.columnCount;
                }

                while(cursor.moveToNext()) {
                    this.adapter.items.add(new TankItem2(cursor.getInt(cursor.getColumnIndex("tank_id")), cursor.getInt(cursor.getColumnIndex("tank_level")), cursor.getString(cursor.getColumnIndex("tank_shortname")), cursor.getInt(cursor.getColumnIndex("xp_cost")), cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0, cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0, cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")), cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")), cursor.getInt(cursor.getColumnIndex("elite")) > 0, new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size"))), this));
                }

                cursor.close();
            }
        }

        // The database is closed only after every cursor has been closed and before the superclass
        // finishes loading.
        db.close();
        super.loadItems();
    }

    /**
     * Opens the link stored in bt_lvls_help_url through ACTION_VIEW. The View parameter lets a
     * layout use this method as its onClick handler.
     */
    public void goWikiBattleLevels(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        String url = this.getString(R.string.bt_lvls_help_url);
        intent.setData(Uri.parse(url));
        this.startActivity(intent);
    }

    public void refresh() {
        // Each call replaces the content view, so the level text and recycler view are bound to
        // the new layout.
        this.setContentView(R.layout.tank_tab_battlelevels);
        this.currentPage = 7;
        this.setActionBarTitle(R.string.battlelevels, this.getDensity());
        TextView levelsView = (TextView)this.findViewById(R.id.battle_levels);
        levelsView.setText(this.tank.battleLevelsText);
        this.setupRecyclerView();
        // loadItems appends to adapter.items, so it runs only while the adapter is not marked loaded.
        if(!this.adapter.loaded) {
            this.loadItems();
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The tank must arrive as a Serializable extra named "tank"; without any extras getExtras
        // returns null and this line throws.
        TankDetails tank = (TankDetails)this.getIntent().getExtras().getSerializable("tank");
        this.tank = tank;
        this.resultCode = 1;
        GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Balance");
        GoogleAnalyticsTracker.trackEvent(this, "tanks", "battle_levels");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first child of android.R.id.content is the root of the layout set in refresh. It
        // goes to unbindDrawables on pause, and onResume builds a new layout.
        ViewGroup content = (ViewGroup)this.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        this.unbindDrawables(child);
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refresh();
    }
}
