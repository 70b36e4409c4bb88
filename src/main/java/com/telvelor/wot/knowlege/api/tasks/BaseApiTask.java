/*
 * Base AsyncTask that runs one request and reports it to a TaskCallback. Calls arrive in this
 * order: onStart, then doRequest on the background thread, then onFinish. After that comes
 * onSuccess with the returned text, or onError when it is null.
 */
package com.telvelor.wot.knowlege.api.tasks;

import android.os.AsyncTask;

import com.telvelor.wot.knowlege.auth.AuthData;

public class BaseApiTask extends AsyncTask<Void, Integer, String> {
    private TaskCallback listener;
    protected AuthData session;

    public BaseApiTask(AuthData session, TaskCallback listener) {
        super();
        this.listener = listener;
        this.session = session;
    }

    /**
     * Subclasses override this; the base version returns null, which is reported as an error.
     */
    protected String doRequest(Void... voids) {
        return null;
    }

    protected void deliverResult(String result) {
        listener.onFinish();
        if (result == null) {
            listener.onError();
        } else {
            listener.onSuccess(result);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }
}
