/*
 * Fetches the account's personal missions data in the background. It posts the session's
 * application id, access token and account id to the account info endpoint, with fields and extra
 * both set to private.personal_missions. The raw response body goes to onSuccess through
 * BaseApiTask. A non-2xx status or any exception yields null, and onError instead.
 */
package com.telvelor.wot.knowlege.api.tasks;

import java.io.IOException;

import com.telvelor.wot.knowlege.api.HttpClientFactory;
import com.telvelor.wot.knowlege.auth.AuthData;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PersonalMissionsTask extends BaseApiTask {

    public PersonalMissionsTask(AuthData session, TaskCallback listener) {
        super(session, listener);
    }

    @Override
    protected String doRequest(Void... params) {
        String result = null;
        OkHttpClient client = HttpClientFactory.createClient();
        FormBody body = new FormBody.Builder()
                .add("application_id", session.appId)
                .add("access_token", session.accessToken)
                .add("fields", "private.personal_missions")
                .add("extra", "private.personal_missions")
                .add("account_id", session.accountId)
                .build();
        Request request = new Request.Builder()
                .url("https://"+session.host+"/wot/account/info/")
                .post(body)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                response.close();
                // The thrown exception is caught immediately below, so its only effect is printing
                // the status and response summary.
                throw new IOException(response.message()+" "+response.toString());
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
