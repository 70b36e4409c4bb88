/*
 * Asks an update server in the background whether a newer app version exists, and reports the
 * outcome on the UI thread. checkVersion posts the language and the installed versionCode, reads
 * the JSON status, and sets the error and hasUpdate flags plus the version name and the list of
 * changes. deliverResult then calls at most one callback based on those flags. AsyncTask makes the
 * fields written in doInBackground visible to onPostExecute.
 */
package com.telvelor.wot.knowlege.activities.main.update;

import android.content.Context;
import android.os.AsyncTask;

import com.telvelor.wot.knowlege.activities.main.listeners.OptionPairListener;
import com.telvelor.wot.knowlege.api.HttpClientFactory;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbCallback;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Проверяет обновление, его доступность
 */
@SuppressWarnings({"WeakerAccess", "unchecked", "UnusedReturnValue"})
public class UpdateChecker extends AsyncTask<Void, Void, Void> {
    private OptionPairListener resultListener;
    private ObbCallback noUpdateCallback;
    private ObbCallback errorCallback;
    private String lang;
    private Context context;
    private String newVersionName;
    private String changes;
    // error takes priority over hasUpdate; when neither flag is set, the result is reported as no
    // update.
    private boolean error = false;
    private boolean hasUpdate = false;

    public UpdateChecker(Context context, OptionPairListener resultListener, ObbCallback noUpdateCallback, ObbCallback errorCallback, String lang) {
        this.noUpdateCallback = noUpdateCallback;
        this.resultListener = resultListener;
        this.errorCallback = errorCallback;
        this.lang = lang;
        this.context = context;
    }

    protected Void checkVersion(Void... voids) {
        // see if we have a new version
        try {
            OkHttpClient client = HttpClientFactory.createClient();
            FormBody body = new FormBody.Builder()
                    .add("lang", this.lang)
                    .add("current", Integer.toString(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode))
                    .build();
            Request request = new Request.Builder()
                    .url("http://updates.example/version/")
                    .post(body)
                    .build();
            // execute is a blocking call, and here it runs on the background thread.
            Response response = client.newCall(request).execute();
            // The finally block closes the response even when reading or parsing the body throws.
            try {
                // A failed HTTP status sets neither flag, so it is reported as no update, and so
                // is any status other than have_new or error.
                if (response.isSuccessful()) {
                    JSONObject json = new JSONObject(response.body().string());
                    // A missing status, name or changes key makes getString throw, and the outer
                    // catch turns that into an error.
                    if (json.getString("status").equals("have_new")) {
                        this.newVersionName = json.getString("name");
                        this.changes = json.getString("changes");
                        hasUpdate = true;
                    } else {
                        if (json.getString("status").equals("error")) {
                            this.error = true;
                        }
                    }
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Any exception, whether from the package lookup, the network call or JSON parsing,
            // becomes an error result.
            this.error = true;
            e.printStackTrace();
        }
        return null;
    }

    protected void deliverResult(Void result) {
        if (!this.error) {
            if (!this.hasUpdate) {
                if (this.noUpdateCallback != null) {
                    // Exceptions from the no-update and update listeners are printed and dropped;
                    // the error callback is called without this guard.
                    try {
                        this.noUpdateCallback.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (resultListener != null) {
                    try {
                        this.resultListener.onOptionChosen(this.newVersionName, this.changes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (this.errorCallback != null) {
                this.errorCallback.onComplete();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return checkVersion(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
