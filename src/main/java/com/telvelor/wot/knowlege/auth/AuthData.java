/*
 * Holds the signed-in account's credentials. The constructor reads them from the app's private
 * SharedPreferences under "auth.*" keys, and save writes them back. The authorized flag is
 * recomputed after each load, clear or URI import. loadFromUri changes memory only, so save must
 * follow it to persist the values.
 */
package com.telvelor.wot.knowlege.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class AuthData {
    public String accessToken;
    public String nickname;
    public String accountId;
    public String expiresAt;
    public String host;
    public String appId;

    public boolean authorized;

    /**
     * Missing keys read as empty strings, so a fresh install yields an unauthorized instance.
     */
    public AuthData(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        accessToken = sPref.getString("auth.access_token", "");
        nickname = sPref.getString("auth.nickname", "");
        accountId = sPref.getString("auth.account_id", "");
        expiresAt = sPref.getString("auth.expires_at", "");
        host = sPref.getString("auth.host", "");
        appId = sPref.getString("auth.app_id", "");

        updateAuthorized();
    }

    private void updateAuthorized() {
        // True only when all six values are non-empty. For example, an empty host alone makes it
        // false.
        authorized = !accessToken.equals("") && !nickname.equals("") && !accountId.equals("") && !expiresAt.equals("") && !host.equals("") && !appId.equals("");
    }

    public void clear(Context context) {
        accessToken = "";
        nickname = "";
        accountId = "";
        expiresAt = "";
        host = "";
        appId = "";

        // The emptied values are persisted, so the next instance built from preferences also
        // starts unauthorized.
        save(context);

        updateAuthorized();
    }

    /**
     * Expects all four query parameters to be present, as parseStatus returning 1 ensures. host
     * and appId come from the chosen server rather than the URL.
     */
    public void loadFromUri(Uri data, Server server) {
        accessToken = data.getQueryParameter("access_token");
        nickname = data.getQueryParameter("nickname");
        accountId = data.getQueryParameter("account_id");
        expiresAt = data.getQueryParameter("expires_at");
        host = server.host;
        appId = server.appId;

        updateAuthorized();
    }

    public void save(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("auth.access_token", accessToken);
        ed.putString("auth.nickname", nickname);
        ed.putString("auth.account_id", accountId);
        ed.putString("auth.expires_at", expiresAt);
        ed.putString("auth.host", host);
        ed.putString("auth.app_id", appId);
        // apply writes in the background. The in-memory fields already hold the new values.
        ed.apply();
    }
}
