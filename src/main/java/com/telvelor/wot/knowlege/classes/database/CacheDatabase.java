/*
 * Creates a version-1 SQLite file with four tables and seeds last_data when the file is first
 * created. The channel, video and video-language tables start empty, and onUpgrade does nothing.
 */
package com.telvelor.wot.knowlege.classes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The videos cache, synced from the videos catalogue. last_data holds one row: the server time
 * of the last sync (0 = never).
 */
public class CacheDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "cache.db";
    private static final int DB_VERSION = 1;

    public CacheDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE last_data (last_data INTEGER)");
        // This row is inserted only at first creation, so last_data starts with exactly one row
        // holding 0.
        db.execSQL("INSERT INTO last_data (last_data) VALUES (?)", new Object[]{0});
        db.execSQL("CREATE TABLE videos_channels (id INTEGER PRIMARY KEY, title TEXT)");
        db.execSQL("CREATE TABLE videos (id INTEGER PRIMARY KEY, channel_id INTEGER, video_type TEXT, ingame_id INTEGER, ingame_nation TEXT, video_id TEXT, timecode TEXT, title TEXT, duration TEXT, published INTEGER, likes INTEGER, dislikes INTEGER)");
        // The table has no primary key or unique constraint, so the same (video_id, lang) pair can
        // be stored more than once.
        db.execSQL("CREATE TABLE videos_langs (video_id INTEGER, lang TEXT, is_main INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
