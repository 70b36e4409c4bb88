/*
 * Opens langs.db. On first creation only, it builds the langs table and seeds it with one English
 * row.
 */
package com.telvelor.wot.knowlege.classes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The languages database: table langs, one row per language the app has strings for.
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {
    private static final String DB_NAME = "langs.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper2(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE langs (id INTEGER PRIMARY KEY, name TEXT, locale TEXT, lang TEXT)");
        // The row is added only in onCreate. With onUpgrade empty, an existing file keeps whatever
        // rows it already had.
        db.execSQL("INSERT INTO langs (id, name, locale, lang) VALUES (?, ?, ?, ?)", new Object[]{1, "English", "en", "en"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
