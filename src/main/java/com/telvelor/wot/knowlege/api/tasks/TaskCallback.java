/*
 * BaseApiTask calls onStart, then onFinish, then onSuccess or onError.
 */
package com.telvelor.wot.knowlege.api.tasks;

public interface TaskCallback {
    void onStart();
    void onSuccess(String response);
    void onFinish();
    void onError();
}
