/*
 * Runs login and logout as a user would: a tap on auth_pref in the settings screen, a choice of
 * server, then the login WebView fed the redirect that the fixture's local server sends. The tests
 * then check what AuthData saved, the preference title, and the hangar and missions fetched after
 * a login.
 */
package com.telvelor.wot.knowlege.auth;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.settings.fragments.SettingsFragment;
import com.telvelor.wot.knowlege.api.Jobs11Fixture;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.telvelor.wot.knowlege.api.Jobs11Fixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Login and logout from the settings screen against the stand-in game API. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobTest {
    @Rule
    public final Jobs11Fixture fx = new Jobs11Fixture();

    /** Taps auth_pref, picks EU and hands the login WebView's client the stand-in's redirect. */
    private Dialog login(SettingsFragment settings) throws Exception {
        settings.findPreference("auth_pref").performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.servers_list)).getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) dialog.findViewById(R.id.auth_web);
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        assertEquals("api.worldoftanks.eu", page.getHost());
        // The same path is asked of the local server with redirects off, so its Location header,
        // the URL the login page would go to, can be read.
        HttpURLConnection c = (HttpURLConnection) new URL(fx.server.address() + page.getFile()).openConnection();
        c.setInstanceFollowRedirects(false);
        // The redirect is handed to the WebView client as a finished page load, which is how the
        // app reads the login result.
        shadowOf(web).getWebViewClient().onPageFinished(web, c.getHeaderField("Location"));
        return dialog;
    }

    @Test
    public void loginSavesTheAccountAndFetchesHangarAndMissions() throws Exception {
        fx.start("{" + Jobs11Fixture.ACCOUNT + "}");
        final SettingsFragment settings = Jobs11Fixture.openSettings();
        final HangarDbHelper hangar = new HangarDbHelper(fx.context);

        // A login answered by the server closes the login dialog before the account is fetched.
        assertFalse(login(settings).isShowing());
        // The hangar and missions fetch runs on other threads, so the test waits for quests rows.
        Jobs11Fixture.waitUntil(() -> !rows(hangar, "SELECT * FROM quests").isEmpty());

        AuthData auth = new AuthData(fx.context);
        assertEquals("t1 Player 1001 1900000000 api.worldoftanks.eu YOUR_APPLICATION_ID", auth.accessToken + " "
                + auth.nickname + " " + auth.accountId + " " + auth.expiresAt + " " + auth.host + " " + auth.appId);
        assertEquals("Logged in as Player", settings.findPreference("auth_pref").getTitle());
        assertEquals("5 ussr;17 germany;", rows(hangar, "SELECT * FROM hangar ORDER BY tank_ingame_id"));
        assertEquals("1 11 1 0;1 12 6 0;1 13 0 0;", rows(hangar, "SELECT * FROM quests ORDER BY quest_id"));
        // A login alone unlocks neither paid level.
        assertFalse(PurchaseManager.isPro || PurchaseManager.isAdFree);
    }

    @Test
    public void refusedLoginClosesTheLoginAndStaysSignedOut() throws Exception {
        // Adding 'login':'cancelled' to the account makes the server answer the login with a
        // refusal.
        fx.start("{" + Jobs11Fixture.ACCOUNT.replace("'account':{", "'account':{'login':'cancelled',") + "}");
        SettingsFragment settings = Jobs11Fixture.openSettings();

        assertFalse(login(settings).isShowing());
        assertFalse(new AuthData(fx.context).authorized);
        assertEquals("Log in", settings.findPreference("auth_pref").getTitle());
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        fx.start("{" + Jobs11Fixture.ACCOUNT + "}");
        fx.signIn(30 * 24 * 3600);
        final SettingsFragment settings = Jobs11Fixture.openSettings();

        // While signed in, a tap on auth_pref logs out at once, with no server dialog; logout
        // finishes in the background, so the test waits for it.
        settings.findPreference("auth_pref").performClick();
        Jobs11Fixture.waitUntil(() -> !new AuthData(fx.context).authorized);

        // Logout also blanks the token on the server side.
        assertEquals("", fx.data.getJSONObject("account").getString("access_token"));
        assertEquals("", new AuthData(fx.context).accessToken + new AuthData(fx.context).host);
        assertEquals("Log in", settings.findPreference("auth_pref").getTitle());
    }
}
