/*
 * Runs the app's main menu screen and the startup sequence behind it. Each onResume rebuilds the
 * home layout, restores the saved scroll offset, starts or re-shows the language database load
 * (LangDbUpdater) and sets up billing. When that load completes, langUpdateListener either forces
 * a language choice or hands off to MainPermissions. The storage-permission handlers then lead
 * either to runStartupChecks (OBB check, rate prompt, daily update check) or to a dialog that
 * closes the activity. The load task outlives configuration changes through RetainedState, and the
 * dialogShowing flag is shared by the OBB check, rate prompt and update dialog to keep them from
 * stacking.
 */
package com.telvelor.wot.knowlege.activities.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.network.utils.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.about.AboutActivity_;
import com.telvelor.wot.knowlege.activities.awards.AwardsActivity_;
import com.telvelor.wot.knowlege.activities.faq.FaqActivity_;
import com.telvelor.wot.knowlege.activities.fortifications.FortsActivity;
import com.telvelor.wot.knowlege.activities.main.listeners.OptionPairListener;
import com.telvelor.wot.knowlege.activities.main.update.LangDbUpdater;
import com.telvelor.wot.knowlege.activities.main.update.UpdateChecker;
import com.telvelor.wot.knowlege.activities.maps.MapsActivity_;
import com.telvelor.wot.knowlege.activities.missions.OneSeasonActivity;
import com.telvelor.wot.knowlege.activities.settings.SettingsActivity;
import com.telvelor.wot.knowlege.activities.skills.SkillsActivity_;
import com.telvelor.wot.knowlege.activities.tankopedia.table.TanksTableActivity_;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.api.DataUpdater;
import com.telvelor.wot.knowlege.api.videos.VideoUpdater;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper2;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;
import com.telvelor.wot.knowlege.classes.dialogs.LoadingDialog;
import com.telvelor.wot.knowlege.datatypes.videos.VideoList;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbCallback;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbUtils;

import java.text.DateFormat;
import java.util.Calendar;

public class MainActivity extends BaseActivity {

    /**
     * Replaced by each showLoadingDialog call; dismissed when the language load completes and
     * again in onPause, so finishWithResult has to re-show it while the task is still running.
     */
    public LoadingDialog loadingDialog;
    /**
     * Set when the OBB check, update dialog or rate dialog opens, and cleared by their close
     * buttons and by the 8877 result in onActivityResult. While it is true, updateListener ignores
     * new offers and runStartupChecks skips the rate block.
     */
    boolean dialogShowing;
    /**
     * AsyncTask can be executed only once, so this instance is reused across configuration changes
     * through RetainedState rather than recreated, and finishWithResult starts it only from
     * PENDING.
     */
    private LangDbUpdater loadTask;
    /**
     * Saved from main_scroll_parent in onPause and reapplied after finishWithResult rebuilds the
     * layout. onCreate resets it to 0, so a new instance opens at the top.
     */
    private int scrollPosition = 0;
    /**
     * Receives the offered version name and its changelog. Both the daily background check and the
     * manual menu check deliver here, and an offer that arrives while another dialog is open is
     * dropped, not queued.
     */
    public OptionPairListener updateListener = new OptionPairListener() {
        @Override
        public void onOptionChosen(final String version, String changelog) {
            if (!dialogShowing) {
                GoogleAnalyticsTracker.trackEventDetailed(MainActivity.this, "Update Ckecker", "Update Dialog", "Show");
                FirebaseLogger.logSelect(MainActivity.this, "main_screen", "update_dialog");
                // Raised before the dialog is built so a second offer arriving meanwhile is
                // ignored; each of the three buttons below lowers it again.
                dialogShowing = true;
                //Open dialog
                final Dialog dialog = new FullscreenDialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(MainActivity.this)
                        .inflate(R.layout.custom_dialog, null);
                setDialogWidth(view);
                // Two inflations are used: custom_dialog is the shared frame with title and close
                // corner, and have_update_dialog is the body that is inserted into its
                // dialog_content at the end.
                RelativeLayout tryVersionView = (RelativeLayout) LayoutInflater.from(MainActivity.this)
                        .inflate(R.layout.have_update_dialog, null);
                ((TextView) view.findViewById(R.id.dialog_title))
                        .setText(MainActivity.this.getString(R.string.update_title).replace("%version_name%", version));
                ((TextView) tryVersionView.findViewById(R.id.changelog))
                        .setText(changelog);
                //Close listener
                view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View pView) {
                        // Lowering the flag lets a later check, for example the manual one from
                        // the menu, show the dialog again.
                        dialogShowing = false;
                        GoogleAnalyticsTracker.trackEventDetailed(MainActivity.this, "Update Ckecker", "Update Dialog", "Close");
                        FirebaseLogger.logSelect(MainActivity.this, "update_dialog", "close_action");
                        dialog.dismiss();
                    }
                });
                //Web site listener
                tryVersionView.findViewById(R.id.goakb).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        GoogleAnalyticsTracker.trackEventDetailed(
                                MainActivity.this,
                                "Update Ckecker",
                                "Update Dialog",
                                "Go AKB"
                        );
                        FirebaseLogger.logSelect(MainActivity.this, "update_dialog", "go_web_action");
                        dialogShowing = false;
                        dialog.dismiss();
                        // Opens the project site through an implicit VIEW intent, so whichever
                        // installed app handles http links shows it.
                        startActivity(new Intent("android.intent.action.VIEW")
                                .setData(Uri.parse("http://akb.wotbase.net/"))
                        );
                    }
                });
                //Market listener
                tryVersionView.findViewById(R.id.goplay).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View pView) {
                        GoogleAnalyticsTracker.trackEventDetailed(
                                MainActivity.this,
                                "Update Ckecker",
                                "Update Dialog",
                                "Go Play"
                        );
                        FirebaseLogger.logSelect(MainActivity.this, "update_dialog", "go_market_action");
                        dialogShowing = false;
                        dialog.dismiss();
                        // The market: scheme needs a store app. Any exception from that attempt,
                        // such as ActivityNotFoundException when none is installed, falls back to
                        // the https store page.
                        try {
                            Intent intent = new Intent(
                                    "android.intent.action.VIEW",
                                    Uri.parse("market://details?id=com.telvelor.wot.knowlege")
                            );
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(
                                    "android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.telvelor.wot.knowlege")
                            );
                            startActivity(intent);
                        }
                    }
                });

                //Add content and open dialog
                ((RelativeLayoutBounded) view.findViewById(R.id.dialog_content)).addView(tryVersionView);
                // The dialog is shown only after all three listeners are attached, so every exit
                // path lowers dialogShowing.
                dialog.setContentView(view);
                dialog.show();
            }
        }
    };
    /**
     * Runs when the language database update (LangDbUpdater) completes. It dismisses the loading
     * dialog, records the first run, then asks for a language or checks permissions.
     */
    public ObbCallback langUpdateListener = new ObbCallback() {
        @Override
        public void onComplete() {
            if (MainActivity.this.loadingDialog != null && MainActivity.this.loadingDialog.isShowing())
                MainActivity.this.loadingDialog.dismiss();
            //Check data
            final SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // A stored 0 means no first run has been recorded. The timestamp is seconds since the
            // epoch and is written only once, so later completions keep the original value.
            if (sPrefs.getLong("first_run", 0) == 0) {
                SharedPreferences.Editor ed = sPrefs.edit();
                ed.putLong("first_run", System.currentTimeMillis() / 1000);
                ed.apply();
            }
            // An empty def_locale means no language was ever chosen. The picker is then opened
            // non-cancelable, and the permission check waits until a language is picked and the
            // activity restarts.
            if (sPrefs.getString("def_locale", "").equals(""))
                showLocaleDialog(false);
            else
                MainPermissions.checkPermissions(MainActivity.this);
        }
    };

    /**
     * Builds the language picker from every row of the langs table. cancelable is false on first
     * run, so the user must choose, and true when opened from the menu.
     */
    public void showLocaleDialog(boolean cancelable) {
        FirebaseLogger.logSelect(this, "main_screen", "lang_list");

        final Dialog d = new FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        setDialogWidth(view);
        ScrollView contentView = (ScrollView) LayoutInflater.from(this).inflate(R.layout.locale_change_dialog, null);
        SQLiteDatabase db = new DatabaseHelper2(this).getReadableDatabase();
        // Row order defines the index shared by the three parallel arrays, all sized from
        // getCount(). Position x in langNames, langLocales and langs describes the same language.
        Cursor c = db.rawQuery("SELECT * from langs", null);
        String[] langNames = new String[c.getCount()];
        final String[] langLocales = new String[c.getCount()];
        final String[] langs = new String[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
            langNames[i] = c.getString(c.getColumnIndex("name"));
            langLocales[i] = c.getString(c.getColumnIndex("locale"));
            langs[i] = c.getString(c.getColumnIndex("lang"));
            i++;
        }
        // Cursor and database are closed before any view is built, because only the copied arrays
        // are used from here on.
        c.close();
        db.close();
        View.OnClickListener onOptionClick = new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is the row index set on each item in the loop below, used to pick the
                // matching locale.
                int pos = (Integer) v.getTag();
                GoogleAnalyticsTracker.trackEventDetailed(
                        MainActivity.this,
                        "Main Screen",
                        "Change language",
                        langLocales[pos]
                );
                FirebaseLogger.logNavigation(
                        MainActivity.this,
                        "main_screen",
                        "change_language",
                        langLocales[pos]
                );
                SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor ed = sPrefs.edit();
                // Saves the chosen locale and raises need_lang_db_update, then resets the
                // translator and restarts MainActivity, so the new language is applied by a fresh
                // instance rather than by updating this one.
                ed.putString("def_locale", langLocales[pos]);
                ed.putBoolean("need_lang_db_update", true);
                ed.apply();
                BaseActivity.resetTranslator();
                Intent act = new Intent(MainActivity.this, MainActivity.class);
                MainActivity.this.startActivity(act);
                MainActivity.this.finish();
            }
        };
        // The split test x <= length / 2 uses integer division. With 5 languages indexes 0 to 2 go
        // left and 3 and 4 go right; with 4 languages indexes 0 to 2 go left and only 3 goes
        // right. The first column therefore never holds fewer items than the second.
        for (int x = 0; x < langNames.length; x++) {
            RelativeLayout item = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.locale_item, null);
            ((TextView) item.findViewById(R.id.name)).setText(langNames[x]);
            // Each flag is an asset image named after the row's lang column, loaded asynchronously
            // by Picasso into the item's image view.
            Picasso.with(getBaseContext())
                    .load("file:///android_asset/langs/" + langs[x] + ".png")
                    .into((ImageView) item.findViewById(R.id.lang_image));
            item.setTag(x);
            item.setOnClickListener(onOptionClick);
            // First half of the languages goes to the first column
            if (x <= langNames.length / 2) {
                ((LinearLayout) contentView.findViewById(R.id.langs_container_1)).addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                ((LinearLayout) contentView.findViewById(R.id.langs_container_2)).addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.main_locale_title);
        // When not cancelable, the close corner gets a graphic without a close mark and no
        // listener, and setCancelable(false) also blocks the back key, so picking a language is
        // the only way out.
        if (cancelable) {
            view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    d.dismiss();
                }
            });
        } else {
            ((ImageView) view.findViewById(R.id.dialog_close)).setImageResource(R.drawable.corner_tr_no_close);
        }
        ((RelativeLayoutBounded) view.findViewById(R.id.dialog_content)).addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setContentView(view);
        d.setCancelable(cancelable);
        d.show();
    }

    /**
     * Called from every onResume. onPause unbinds the drawables of the current content view, so
     * the whole layout is inflated again here each time rather than reused.
     */
    public void finishWithResult() {
        setContentView(R.layout.activity_main_new);
        ((TextView) findViewById(R.id.maps_title_uppercase)).setText(this.getString(R.string.maps_title).toUpperCase());
        ((TextView) findViewById(R.id.avards_uppercase)).setText(this.getString(R.string.avards).toUpperCase());
        ((TextView) findViewById(R.id.tankopedia_upper_case)).setText(this.getString(R.string.tankopedia).toUpperCase());
        ((TextView) findViewById(R.id.forts_title_uppercase)).setText(this.getString(R.string.forts_title).toUpperCase());
        ((TextView) findViewById(R.id.lbz_button_uppercase)).setText(this.getString(R.string.ibz_title_uppercase).toUpperCase());
        ((TextView) findViewById(R.id.tankman_main_skills_title_uppercase)).setText(this.getString(R.string.tankman_main_skills_title_uppercase).toUpperCase());
        setupToolbar(this.getText(R.string.app_name), null, false);
        // The scroll is posted so it runs after layout, when the scroll view has its content
        // height. The null check covers the view being gone by the time the runnable runs.
        findViewById(R.id.main_scroll_parent).post(new Runnable() {
            public void run() {
                if (MainActivity.this.findViewById(R.id.main_scroll_parent) != null)
                    MainActivity.this.findViewById(R.id.main_scroll_parent).scrollTo(0, scrollPosition);
            }
        });
        // PENDING occurs only on the first resume of a new task: the task is started here and the
        // loading dialog is shown.
        if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
            loadTask.execute();
            showLoadingDialog();
        }
        // RUNNING means the screen resumed mid-load, for example after rotation or returning from
        // another screen. onPause dismissed the dialog, so it is recreated when missing or hidden.
        // A FINISHED task triggers neither branch.
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (loadingDialog == null)
                showLoadingDialog();
            if (!loadingDialog.isShowing())
                showLoadingDialog();
        }
        // Billing is set up on every resume. When setup finishes, the menu is rebuilt so
        // onCreateOptionsMenu can re-read PurchaseManager.isPro before onBillingReady runs.
        PurchaseManager.setup(this, new PurchaseManager.SetupCallback() {
            @Override
            public void onFinished() {
                MainActivity.this.invalidateOptionsMenu();
                MainActivity.this.onBillingReady();
            }
        });
    }

    public void goAvards(View view) {
        startActivity(new Intent(this, AwardsActivity_.class));
    }

    public void goForts(View view) {
        this.startActivity(new Intent(this, FortsActivity.class));
    }

    /**
     * Started for result with request code 1 and season_id 1, so the result codes it returns are
     * handled by the request 1 branch of onActivityResult, just as for settings.
     */
    public void goLBZ(View view) {
        startActivityForResult(new Intent().setClass(this, OneSeasonActivity.class).putExtra("season_id", 1), 1);
    }

    public void goMaps(View view) {
        startActivity(new Intent(this, MapsActivity_.class));
    }

    public void goSkills(View view) {
        startActivity(new Intent(this, SkillsActivity_.class));
    }

    public void goTankopedia(View view) {
        startActivity(new Intent(this, TanksTableActivity_.class));
    }

    /**
     * Always creates a new dialog and overwrites the field. The checks in finishWithResult and
     * onPause only see the latest one.
     */
    public void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loadingDialog.showLoading();
    }

    /**
     * Runs in a fixed order: OBB check, rate prompt, stale-data update, daily app update check,
     * then first-run video scheduling. The update check and video scheduling run on every call
     * whatever dialog is open.
     */
    void runStartupChecks() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!dialogShowing) {
            dialogShowing = true;
            ObbUtils.show(this);
        }
        // The rate block, including the run_count increment, runs only while rating is still
        // allowed and no dialog is open.
        if (prefs.getBoolean("can_show_market", true) && !dialogShowing) {
            // Ask for a rating on every tenth run
            if (prefs.getInt("run_count", 0) != 0 && prefs.getInt("run_count", 0) % 10 == 0) {
                dialogShowing = true;
                FirebaseLogger.logSelect(this, "main_screen", "rate_dialog");
                final Dialog dialog = new FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
                setDialogWidth(view);
                RelativeLayout tryVersionView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.vote_try_dialog, null);
                // Accepting rating turns off can_show_market before leaving the app, so the prompt
                // never returns. Only ActivityNotFoundException leads to the http store page.
                tryVersionView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final String appPackageName = MainActivity.this.getPackageName();
                        GoogleAnalyticsTracker.trackEvent(MainActivity.this, "Rate Dialog", "Go Market");
                        FirebaseLogger.logSelect(MainActivity.this, "rate_dialog", "go_market_action");
                        dialog.dismiss();
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putBoolean("can_show_market", false);
                        ed.apply();
                        try {
                            Intent ni = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            MainActivity.this.startActivity(ni);
                        } catch (ActivityNotFoundException anfe) {
                            Intent ni = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                            MainActivity.this.startActivity(ni);
                        }
                        dialogShowing = false;
                    }
                });
                tryVersionView.findViewById(R.id.wait).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GoogleAnalyticsTracker.trackEvent(MainActivity.this, "Rate Dialog", "Later");
                        FirebaseLogger.logSelect(MainActivity.this, "rate_dialog", "later_action");
                        dialog.dismiss();
                        dialogShowing = false;
                    }
                });
                // Closing through the corner, like "later", keeps can_show_market on, so the
                // prompt comes back at the next multiple of ten.
                view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialogShowing = false;
                    }
                });
                // "Never" turns off can_show_market without opening the store, which stops both
                // the prompt and the run_count increments.
                tryVersionView.findViewById(R.id.never).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GoogleAnalyticsTracker.trackEvent(MainActivity.this, "Rate Dialog", "Never");
                        FirebaseLogger.logSelect(MainActivity.this, "rate_dialog", "never_action");
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putBoolean("can_show_market", false);
                        ed.apply();
                        dialog.dismiss();
                        dialogShowing = false;
                    }
                });
                ((RelativeLayoutBounded) view.findViewById(R.id.dialog_content)).addView(tryVersionView);
                dialog.setContentView(view);
                dialog.show();
            }
            // The increment comes after the display test, so the run that shows the prompt also
            // moves the count past the multiple of ten.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("run_count", prefs.getInt("run_count", 0) + 1);
            editor.apply();
        }
        DataUpdater.updateIfStale(this);
        // Check for a new app version at most once a day
        String todayDate = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
        if (!prefs.getString("last_app_update_check", "").equals(todayDate)) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("last_app_update_check", todayDate);
            ed.apply();
            // Passing null for the no-update and error callbacks keeps this background check
            // silent; only an available update reaches the user, through updateListener.
            new UpdateChecker(getBaseContext(), updateListener, null, null, localeCode).execute();
        }
        VideoUpdater.scheduleFirstRunUpdate(getBaseContext());
    }

    void onStoragePermissionGranted() {
        runStartupChecks();
    }

    void onStoragePermissionDenied() {
        showPermissionsDialog();
    }

    /**
     * Shows why the app cannot continue without the permission. The %s% placeholder in the text
     * becomes the app name, and LinkMovementMethod makes links in the message tappable. Both close
     * controls finish the activity.
     */
    void showPermissionsDialog() {
        final Dialog d = new FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        setDialogWidth(view);
        RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.remove_message, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.app_name);
        ((TextView) dialogView.findViewById(R.id.text)).setText(this.getString(R.string.app_permissions_denied).replace("%s%", this.getString(R.string.app_name)));
        ((TextView) dialogView.findViewById(R.id.text)).setLinksClickable(true);
        ((TextView) dialogView.findViewById(R.id.text)).setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
                MainActivity.this.finish();
            }
        });
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
                MainActivity.this.finish();
            }
        });
        ((RelativeLayoutBounded) view.findViewById(R.id.dialog_content)).addView(dialogView);
        d.setContentView(view);
        d.show();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Request 1 comes from settings and goLBZ. Other request codes, apart from 8877, go to the
        // base class.
        switch (reqCode) {
            case 8877:
                // The OBB check has ended, which lets the rate and update dialogs open. Result
                // 2000 finishes, then falls through to the request 1 handling. There it matches
                // neither case, so nothing more happens.
                dialogShowing = false;
                if (resCode == 2000)
                    finish();
                // falls through
            case 1:
                switch (resCode) {
                    // Result 1 carries the fullscreen choice. Each branch adds one window flag and
                    // clears its opposite so the two never stay set together. A missing extra
                    // means fullscreen, and a null intent changes nothing.
                    case 1:
                        if (data != null) {
                            if (data.getBooleanExtra("changed_window_option", false)) {
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            } else {
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                            }
                        }
                        break;
                    // Result 2 restarts MainActivity so the whole screen is rebuilt by a new
                    // instance.
                    case 2:
                        Intent act = new Intent(this, MainActivity.class);
                        startActivity(act);
                        finish();
                        break;
                }
                break;
            default:
                super.onActivityResult(reqCode, resCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A message_redirect_url extra is opened in a browsable app, with component and selector
        // cleared so no explicit target is kept. finish() only schedules the close, so the setup
        // below still runs for this instance.
        Bundle data = getIntent().getExtras();
        if (data != null && data.containsKey("message_redirect_url")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("message_redirect_url")));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setComponent(null);
            i.setSelector(null);
            this.startActivity(i);
            this.finish();
        }
        translatorReady = true;
        scrollPosition = 0;
        // A non-null value is the RetainedState from the instance destroyed by a configuration
        // change. Reusing its task keeps a running load alive, and setActivity hands it this new
        // instance.
        Object o = getLastCustomNonConfigurationInstance();
        if (o == null) {
            loadTask = new LangDbUpdater(this);
        } else {
            loadTask = ((RetainedState) o).loadTask;
        }
        loadTask.setActivity(this);

        GoogleAnalyticsTracker.trackScreen(this, "Main");
        FirebaseLogger.logScreen(this, "main_screen");
        // Connectivity is logged once per creation, and the connection type only when a connection
        // exists.
        if (!NetworkUtils.isConnected(this)) {
            GoogleAnalyticsTracker.trackEvent(this, "Run", "Without Internet");
            FirebaseLogger.logEventWithValue(this, "have_internet", "false");
        } else {
            GoogleAnalyticsTracker.trackEvent(this, "Run", "With Internet");
            FirebaseLogger.logEventWithValue(this, "have_internet", "true");
            String type = NetworkUtils.getConnectionType(this);
            GoogleAnalyticsTracker.trackEvent(this, "Connection type", type);
            FirebaseLogger.logEventWithValue(this, "connection_type", type);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_screen_menu, menu);
        // The purchase entry is made visible only for non-pro users, and the test entry is always
        // hidden.
        if (!PurchaseManager.isPro)
            menu.findItem(R.id.pay_functions).setVisible(true);
        menu.findItem(R.id.test).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.test:
                break;
            case R.id.settings:
                // Settings is opened with request code 1 so its result codes, 1 for window mode
                // and 2 for restart, are handled in onActivityResult.
                startActivityForResult(new Intent(this, SettingsActivity.class), 1);
                break;
            case R.id.pay_functions:
                GoogleAnalyticsTracker.trackEvent(this, "Main Screen", "Pay functions");
                FirebaseLogger.logSelect(this, "main_screen", "pay_dialog");
                PurchaseManager.PurchaseCallback callback = new PurchaseManager.PurchaseCallback() {
                    @Override
                    public void onFinished() {
                        MainActivity.this.onPurchaseCompleted();
                    }
                };
                // The same callback fills both callback parameters, so either one ends in
                // onPurchaseCompleted.
                PurchaseManager.showPurchaseDialog(this, callback, callback);
                break;
            case R.id.change_lang:
                showLocaleDialog(true);
                break;
            case R.id.share:
                GoogleAnalyticsTracker.trackEvent(this, "Main Screen", "Share Click");
                FirebaseLogger.logSelect(this, "main_screen", "share_application");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.telvelor.wot.knowlege");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with_friends)));
                break;
            case R.id.vk_page:
                FirebaseLogger.logSelect(this, "main_screen", "social_open_vk");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://vk.com/knowledge_base_for_wot"));
                this.startActivity(intent);
                break;
            case R.id.fb_page:
                FirebaseLogger.logSelect(this, "main_screen", "social_open_fb");
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/knowledge.base.for.wot"));
                this.startActivity(intent);
                break;
            case R.id.for_video_makers:
                GoogleAnalyticsTracker.trackEvent(this, "Main Screen", "For Video Makers Click");
                FirebaseLogger.logSelect(this, "main_screen", "for_video_makers");
                VideoList.showVideoMakersDialog(this, false);
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity_.class));
                break;
            case R.id.faq:
                startActivity(new Intent(this, FaqActivity_.class));
                break;
            case R.id.check_updates:
                GoogleAnalyticsTracker.trackEvent(this, "Main Screen", "Manual Update Check");
                FirebaseLogger.logSelect(this, "main_screen", "manual_update_check");
                // Unlike the daily check, the manual check passes callbacks that toast when no
                // update exists and when the check fails. An available update still goes through
                // updateListener and its dialogShowing guard.
                new UpdateChecker(this, updateListener, new ObbCallback() {
                    @Override
                    public void onComplete() {
                        Toast.makeText(MainActivity.this, R.string.update_noupdates, Toast.LENGTH_SHORT).show();
                    }
                }, new ObbCallback() {
                    @Override
                    public void onComplete() {
                        Toast.makeText(MainActivity.this, R.string.models_downloading_error_text, Toast.LENGTH_SHORT).show();
                    }
                }, localeCode).execute();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        // The scroll offset is read before the drawables are unbound, while the view still holds
        // its real position.
        scrollPosition = findViewById(R.id.main_scroll_parent).getScrollY();
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // Unbinds drawables from the root of the current content view. This is why onResume
        // rebuilds the layout through finishWithResult instead of reusing it.
        unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        System.gc();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class runs first; MainPermissions then decides from the request code and
        // results what happens next.
        MainPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The authorization state is logged on every resume, before the screen is rebuilt.
        GoogleAnalyticsTracker.trackEvent(this, "Run", BaseActivity.getDataManager(getBaseContext()).authorized ? "Authed" : "Not authed");
        FirebaseLogger.logEventWithValue(this, "authed", BaseActivity.getDataManager(getBaseContext()).authorized ? "true" : "false");
        finishWithResult();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        RetainedState retainedState = new RetainedState();
        retainedState.loadTask = loadTask;
        return retainedState;
    }

    /**
     * Holds what survives a configuration change; only the load task is carried over.
     */
    private class RetainedState {
        public LangDbUpdater loadTask;
    }
}
