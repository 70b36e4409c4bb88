package com.telvelor.wot.knowlege.activities.main;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.about.AboutActivity_;
import com.telvelor.wot.knowlege.activities.awards.AwardsActivity_;
import com.telvelor.wot.knowlege.activities.faq.FaqActivity_;
import com.telvelor.wot.knowlege.activities.fortifications.FortsActivity;
import com.telvelor.wot.knowlege.activities.maps.MapsActivity_;
import com.telvelor.wot.knowlege.activities.missions.OneSeasonActivity;
import com.telvelor.wot.knowlege.activities.settings.SettingsActivity;
import com.telvelor.wot.knowlege.activities.skills.SkillsActivity_;
import com.telvelor.wot.knowlege.activities.tankopedia.table.TanksTableActivity_;
import com.telvelor.wot.knowlege.api.HttpClientFactory;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import standin.StandInServer;

import static com.telvelor.wot.knowlege.TestSupport.forget;
import static com.telvelor.wot.knowlege.TestSupport.idle;
import static com.telvelor.wot.knowlege.TestSupport.obb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, each started the way a person reaches it: the launcher, a tile, the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit makes a new instance per test and Robolectric a new application, so app and its
     * default preferences belong to the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Captured at construction, before the test can change the default, so that restore can put it
     * back.
     */
    private final Locale deviceLocale = Locale.getDefault();
    /**
     * The update server for tests that set no other; it answers every request with the same empty
     * JSON object.
     */
    private final StandInServer quiet = new StandInServer(new JSONObject());

    @Before
    public void freshProcess() throws Exception {
        // BaseActivity keeps the OBB it opened for the whole process
        forget("obbFile");
        // the daily update check meets a stand-in that knows no version (HTTP 500: no update)
        quiet.start(0);
        System.setProperty(HttpClientFactory.SERVER_PROPERTY, quiet.address());
        // AsyncTasks work at once when started; their results still arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restore() {
        quiet.stop();
        // System properties are JVM-wide and would otherwise reach the next test.
        System.clearProperty(HttpClientFactory.SERVER_PROPERTY);
        // Locale.setDefault is JVM-wide, and the language test sets GERMANY.
        Locale.setDefault(deviceLocale);
    }

    /** Storage granted as a user would; the OBB in place when asked. */
    private void device(boolean obb) throws Exception {
        // Without this grant the activity asks for storage and goes no further, as the
        // denied-storage test shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (obb) {
            // With no slices, TestSupport.obb writes an empty expansion file. ObbUtils counts the
            // file as present whenever getObbFile opens it without an IOException.
            obb();
        }
    }

    private MainActivity launch(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup drives the activity to resumed; idle then runs what the start-up posted to the
        // main looper, such as AsyncTask results and dialog listener calls.
        idle();
        return activity;
    }

    private MainActivity launch() throws Exception {
        // The intent a home-screen launcher sends: ACTION_MAIN with CATEGORY_LAUNCHER, aimed at
        // MainActivity.
        return launch(Intent.makeMainActivity(new ComponentName(app, MainActivity.class)));
    }

    /**
     * Unlike Jobs10Fixture.texts, every TextView adds a line, empty and hidden ones too, so
     * whole-string checks count every TextView under the view.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static TextView find(View view, String text) {
        // contentEquals compares the characters of whatever CharSequence the view holds. The
        // search is depth-first and returns the first match, or null when there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The texts of the dialog in front, or "" when none shows. */
    private static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was already dismissed counts as no dialog.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    private static View dialogView() {
        // Called when a dialog is known to have been shown; with none at all it throws.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private Intent started(ShadowActivity shadow, Class<?> screen) {
        // Each call takes the next queued intent, so calls must follow the order in which the
        // screens were started.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startupChainDismissesTheLoadingDialogThenRunsTheChecks() throws Exception {
        device(true);
        MainActivity activity = launch();
        // The loading dialog must have been shown at some point and then dismissed by the chain.
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.loadingDialog));
        assertFalse(activity.loadingDialog.isShowing());
        // Non-default values show the chain reached its first-run and update-check steps.
        assertNotEquals(0, prefs.getLong("first_run", 0));
        assertNotEquals("", prefs.getString("last_app_update_check", ""));
    }

    @Test
    public void deniedStorageShowsThePermissionsDialogThatFinishes() throws Exception {
        // There is no device() call, so storage was never granted.
        MainActivity activity = launch();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // The update check has not run while the permission request is pending.
        assertEquals("", prefs.getString("last_app_update_check", ""));
        // -1 is PackageManager.PERMISSION_DENIED for both permissions.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1, -1});
        assertTrue(dialogTexts().contains("needs access to the device storage"));
        dialogView().findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void obbPresentLetsTheStartupGoOnAndTheSettingsCheckSaysSo() throws Exception {
        device(true);
        MainActivity activity = launch();
        assertFalse(dialogTexts().contains("Data file missing"));
        // the check's answer cleared the dialog flag, so the rate step counted this run
        assertEquals(1, prefs.getInt("run_count", 0));

        shadowOf(activity).clickMenuItem(R.id.settings);
        // The settings screen is built from the intent that the menu click queued.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.main_scroll_parent);
        // The data-file preference runs the presence check again and reports the result by toast.
        fragment.findPreference("check_datafiles").performClick();
        assertEquals("The data file is in place.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void obbMissingShowsTheDialogAndClosingItFinishes() throws Exception {
        // Storage is granted but there is no expansion file, so ObbUtils shows its missing dialog.
        device(false);
        MainActivity activity = launch();
        assertTrue(dialogTexts().contains("Data file missing"));
        // Unlike the case with the file present, the run is not counted while the missing dialog
        // shows.
        assertEquals(0, prefs.getInt("run_count", 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog dismiss listeners are called through a posted message, so the looper must run
        // before ObbUtils sends RESULT_OBB_MISSING, which the activity answers by finishing.
        idle();
        assertTrue(activity.isFinishing());
    }

    private void putLang(String name, String locale) {
        // name, locale and lang get the same code in DatabaseHelper2's langs table, which the
        // language dialog lists.
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("locale", locale);
        row.put("lang", locale);
        SQLiteDatabase db = new DatabaseHelper2(app).getWritableDatabase();
        db.insert("langs", null, row);
        db.close();
    }

    @Test
    public void deviceLanguageInLangsIsTakenWithoutAsking() throws Exception {
        device(true);
        launch();
        // The test adds no langs row, so the default en locale must match a row the langs table
        // already has.
        assertEquals("en", prefs.getString("def_locale", ""));
        assertFalse(prefs.getBoolean("need_lang_db_update", true));
        assertFalse(dialogTexts().contains("Language"));
    }

    @Test
    public void otherwiseTheLanguageIsAskedAndThePickTranslatesTheDb() throws Exception {
        device(true);
        putLang("Russian", "ru");
        // German has no langs row, which forces the language dialog.
        Locale.setDefault(Locale.GERMANY);
        MainActivity first = launch();
        assertTrue(dialogTexts().contains("Language"));
        // The first choice cannot be dismissed; the dialog opened later from the menu can, as the
        // end of the test checks.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO maps (map_id, map_name, map_descr) VALUES (1, 'Prokhorovka', 'old')");
        // These rows mark maps.map_name for translation by map_id from lang_ru.
        db.execSQL("INSERT INTO translate_tables VALUES ('maps', 'map_id')");
        db.execSQL("INSERT INTO translate_fields VALUES ('maps', 'map_name')");
        // alt_descrs maps ru to en for alternate descriptions, so through the translate_alt rows
        // map_descr comes from lang_en.
        db.execSQL("INSERT INTO alt_descrs VALUES ('ru', 'en')");
        db.execSQL("INSERT INTO translate_alt_tables VALUES ('maps', 'map_id')");
        db.execSQL("INSERT INTO translate_alt_fields VALUES ('maps', 'map_descr')");
        db.close();
        // the translations: lang_ru for the names, lang_en (the alternate language) for the descriptions
        SQLiteDatabase ru = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("lang_ru"), null);
        ru.execSQL("CREATE TABLE maps (map_id INTEGER, map_name TEXT)");
        ru.execSQL("INSERT INTO maps VALUES (1, 'Прохоровка')");
        ru.close();
        SQLiteDatabase en = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("lang_en"), null);
        en.execSQL("CREATE TABLE maps (map_id INTEGER, map_descr TEXT)");
        // The double quotes check that a copied value keeps them intact.
        en.execSQL("INSERT INTO maps VALUES (1, 'A \"quoted\" field')");
        en.close();

        ((View) find(dialogView(), "Russian").getParent()).performClick();
        // The pick stores the locale, marks the database for translation and restarts
        // MainActivity; the second launch does the copying.
        assertEquals("ru", prefs.getString("def_locale", ""));
        assertTrue(prefs.getBoolean("need_lang_db_update", false));
        assertTrue(first.isFinishing());
        // The restart intent is launched by hand, as Robolectric does not start it.
        MainActivity second = launch(started(shadowOf(first), MainActivity.class));

        // The flag is cleared once the copy is done.
        assertFalse(prefs.getBoolean("need_lang_db_update", true));
        db = new DatabaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT map_name, map_descr FROM maps WHERE map_id = 1", null);
        c.moveToFirst();
        assertEquals("Прохоровка", c.getString(0));
        assertEquals("A \"quoted\" field", c.getString(1));
        c.close();
        db.close();
        // The source language database is deleted after its values are copied.
        assertFalse(app.getDatabasePath("lang_ru").exists());

        shadowOf(second).clickMenuItem(R.id.change_lang);
        assertTrue(dialogTexts().contains("Russian"));
        // Opened from the menu, the same dialog can be dismissed.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    /** Starts with run_count and can_show_market as given; returns the prompt's view, or null. */
    private View rateLaunch(int runCount, boolean canShow) throws Exception {
        // commit writes synchronously, so the launch reads these values.
        prefs.edit().putInt("run_count", runCount).putBoolean("can_show_market", canShow).commit();
        launch();
        // The rate prompt is recognised by its Later text.
        return dialogTexts().contains("Later") ? dialogView() : null;
    }

    @Test
    public void ratePromptOnEveryTenthRunWithItsThreeAnswers() throws Exception {
        device(true);
        // Run 10 with the market allowed shows the prompt. The positive answer opens the store
        // page, turns can_show_market off, and counts the run to 11.
        rateLaunch(10, true).findViewById(R.id.ok).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getData().toString());
        assertFalse(prefs.getBoolean("can_show_market", true));
        assertEquals(11, prefs.getInt("run_count", 0));

        // Later leaves can_show_market on, so a later tenth run can ask again.
        rateLaunch(20, true).findViewById(R.id.wait).performClick();
        assertEquals("", dialogTexts());
        assertTrue(prefs.getBoolean("can_show_market", false));

        // Never turns can_show_market off, as the positive answer does.
        rateLaunch(30, true).findViewById(R.id.never).performClick();
        assertFalse(prefs.getBoolean("can_show_market", true));

        // 31 is not a tenth run, so there is no prompt, but the run is counted to 32.
        assertNull(rateLaunch(31, true));
        assertEquals(32, prefs.getInt("run_count", 0));
        // once the market was offered for good, no prompt and no counting
        assertNull(rateLaunch(40, false));
        // Run 40 with can_show_market off shows nothing and stays at 40.
        assertEquals(40, prefs.getInt("run_count", 0));
    }

    /** The update checker's stand-in, announcing version "3.1" with the given code. */
    private StandInServer serverWithVersion(int code) throws Exception {
        StandInServer server = new StandInServer(new JSONObject().put("version", new JSONObject()
                .put("code", code).put("name", "3.1").put("changes", new JSONObject().put("en", "New tanks and maps."))));
        server.start(0);
        System.setProperty(HttpClientFactory.SERVER_PROPERTY, server.address());
        return server;
    }

    @Test
    public void updateCheckDailyAndFromTheMenu() throws Exception {
        device(true);
        // the app is version 103
        StandInServer server = serverWithVersion(104);
        // 104 is newer than the app's 103, so the launch shows the new-version dialog with the en
        // notes.
        MainActivity activity = launch();
        // With AsyncTasks run inline the check finished during launch, so the server can stop now.
        server.stop();
        assertTrue(dialogTexts().contains("New version 3.1"));
        assertTrue(dialogTexts().contains("New tanks and maps."));
        dialogView().findViewById(R.id.dialog_close).performClick();

        server = serverWithVersion(103);
        // Code 103 equals the app's own, so the menu check reports that no update exists.
        shadowOf(activity).clickMenuItem(R.id.check_updates);
        // The check's result reaches the activity through the main looper.
        idle();
        assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());

        server.stop();
        // With the server stopped the request fails and the failure toast shows.
        shadowOf(activity).clickMenuItem(R.id.check_updates);
        idle();
        assertEquals("Could not check for updates. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensItsScreensAndDialogs() throws Exception {
        device(true);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.about);
        started(shadow, AboutActivity_.class);
        shadow.clickMenuItem(R.id.faq);
        started(shadow, FaqActivity_.class);
        shadow.clickMenuItem(R.id.share);
        // Share goes through a chooser whose intent carries the SEND intent in EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.telvelor.wot.knowlege",
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadow.clickMenuItem(R.id.vk_page);
        assertEquals("http://vk.com/knowledge_base_for_wot", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.fb_page);
        assertEquals("https://www.facebook.com/knowledge.base.for.wot", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.for_video_makers);
        // This item opens a dialog rather than a screen.
        assertTrue(dialogTexts().contains("Video channels"));

        // unpaid: the purchase dialog offers pro, and buying it fails
        shadow.clickMenuItem(R.id.pay_functions);
        assertTrue(dialogTexts().contains("Extra features"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Choosing the first item fails in the test environment, and isPro stays false.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
        assertFalse(PurchaseManager.isPro);

        shadow.clickMenuItem(R.id.settings);
        // Settings is started for a result, which receiveResult hands back below.
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Result code 1 with changed_window_option is expected to force not-fullscreen and clear
        // the fullscreen flag.
        shadow.receiveResult(settings, 1, new Intent().putExtra("changed_window_option", true));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Result code 2 is expected to start a new MainActivity and finish this one.
        shadow.receiveResult(settings, 2, null);
        started(shadow, MainActivity.class);
        assertTrue(activity.isFinishing());

        // a notification's link opens in the browser and the screen closes
        MainActivity fromPush = launch(new Intent(app, MainActivity.class)
                .putExtra("message_redirect_url", "https://example.org/news"));
        // The started intent carries the link as its data.
        assertEquals("https://example.org/news", shadowOf(fromPush).getNextStartedActivity().getDataString());
        assertTrue(fromPush.isFinishing());
    }

    @Test
    public void sixTilesOpenTheirScreens() throws Exception {
        device(true);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // These five tiles start their screens plainly; the season button is checked on its own
        // because it starts its screen for a result.
        int[] tiles = {R.id.tankopedia_upper_case, R.id.maps_title_uppercase, R.id.avards_uppercase,
                R.id.tankman_main_skills_title_uppercase, R.id.forts_title_uppercase};
        Class<?>[] screens = {TanksTableActivity_.class, MapsActivity_.class, AwardsActivity_.class,
                SkillsActivity_.class, FortsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            started(shadow, screens[i]);
        }
        activity.findViewById(R.id.lbz_button_uppercase).performClick();
        ShadowActivity.IntentForResult season = shadow.getNextStartedActivityForResult();
        assertEquals(OneSeasonActivity.class.getName(), season.intent.getComponent().getClassName());
        // The season screen gets season_id 1 and request code 1.
        assertEquals(1, season.intent.getIntExtra("season_id", 0));
        assertEquals(1, season.requestCode);
    }

    @Test
    public void aboutShowsTheAuthorsTranslatorsAndTheTranslateMail() throws Exception {
        device(true);
        putLang("Russian", "ru");
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.about);
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class,
                started(shadowOf(activity), AboutActivity_.class)).setup().get();
        // The whole about screen as one string, searched with contains.
        String screen = texts(about.getWindow().getDecorView());
        assertTrue(screen, screen.contains("First author"));
        assertTrue(screen.contains("Second author"));
        assertTrue(screen.contains("© " + Calendar.getInstance().get(Calendar.YEAR)));
        assertTrue(screen.contains("Camouflage skins"));
        // A translator entry reads language, newline, name, because each TextView adds its own
        // line.
        assertTrue(screen.contains("Ukrainian\nІван Петренко"));

        about.findViewById(R.id.translate_help_button).performClick();
        Spinner from = (Spinner) dialogView().findViewById(R.id.from_lang);
        // One langs row was added, so the source spinner holds two entries with Russian second.
        assertEquals(2, from.getAdapter().getCount());
        assertEquals("Russian", from.getAdapter().getItem(1));
        from.setSelection(1);
        dialogView().findViewById(R.id.send).performClick();
        // The mail intent sits inside a chooser's EXTRA_INTENT.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("translate@support.example", mail.getData().getSchemeSpecificPart());
        // The body names the picked source, ru, and the target, uk.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("from \"ru\" to \"uk\""));
    }

    @Test
    public void faqListsTheQuestionsFromTheDb() throws Exception {
        device(true);
        MainActivity activity = launch();
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // The row with an empty question is expected to be left out of the list.
        db.execSQL("INSERT INTO faq VALUES ('Where is the data?', 'In the OBB.'), ('', 'skipped'), ('Is it free?', 'Yes.')");
        db.close();
        shadowOf(activity).clickMenuItem(R.id.faq);
        FaqActivity_ faq = Robolectric.buildActivity(FaqActivity_.class,
                started(shadowOf(activity), FaqActivity_.class)).setup().get();
        RecyclerView list = (RecyclerView) faq.findViewById(R.id.faq_container);
        // A RecyclerView creates its row views only during layout, so it is measured and laid out
        // at 480 x 800 px before the texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Each TextView adds its text and a newline, giving a question line and an answer line per
        // row.
        assertEquals("Where is the data?\nIn the OBB.\nIs it free?\nYes.\n", texts(list));
    }
}
