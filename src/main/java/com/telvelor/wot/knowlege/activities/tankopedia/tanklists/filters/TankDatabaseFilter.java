/*
 * Filter whose search list comes from the database. The constructor reads every tank marked
 * visible, once, ordered by name, and stores them in the inherited tanks list that TankFilter's
 * performFiltering scans. Database changes made later are not seen by a filter that already
 * exists.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.filters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.adapters.TankSearchAdapter;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.TankInfo2;

import java.util.ArrayList;

public class TankDatabaseFilter extends TankFilter {
    public TankDatabaseFilter(TankSearchAdapter adapter, Context context) {
        super(adapter);
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();

        Cursor tanksCursor = db.rawQuery("SELECT tank_id, tank_name, tank_shortname FROM tanks where visible=1 ORDER BY tank_name ASC", null);

        tanks = new ArrayList<>();

        // Columns are looked up by name, so the order of the SELECT list does not affect which
        // value goes to which TankInfo2 argument.
        while (tanksCursor.moveToNext()) {
            tanks.add(new TankInfo2(
                    tanksCursor.getString(tanksCursor.getColumnIndex("tank_name")),
                    tanksCursor.getString(tanksCursor.getColumnIndex("tank_shortname")),
                    tanksCursor.getInt(tanksCursor.getColumnIndex("tank_id"))
            ));
        }

        tanksCursor.close();
        db.close();
    }
}
