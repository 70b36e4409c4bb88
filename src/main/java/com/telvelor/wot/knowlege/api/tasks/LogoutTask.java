/*
 * Logs the session out by posting its application id and access token to the session host's logout
 * endpoint in the background. The session comes from BaseActivity.getDataManager for the given
 * context, and BaseApiTask delivers the result. A 2xx response's body text is returned. Any other
 * status or exception returns null, which reaches the listener as onError.
 */
package com.telvelor.wot.knowlege.api.tasks;

import android.content.Context;

import java.io.IOException;
import java.lang.ref.WeakReference;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.api.HttpClientFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LogoutTask extends BaseApiTask {

    protected WeakReference<Context> contextRef;

    public LogoutTask(TaskCallback listener, Context context) {
        super(BaseActivity.getDataManager(context), listener);
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected String doRequest(Void... params) {
        String result = null;
        OkHttpClient client = HttpClientFactory.createClient();
        FormBody body = new FormBody.Builder()
                .add("application_id", session.appId)
                .add("access_token", session.accessToken)
                .build();
        Request request = new Request.Builder()
                        .url("https://"+session.host+"/wot/auth/logout/")
                        .post(body)
                        .build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                // The failed response's body is closed before the throw, and the exception is
                // caught below only to print the status.
                response.body().close();
                throw new IOException(response.message()+" "+response.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
