/*
 * Creates hangar.db at version 1 with three empty tables and no keys or indexes. onUpgrade does
 * nothing, so the schema is built only when the file is created.
 */
package com.telvelor.wot.knowlege.classes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's own data: the garage and personal missions from the game account, and favourites.
 */
public class HangarDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "hangar.db";
    private static final int DB_VERSION = 1;

    public HangarDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique constraint, so the same tank and nation can be stored more than once unless
        // the callers prevent it.
        db.execSQL("CREATE TABLE hangar (tank_ingame_id INTEGER, nation TEXT)");
        db.execSQL("CREATE TABLE quests (season_id INTEGER, quest_id INTEGER, status INTEGER, inProgress INTEGER)");
        db.execSQL("CREATE TABLE favorites (tank_slug TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
