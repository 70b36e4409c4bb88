/*
 * Posts the session's application id and access token to the auth prolongate endpoint on the
 * session host, in the background. On a 2xx response the body text is passed unparsed to onSuccess
 * through BaseApiTask. Other statuses and all exceptions return null and lead to onError.
 */
package com.telvelor.wot.knowlege.api.tasks;

import java.io.IOException;

import com.telvelor.wot.knowlege.api.HttpClientFactory;
import com.telvelor.wot.knowlege.auth.AuthData;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProlongateTask extends BaseApiTask {

    public ProlongateTask(AuthData session, TaskCallback listener) {
        super(session, listener);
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
                .url("https://" + session.host + "/wot/auth/prolongate/")
                .post(body)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                // Closing the body releases the connection before the exception, which is caught
                // below only to be printed.
                response.body().close();
                throw new IOException(response.message()+" "+response.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
