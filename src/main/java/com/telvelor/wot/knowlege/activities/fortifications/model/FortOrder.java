/*
 * Describes a fortification order by id, slug and name, with a level list that the caller fills
 * after construction. Only an order whose slug is SPECIAL_MISSION also loads the whole
 * fort_bonus_factors table into a map keyed by level, using its own database connection.
 */
package com.telvelor.wot.knowlege.activities.fortifications.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

public class FortOrder {
    public int id;
    public String slug;
    public String name;
    public ArrayList<OrderEffect> levels;
    /**
     * Null for every order except SPECIAL_MISSION; for that order it maps each level to its bonus
     * row.
     */
    public HashMap<Integer, OrderBonus> bonusFactors;

    public FortOrder(Context context, int id, String slug, String name) {
        this.id = id;
        this.slug = slug;
        this.name = name;
        this.levels = new ArrayList<>();
        // slug must not be null here, or equals throws a NullPointerException.
        if (this.slug.equals("SPECIAL_MISSION")) {
            this.bonusFactors = new HashMap<>();
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM fort_bonus_factors", null);
            while (c.moveToNext()){
                // A repeated level replaces the bonus from the earlier row, so the map keeps the
                // last row read for each level.
                this.bonusFactors.put(c.getInt(c.getColumnIndex("level")), new OrderBonus(c.getInt(c.getColumnIndex("level")), c.getInt(c.getColumnIndex("tankmenXP")), c.getInt(c.getColumnIndex("tankmenXPFactor")), c.getInt(c.getColumnIndex("xp")), c.getInt(c.getColumnIndex("credits")), c.getInt(c.getColumnIndex("freeXP")), c.getInt(c.getColumnIndex("premium")), c.getInt(c.getColumnIndex("gold")), c.getInt(c.getColumnIndex("items"))));
            }
            c.close();
            db.close();
        }
    }
}
