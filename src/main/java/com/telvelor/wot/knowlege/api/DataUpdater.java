/*
 * Keeps the locally stored hangar and personal-mission tables in step with the web API, and sets
 * the alarm that triggers later refreshes. refreshAll first checks the stored token's expiry
 * through ensureValidToken, which prolongs the token with refreshAccessToken when it is close to
 * expiry. Only after that does it fetch the garage via refreshHangar, which hands the array to
 * saveHangar. saveHangar records the time in the last_data_update preference that updateIfStale
 * reads, and sets the next alarm. refreshQuests follows a separate path that rewrites the quests
 * table, and neither refresh does anything for an unauthorized session.
 */
package com.telvelor.wot.knowlege.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.telvelor.wot.knowlege.Nations;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.api.callbacks.AuthCallback;
import com.telvelor.wot.knowlege.api.callbacks.LogoutCallback;
import com.telvelor.wot.knowlege.api.callbacks.RefreshCallback;
import com.telvelor.wot.knowlege.api.receivers.HangarUpdateReceiver;
import com.telvelor.wot.knowlege.api.tasks.AccountGarageTask;
import com.telvelor.wot.knowlege.api.tasks.PersonalMissionsTask;
import com.telvelor.wot.knowlege.api.tasks.ProlongateTask;
import com.telvelor.wot.knowlege.api.tasks.TaskCallback;
import com.telvelor.wot.knowlege.auth.AuthData;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUpdater {

    /**
     * Counts how many calendar days lie between the start of a's day and the start of b's by
     * stepping forward one day at a time. It returns 0 when b's day is not after a's. For example,
     * 23:00 on one day to 01:00 on the next gives 1, while two times on the same day give 0.
     */
    private static long daysBetween(Date a, Date b) {
        Calendar calendar1 = startOfDay(a);
        Calendar calendar2 = startOfDay(b);
        long numberOfDays = 0;
        while (calendar1.before(calendar2)) {
            calendar1.add(Calendar.DATE, 1);
            numberOfDays++;
        }
        return numberOfDays;
    }

    /**
     * Truncates the date to midnight in the default time zone, so the time of day never affects
     * the day count.
     */
    private static Calendar startOfDay(Date a) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(a);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Schedules an update when more than 43200000 ms, which is twelve hours, have passed since
     * saveHangar last stored its timestamp. A missing preference reads as 0, so a first run counts
     * as stale.
     */
    public static void updateIfStale(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Date currentDate = new Date();

        if (currentDate.getTime() - prefs.getLong("last_data_update", 0) > 43200000) {
            // Even this path goes through the alarm, which fires one hour later rather than at
            // once.
            scheduleUpdate(context, true);
        }
    }

    /**
     * Returns without calling the callback when the session is not authorized. The callback may be
     * null, in which case results are dropped.
     */
    public static void refreshAll(final Context context, final AuthCallback callback, final AuthData auth) {
        if (auth.authorized) {
            ensureValidToken(auth, context, new LogoutCallback() {
                @Override
                public void onSuccess() {
                    // Reached once the token is known to be valid, or after it has been prolonged
                    // and saved.
                    refreshHangar(auth, context, callback);
                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Sets a one-shot RTC alarm, which does not wake the device, that broadcasts to
     * HangarUpdateReceiver. It fires one hour ahead when immediate is true and twelve hours ahead
     * otherwise. Creating the PendingIntent with request code 0 and FLAG_CANCEL_CURRENT cancels
     * any earlier one for the same receiver, so only the newest schedule can fire.
     */
    public static void scheduleUpdate(final Context context, boolean immediate) {
        Intent intent = new Intent(context, HangarUpdateReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long time = new GregorianCalendar().getTimeInMillis();
        am.set(AlarmManager.RTC, time + (immediate ? 3600000 : 43200000), pendingIntent);
    }

    /**
     * Unlike refreshAll, this does not check the token's expiry first. The callback must be
     * non-null, because both outcomes are forwarded to it unchecked.
     */
    public static void refreshQuests(final Context context, final RefreshCallback callback, final AuthData auth) {
        if (auth.authorized) {
            fetchQuests(context, new RefreshCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            }, auth);
        }
    }

    /**
     * expiresAt holds seconds since the epoch, hence the multiplication by 1000. A token whose
     * expiry is not after now is cleared from storage and reported as a failure. One with five
     * calendar days or fewer left is prolonged first, and any later expiry goes straight to
     * success.
     */
    private static void ensureValidToken(final AuthData auth, final Context context, final LogoutCallback callback) {
        Date authDate = new Date(Long.parseLong(auth.expiresAt) * 1000);
        Date currentDate = new Date();

        // This counts calendar days, not 24-hour spans. An expiry three days ahead gives 3 and
        // triggers prolongation. An expiry early on the sixth day ahead gives 6 and does not, even
        // when barely more than five days remain.
        long daysBetween = daysBetween(currentDate, authDate);

        // An expiry exactly equal to now also counts as expired.
        if (!authDate.after(currentDate)) {
            auth.clear(context);
            callback.onFailure();
        } else {
            // Prolong the token when it expires within five days
            if (daysBetween <= 5) {
                refreshAccessToken(auth, context, callback);
            } else {
                callback.onSuccess();
            }
        }
    }

    /**
     * Sets the regular twelve-hour alarm. saveHangar calls it at the end of every hangar save.
     */
    public static void scheduleDefaultUpdate(final Context context) {
        scheduleUpdate(context, false);
    }

    /**
     * Fetches the account's personal-mission states and rewrites the quests table with one row per
     * mission, each with season_id 1 and inProgress 0.
     */
    private static void fetchQuests(final Context context, final RefreshCallback callback, final AuthData auth) {
        PersonalMissionsTask personalMissionsTask = new PersonalMissionsTask(auth, new TaskCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only an "ok" status reaches the table. Any other status reports failure
                    // without touching the stored quests.
                    if (json.getString("status").equals("ok")) {
                        SQLiteDatabase db = new HangarDbHelper(context).getWritableDatabase();
                        try {
                        // All existing quest rows are deleted before the response is walked. If a
                        // nested lookup or a key parse then throws, the table is left empty or
                        // partly filled, and the failure path runs.
                        db.execSQL("DELETE FROM quests WHERE 1");
                        // The missions are nested under data, then the account id, then private,
                        // then personal_missions. A missing level throws and ends in onFailure.
                        JSONObject data = json.getJSONObject("data").getJSONObject(auth.accountId).getJSONObject("private").getJSONObject("personal_missions");
                        Iterator<String> iter = data.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            String value = data.getString(key);
                            String status;
                            // Each of the six known state strings maps to a digit from 1 to 6,
                            // stored in the status column. Any other string becomes 0.
                            switch (value) {
                                case "UNLOCKED":
                                    status = "1";
                                    break;
                                case "NEED_GET_MAIN_REWARD":
                                    status = "2";
                                    break;
                                case "MAIN_REWARD_GOTTEN":
                                    status = "3";
                                    break;
                                case "NEED_GET_ADD_REWARD":
                                    status = "4";
                                    break;
                                case "NEED_GET_ALL_REWARDS":
                                    status = "5";
                                    break;
                                case "ALL_REWARDS_GOTTEN":
                                    status = "6";
                                    break;
                                default:
                                    status = "0";
                            }
                            // Each key must parse as a long. A non-numeric key throws
                            // NumberFormatException, which stops the loop.
                            db.execSQL("INSERT INTO quests (season_id, quest_id, status, inProgress) VALUES (1, " + Long.parseLong(key) + ", " + status + ", 0)");
                        }
                        } finally {
                            // Closed in finally, so the database is released even when parsing
                            // fails partway through.
                            db.close();
                        }
                        // Success is reported only after the database has been closed.
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFinish() {

            }
        });

        personalMissionsTask.execute();
    }

    /**
     * Replaces the hangar table with one row per garage entry. It then records the update time,
     * reloads tank ids through BaseActivity's helper when one exists, and schedules the next
     * twelve-hour alarm.
     */
    private static void saveHangar(Context context, JSONArray hangar) {
        SQLiteDatabase db = new HangarDbHelper(context).getWritableDatabase();
        db.execSQL("DELETE FROM hangar WHERE 1");
        try {
            for (int i = 0; i < hangar.length(); i++) {
                // A garage entry packs the tank id in bits 8-15 and the nation id in the low byte
                int garageId = hangar.getInt(i);
                // For example, entry 0x1234 (4660) gives tank id 0x12 = 18 and nation id 0x34 =
                // 52. Any bits above 15 are discarded by the mask.
                int tankId = (garageId >> 8) & 0xFF;
                int nationId = garageId & 0xFF;
                // The nation column gets the name that Nations.nameById returns for the low byte,
                // written as a quoted literal.
                db.execSQL("INSERT INTO hangar (tank_ingame_id, nation) VALUES (" + Integer.toString(tankId) + ", \"" + Nations.nameById.get(nationId) + "\")");
            }
        } catch (Exception e) {
            // A failing entry stops the loop, but rows already inserted stay, and the timestamp
            // and alarm below are still updated.
            e.printStackTrace();
        }
        db.close();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Date currentDate = new Date();
        // updateIfStale compares against this value to decide whether the data is more than twelve
        // hours old.
        editor.putLong("last_data_update", currentDate.getTime());
        editor.apply();
        // Tank ids are reloaded only when BaseActivity returns a helper; a null result skips the
        // reload.
        if (BaseActivity.getDbHelper(context) != null) {
            BaseActivity.getDbHelper(context).loadTankIds(context);
        }
        scheduleDefaultUpdate(context);
    }

    /**
     * Fetches the account garage. For error code 0 it passes the data, account id, private, garage
     * array to saveHangar and then reports success. Any other code, a parse error or a missing key
     * reports failure, and every callback call is guarded against null.
     */
    private static void refreshHangar(final AuthData auth, final Context context, final AuthCallback callback) {
        AccountGarageTask accountGarageTask = new AccountGarageTask(auth, new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    switch (ApiStatusParser.getErrorCode(json)) {
                        case 0:
                            // saveHangar runs before the callback, so the caller hears of success
                            // only after the table, timestamp and alarm have been updated.
                            saveHangar(context, json.getJSONObject("data").getJSONObject(auth.accountId).getJSONObject("private").getJSONArray("garage"));
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onFailure();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFinish() {

            }
        });

        accountGarageTask.execute();
    }

    /**
     * Asks the API to prolong the access token. On error code 0 it replaces the token and its
     * expiry on the shared AuthData object and persists them before calling onSuccess, so the
     * refreshHangar call that follows in refreshAll receives the updated object.
     */
    private static void refreshAccessToken(final AuthData auth, final Context context, final LogoutCallback callback) {
        ProlongateTask prolongateTask = new ProlongateTask(auth, new TaskCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);

                    switch (ApiStatusParser.getErrorCode(json)) {
                        case 0:
                            auth.accessToken = json.getJSONObject("data").getString("access_token");
                            // expires_at is kept as the string from the response, and
                            // ensureValidToken later parses it as seconds.
                            auth.expiresAt = json.getJSONObject("data").getString("expires_at");
                            auth.save(context);
                            callback.onSuccess();
                            break;
                        default:
                            callback.onFailure();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }

            @Override
            public void onError() {
                // No null check is needed, because ensureValidToken, the only caller, always
                // passes a non-null callback.
                callback.onFailure();
            }

            @Override
            public void onFinish() {

            }
        });

        prolongateTask.execute();
    }
}
