/*
 * Runs in the background and copies translated text from a per-language database into the main
 * database, then tells MainActivity through its langUpdateListener. The work happens only when a
 * default locale is stored and the need_lang_db_update preference is set. The locale is mapped to
 * a language name. Each table listed in translate_tables has its listed fields overwritten row by
 * row, and then the language database is deleted. An optional pass for a second language repeats
 * this with the alt tables, and the flag is cleared only at the end, so a run that stops early is
 * done again on a later run.
 */
package com.telvelor.wot.knowlege.activities.main.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.telvelor.wot.knowlege.activities.main.MainActivity;
import com.telvelor.wot.knowlege.classes.database.CacheDatabase;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper2;
import com.telvelor.wot.knowlege.classes.database.LangDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class LangDbUpdater extends AsyncTask<Void, Void, Void> {
    /**
     * A weak reference lets a finished or recreated activity be collected; each use reads it
     * again, and setActivity points it at a new instance.
     */
    private WeakReference<MainActivity> activityRef;

    public LangDbUpdater(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    protected Void updateLanguageDatabases(Void... arg0) {
        if (this.activityRef.get() == null) return null;
        Context appContext = this.activityRef.get().getApplicationContext();
        CacheDatabase cDB = new CacheDatabase(this.activityRef.get());
        // Opening and closing the cache database lets its helper create or upgrade it now, before
        // the main database is ensured.
        cDB.getReadableDatabase().close();
        DatabaseHelper.ensureDatabase(this.activityRef.get());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activityRef.get());
        // Both a non-empty def_locale and the flag are needed; because of this check, the "en"
        // default below is never used.
        if (!preferences.getString("def_locale", "").equals("") && preferences.getBoolean("need_lang_db_update", false)) {
            String locale = preferences.getString("def_locale", "en");
            DatabaseHelper2 dbHelper2 = new DatabaseHelper2(this.activityRef.get());
            Cursor c = dbHelper2.getReadableDatabase().rawQuery("SELECT * FROM langs WHERE locale='" + locale + "'", null);
            c.moveToFirst();
            // If langs has no row for the locale, the locale string itself is used as the language
            // name from here on.
            if (c.getCount() != 0) {
                locale = c.getString(c.getColumnIndex("lang"));
            }
            c.close();
            dbHelper2.close();
            DatabaseHelper dbHelper = new DatabaseHelper(this.activityRef.get());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            LangDatabase langDb = new LangDatabase(this.activityRef.get(), locale);
            SQLiteDatabase langSqlDb = langDb.getReadableDatabase();
            // tables maps each table to the field names to copy, and keys maps it to the column
            // that matches rows; if a table name repeats, the key field read last is kept.
            HashMap<String, ArrayList<String>> tables = new HashMap<>();
            HashMap<String, String> keys = new HashMap<>();
            c = db.rawQuery("SELECT * FROM translate_tables", null);
            while (c.moveToNext()) {
                tables.put(c.getString(c.getColumnIndex("tablename")), new ArrayList<String>());
                keys.put(c.getString(c.getColumnIndex("tablename")), c.getString(c.getColumnIndex("keyfield")));
            }
            c.close();
            // copy the translated fields of every table into the main database
            for (Map.Entry<String, ArrayList<String>> e : tables.entrySet()) {
                String table = e.getKey();
                ArrayList<String> fields = e.getValue();
                c = db.rawQuery("SELECT fieldname FROM translate_fields WHERE tablename='" + table + "'", null);
                while (c.moveToNext()) {
                    fields.add(c.getString(c.getColumnIndex("fieldname")));
                }
                c.close();
                c = langSqlDb.rawQuery("SELECT * FROM " + table, null);
                String[] values;
                // Each table gets one transaction, so all of its UPDATE statements are committed
                // together.
                db.beginTransaction();
                while (c.moveToNext()) {
                    values = new String[fields.size()];
                    for (int i = 0; i < fields.size(); i++) {
                        // Each non-NULL value becomes a double-quoted literal with inner quotes doubled:
                        // Say "Hi" becomes "Say ""Hi""".
                        values[i] = c.isNull(c.getColumnIndex(fields.get(i))) ? "NULL" : "\"" + c.getString(c.getColumnIndex(fields.get(i))).replace("\"", "\"\"") + "\"";
                    }
                    // The key is read as an int, so the key column must hold integers; a row with
                    // id 7 in a table keyed by id ends in WHERE `id`=7, with the SET part built
                    // from the field names and quoted values.
                    db.execSQL("UPDATE " + table + " SET " + DatabaseHelper.buildSetClause(fields, values)
                            + " WHERE `" + keys.get(table) + "`=" + Integer.toString(c.getInt(c.getColumnIndex(keys.get(table)))));
                }
                c.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                System.gc();
            }
            langSqlDb.close();
            // The language file is deleted only after every table has been copied and the file is
            // closed; the translated text now lives in the main database.
            appContext.deleteDatabase("lang_" + locale);
            // def_alt_lang is always written, and it is "none" when alt_descrs has no row for this
            // language.
            String altLang = "none";
            c = db.rawQuery("SELEcT * FROM alt_descrs WHERE lang='" + locale + "'", null);
            if (c.moveToFirst()) {
                altLang = c.getString(c.getColumnIndex("alt_lang"));
            }
            c.close();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("def_alt_lang", altLang);
            editor.apply();
            if (!altLang.equals("none")) {
                // The user's own alt_lang setting wins; without one, the default second language
                // is used, and "none" skips the second pass.
                String youAltLang = preferences.getString("alt_lang", altLang);
                if (!youAltLang.equals("none")) {
                    tables = new HashMap<>();
                    keys = new HashMap<>();
                    c = db.rawQuery("SELECT * FROM translate_alt_tables", null);
                    while (c.moveToNext()) {
                        tables.put(c.getString(c.getColumnIndex("tablename")), new ArrayList<String>());
                        keys.put(c.getString(c.getColumnIndex("tablename")), c.getString(c.getColumnIndex("keyfield")));
                    }
                    c.close();
                    // The second pass opens its language database with the application context and
                    // otherwise repeats the first pass, using translate_alt_tables and
                    // translate_alt_fields.
                    langDb = new LangDatabase(appContext, youAltLang);
                    langSqlDb = langDb.getReadableDatabase();
                    for (Map.Entry<String, ArrayList<String>> e : tables.entrySet()) {
                        String table = e.getKey();
                        ArrayList<String> fields = e.getValue();
                        c = db.rawQuery("SELECT fieldname FROM translate_alt_fields WHERE tablename='" + table + "'", null);
                        while (c.moveToNext()) {
                            fields.add(c.getString(c.getColumnIndex("fieldname")));
                        }
                        c.close();
                        c = langSqlDb.rawQuery("SELECT * FROM " + table, null);
                        db.beginTransaction();
                        while (c.moveToNext()) {
                            String[] values = new String[fields.size()];
                            for (int i = 0; i < fields.size(); i++) {
                                values[i] = c.isNull(c.getColumnIndex(fields.get(i))) ? "NULL" : "\"" + c.getString(c.getColumnIndex(fields.get(i))).replace("\"", "\"\"") + "\"";
                            }
                            db.execSQL("UPDATE " + table + " SET " + DatabaseHelper.buildSetClause(fields, values)
                                    + " WHERE `" + keys.get(table) + "`=" + Integer.toString(c.getInt(c.getColumnIndex(keys.get(table)))));
                        }
                        c.close();
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        System.gc();
                    }
                    langSqlDb.close();
                    appContext.deleteDatabase("lang_" + youAltLang);
                }
            }
            // The flag is cleared only after both passes finish and the main database is closed.
            db.close();
            SharedPreferences.Editor doneEditor = preferences.edit();
            doneEditor.putBoolean("need_lang_db_update", false);
            doneEditor.apply();
        }
        return null;
    }

    /**
     * Lets a recreated activity receive the completion of a task that is still running.
     */
    public void setActivity(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    protected void notifyUiUpdated(Void result) {
        // Nothing is reported when the activity has been collected or has no listener set.
        if ((this.activityRef.get() == null) || (this.activityRef.get().langUpdateListener == null)) return;
        // onPostExecute already runs on the UI thread, so runOnUiThread runs the listener at once.
        this.activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityRef.get().langUpdateListener.onComplete();
            }
        });
    }

    @Override
    protected Void doInBackground(Void... params) {
        return updateLanguageDatabases(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        notifyUiUpdated(aVoid);
    }
}
