/*
 * Starts and reschedules the periodic video catalog sync. scheduleFirstRunUpdate schedules
 * VideosUpdateReceiver at most once per app version code, by remembering a flag in default shared
 * preferences. startVideosSync runs a VideosSyncTask, and either outcome schedules the next run.
 */
package com.telvelor.wot.knowlege.api.videos;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvelor.wot.knowlege.api.videos.receivers.VideosUpdateCallback;
import com.telvelor.wot.knowlege.api.videos.receivers.VideosUpdateReceiver;
import com.telvelor.wot.knowlege.api.videos.tasks.VideosSyncTask;

public class VideoUpdater {


    public static void scheduleFirstRunUpdate(Context context) {
        String versionName = "unknown";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // If the package lookup throws, the key falls back to videos_service_unknown, so
            // scheduling then happens only once across all such runs.
            versionName = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!preferences.getBoolean("videos_service_"+versionName, false)) {
            SharedPreferences.Editor editor = preferences.edit();
            // The flag is stored before scheduling, so this method never schedules again for a
            // version code once it is flagged.
            editor.putBoolean("videos_service_"+versionName, true);
            editor.apply();
            VideosUpdateReceiver.scheduleUpdate(context);
        }
    }

    public static void startVideosSync(final Context context) {
        new VideosSyncTask(context, new VideosUpdateCallback() {
            @Override
            public void onVideosUpdated() {
                VideosUpdateReceiver.scheduleUpdate(context);
            }

            @Override
            public void onVideosFailed() {
                // Failures reschedule too, so one failed sync does not stop the cycle.
                VideosUpdateReceiver.scheduleUpdate(context);
            }
        }).execute();
    }
}
