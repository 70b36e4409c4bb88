/*
 * Application class that lazily builds one shared Google Analytics tracker from an XML config and
 * hands that same instance to every caller.
 */
package com.telvelor.wot.knowlege.application;

import com.telvelor.wot.knowlege.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class WotBaseApplication extends MultiDexAppBase {

    Tracker tracker;

    /**
     * The method is synchronized so two threads calling it at once cannot create two trackers.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.ga_tracker_config);

            analytics.setDryRun(false);
            // Automatic activity tracking is off, so hits come only from explicit calls.
            tracker.enableAutoActivityTracking(false);
        }
        return tracker;
    }
}
