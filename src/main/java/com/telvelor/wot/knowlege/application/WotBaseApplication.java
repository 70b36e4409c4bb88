package com.telvelor.wot.knowlege.application;

import com.telvelor.wot.knowlege.R;
import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.g;

public class WotBaseApplication extends MultiDexAppBase {

    g tracker;

    /**
     * Built on first call only; synchronized so concurrent callers share one tracker.
     */
    synchronized public g getTracker() {
        if (tracker == null) {
            c_2 analytics = c_2.a(this);
            tracker = analytics.a(R.xml.ga_tracker_config);

            // These flags are applied once, at creation, not on later calls.
            analytics.a(false);
            tracker.c(false);
        }
        return tracker;
    }
}
