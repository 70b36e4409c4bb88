/*
 * Loads one fortification building and its related data from the bundled SQLite database in a
 * single constructor call: the building row, its upgrade levels, the order it produces and that
 * order's effects per level. The queries run in a fixed order on one readable connection. The
 * order lookup needs the slug from the first query, and the effect lookup needs the id of the
 * order found. Building FortOrder and OrderEffect objects may open more connections of their own.
 */
package com.telvelor.wot.knowlege.activities.fortifications.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

public class FortBuilding {
    public long id;
    public String slug;
    public int attachedPlayersLimit;
    public String name;
    public String shortDescr;
    public String longDescr;
    public String descr;
    public String resInfo;
    /**
     * Used only to find the matching forts_orders row; it stays null when no building row matches
     * the id.
     */
    private String orderSlug;
    public FortOrder order;
    public ArrayList<BuildLevel> levels;
    public ObbRange fileRange;

    public FortBuilding(long buidlingId, Context context) {
        this.id = buidlingId;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM forts_buildings WHERE id="+Long.toString(this.id), null);
        // At most one row is read; if the id matches nothing, every field keeps its default (null
        // or 0) and the level and order queries still run.
        if (c.moveToNext()){
            this.slug = c.getString(c.getColumnIndex("slug"));
            this.attachedPlayersLimit = c.getInt(c.getColumnIndex("attached_players_limit"));
            this.name = c.getString(c.getColumnIndex("name"));
            this.shortDescr = c.getString(c.getColumnIndex("shortDescr"));
            this.longDescr = c.getString(c.getColumnIndex("longDescr"));
            this.descr = c.getString(c.getColumnIndex("descr"));
            this.resInfo = c.getString(c.getColumnIndex("ResInfo"));
            this.orderSlug = c.getString(c.getColumnIndex("order"));
            this.fileRange = new ObbRange(c.getInt(c.getColumnIndex("offset")), c.getInt(c.getColumnIndex("size")));
        }
        c.close();
        this.levels = new ArrayList<>();
        // The ascending sort puts the lowest level at index 0; rows stored as levels 3, 1, 2 end
        // up in the list as 1, 2, 3.
        c = db.rawQuery("SELECT * FROM forts_buildings_levels WHERE fortd_buildings_id=" + Long.toString(this.id) + " ORDER BY level ASC", null);
        while (c.moveToNext()) {
            this.levels.add(new BuildLevel(c.getInt(c.getColumnIndex("level")), c.getInt(c.getColumnIndex("hp")), c.getInt(c.getColumnIndex("storage")), c.getInt(c.getColumnIndex("upgrade_cost")), c.getInt(c.getColumnIndex("max_orders_count"))));
        }
        c.close();
        c = db.rawQuery("SELECT * FROM forts_orders WHERE slug='"+this.orderSlug+"'", null);
        if (c.moveToNext()) {
            this.order = new FortOrder(context, c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("slug")), c.getString(c.getColumnIndex("name")));
        }
        c.close();
        // The effect query needs order.id, so it runs only when the slug matched an order; the
        // effects are appended to the empty list that FortOrder creates.
        if (this.order != null) {
            c = db.rawQuery("SELECT * FROM forts_orders_levels WHERE order_id=" + Integer.toString(this.order.id) + " ORDER BY level ASC", null);
            while (c.moveToNext()) {
                // effect_value is narrowed to a byte here, which keeps only its low 8 bits before
                // OrderEffect takes the magnitude.
                this.order.levels.add(new OrderEffect(context, c.getInt(c.getColumnIndex("level")), Integer.valueOf(c.getInt(c.getColumnIndex("effect_value"))).byteValue(), c.getInt(c.getColumnIndex("effect_time")), c.getInt(c.getColumnIndex("production_cost")), c.getInt(c.getColumnIndex("production_time")), c.getString(c.getColumnIndex("equipment"))));
            }
            c.close();
        }
        db.close();
    }
}
