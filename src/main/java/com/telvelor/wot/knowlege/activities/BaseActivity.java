/*
 * Abstract base for the app's screens: it bundles static formatting and string helpers, lazily
 * created process-wide singletons (favourites store, tank id helper, auth data, translator, OBB
 * file) and a background insert into the compare table, with lifecycle handling that subclasses
 * inherit. onCreate picks the theme and starts the ads SDK before the activity is built, and
 * onResume resolves the language from preferences or the langs table, applies it, and loads the
 * translator. loadAds, pauseAds, destroyAds and onPause keep one banner inside the adViewParent
 * layout, driven by PurchaseManager's flags. A 666 result code returned from a child activity
 * makes this one finish too, so a chain of screens can close together.
 */
package com.telvelor.wot.knowlege.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner._TankActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.adapters.TankSearchAdapter;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.auth.AuthData;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.ClearableAutoCompleteTextView;
import com.telvelor.wot.knowlege.classes.DataListener;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.ActivityListener;
import com.telvelor.wot.knowlege.classes.favorites.FavoritesStore;
import com.telvelor.wot.knowlege.classes.translation.Translator;
import com.telvelor.wot.knowlege.classes.hangar.VisibleTankIds;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper2;
import com.telvelor.wot.knowlege.datatypes.TankInfo2;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbLoader;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbResultActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseActivity extends ObbResultActivity {
    /**
     * Static fields 71-75 are created on first use and then shared by every subclass instance for
     * the life of the process.
     */
    private static FavoritesStore appHelper;
    private static VisibleTankIds dbHelper;
    private static AuthData dataManager;
    private static Translator translator;
    private static RandomAccessFile obbFile;
    /**
     * Fallback language used by onResume when the def_locale preference is absent.
     */
    public static String defaultLocale = "en";
    /**
     * Stays null until onResume actually overrides the configuration; onConfigurationChanged
     * re-applies it only when set.
     */
    public Locale locale = null;
    public String localeCode = null;
    private DisplayMetrics displayMetrics;
    private Float density;
    /**
     * Subclasses set this to a nonzero value so that finishWithResult, reached from a long Back
     * press or a 666 result, really finishes.
     */
    protected int resultCode = 0;
    /**
     * Интерфейс доступа к рекламным компонентам
     */
    protected AdView adView;
    /**
     * Checked in onResume together with the static translator before loading it.
     */
    public boolean translatorReady = false;

    public static VisibleTankIds getDbHelper(
            Context context
    ) {
        // Lazy creation; the first caller's context is the one kept by the shared instance.
        if (null == dbHelper) {
            dbHelper = new VisibleTankIds(context);
        }
        return dbHelper;
    }

    public static String formatFloat(float number) {
        // Whole values print without a fraction: 3.0f gives "3", while 2.5f falls through to
        // Float's own text "2.5".
        if (number == (long) number) {
            return String.format("%d", (long) number);
        }
        else {
            return String.format("%s", number);
        }
    }

    public static String formatInt(int number) {
        // Default-locale symbols are overridden so output is stable across locales: 1234567
        // becomes "1 234 567".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(' ');
        DecimalFormat _format = new DecimalFormat("#,###.##", symbols);
        return _format.format(number);
    }

    public static String roundFloat(Float val) {
        // Rounds to two decimals through the hundredths: 3.14159 → 314.159 → 314 → 3.14, giving
        // "3.14"; 2.0 still prints "2.0" because Float.toString is used.
        val = Math.round(val * 100f) / 100f;
        return Float.toString(val);
    }

    public static String stripHtml(String string) {
        // Non-greedy, so each tag is removed separately: "<b>Hi</b>" gives "Hi"; since the dot
        // does not match line breaks, a tag spanning lines is left in place.
        String r1 = "<.*?>";
        return string.replaceAll(r1, "");
    }

    public static String translate(
            String instring,
            Context context
    ) {
        // Loads the shared translator on first use, and again after resetTranslator has cleared
        // it.
        if (null == translator) {
            initTranslator(context);
        }
        return translator.translate(instring);
    }

    public static String joinFloats(ArrayList<Float> sarr, String separator) {
        ArrayList<String> strings = new ArrayList<>();
        // Each value goes through formatRoundedFloat, so [1.5, 2.0] joined with ", " gives "1.5,
        // 2".
        for (Float aSarr : sarr) { strings.add(formatRoundedFloat(aSarr)); }
        return join(strings, separator);
    }

    public static ArrayList<String> floatsToStrings(ArrayList<Float> arr){
        ArrayList<String> res = new ArrayList<>();

        for (Float item: arr) {
            res.add(BaseActivity.formatRoundedFloat(item));
        }
        return res;
    }

    /**
     * Undoes applyOrientation by letting the system choose again.
     */
    public static void unlockOrientation(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void addToCompare(
            final Context context,
            final int mode,
            final int tankId,
            final ActivityListener listener,
            final AppCompatActivity activity
    ) {
        // The database work runs off the UI thread; the listener is told only after the row is
        // written.
        new AsyncTask<Void, Void, Void>() {
            // Module indices default to 0, so any mode other than 1 or 2 stores the first item of
            // each list.
            private int turretId = 0;
            private int gunId = 0;
            private int engineId = 0;
            private int radioId = 0;
            private int chassisId = 0;

            @Override
            protected Void doInBackground(Void... voids) {
                TankDetails tankDetails = new TankDetails(tankId, context);

                switch (mode) {
                    // Mode 1 takes the last entry of every module list, then prefers the gun
                    // matching topGunId within that last turret; e.g. three guns with the top gun
                    // at index 1 store gun 1 instead of 2.
                    case 1:
                        // Listing turrets
                        turretId = tankDetails.turrets.size() - 1;
                        gunId = tankDetails.turrets.get(turretId).guns.size() - 1;
                        radioId = tankDetails.radios.size() - 1;
                        engineId = tankDetails.engines.size() - 1;
                        chassisId = tankDetails.chassis.size() - 1;

                        // Listing guns
                        if (0 != tankDetails.topGunId) {
                            for (int i = 0; i < tankDetails.turrets.get(turretId).guns.size(); i++) {
                                if (tankDetails.turrets.get(turretId).guns.get(i).id == tankDetails.topGunId) {
                                    gunId = i;
                                    break;
                                }
                            }
                        }
                        break;
                    // Mode 2 changes only the gun, taken from stockGunIndex; all other modules
                    // stay 0.
                    case 2:
                        gunId = tankDetails.stockGunIndex;
                        break;
                }

                SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
                // The row stores list indices, not module ids, plus fixed zeros for devices and
                // equipment, an empty crew, passport 1 and with_camo 0.
                String query = "INSERT INTO compare (id, tank_id, gun, turret, engine, radio, chassis, device_1, device_2, device_3, equip_1, equip_2, equip_3, crew, passport, with_camo) VALUES( " +
                        "NULL" +
                        ", " + Integer.toString(tankId) +
                        ", " + Integer.toString(gunId) +
                        ", " + Integer.toString(turretId) +
                        ", " + Integer.toString(engineId) +
                        ", " + Integer.toString(radioId) +
                        ", " + Integer.toString(chassisId) +
                        ", " + "0" +
                        ", " + "0" +
                        ", " + "0" +
                        ", " + "0" +
                        ", " + "0" +
                        ", " + "0" +
                        ", " + "''" +
                        ", " + "1" +
                        ", " + "0" +
                        ")"
                        ;
                database.execSQL(query);
                // Each call opens its own DatabaseHelper connection and closes it here.
                database.close();

                return null;
            }

            @Override
            protected void onPostExecute(Void ve) {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs the callback
                // at once there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onActivity(activity);
                    }
                });
            }
        }.execute();
    }

    public static Spanned htmlToSpanned(String sample) {
        // Html.fromHtml collapses raw tabs and line breaks, so they become four non-breaking
        // spaces and <br> tags to survive the conversion.
        sample = sample
                .replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;")
                .replace("\n", "<br>");

        return Html.fromHtml(sample);
    }

    public static AuthData getDataManager(Context context) {
        // The special-user check runs only when the shared AuthData is first created, once per
        // process.
        if (null == dataManager) {
            dataManager = new AuthData(context);
            PurchaseManager.checkSpecialUser(context);
        }
        return dataManager;
    }

    public static String formatRoundedFloat(Float number) {
        // Rounds to hundredths, then formats with space grouping and no trailing zeros: 1234.567 →
        // 1234.57 → "1 234.57", and 2.0 gives "2".
        number = Math.round(number * 100f) / 100f;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(' ');
        DecimalFormat _format = new DecimalFormat("#,###.##", symbols);
        return _format.format(number);
    }

    public static String joinInts(ArrayList<Integer> sarr, String separator) {
        ArrayList<String> strings = new ArrayList<>();
        // Each value uses formatInt, so [1000, 25] joined with "/" gives "1 000/25".
        for (Integer aSarr : sarr) { strings.add(formatInt(aSarr)); }
        return join(strings, separator);
    }

    public static ArrayList<String> intsToStrings(ArrayList<Integer> arr){
        ArrayList<String> res = new ArrayList<>();

        for (Integer item: arr) {
            res.add(BaseActivity.formatInt(item));
        }
        return res;
    }

    /**
     * Locks the screen to the way it is currently held, mapping the configured orientation and
     * display rotation to a fixed or reversed orientation.
     */
    public static void applyOrientation(Activity act) {
        WindowManager windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int orientation = 0;
        switch (act.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // In portrait, rotations 0 and 270 count as upright and anything else as upside
                // down.
                if (Surface.ROTATION_0 == rotation || Surface.ROTATION_270 == rotation) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // In landscape, rotations 0 and 90 map to normal landscape and the others to
                // reverse landscape.
                if (Surface.ROTATION_0 == rotation || Surface.ROTATION_90 == rotation) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
        }
        act.setRequestedOrientation(orientation);
    }

    public static FavoritesStore getAppHelper(Context context) {
        if (null == appHelper) {
            appHelper = new FavoritesStore(context);
        }
        return appHelper;
    }

    public static String join(ArrayList<String> items, String separator) {
        String res = "";
        int count = items.size();

        // Empty input returns ""; otherwise the separator goes only between items, so
        // ["a","b","c"] with "," gives "a,b,c".
        switch (count) {
            case 0:
                break;
            default:
                StringBuilder builder = new StringBuilder();
                builder.append(items.get(0));
                for (int i = 1; i < count; i++) { builder.append(separator).append(items.get(i)); }
                res = builder.toString();
                break;
        }
        return res;
    }

    public static void resetTranslator() {
        // Forces the next translate call or onResume to build and load a fresh Translator, for
        // example after the language changes.
        translator = null;
    }

    public static void initTranslator(Context context) {
        translator = new Translator();
        translator.load(context);
    }

    /**
     * Получим открытый файл
     *
     * @param context Контекст приложения
     * @return Открытый файл
     * @throws IOException В случае проблемы с доступом
     */
    public static RandomAccessFile getObbFile(Context context) throws IOException {
        // One RandomAccessFile is opened and then reused by all callers; an IOException from
        // opening leaves the field null, so the next call tries again.
        if (null == obbFile) {
            obbFile = ObbLoader.open(context, 103);
        }
        return obbFile;
    }

    private void finishWithResult() {
        // Only when resultCode was set nonzero does it pass 666 to the parent and finish; with 0
        // the call does nothing.
        if (resultCode != 0) {
            setResult(666);
            finish();
        }
    }

    public float getDensity() {
        // Density is boxed so that null marks "not read yet"; afterwards the cached value is
        // returned.
        if (null == density) {
            density = getResources().getDisplayMetrics().density;
        }
        return density;
    }

    protected ActionBar setupToolbar(
            CharSequence title,
            CharSequence subtitle,
            boolean setTabsVisible
    ) {
        // The content layout must contain both toolbar and tab_layout; the toolbar becomes the
        // support action bar before that bar is returned.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setTitle(title);
        if (null != subtitle) {
            toolbar.setSubtitle(subtitle);
        }
        setSupportActionBar(toolbar);

        View tabLayout = findViewById(R.id.tab_layout);
        assert tabLayout != null;
        tabLayout.setVisibility(setTabsVisible ? View.VISIBLE : View.GONE);

        return getSupportActionBar();
    }

    public void openTank(final int id, final int prevId) {
        Intent intent = new Intent();
        intent.putExtra("tank_id", id);
        // A prevId of 0 means "no previous tank", so the extra is left out.
        if (0 != prevId) {
            intent.putExtra("prev_tank_id", prevId);
        }
        intent.setClass(BaseActivity.this, _TankActivity.class);
        // Request code 1; the result comes back through onActivityResult, where a 666 result code
        // can finish this screen.
        startActivityForResult(intent, 1);
    }

    protected void setupSearch(MenuItem item, final DataListener listener) {
        GoogleAnalyticsTracker.trackEvent(
                BaseActivity.this,
                "Search",
                "Tanks"
        );

        // The menu item's action view must be a RelativeLayout holding search_textview; the field
        // is cleared and the keyboard forced open each time search is opened.
        RelativeLayout relativeLayout = (RelativeLayout) MenuItemCompat.getActionView(item);
        relativeLayout.requestFocus();
        final ClearableAutoCompleteTextView autoComplete = (ClearableAutoCompleteTextView) relativeLayout.findViewById(R.id.search_textview);
        autoComplete.setText("");
        InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(autoComplete, 0);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        final TankSearchAdapter adapter = new TankSearchAdapter(getBaseContext(), autoComplete.getId(), BaseActivity.this);
        autoComplete.setAdapter(adapter);
        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(autoComplete.getWindowToken(), 0);
                listener.onData((TankInfo2) adapter.getItem(position));
            }
        });
    }

    public void setDialogWidth(RelativeLayout layout) {
        RelativeLayoutBounded content = (RelativeLayoutBounded) layout.findViewById(R.id.dialog_content);
        // Caps the dialog content at the screen width minus 16dp: 1080 px at density 3 gives 1080
        // − 48 = 1032.
        content.maxWidth = Math.round(getDisplayMetrics2().widthPixels - (16 * getDensity()));
    }

    public DisplayMetrics getDisplayMetrics2() {
        // Metrics are read once per activity instance and not refreshed after that.
        if (null == displayMetrics) {
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    public void openTankById(final int id) {
        openTank(id, 0);
    }

    public void pauseAds() {
        // Pauses the banner and detaches it from its parent so loadAds can add it again later; the
        // AdView object itself is kept.
        if (null != adView) {
            adView.pause();
        }
        if (null != findViewById(R.id.adViewParent)) {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.adViewParent);
            rl.removeAllViews();
        }
    }

    public void destroyAds() {
        // Unlike pauseAds, the AdView is destroyed and dropped, so the next loadAds builds and
        // requests a new one.
        if (null != adView) {
            adView.destroy();
            adView = null;
        }
        if (null != findViewById(R.id.adViewParent)) {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.adViewParent);
            rl.removeAllViews();
        }
    }

    public void loadAds() {
        // Banners are shown only when neither ad-free nor pro is owned; otherwise the parent is
        // hidden in the else branch.
        if (!PurchaseManager.isAdFree && !PurchaseManager.isPro) {
            if (null != findViewById(R.id.adViewParent)) {
                boolean loadAd = false;
                if (null == adView) {
                    loadAd = true;
                    adView = new AdView(this);

                    AdSize size = AdSize.BANNER;
                    // Size is chosen by width in dp: 1080 px at 2.625 is about 411 dp, a plain
                    // BANNER; 600 dp selects FULL_BANNER; 1200 px at 1.5 is 800 dp, a LEADERBOARD.
                    float widthpx = getDisplayMetrics2().widthPixels;
                    float screenDensity = getDensity();
                    float widthdp = (widthpx / screenDensity);

                    if (468 <= widthdp) {
                        size = AdSize.FULL_BANNER; // Full banner
                    }
                    if (728 <= widthdp) {
                        size = AdSize.LEADERBOARD; // Leaderboard
                    }

                    adView.setAdSize(size);
                    adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

                    adView.setAdListener(
                            new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    GoogleAnalyticsTracker.trackEvent(
                                            BaseActivity.this,
                                            "Ads",
                                            "Showing"
                                    );
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    try {
                                        // A failed load hides the whole ad area; errors from the
                                        // lookup are printed and ignored.
                                        findViewById(R.id.adViewParent).setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    super.onAdFailedToLoad(errorCode);
                                }
                            }
                    );
                }
                if (null != findViewById(R.id.adViewParent)) {
                    RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    aParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((RelativeLayout) findViewById(R.id.adViewParent)).removeAllViews();
                    ((RelativeLayout) findViewById(R.id.adViewParent)).addView(adView, aParams);
                }

                // Only a newly built AdView gets a request. A reused one gets resume() instead.
                if (loadAd) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);
                } else {
                    adView.resume();
                }
            }
        } else {
            if (null != findViewById(R.id.adViewParent)) {
                findViewById(R.id.adViewParent).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs once billing setup has finished, when isPro/isAdFree are known.
     */
    public void onBillingReady() {
        loadAds();
    }

    /**
     * Runs after a purchase: the menu is rebuilt and the ads go away once ad-free or pro is owned.
     */
    public void onPurchaseCompleted() {
        invalidateOptionsMenu();
        if (PurchaseManager.isAdFree || PurchaseManager.isPro) {
            // Destroying first means the loadAds call below finds the flags set and hides the
            // parent instead of reusing the old banner.
            destroyAds();
        }
        loadAds();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if ( 13311515 != requestCode ||
             !PurchaseManager.iabHelper.handleActivityResult(requestCode, resultCode, data) ) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // This checks the result code passed in, not the field; finishWithResult then uses the
        // field to decide whether this screen also finishes and forwards 666 upward.
        if (666 == resultCode) {
            finishWithResult();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit window surface.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the chosen language after any configuration change, which would otherwise
        // bring back the system locale; nothing happens until onResume has set a locale.
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Set theme detail
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before super.onCreate; show_status_bar defaults to false, giving
        // the full-screen theme.
        if (pref.getBoolean("show_status_bar", false)) {
            setTheme(R.style.Theme_WotTheme);
        } else {
            setTheme(R.style.Theme_WotThemeFullScreen);
        }
        // The ads SDK is initialized on every screen creation, before any loadAds call.
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_app_id));
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean handled = false;
        // A long Back press is always consumed, even when finishWithResult does nothing because
        // resultCode is 0.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handled = true;
            finishWithResult();
        }
        if (!handled) {
            handled = super.onKeyLongPress(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Same steps as pauseAds; detaching here lets loadAds re-attach the kept AdView on return.
        if (null != adView) {
            adView.pause();
        }
        if (null != findViewById(R.id.adViewParent)) {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.adViewParent);
            rl.removeAllViews();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            // Uses reflection to switch on icons in the overflow menu; this happens only when the
            // menu's class is named MenuBuilder, and any failure is printed and skipped.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Configuration config = getBaseContext().getResources().getConfiguration();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored preference this is defaultLocale ("en"); a stored empty string is kept as
        // "".
        String mLang = pref.getString("def_locale", defaultLocale);

        // When no language was chosen, the device locale is matched against the langs table, first
        // as language_country, then as language alone.
        if(pref.getString("def_locale", "").equals("")){
            SQLiteDatabase database = new DatabaseHelper2(this).getReadableDatabase();
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            boolean isSecondLevelExists;
            boolean isFirstLevelExists;

            //Check second level
            String queryText =
                    "SELECT locale" +
                            " FROM" +
                            " langs" +
                            " where locale='" + lang + "_" + country + "'";
            Cursor cursor = database.rawQuery(queryText, null);
            // E.g. a de_AT device: "de_AT" is looked up first; if that row is missing, "de" is
            // tried below.
            isSecondLevelExists = cursor.getCount() != 0;
            cursor.close();

            //Check first level
            if (isSecondLevelExists){
                // A match is stored as the new default and need_lang_db_update is raised; with no
                // match at either level nothing is saved and mLang stays as read.
                SharedPreferences.Editor aEditor = pref.edit();
                aEditor.putString("def_locale", lang + "_" + country);
                aEditor.putBoolean("need_lang_db_update", true);
                aEditor.apply();
                mLang = lang + "_" + country;
            } else {
                queryText =
                        "SELECT locale" +
                                " FROM" +
                                " langs" +
                                " where locale='" + lang + "'";
                cursor = database.rawQuery(queryText, null);
                isFirstLevelExists = cursor.getCount() != 0;
                cursor.close();
                if (isFirstLevelExists){
                    SharedPreferences.Editor aEditor = pref.edit();
                    aEditor.putString("def_locale", lang);
                    aEditor.putBoolean("need_lang_db_update", true);
                    aEditor.apply();
                    mLang = lang;
                }
            }
            database.close();
        }

        String currentLocale = config.locale.getLanguage()+
                "_"+
                config.locale.getCountry();

        // The locale is switched only when neither the current language ("ru") nor
        // language_country ("ru_RU") equals mLang, so "ru" or "ru_RU" both count as already
        // applied.
        if (
                !config.locale.getLanguage().equals(mLang) &&
                !currentLocale.equals(mLang)
        )
        {
            // "pt_BR" gives Locale("pt", "BR"); a code without an underscore gives a language-only
            // Locale.
            String[] parts = mLang.split("_");
            if(parts.length == 1){
                locale = new Locale(parts[0]);
            }
            else{
                locale = new Locale(parts[0], parts[1]);
            }
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // Set on every resume, whether or not the locale had to be changed.
        localeCode = mLang;

        if ( !translatorReady && null == translator) {
            initTranslator(this);
        }

        // Rebuilds the menu so its titles follow the locale and translator just applied.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Activity start and stop are reported to analytics only while tracking is enabled.
        if(GoogleAnalyticsTracker.isEnabled(this)){
            GoogleAnalytics.getInstance((Context)this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(GoogleAnalyticsTracker.isEnabled(this)){
            GoogleAnalytics.getInstance((Context)this).reportActivityStop(this);
        }
    }

    public void unbindDrawables(View view) {
        // Recursively releases drawables: background callbacks are cleared and bitmaps dropped,
        // but only for views whose class is exactly ImageView, not subclasses.
        if (view == null) {return;}
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view.getClass().equals(ImageView.class)) {
            ((ImageView)view).setImageBitmap(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // AdapterView children are not descended into, since AdapterView does not support
                // removeAllViews.
                if(!(((ViewGroup) view).getChildAt(i) instanceof AdapterView)){
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
            }
            // removeAllViews is guarded because the view passed in may itself be an AdapterView,
            // which throws here.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
