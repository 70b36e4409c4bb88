package com.telvelor.wot.knowlege;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
