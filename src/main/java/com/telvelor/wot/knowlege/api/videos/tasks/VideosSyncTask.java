/*
 * Incrementally syncs a local video catalog cache with a remote service on a background AsyncTask
 * thread. doInBackground runs syncVideos, which reads the last sync time and the known channel ids
 * from the cache database and posts them with the saved locale. It applies each returned item to
 * the videos and videos_langs tables and stores the server's time as the new sync point.
 * onPostExecute hands the boolean outcome to deliverSyncResult, which calls the listener on the
 * main thread. Like any AsyncTask, an instance can be executed only once.
 */
package com.telvelor.wot.knowlege.api.videos.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.telvelor.wot.knowlege.api.HttpClientFactory;
import com.telvelor.wot.knowlege.api.videos.receivers.VideosUpdateCallback;
import com.telvelor.wot.knowlege.classes.database.CacheDatabase;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Optional; when null, the outcome is simply dropped.
     */
    private VideosUpdateCallback listener;
    private Context context;

    public VideosSyncTask(Context context, VideosUpdateCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns true only when the whole response was applied and last_data was advanced. Any
     * exception, such as a missing JSON key or an SQL error, returns false. Items are applied in
     * one transaction, so a failure leaves none of them applied.
     */
    protected Boolean syncVideos(Void... voids) {
        Boolean returnResult = false;
        SQLiteDatabase db = null;
        Response response = null;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String locale = preferences.getString("def_locale", "");
            CacheDatabase cacheDatabase = new CacheDatabase(context);
            db = cacheDatabase.getWritableDatabase();
            // If last_data has no row, getInt on the empty cursor throws, and the sync returns
            // false before any request is made.
            Cursor lastData = db.rawQuery("SELECT last_data FROM last_data LIMIT 1", null);
            int lastKnownDate;
            try {
                lastData.moveToFirst();
                lastKnownDate = lastData.getInt(lastData.getColumnIndex("last_data"));
            } finally {
                lastData.close();
            }
            Cursor channels = db.rawQuery("SELECT id FROM videos_channels", null);
            ArrayList<Integer> channelsIds = new ArrayList<>();
            try {
                while (channels.moveToNext()) {
                    channelsIds.add(channels.getInt(channels.getColumnIndex("id")));
                }
            } finally {
                channels.close();
            }

            OkHttpClient client = HttpClientFactory.createClient();
            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("lang", locale)
                    .add("last_know_date", Integer.toString(lastKnownDate));
            // Each channel id is sent under the same repeated key; for ids 3 and 7 the form
            // carries two known_channels[] entries.
            for (int i=0; i<channelsIds.size(); i++) {
                bodyBuilder.add("known_channels[]", Integer.toString(channelsIds.get(i)));
            }
            FormBody body = bodyBuilder.build();
            response = client.newCall(new Request.Builder()
                    .url("https://api.videocatalog.example/videos/app/")
                    .post(body)
                    .build()).execute();
            // A non-2xx status goes to the else branch and returns false without writing to the
            // database.
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                JSONObject innerResponse = new JSONObject(responseBody);
                // time is read before the transaction starts, so a response missing it fails
                // without opening one.
                int time = innerResponse.getInt("time");
                JSONArray items = innerResponse.getJSONArray("items");
                int itemsLen = items.length();
                // An exception anywhere in the loop skips setTransactionSuccessful, so the finally
                // block ends this transaction without the success flag.
                db.beginTransaction();
                for (int i=0; i<itemsLen; i++) {
                    JSONObject item = items.getJSONObject(i);
                    // Records whether the item's own lang value appeared in its langs array, so
                    // the main language row is still written when the array omits it.
                    boolean hasElementLang = false;
                    // action codes: "a" add, "e" edit, "l" likes update, "d" delete
                    switch (item.getString("a")) {
                        // An item whose action code matches no case is skipped without error.
                        case "a":
                            // Numeric columns are built from getInt, which throws on non-numeric
                            // values; string columns are bound to the ? placeholders in the listed
                            // order.
                            db.execSQL("INSERT INTO videos (id, channel_id, video_type, ingame_id, ingame_nation, video_id, timecode, title, duration, published, likes, dislikes) VALUES (" +
                                    Integer.toString(item.getInt("id"))+", " +
                                    Integer.toString(item.getInt("channel_id"))+", ?, " +
                                    Integer.toString(item.getInt("ingame_id"))+", ?, ?, ?, ?, ?, " +
                                    Integer.toString(item.getInt("published"))+", " +
                                    Integer.toString(item.getInt("likes"))+", " +
                                    Integer.toString(item.getInt("dislikes"))+")",
                                    new Object[]{item.getString("video_type"), item.getString("ingame_nation"),
                                            item.getString("video_id"), item.getString("timecode"),
                                            item.getString("title"), item.getString("duration")});

                            // Each listed language gets a row, with is_main 1 only where it equals
                            // lang; langs ["en","ru"] with lang "ru" gives en 0 and ru 1.
                            JSONArray langs = item.getJSONArray("langs");
                            int langsLen = langs.length();
                            for (int j=0; j<langsLen; j++) {
                                String lang = langs.getString(j);
                                if (lang.equals(item.getString("lang"))) {
                                    hasElementLang = true;
                                }
                                db.execSQL("INSERT INTO videos_langs (video_id, lang, is_main) VALUES (" +
                                        Integer.toString(item.getInt("id"))+", ?, " +
                                        (lang.equals(item.getString("lang")) ? "1" : "0")+
                                		")", new Object[]{lang});
                            }
                            // When lang is absent from langs it is added as its own main row;
                            // langs ["en","ru"] with lang "de" gives en 0, ru 0, de 1.
                            if (!hasElementLang) {
                                db.execSQL("INSERT INTO videos_langs (video_id, lang, is_main) VALUES (" +
                                        Integer.toString(item.getInt("id"))+", ?, " +
                                        "1)", new Object[]{item.getString("lang")});
                            }
                            break;
                        case "e":
                            db.execSQL("UPDATE videos SET " +
                                    "video_type=?, " +
                                    "ingame_id="+Integer.toString(item.getInt("ingame_id"))+", " +
                                    "ingame_nation=?, " +
                                    "video_id=?, " +
                                    "timecode=?, " +
                                    "title=?, " +
                                    "duration=?, " +
                                    "published="+Integer.toString(item.getInt("published"))+", " +
                                    "likes="+Integer.toString(item.getInt("likes"))+", " +
                                    "dislikes="+Integer.toString(item.getInt("dislikes"))+" WHERE id="+Integer.toString(item.getInt("id")),
                                    new Object[]{item.getString("video_type"), item.getString("ingame_nation"),
                                            item.getString("video_id"), item.getString("timecode"),
                                            item.getString("title"), item.getString("duration")});
                            // Old language rows are removed first, so a language dropped from
                            // langs disappears instead of lingering beside the new rows.
                            db.execSQL("DELETE FROM videos_langs WHERE video_id="+Integer.toString(item.getInt("id")));
                            JSONArray itemLangs = item.getJSONArray("langs");
                            int itemLangsLen = itemLangs.length();
                            for (int j=0; j<itemLangsLen; j++) {
                                String lang = itemLangs.getString(j);
                                if (lang.equals(item.getString("lang"))) {
                                    hasElementLang = true;
                                }
                                db.execSQL("INSERT INTO videos_langs (video_id, lang, is_main) VALUES (" +
                                        Integer.toString(item.getInt("id"))+", ?, " +
                                        (lang.equals(item.getString("lang")) ? "1" : "0")+
                                		")", new Object[]{lang});
                            }
                            if (!hasElementLang) {
                                db.execSQL("INSERT INTO videos_langs (video_id, lang, is_main) VALUES (" +
                                        Integer.toString(item.getInt("id"))+", ?, " +
                                        "1)", new Object[]{item.getString("lang")});
                            }
                            break;
                        case "l":
                            // Only the counts change; other columns and language rows stay as they
                            // are.
                            db.execSQL("UPDATE videos SET likes="+Integer.toString(item.getInt("likes"))+", dislikes="+Integer.toString(item.getInt("dislikes"))+" WHERE id="+Integer.toString(item.getInt("id")));
                            break;
                        case "d":
                            db.execSQL("DELETE FROM videos WHERE id="+Integer.toString(item.getInt("id")));
                            break;
                    }
                }
                // With no WHERE clause every last_data row gets the server time. The next run
                // reads it back with LIMIT 1 and sends it as last_know_date.
                db.execSQL("UPDATE last_data set last_data="+Integer.toString(time));
                db.setTransactionSuccessful();
                // The transaction must end before VACUUM, since SQLite refuses to run VACUUM
                // inside an open transaction. If VACUUM throws, the committed changes stay, but
                // the method still returns false.
                db.endTransaction();
                db.execSQL("VACUUM");
                returnResult = true;
            } else {
                returnResult = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the response and database here covers every exit path, including exceptions
            // thrown before the request.
            if (response != null) {
                response.close();
            }
            if (db != null) {
                // This is only true after a failure between beginTransaction and endTransaction;
                // ending it here without the success flag discards the partial work.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return returnResult;
    }

    protected void deliverSyncResult(Boolean result) {
        if (!result) {
            if (listener != null) {
                listener.onVideosFailed();
            }
        } else {
            if (listener != null) {
                listener.onVideosUpdated();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs on the background thread, keeping the network call and database work off the main
        // thread.
        return syncVideos(params);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        deliverSyncResult(result);
    }

}
