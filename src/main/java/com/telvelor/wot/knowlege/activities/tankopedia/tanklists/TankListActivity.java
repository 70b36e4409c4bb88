/*
 * Shows a list of tanks in one of four modes chosen by the "activity_style" intent extra: one
 * class across every nation, one nation and class, the tanks recorded in the hangar database, or
 * the favorites. onCreate reads the mode and its parameters, and onResume calls showContent, which
 * rebuilds the layout, toolbar subtitle and analytics events. showContent calls loadItems only
 * while the adapter is not yet loaded. loadItems queries the tank database and appends header and
 * tank entries to the shared adapter.items list, grouped by nation or by class, then hands off to
 * the base class. onPause ends any action mode and releases the view's drawables before the next
 * resume rebuilds them.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.Nations;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.actionmode.TankActionModeCallback;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.HeaderItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem2;
import com.telvelor.wot.knowlege.analytics.events.EventParam;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.util.ArrayList;

/**
 * The mode and its parameters are public fields filled in onCreate. goldFilter, sortOrder,
 * columnCount, adapter, actionMode and selectionType are inherited and shared with the base class.
 */
public class TankListActivity extends BaseTankopediaActivity {
    /**
     * One of "type", "nation_type", "hangar" or "favorites", the values every switch here handles.
     * Any other value matches no case, so loadItems adds no items and showContent sets no
     * subtitle.
     */
    public String activityStyle;
    /**
     * Set only for the "type" and "nation_type" styles. It is bound as the tank_type query
     * parameter and used in the subtitle translation key.
     */
    public String type;
    /**
     * Set only for the "nation_type" style, where it is the first bound query parameter.
     */
    public String nation;

    @Override
    protected void loadItems() {
        // The tank database is opened on each load and closed at the end of the method, after
        // whichever branch ran.
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;
        String where;
        // A switch on a String throws NullPointerException when activityStyle is null, so onCreate
        // must have found "activity_style" in the extras.
        switch (this.activityStyle) {
            case "type": {
                where = "tank_type=?";
                if (this.goldFilter)
                {
                    where += " AND tank_gold=1";
                }
                // Starts at 0 so the first header of the list gets 0.
                int titleAdded = 0;
                for (String nation1 : Nations.names) {
                    // One query per nation, in the order of Nations.names. The type is a bound
                    // parameter, while the nation and buildFilterQuery() are concatenated into the
                    // SQL. The LEFT JOIN keeps tanks that have no unlock row, and GROUP BY
                    // tank_slug leaves one row per tank even when several unlock rows match. Rows
                    // come out by level ascending, then by xp cost descending.
                    if ((cursor = database.rawQuery("" +
                            "SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_shortname,tank_nation,tank_name,elite " +
                            ",icon_offset,icon_size FROM tanks tb1 " +
                                    " LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle') " +
                                    " WHERE " + where + " AND tank_nation='" + nation1 + "' and visible=1 " + this.buildFilterQuery() + " GROUP BY tb1.tank_slug ORDER BY tank_level ASC, tb2.xp_cost DESC", new String[]{this.type})).getCount() != 0) {
                        // The nation header is appended before its rows, so each group in
                        // adapter.items starts with its header.
                        this.adapter.items.add(new TankItem(nation1, BaseActivity.translate("nations/" + nation1, this), titleAdded));
                        // The next header receives the remainder of this group's row count over
                        // this.columnCount. For example, 6 tanks with 4 columns gives 2. Only the
                        // first header gets 0. A nation with no rows neither adds a header nor
                        // changes the value, so it carries over to the next nation that has rows.
                        titleAdded = cursor.getCount() % this.columnCount;
                    }
                    // This runs for every nation, and with an empty cursor it adds nothing.
                    while (cursor.moveToNext()) {
                        // Each row becomes a TankItem2. The gold, notInShop, gift, secret and
                        // elite flags are true when the column is above 0, and the icon position
                        // comes from icon_offset and icon_size.
                        this.adapter.items.add(new TankItem2(cursor.getInt(cursor.getColumnIndex("tank_id")), cursor.getInt(cursor.getColumnIndex("tank_level")), cursor.getString(cursor.getColumnIndex("tank_shortname")),
                                cursor.getInt(cursor.getColumnIndex("xp_cost")), cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0, cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0, cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")), cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")), cursor.getInt(cursor.getColumnIndex("elite")) > 0, new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size"))), this));
                    }
                    cursor.close();
                }
                break;
            }
            case "nation_type": {
                // This style adds no headers: a single query binds nation and type, in that order,
                // to the two placeholders, and the rows are appended as one flat list.
                String typeWhere = "tank_nation=? AND tank_type=?";
                if (this.goldFilter)
                {
                    typeWhere += " AND tank_gold=1";
                }
                cursor = database.rawQuery("" +
                        "SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret," +
                        "tank_type,tank_shortname,tank_nation,tank_name,elite,icon_offset,icon_size FROM tanks tb1 " +
                        " LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle') " +
                        " WHERE " + typeWhere + " AND visible=1 " + this.buildFilterQuery() + " " +
                        "GROUP BY tb1.tank_slug ORDER BY tank_level ASC, tb2.xp_cost DESC", new String[]{this.nation, this.type});
                while (cursor.moveToNext()) {
                    this.adapter.items.add(new TankItem2(cursor.getInt(cursor.getColumnIndex("tank_id")), cursor.getInt(cursor.getColumnIndex("tank_level")), cursor.getString(cursor.getColumnIndex("tank_shortname")),
                            cursor.getInt(cursor.getColumnIndex("xp_cost")), cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0, cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0, cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")), cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")),   cursor.getInt(cursor.getColumnIndex("elite")) > 0, new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size"))) ,this));
                }
                // Closed before the break, so the tank database at the end of the method is the
                // only handle still open.
                cursor.close();
                break;
            }
            case "hangar": {
                // The hangar list lives in a separate database. It is read fully and closed before
                // any tank query runs.
                HangarDbHelper helper = new HangarDbHelper(this);
                SQLiteDatabase db = helper.getReadableDatabase();
                cursor = db.rawQuery("SELECT tank_ingame_id, nation from hangar", null);
                ArrayList<String> conditions = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // One condition per hangar row, with the nation in double quotes and the id as
                    // an integer. Two rows with ids 5 and 7 give a where of ((ingame_nation_id="…"
                    // AND ingame_id = 5) OR (ingame_nation_id="…" AND ingame_id = 7)).
                    conditions.add("(ingame_nation_id=\"" + cursor.getString(cursor.getColumnIndex("nation")) + "\" AND ingame_id = " + Integer.toString(cursor.getInt(cursor.getColumnIndex("tank_ingame_id"))) + ")");
                }
                cursor.close();
                db.close();
                // an empty hangar matches no tanks
                where = conditions.size() == 0 ? "0=1 " : "(" + BaseActivity.join(conditions, " OR ") + ")";
                // The OR list is wrapped in parentheses so that this AND and the later ones apply
                // to every hangar condition. Without them, A OR B AND tank_gold=1 would bind the
                // AND to B only.
                if (this.goldFilter) {
                    where = where + " AND tank_gold=1";
                }
                // sortOrder is read only for the hangar and favorites styles. Any value other than
                // "nation" groups by class, in the order given by ord_types.ord.
                if (!this.sortOrder.equals("nation")) {
                    ArrayList types = new ArrayList<>();
                    // The class order comes from the ord column of ord_types, not from the order
                    // of the code.
                    cursor = database.rawQuery("SELECT type_id FROM ord_types ORDER BY ord ASC", null);
                    while (cursor.moveToNext()) {
                        types.add(cursor.getString(cursor.getColumnIndex("type_id")));
                    }
                    cursor.close();
                    int titleAdded = 0;
                    // This loop variable shadows the type field. The query and header below use
                    // the class being iterated, not this.type, which is unset in hangar style.
                    for (String type : (ArrayList<String>)types) {
                        if ((cursor = database.rawQuery("" +
                                "SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_shortname,tank_nation,tank_name,elite," +
                                "icon_offset,icon_size FROM tanks tb1 " +
                                " LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle') " +
                                " WHERE " + where + " " +
                                "AND tank_type='" + type + "' and visible=1 " + this.buildFilterQuery() + " GROUP BY tb1.tank_slug ORDER BY tank_level ASC, tb2.xp_cost DESC", null)).getCount() != 0) {
                            // Class groups get a HeaderItem with the translated plural class name,
                            // while nation groups get a TankItem. Both receive titleAdded computed
                            // the same way.
                            this.adapter.items.add(new HeaderItem(BaseActivity.translate("classes/many/" + type, this), titleAdded));
                            // For example, 9 tanks of one class with 4 columns gives the next
                            // header 1.
                            titleAdded = cursor.getCount() % this.columnCount;
                        }
                        while (cursor.moveToNext()) {
                            this.adapter.items.add(new TankItem2(cursor.getInt(cursor.getColumnIndex("tank_id")), cursor.getInt(cursor.getColumnIndex("tank_level")), cursor.getString(cursor.getColumnIndex("tank_shortname")),
                                    cursor.getInt(cursor.getColumnIndex("xp_cost")), cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0, cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0, cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")), cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")), cursor.getInt(cursor.getColumnIndex("elite")) > 0, new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size"))), this));
                        }
                        cursor.close();
                    }
                    // This break leaves the whole switch, so the nation grouping below runs only
                    // when sortOrder is "nation".
                    break;
                }
                // Reached only when sortOrder is "nation". Each hangar tank is then listed under
                // its nation in the order of Nations.names.
                int titleAdded = 0;
                for (String nation2 :  Nations.names)
                {
                    cursor = database.rawQuery("" +
                            "SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_shortname,tank_nation,tank_name,elite,icon_offset,icon_size FROM tanks tb1 " +
                            " LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle') " +
                            " WHERE " + where + " " +
                            "AND tank_nation='" + nation2 + "' and visible=1 " + this.buildFilterQuery() + " GROUP BY tb1.tank_slug ORDER BY tank_level ASC, tb2.xp_cost DESC", null);
                    // Nations with no hangar tanks are skipped without a header, and titleAdded
                    // carries over unchanged.
                    if (cursor.getCount() != 0)
                    {
                        this.adapter.items.add(new TankItem(nation2, BaseActivity.translate("nations/" + nation2, this), titleAdded));
                        titleAdded = cursor.getCount() % this.columnCount;
                    }
                    while (cursor.moveToNext())
                    {
                        this.adapter.items.add(new TankItem2(cursor.getInt(cursor.getColumnIndex("tank_id")), cursor.getInt(cursor.getColumnIndex("tank_level")), cursor.getString(cursor.getColumnIndex("tank_shortname")),
                                cursor.getInt(cursor.getColumnIndex("xp_cost")), cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0, cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0, cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")), cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")), cursor.getInt(cursor.getColumnIndex("elite")) > 0, new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size"))), this));
                    }
                    cursor.close();
                }
                break;
            }
            case "favorites": {
                // Favorites test sortOrder the other way round from hangar, but they give the same
                // split: "nation" groups by nation, and any other value groups by class.
                if (this.sortOrder.equals("nation")) {
                    int titleAdded = 0;
                    for (String nation1 : Nations.names) {
                        // The favorites clause is fetched from the app helper for every query and
                        // placed first in WHERE. The gold filter is added inline instead of
                        // through a where variable.
                        if ((cursor = database.rawQuery("" +
                                "SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_shortname,tank_nation,tank_name,elite,icon_offset,icon_size FROM tanks tb1 " +
                                " LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle') " +
                                " WHERE " + BaseActivity.getAppHelper(this.getBaseContext()).getFavoritesClause() + (this.goldFilter ? " AND tank_gold=1" : "") + " AND tank_nation='" + nation1 + "' and visible=1 " + this.buildFilterQuery() + " GROUP BY tb1.tank_slug ORDER BY tank_level ASC, tb2.xp_cost DESC", null)).getCount() != 0) {
                            this.adapter.items.add(new TankItem(nation1, BaseActivity.translate("nations/" + nation1, this), titleAdded));
                            titleAdded = cursor.getCount() % this.columnCount;
                        }
                        while (cursor.moveToNext()) {
                            this.adapter.items.add(new TankItem2(cursor.getInt(cursor.getColumnIndex("tank_id")), cursor.getInt(cursor.getColumnIndex("tank_level")), cursor.getString(cursor.getColumnIndex("tank_shortname")),
                                    cursor.getInt(cursor.getColumnIndex("xp_cost")), cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0, cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0, cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")), cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")), cursor.getInt(cursor.getColumnIndex("elite")) > 0, new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size"))), this));
                        }
                        cursor.close();
                    }
                    // This break leaves the switch, so the class grouping below runs only when
                    // sortOrder is not "nation".
                    break;
                }
                // The class order is read again from ord_types, just as in the hangar branch.
                ArrayList<String> types = new ArrayList<>();
                cursor = database.rawQuery("SELECT type_id FROM ord_types ORDER BY ord ASC", null);
                while (cursor.moveToNext()) {
                    types.add(cursor.getString(cursor.getColumnIndex("type_id")));
                }
                cursor.close();
                int titleAdded = 0;
                // As in the hangar branch, the loop variable type shadows the field of the same
                // name.
                for (String type : types) {
                    if ((cursor = database.rawQuery("" +
                            "SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_shortname,tank_nation,tank_name,elite,icon_offset,icon_size FROM tanks tb1 " +
                            " LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle') " +
                            " WHERE " + BaseActivity.getAppHelper(this.getBaseContext()).getFavoritesClause() + (this.goldFilter ? " AND tank_gold=1" : "") + " AND tank_type='" + type + "' and visible=1 " + this.buildFilterQuery() + " GROUP BY tb1.tank_slug ORDER BY tank_level ASC, tb2.xp_cost DESC", null)).getCount() != 0) {
                        // Same header rule as above: a class with no favorite tanks adds no header
                        // and keeps titleAdded.
                        this.adapter.items.add(new HeaderItem(BaseActivity.translate("classes/many/" + type, this), titleAdded));
                        titleAdded = cursor.getCount() % this.columnCount;
                    }
                    while (cursor.moveToNext()) {
                        this.adapter.items.add(new TankItem2(cursor.getInt(cursor.getColumnIndex("tank_id")), cursor.getInt(cursor.getColumnIndex("tank_level")), cursor.getString(cursor.getColumnIndex("tank_shortname")),
                                cursor.getInt(cursor.getColumnIndex("xp_cost")), cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0, cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0, cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")), cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")), cursor.getInt(cursor.getColumnIndex("elite")) > 0, new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size"))), this));
                    }
                    cursor.close();
                }
                break;
            }
        }
        // Closed after every branch, including when activityStyle matches no case.
        database.close();
        // The base loadItems runs only after all items have been appended and the database is
        // closed.
        super.loadItems();
    }

    /**
     * Runs on every onResume. It rebuilds the layout, toolbar and recycler view that onPause
     * released.
     */
    public void showContent() {
        // Ads are paused first and loaded again only from the PurchaseManager callback, after
        // purchase setup reports it has finished.
        this.pauseAds();
        this.setContentView(R.layout.activity_tank_list_new);
        // Kept as a local so the style switch below can set the subtitle.
        final ActionBar toolbar = this.setupToolbar(getText(R.string.tankopedia), null, false);
        this.setupRecyclerView();
        PurchaseManager.setup(this, new PurchaseManager.SetupCallback() {
            @Override
            public void onFinished() {
                TankListActivity.this.loadAds();
            }
        });

        // Subtitles use the same translation keys as the headers, "classes/many/" plus the type
        // and "nations/" plus the nation. Each style logs one screen name and one item-list event
        // whose "mode" parameter names the style.
        switch (this.activityStyle) {
            case "type":
                toolbar.setSubtitle(BaseActivity.translate("classes/many/" + this.type, this.getBaseContext()));
                GoogleAnalyticsTracker.trackScreen(this, "Tankopedia ByType");
                FirebaseLogger.logViewItemList(this, "tanks", new EventParam[]{new EventParam("mode", "type"), new EventParam("type", this.type)});
                break;
            case "nation_type":
                // Gives a subtitle such as "Nation. Class", with the two translations joined by a
                // period and a space.
                toolbar.setSubtitle(BaseActivity.translate("nations/" + this.nation, this.getBaseContext()) + ". " + BaseActivity.translate("classes/many/" + this.type, this.getBaseContext()));
                GoogleAnalyticsTracker.trackScreen(this, "Tankopedia ByType&Nation");
                FirebaseLogger.logViewItemList(this, "tanks", new EventParam[]{new EventParam("mode", "type_and_nation"), new EventParam("type", this.type), new EventParam("nation", this.nation)});
                break;
            case "hangar":
                toolbar.setSubtitle(R.string.from_hangar);
                GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Hangar");
                FirebaseLogger.logViewItemList(this, "tanks", new EventParam[]{new EventParam("mode", "hangar")});
                break;
            case "favorites":
                toolbar.setSubtitle(R.string.fav_open);
                GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Favorites");
                FirebaseLogger.logViewItemList(this, "tanks", new EventParam[]{new EventParam("mode", "favorites")});
                break;
        }

        // loadItems in this class only appends to adapter.items. Once the adapter is marked
        // loaded, this check keeps a resume from adding a second copy of every entry.
        if (!this.adapter.loaded) {
            this.loadItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before reading the extras and before the base onCreate runs.
        this.resultCode = 1;
        // getExtras and "activity_style" must be present: null extras throw here, and a null style
        // throws at the switch.
        Bundle extras = this.getIntent().getExtras();
        this.activityStyle = extras.getString("activity_style");
        // Hangar and favorites read no extras beyond the style, so goldFilter keeps the value the
        // base class gives it.
        switch (this.activityStyle) {
            case "type":
                this.type = extras.getString("type");
                this.goldFilter = extras.getBoolean("gold");
                break;
            case "nation_type":
                this.nation = extras.getString("nation");
                this.type = extras.getString("type");
                this.goldFilter = extras.getBoolean("gold");
                break;
        }
        // The mode fields above are all set by the time the base onCreate runs.
        super.onCreate(savedInstanceState);
        // In favorites style the action mode selection uses MODE_REMOVE.
        if (this.activityStyle.equals("favorites")) {
            this.selectionType = TankActionModeCallback.MODE_REMOVE;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super is called first so the menu is populated. findItem returns null for an id that is
        // not in the menu, and setVisible would then throw.
        boolean returnValue = super.onCreateOptionsMenu(menu);
        // The group-by item is shown only for the two styles whose loading branch reads sortOrder.
        // Hangar update is shown only in hangar style.
        menu.findItem(R.id.group_by).setVisible(this.activityStyle.equals("favorites") || this.activityStyle.equals("hangar"));
        menu.findItem(R.id.tanks_hangar_update).setVisible(this.activityStyle.equals("hangar"));
        return returnValue;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An open action mode is finished so that selection mode does not outlive the pause. It
        // may be null when no selection is active.
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        // Releases drawables under the first child of the content root, which is the layout that
        // showContent sets and rebuilds on the next resume.
        unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // Both references are cleared so that the views from this layout are not held across the
        // pause. showContent sets up a fresh layout.
        this.adView = null;
        this.actionMode = null;
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling showContent on every resume pairs with onPause releasing the views, so the
        // screen is always rebuilt before it is shown.
        this.showContent();
    }
}
