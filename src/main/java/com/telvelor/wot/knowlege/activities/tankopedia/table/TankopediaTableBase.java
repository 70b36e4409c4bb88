/*
 * Builds a grid of tanks from the local SQLite database and routes taps on its cells to the tree,
 * tank-list and hangar screens. The grid has a header row of tank types and one row per nation.
 * finishWithResult fills the grid and needs tanksContainer to be set first; it then calls
 * updateEnabledState, which dims cells that have no matching tanks. The goldOnly flag is read by
 * the dimming query, the options menu and the extras sent to TankListActivity, and it survives
 * recreation through the saved-state key "gold". Each child screen is started with request code 1.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.table;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.TreeActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.table.adapter.TankTableAdapter;
import com.telvelor.wot.knowlege.activities.tankopedia.table.decoration.ItemSpacingDecoration;
import com.telvelor.wot.knowlege.activities.tankopedia.table.model.NationItem;
import com.telvelor.wot.knowlege.activities.tankopedia.table.model.TankItem;
import com.telvelor.wot.knowlege.activities.tankopedia.table.model.TableRow;
import com.telvelor.wot.knowlege.activities.tankopedia.table.model.TypeItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.TankListActivity;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.api.DataUpdater;
import com.telvelor.wot.knowlege.api.callbacks.AuthCallback;
import com.telvelor.wot.knowlege.api.callbacks.RefreshCallback;
import com.telvelor.wot.knowlege.auth.AuthDialogs;
import com.telvelor.wot.knowlege.auth.AuthListener;
import com.telvelor.wot.knowlege.classes.DataListener;
import com.telvelor.wot.knowlege.classes.ItemClickSupport;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.LoadingDialog;
import com.telvelor.wot.knowlege.datatypes.TankInfo2;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.util.ArrayList;

public class TankopediaTableBase extends BaseActivity {
    /**
     * When true, cells count only tanks with tank_gold or tank_gift set, and opened tank lists
     * receive gold=true.
     */
    private boolean goldOnly = false;

    RecyclerView tanksContainer;
    /**
     * Looks up the tapped row in the adapter's item list by position; dimmed cells and header
     * cells ignore taps.
     */
    protected ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener() {

        @Override
        public void onItemClick(RecyclerView parent, int position, View v) {
            TankTableAdapter adapter = (TankTableAdapter) parent.getAdapter();
            TableRow tableRow = adapter.items.get(position);
            if ((!tableRow.isDimmed) && (!tableRow.isHeader)) {
                if (tableRow instanceof NationItem) {
                    // Nation rows named "sweden" open nothing; any other nation opens its tree.
                    if (!((NationItem) tableRow).nationName.equals("sweden")) {
                        startActivityForResult(new Intent().setClass(getBaseContext(), TreeActivity.class)
                                .putExtra("nation", ((NationItem) tableRow).nationName), 1);
                    }
                }
                if (tableRow instanceof TypeItem) {
                    startActivityForResult(new Intent().setClass(getBaseContext(), TankListActivity.class)
                            .putExtra("type", ((TypeItem) tableRow).typeName)
                            .putExtra("activity_style", "type").putExtra("gold", goldOnly), 1);
                }
                // The item's iconPath is sent as the type and its name as the nation, the same
                // fields updateEnabledState matches against tank_type and tank_nation.
                if (tableRow instanceof TankItem) {
                    startActivityForResult(new Intent().setClass(getBaseContext(), TankListActivity.class)
                            .putExtra("type", ((TankItem) tableRow).iconPath)
                            .putExtra("activity_style", "nation_type")
                            .putExtra("nation", ((TankItem) tableRow).name)
                            .putExtra("gold", goldOnly), 1);
                }
            }
        }
    };

    private void startHangarList() {
        startActivityForResult(new Intent().setClass(getBaseContext(), TankListActivity.class)
                .putExtra("activity_style", "hangar"), 1);
    }

    /**
     * A tank chosen in the search box is opened through openTankById with its id.
     */
    protected void openSearch(MenuItem item) {
        setupSearch(item, new DataListener() {
            @Override
            public void onData(TankInfo2 tankInfo) {
                openTankById(tankInfo.id);
            }
        });
    }

    /**
     * Rows are added in grid order: an empty TypeItem for the corner, one TypeItem per type, then
     * for each nation a NationItem followed by one TankItem per type. With 5 types the grid gets 6
     * columns, so each nation fills exactly one row.
     */
    protected void finishWithResult() {
        setupToolbar(getText(R.string.tankopedia), null, false);
        DatabaseHelper databaseHelper = new DatabaseHelper(TankopediaTableBase.this);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ArrayList<TableRow> tableRows = new ArrayList<>();
        tableRows.add(new TypeItem());
        ArrayList<String> tankTypes = new ArrayList<>();
        ArrayList<String> tankNations = new ArrayList<>();
        // Types and nations are deduplicated and sorted by the ord column of their order tables;
        // the inner join leaves out any type or nation that has no entry in that table.
        Cursor typesCursor = db.rawQuery(
                "SELECT distinct(tank_type) as tank_type FROM tanks " +
                        "join ord_types ON (tanks.tank_type=ord_types.type_id)" +
                        " ORDER BY ord_types.ord", null);
        while (typesCursor.moveToNext()) {
            String name = typesCursor.getString(typesCursor.getColumnIndex("tank_type"));
            tankTypes.add(name);
            tableRows.add(new TypeItem(name));
        }
        typesCursor.close();
        Cursor nationsCursor = db.rawQuery(
                "SELECT distinct(tank_nation) as tank_nation FROM tanks " +
                        "JOIN ord_nations ON (tanks.tank_nation=ord_nations.nation_id)" +
                        " ORDER BY ord_nations.ord", null);
        while (nationsCursor.moveToNext()) {
            tankNations.add(nationsCursor.getString(nationsCursor.getColumnIndex("tank_nation")));
        }
        nationsCursor.close();
        for (String nation : tankNations) {
            tableRows.add(new NationItem(nation));
            for (String type : tankTypes) {
                // Picks the icon of the highest-level visible tank for this nation and type,
                // preferring supertest 0 over 1 when levels are equal.
                Cursor c = db.rawQuery("SELECT icon_offset, icon_size " +
                        "FROM tanks WHERE tank_nation='" + nation + "' and tank_type='" + type +
                        "' AND visible=1 ORDER BY tank_level DESC, supertest ASC LIMIT 1", null);
                if (c.moveToFirst()) {
                    tableRows.add(new TankItem(nation, type, new ObbRange(
                            c.getInt(c.getColumnIndex("icon_offset")),
                            c.getInt(c.getColumnIndex("icon_size")))
                    ));
                } else {
                    // An empty TankItem still fills the cell, so the columns stay aligned when no
                    // visible tank exists.
                    tableRows.add(new TankItem());
                }
                c.close();
            }
        }
        tanksContainer.setAdapter(new TankTableAdapter(tableRows, getBaseContext()));
        // One column for the nation plus one per type, matching the row layout built above.
        tanksContainer.setLayoutManager(new GridLayoutManager(getBaseContext(), tankTypes.size() + 1, GridLayoutManager.VERTICAL, false));
        tanksContainer.invalidateItemDecorations();
        tanksContainer.addItemDecoration(new ItemSpacingDecoration(getDensity()));
        ItemClickSupport.from(tanksContainer).setOnItemClickListener(itemClickListener);
        db.close();
        // Dimming runs after the adapter is set because updateEnabledState reads the adapter's
        // items.
        updateEnabledState();
    }

    /**
     * Visits only TankItem cells. It sets isDimmed when no tank matches the cell's nation and
     * type, plus the gold-or-gift condition while goldOnly is on. The adapter must already be
     * attached, or the cast yields null.
     */
    public void updateEnabledState() {
        TankTableAdapter adapter = ((TankTableAdapter) tanksContainer.getAdapter());
        DatabaseHelper databaseHelper = new DatabaseHelper(TankopediaTableBase.this);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        for (TableRow i : adapter.items) {
            if (i instanceof TankItem) {
                ArrayList<String> conditions = new ArrayList<>();
                if (goldOnly)
                    conditions.add("(tank_gold = 1 OR tank_gift = 1)");
                conditions.add("tank_nation = '" + ((TankItem) i).name + "'");
                conditions.add("tank_type = '" + ((TankItem) i).iconPath + "'");
                Cursor c = db.rawQuery("SELECT tank_id FROM tanks WHERE " + TextUtils.join(" AND ", conditions.toArray()), null);
                ((TankItem) i).isDimmed = c.getCount() == 0;
                c.close();
            }
        }
        db.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu swap the all and premium items, and the
     * cells are then re-dimmed for the new filter.
     */
    protected void toggleGoldFilter() {
        goldOnly = !goldOnly;
        invalidateOptionsMenu();
        updateEnabledState();
    }

    protected void openFavorites() {
        startActivityForResult(new Intent().setClass(getBaseContext(), TankListActivity.class)
                .putExtra("activity_style", "favorites"), 1);
    }

    /**
     * Users who are not authorized pick a server first. After a successful login, the full data
     * refresh and then the quest refresh must both succeed before the hangar list opens. Any
     * failure only closes the loading dialog, and a failed login does nothing.
     */
    protected void onHangarClicked() {
        if (getDataManager(getBaseContext()).authorized) {
            startHangarList();
        } else {
            AuthDialogs.showServerPicker(TankopediaTableBase.this, new AuthListener() {
                @Override
                public void onPageLoaded() {
                }

                @Override
                public void onAuthSuccess() {
                    final LoadingDialog loadingDialog = new LoadingDialog(TankopediaTableBase.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    loadingDialog.showLoading();
                    FirebaseLogger.logLogin(getBaseContext());
                    DataUpdater.refreshAll(getBaseContext(), new AuthCallback() {
                        @Override
                        public void onSuccess() {
                            DataUpdater.refreshQuests(getBaseContext(), new RefreshCallback() {
                                @Override
                                public void onSuccess() {
                                    startHangarList();
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onFailure() {
                                    loadingDialog.dismiss();
                                }
                            }, getDataManager(getBaseContext()));
                        }

                        @Override
                        public void onFailure() {
                            loadingDialog.dismiss();
                        }
                    }, getDataManager(getBaseContext()));
                }

                @Override
                public void onAuthFailure() {
                }
            });
        }
    }

    protected void exitScreen() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resultCode is inherited from BaseActivity and starts as canceled.
        resultCode = RESULT_CANCELED;
        goldOnly = false;
        // Restores the filter saved by onSaveInstanceState; a fresh start keeps it off.
        if (savedInstanceState != null) {
            goldOnly = savedInstanceState.getBoolean("gold");
        }
        GoogleAnalyticsTracker.trackScreen(this, "Tankopedia");
        FirebaseLogger.logScreen(this, "tanks");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tanks_main_menu, menu);
        MenuItemCompat.setActionView(menu.findItem(R.id.action_search), R.layout.action_search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only one of the two filter items is visible at a time: the all-tanks item while the
        // filter is off, the premium item while it is on.
        menu.findItem(R.id.menu_all_tanks).setVisible(!goldOnly);
        menu.findItem(R.id.menu_prem_tanks).setVisible(goldOnly);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("gold", goldOnly);
    }
}
