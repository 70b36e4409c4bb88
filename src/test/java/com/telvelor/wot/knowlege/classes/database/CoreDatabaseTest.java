/*
 * Checks the two shipped databases. The main one is built from its schema when the file is
 * missing, and two of the program's own queries are then run on a few inserted rows to confirm
 * that their tables, columns and joins match the schema. The languages database must offer exactly
 * one language, English.
 */
package com.telvelor.wot.knowlege.classes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The main DB comes from the shipped schema; the program's own queries run on the rows put in. */
    @Test
    public void missingMainDatabaseIsCreatedFromTheSchema() {
        // The test starts with no file for the main database, so ensureDatabase must build it.
        assertFalse(context.getDatabasePath(DatabaseHelper.DB_NAME).exists());
        DatabaseHelper.ensureDatabase(context);
        assertTrue(context.getDatabasePath(DatabaseHelper.DB_NAME).exists());

        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // fueltankID 3 and the nation "ussr" point at the fueltanks and ord_nations rows below;
        // without them, the inner joins of the tank query would return no row.
        db.execSQL("INSERT INTO tanks (tank_id, tank_nation, fueltankID, tank_name) VALUES (?, ?, ?, ?)", new Object[]{7, "ussr", 3, "T-1"});
        db.execSQL("INSERT INTO fueltanks (id, weight) VALUES (?, ?)", new Object[]{3, 250});
        db.execSQL("INSERT INTO ord_nations (nation_id, camo_bg_offset) VALUES (?, ?)", new Object[]{"ussr", 11});
        db.execSQL("INSERT INTO maps (map_id, map_name) VALUES (?, ?)", new Object[]{1, "Field"});
        db.execSQL("INSERT INTO gametypes (id, name) VALUES (?, ?), (?, ?)", new Object[]{1, "Standard", 2, "Assault"});
        // Map 1 is linked to both game types, so the map query has two names to join.
        db.execSQL("INSERT INTO maps_gametypes (id, map_id, gametype_id) VALUES (?, ?, ?), (?, ?, ?)", new Object[]{1, 1, 1, 2, 1, 2});

        // TankDetails' main query
        Cursor c = db.rawQuery("SELECT  tb3.camo_bg_offset as camo_bg_offset, tb3.camo_bg_size as camo_bg_size, tb2.weight as fuelTank_weight, tb2.maxHealth as fuelTank_maxHealth, tb2.maxRegenHealth as fuelTank_maxRegenHealth, tb2.repairCost as fuelTankrepairCost,  tb1.*, (tb1.tank_gamenames not like '') as `have_names`, (tb1.tank_descr not like '') as `have_descr`, (tb1.history not like '') as `have_history`, (tb1.wiki_descr not like '') as `have_wiki_descr`, (tb1.advantages not like '') as `have_advantages`, (tb1.disadvantages not like '') as `have_disadvantages`, tb1.turretPositionX, tb1.turretPositionY, tb1.turretPositionZ FROM tanks tb1 JOIN fueltanks tb2 on tb1.fueltankID = tb2.id JOIN ord_nations tb3 on tb3.nation_id = tb1.tank_nation WHERE tank_id=7", null);
        // A row here means both joins matched the inserted rows.
        assertTrue(c.moveToNext());
        assertEquals("T-1", c.getString(c.getColumnIndex("tank_name")));
        assertEquals(250, c.getInt(c.getColumnIndex("fuelTank_weight")));
        assertEquals(11, c.getInt(c.getColumnIndex("camo_bg_offset")));
        c.close();
        // MapsActivity's list query
        c = db.rawQuery("SELECT tb1.*,GROUP_CONCAT(tb3.name,'\n') as btypes FROM maps tb1 join maps_gametypes tb2 on (tb1.map_id = tb2.map_id) join gametypes tb3 on (tb2.gametype_id = tb3.id) GROUP BY tb1.map_id ORDER BY map_name ASC", null);
        assertTrue(c.moveToNext());
        assertEquals("Field", c.getString(c.getColumnIndex("map_name")));
        // GROUP_CONCAT joins the two game type names with a newline, so the split gives 2.
        assertEquals(2, c.getString(c.getColumnIndex("btypes")).split("\n").length);
        c.close();
        db.close();
    }

    /** The language dialog needs at least one language to offer. */
    @Test
    public void languagesDatabaseShipsEnglish() {
        Cursor c = new DatabaseHelper2(context).getReadableDatabase().rawQuery("SELECT * FROM langs", null);
        assertTrue(c.moveToFirst());
        assertEquals("en", c.getString(c.getColumnIndex("locale")));
        assertEquals("en", c.getString(c.getColumnIndex("lang")));
        // Exactly one language, so the dialog has one entry to offer.
        assertEquals(1, c.getCount());
        c.close();
    }
}
