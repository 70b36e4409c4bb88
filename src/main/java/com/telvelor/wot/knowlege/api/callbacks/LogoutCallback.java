/*
 * Signals success or failure of an operation, carrying no result data.
 */
package com.telvelor.wot.knowlege.api.callbacks;

public interface LogoutCallback {
    void onSuccess();
    void onFailure();
}
