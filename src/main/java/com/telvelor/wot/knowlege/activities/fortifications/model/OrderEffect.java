/*
 * Builds one level of an order's effect from values the caller has already read, and adds database
 * data when an equipment slug is given. The equipment's JSON extra column is flattened into a
 * string map. If that map holds a shell compact descriptor, the matching shell's damage and
 * caliber are looked up and added to the same map.
 */
package com.telvelor.wot.knowlege.activities.fortifications.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import com.telvelor.wot.knowlege.Nations;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

public class OrderEffect {
    public int level;
    public int effectValue;
    public int effectTime;
    public int productionCost;
    public int productionTime;
    /**
     * Stays null when the equipment slug is empty; otherwise it holds every JSON key as a string
     * plus damage and caliber when the shell is found.
     */
    public HashMap<String, String> extra;

    public OrderEffect(Context context, int level, byte effectValue, int effectTime, int productionCost, int productionTime, String extra) {
        this.level = level;
        this.effectValue = effectValue;
        // Only the magnitude of the byte is kept, so the stored value lies between 0 and 128; for
        // example, -5 is stored as 5.
        if (this.effectValue < 0) {
            this.effectValue*=-1;
        }
        this.effectTime = effectTime;
        this.productionCost = productionCost;
        this.productionTime = productionTime;
        if (!extra.equals("")) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT extra FROM equipments WHERE equip_slug = '" + extra + "'", null);
            c.moveToFirst();
            this.extra = new HashMap<>();
            // A parse failure is only printed, which leaves the map empty or partly filled; the
            // shell lookup below still runs on whatever keys were read.
            try {
                JSONObject jsonObject = new JSONObject(c.getString(c.getColumnIndex("extra")));
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    this.extra.put(key, jsonObject.getString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            c.close();
            try {
                if (this.extra.containsKey("shellCompactDescr")) {
                    // the compact descriptor packs the nation in bits 4-7 and the shell id in bits 8-23
                    Integer extraData = Integer.parseInt(this.extra.get("shellCompactDescr"));
                    // Example: 4882 is 0x1312, so the nation field is 1 and the shell id is 0x13,
                    // which is 19; the nation name is then fetched under key (1 << 4) | 1 = 17.
                    Integer country = (extraData >> 4) & 0xF;
                    Integer id = (extraData >> 8) & 0xFFFF;
                    c = db.rawQuery("SELECT caliber, damage FROM shells WHERE ingame_id=" + Integer.toString(id) + " AND ingame_nation_id='" + Nations.nameById.get((country << 4) | 1) + "'", null);
                    // If no shell matches both the id and the nation, damage and caliber are left
                    // out of the map.
                    if (c.moveToNext()) {
                        this.extra.put("damage", c.getString(c.getColumnIndex("damage")));
                        this.extra.put("caliber", c.getString(c.getColumnIndex("caliber")));
                    }
                }
            } finally {
                c.close();
                db.close();
            }
        }
    }
}
