/*
 * WebView client that checks each finished page's URL to detect the end of the login flow. On
 * success it loads the credentials into the activity's data manager, saves them, and runs the
 * special-user check before notifying the listener. On failure it only notifies the listener.
 */
package com.telvelor.wot.knowlege.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.billing.PurchaseManager;

import java.lang.ref.WeakReference;

public class AuthWebViewClient extends WebViewClient {
    private AuthListener listener;
    /**
     * The context is held weakly so the client does not keep the activity alive. get() returns
     * null once the activity is collected.
     */
    private WeakReference<Context> contextRef;
    private Server server;

    public AuthWebViewClient(Context context, Server server, AuthListener listener) {
        this.listener = listener;
        contextRef = new WeakReference<Context>(context);
        this.server = server;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs for every page before the status check, so the view is revealed even when the
        // first page finished is already a result page.
        listener.onPageLoaded();

        switch (AuthDialogs.parseStatus(url)) {
            case 0:
                break;
            case 1:
                // Credentials are loaded and saved before the listener hears of success.
                BaseActivity.getDataManager(contextRef.get()).loadFromUri(Uri.parse(url), server);
                BaseActivity.getDataManager(contextRef.get()).save(contextRef.get());
                PurchaseManager.checkSpecialUser(contextRef.get());
                listener.onAuthSuccess();
                break;
            case 2:
                listener.onAuthFailure();
                break;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap){
        super.onPageStarted(view, url, bitmap);
    }
}
