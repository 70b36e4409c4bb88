package com.telvelor.wot.knowlege.classes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The translations of one language, database "lang_" + lang: for each table named in
 * translate_tables, its key field and translated fields. LangDbUpdater merges it into the main
 * database and then deletes it. Nothing in the app downloads it; it has to be placed there.
 */
public class LangDatabase extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    public LangDatabase(Context context, String lang) {
        super(context, "lang_" + lang, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
