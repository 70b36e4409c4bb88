/*
 * Signals success or failure; DataUpdater.refreshQuests receives one in this code.
 */
package com.telvelor.wot.knowlege.api.callbacks;

public interface RefreshCallback {
    void onSuccess();
    void onFailure();
}
