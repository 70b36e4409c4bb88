/*
 * Opens the settings fragment through Jobs11Fixture and clicks its preferences in turn. Each test
 * checks what the clicks store in the default shared preferences, what result code and extras
 * reach the calling activity, and which dialog, link or toast follows. Database rows are written
 * before the fragment opens so that the language and channel lists have entries. The last test
 * signs in a fixture account and waits for the background hangar update to change the preference
 * title.
 */
package com.telvelor.wot.knowlege.activities.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelor.wot.knowlege.TestSupport;
import com.telvelor.wot.knowlege.activities.settings.fragments.SettingsFragment;
import com.telvelor.wot.knowlege.api.Jobs11Fixture;
import com.telvelor.wot.knowlege.classes.database.CacheDatabase;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's switches, lists, links and checks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * The rule's context also backs prefs, so the tests read the same default preferences that the
     * fragment writes.
     */
    @Rule
    public final Jobs11Fixture fx = new Jobs11Fixture();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fx.context);

    @Test
    public void switchesAndAltLanguageAreStoredAndReportedToTheCaller() {
        Jobs11Fixture.exec(new DatabaseHelper(fx.context), "INSERT INTO alt_descrs VALUES ('ru', 'de'), ('uk', 'de')");
        SettingsFragment settings = Jobs11Fixture.openSettings();
        SettingsActivity activity = (SettingsActivity) settings.getActivity();

        settings.findPreference("show_status_bar").performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // Code 1 with changed_window_option tells the caller that the window options changed, and
        // the status bar switch also sets FLAG_FORCE_NOT_FULLSCREEN right away.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("changed_window_option", false));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
        // These two clicks flip their defaults, true to false and false to true, which the final
        // string checks.
        settings.findPreference("ga_enabled").performClick();
        settings.findPreference("hangar_passport").performClick();

        settings.findPreference("alt_lang").performClick();
        TestSupport.idle();
        ListView langs = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 is expected to read German, the language that the de rows above point to.
        assertEquals("German", langs.getAdapter().getItem(1));
        langs.performItemClick(null, 1, 1);
        TestSupport.idle();
        // Picking an alternate language raises the result code to 2 and sets need_lang_db_update.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("true false true de true", prefs.getBoolean("show_status_bar", false) + " " + prefs.getBoolean("ga_enabled", true)
                + " " + prefs.getBoolean("hangar_passport", false) + " " + prefs.getString("alt_lang", "")
                + " " + prefs.getBoolean("need_lang_db_update", false));
    }

    @Test
    public void channelFilterPrivacyPageAndDataFilesCheck() throws Exception {
        Jobs11Fixture.exec(new CacheDatabase(fx.context), "INSERT INTO videos_channels VALUES (1, 'Alpha'), (2, 'Beta')");
        SettingsFragment settings = Jobs11Fixture.openSettings();

        settings.findPreference("video_channels_filter").performClick();
        TestSupport.idle();
        AlertDialog channels = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is Beta, so confirming stores its id, "2".
        channels.getListView().performItemClick(null, 1, 1);
        channels.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("2", prefs.getString("video_channels_filter", ""));

        settings.findPreference("policy").performClick();
        assertEquals("http://docs.example/en/privacy/", shadowOf(settings.getActivity()).getNextStartedActivity().getDataString());

        settings.findPreference("check_datafiles").performClick();
        TestSupport.idle();
        // Before TestSupport.obb() the check shows a dialog, and after it the same click shows a
        // toast instead.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("The app's data file"));
        TestSupport.obb();
        settings.findPreference("check_datafiles").performClick();
        assertEquals("The data file is in place.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateHangarNowShowsItsDate() throws Exception {
        fx.start("{" + Jobs11Fixture.ACCOUNT + "}");
        // 30 days in seconds, which is 2 592 000.
        fx.signIn(30 * 24 * 3600);
        final SettingsFragment settings = Jobs11Fixture.openSettings();
        // The title reads never until last_data_update is stored.
        assertEquals("Hangar updated: never", settings.findPreference("update").getTitle());

        settings.findPreference("update").performClick();
        // The update runs in the background, so waiting on the end of the title keeps the
        // assertion from running before the update finishes.
        Jobs11Fixture.waitUntil(() -> !settings.findPreference("update").getTitle().toString().endsWith("never"));

        long stamp = prefs.getLong("last_data_update", 0);
        // The title shows the stored millisecond stamp in the dd.MM kk:mm pattern.
        assertEquals("Hangar updated: " + android.text.format.DateFormat.format("dd.MM kk:mm", stamp), settings.findPreference("update").getTitle());
    }
}
