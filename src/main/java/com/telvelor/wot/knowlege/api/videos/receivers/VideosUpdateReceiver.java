/*
 * Keeps the videos sync running on a schedule with a one-shot alarm. scheduleUpdate registers an
 * alarm that broadcasts back to this receiver. When the alarm fires, onReceive hands off to
 * VideoUpdater to start the sync. This receiver does not schedule the next run itself.
 */
package com.telvelor.wot.knowlege.api.videos.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelor.wot.knowlege.api.videos.VideoUpdater;

import java.util.GregorianCalendar;

public class VideosUpdateReceiver extends BroadcastReceiver {
    public static void scheduleUpdate(Context context) {
        // Schedule next videos update in 2 days.
        Intent alarmIntent = new Intent(context, VideosUpdateReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
        // receiver, so a repeat call replaces the scheduled update instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 1000*60*60*24*2 = 172,800,000 ms, which still fits in an int. RTC uses wall-clock time
        // and does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, new GregorianCalendar().getTimeInMillis() + (1000 * 60 * 60 * 24 * 2), pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VideoUpdater.startVideosSync(context);
    }
}
