/*
 * Application base that gets multi-dex support from MultiDexApplication; its onCreate adds
 * nothing.
 */
package com.telvelor.wot.knowlege.application;

import android.support.multidex.MultiDexApplication;

public class MultiDexAppBase extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
