/*
 * Fetches the account's garage data from the account info endpoint on a background thread.
 * doRequest posts the session's application id, access token and account id to the session host,
 * with fields and extra both set to private.garage. It returns the raw response body, which
 * BaseApiTask then reports through TaskCallback.
 */
package com.telvelor.wot.knowlege.api.tasks;

import java.io.IOException;

import com.telvelor.wot.knowlege.api.HttpClientFactory;
import com.telvelor.wot.knowlege.auth.AuthData;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AccountGarageTask extends BaseApiTask {

    public AccountGarageTask(AuthData session, TaskCallback listener) {
        super(session, listener);
    }

    @Override
    protected String doRequest(Void... params) {
        String result = null;
        OkHttpClient client = HttpClientFactory.createClient();
        FormBody body = new FormBody.Builder()
                .add("application_id", session.appId)
                .add("access_token", session.accessToken)
                .add("fields", "private.garage")
                .add("extra", "private.garage")
                .add("account_id", session.accountId)
                .build();
        Request request = new Request.Builder()
                .url("https://" + session.host + "/wot/account/info/")
                .post(body)
                .build();
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status or any network or read exception leaves result null, which
            // BaseApiTask turns into onError.
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                response.close();
                // The exception is caught just below, so its only effect is printing the status
                // message and response summary.
                throw new IOException(response.message()+" "+response.toString());
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
