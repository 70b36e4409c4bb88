/*
 * Signals success or failure of an operation, passing no data.
 */
package com.telvelor.wot.knowlege.api.callbacks;

public interface AuthCallback {
    void onSuccess();
    void onFailure();
}
