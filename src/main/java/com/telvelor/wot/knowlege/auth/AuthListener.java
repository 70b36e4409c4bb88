/*
 * Callbacks for login progress: a page finished loading, sign-in succeeded, or sign-in failed.
 */
package com.telvelor.wot.knowlege.auth;

public interface AuthListener {
    void onPageLoaded();
    void onAuthSuccess();
    void onAuthFailure();
}
