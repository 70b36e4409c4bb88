package com.telvelor.wot.knowlege.application;

import android.support.b.b_2;

public class MultiDexAppBase extends b_2 {
    /**
     * Adds no setup of its own; only delegates to the superclass.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
