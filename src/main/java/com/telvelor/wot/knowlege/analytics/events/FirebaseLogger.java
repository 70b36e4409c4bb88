/*
 * Sends Firebase Analytics events and user properties, each gated by the ga_enabled preference,
 * which counts as on when never set. Most public methods build a Bundle of string parameters and
 * route it through logEvent, which does the check; logLogin and logEventWithValue check directly.
 * logSelect and logNavigation use their second screen argument as the event name itself.
 */
package com.telvelor.wot.knowlege.analytics.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Every method checks the ga_enabled preference before logging.
 */
public class FirebaseLogger {

    public static void logLogin(Context context) {
        if (isEnabled(context))
            FirebaseAnalytics.getInstance(context)
                    .logEvent("login", null);
    }

    public static void logScreen(Context context, String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);

        logEvent(context, "screen", params);
    }

    /**
     * Sends to Firebase only when the preference is enabled.
     */
    private static void logEvent(Context context, String eventName, Bundle bundle) {
        if (isEnabled(context))
            FirebaseAnalytics.getInstance(context)
                    .logEvent(eventName, bundle);
    }

    public static void logSelect(Context context, String screenName, String itemName) {
        // itemName becomes the event name and screenName its target_screen parameter, with no
        // extra value.
        logNavigation(context, screenName, itemName, null);
    }

    public static void logViewItem(Context context, String itemCategory, String itemName, String itemId) {
        Bundle params = new Bundle();
        params.putString("item_category", itemCategory);
        params.putString("item_id", itemId);
        params.putString("item_name", itemName);

        logEvent(context, "view_item", params);
    }

    /**
     * A null array sends only the category; keys get the extra_ prefix, and a repeated key keeps
     * the later value.
     */
    public static void logViewItemList(Context context, String screenName, EventParam[] params) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", screenName);
        if (params != null) {
            for (EventParam param : params) {
                bundle.putString("extra_" + param.key, param.value);
            }
        }

        logEvent(context, "view_item_list", bundle);
    }

    /**
     * Sets a user property named by event, rather than logging an event.
     */
    public static void logEventWithValue(Context context, String event, String value) {
        if (isEnabled(context))
            FirebaseAnalytics.getInstance(context)
                    .setUserProperty(event, value);
    }

    public static void logNavigation(Context context, String prev, String next, String extra) {
        Bundle params = new Bundle();
        // prev is stored under target_screen, while next names the event itself.
        params.putString("target_screen", prev);
        if (extra != null) {
            params.putString("extra_value", extra);
        }

        logEvent(context, next, params);
    }

    private static boolean isEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as enabled, so logging is on by default.
        return sharedPref.getBoolean("ga_enabled", true);
    }
}
