package com.telvelor.wot.knowlege.datatypes.tanks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

/**
 * A selected tank of the tank list: its id and whether it is elite, read from the tanks table.
 */
public class TankElite {
    public int id;
    public boolean elite;

    public TankElite(int id, Context context) {
        this.id = id;
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT elite FROM tanks WHERE tank_id = ?", new String[]{Integer.toString(id)});
        if (cursor.moveToFirst()) {
            this.elite = cursor.getInt(0) > 0;
        }
        cursor.close();
        db.close();
    }
}
