package com.telvelor.wot.knowlege.libs.obb.loader;

/**
 * A no-argument callback; fired when the expansion file check succeeds, and used elsewhere as a
 * plain "done" callback.
 */
public interface ObbCallback {
    void onComplete();
}
