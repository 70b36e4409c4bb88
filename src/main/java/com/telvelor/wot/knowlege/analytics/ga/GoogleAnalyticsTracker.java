/*
 * Sends screen views and events through the Google Analytics tracker held by the application. Each
 * call first checks the same ga_enabled preference the Firebase logger uses, which counts as on
 * when unset. Every tracking call returns early when disabled. Each also needs the activity's
 * application to be a WotBaseApplication, or the cast throws ClassCastException.
 */
package com.telvelor.wot.knowlege.analytics.ga;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvelor.wot.knowlege.application.WotBaseApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsTracker {
    public static void trackScreen(Activity activity, String screenName) {
        if (!isEnabled(activity))
            return;

        WotBaseApplication application = (WotBaseApplication) activity.getApplication();
        Tracker mTracker = application.getTracker();
        // The screen name is set on the shared tracker before sending, so the screen-view hit
        // carries it.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(Activity activity, String category, String action) {
        if (!isEnabled(activity))
            return;
        WotBaseApplication application = (WotBaseApplication) activity.getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Same as trackEvent, with a label added to the hit.
     */
    public static void trackEventDetailed(Activity activity, String category, String action, String label) {
        if (!isEnabled(activity))
            return;

        WotBaseApplication application = (WotBaseApplication) activity.getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Public so callers can check the preference themselves; a missing value counts as enabled.
     */
    public static boolean isEnabled(Activity activity) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPref.getBoolean("ga_enabled", true);
    }
}
