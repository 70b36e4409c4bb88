/*
 * Shows one tank's page: a header with the tank, the tanks that unlock it and the tanks it
 * unlocks, then a grid of section buttons. onResume calls setUpView. On the first run setUpView
 * starts TankLoaderTask, which reads the neighbour tanks from SQLite off the main thread, stores
 * them in previousTanks and nextTanks, and then calls buildHeader. Later resumes rebuild the
 * header straight from those cached arrays. buildHeader picks a fixed or horizontally scrolled
 * header by screen width and ends by calling finishWithResult to lay out the buttons. onPause
 * saves the scroll position and drops the views, the pending scroll task and the buttons, so all
 * of them are rebuilt on the next resume.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.CompareActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation.NavigationBuilder;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.ActivityListener;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.LoadingDialog;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class _TankActivity extends TankBaseActivity {
    /**
     * screenWidthDp is set in setUpView and read by buildHeader; tankId comes from the launching
     * intent.
     */
    int                         screenWidthDp, tankId;
    private Handler             scrollHandler;
    private Runnable            scrollRunnable;
    /**
     * Id of the tank this screen was opened from, or 0 when the intent carried none.
     */
    int                         previousTankId = 0;
    /**
     * Both stay null until the loader task delivers them; a null nextTanks is what makes setUpView
     * start loading.
     */
    private Tank[]              previousTanks, nextTanks;
    /**
     * Guards against starting a second loader while one is still running, for example on a quick
     * pause and resume.
     */
    private boolean             tanksLoading = false;
    /**
     * Vertical offset saved in onPause and restored by setUpView after the views are rebuilt.
     */
    private int                 scrollPosition = 0;
    private Picasso picasso;
    /**
     * Section buttons built at the end of buildHeader and added to the grid by finishWithResult;
     * cleared and nulled in onPause.
     */
    private ArrayList<RelativeLayout> buttons;
    boolean isNarrow = false;
    boolean useHorizontalScroll = false;

    /**
     * Opening the tank this screen came from just closes this screen, so another copy is not
     * stacked. Any other id is opened with the current tank id passed along as its origin.
     */
    @Override
    public void openTankById(int newId) {
        // Проверяем, не тот же ли самый танк присылают
        if (previousTankId != 0 && previousTankId == newId) {
            finish();
        } else {
            openTank(newId, this.tankData.tankId);
        }
    }

    /**
     * Sizes the button grid to the screen. columns = floor((width dp − 10) / button width dp), and
     * the leftover width is split into equal gaps, half of each gap becoming the left and right
     * padding of every button. Example: 1080 px at density 3 is 360 dp, minus 10 is 350; with a
     * 100 dp button that gives 3 columns and floor((350 − 300) / 4 / 2) = 6 for the padding. It
     * needs buttons to be set, so it runs only after buildHeader has built them.
     */
    public void finishWithResult() {
        GridLayout mainBtns = (GridLayout)this.findViewById(R.id.buttons_grid);

        // Высчитываем количество столбцов
        int columns = (int)Math.round(Math.floor((this.getDisplayMetrics2().widthPixels / this.getDensity() - 10.0F) / (this.getResources().getDimension(R.dimen.tank_main_button_width) / this.getDensity())));
        int margin = (int)Math
                .round(Math.floor(((this.getDisplayMetrics2().widthPixels / this.getDensity() - 10.0F) - columns
                        * (this.getResources().getDimension(R.dimen.tank_main_button_width) / this.getDensity()))
                        / (columns + 1) / 2.0F));
        mainBtns.setColumnCount(columns);
        // Each button gets the same side padding plus 5 dp above and below before it joins the
        // grid.
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setPadding(margin, Math.round(5 * this.getDensity()), margin, Math.round(5 * this.getDensity()));
            mainBtns.addView(buttons.get(i));
        }

    }

    /**
     * Each section button carries its section id as an Integer tag, which is passed on to open
     * that section.
     */
    public View.OnClickListener tankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NavigationBuilder.openTankSection((Integer)v.getTag(), _TankActivity.this, _TankActivity.this.tankData, false, null);
        }
    };

    /**
     * Builds everything from tankData and the neighbour arrays, so both arrays must be loaded
     * before this runs.
     */
    public void buildHeader() {
        // Строим заголовок
        boolean hasPrevious = previousTanks.length > 0;
        boolean hasNext = nextTanks.length > 0;
        View scrollView;
        RelativeLayout.LayoutParams headerParams;
        int mode = 0;
        // Below 446 dp the fixed header gets its weights adjusted; from 446 dp up the inflated
        // layout is left as it is.
        this.isNarrow = screenWidthDp < 446;
        // The fixed layout is used only when the header fits: 168 + 10 dp plus 134 dp for each
        // side that has neighbours, 134 dp being the width each neighbour view gets below.
        // Example: a 360 dp screen with both sides needs more than 446 dp, so it falls to
        // horizontal scroll. With only next tanks it needs more than 312 dp, so it stays fixed.
        if (screenWidthDp > 168 + 10 + (hasPrevious ? 134 : 0) + (hasNext ? 134 : 0)) {
            // Всё помещается по ширине
            scrollView = new LinearLayout(this.getApplicationContext());
            headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        else {
            // Горизонтальный скролл
            scrollView = new HorizontalScrollView(this.getApplicationContext());
            headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mode = 1;
            useHorizontalScroll = true;
        }
        headerParams.setMargins(0, 15, 0, 0);

        LinearLayout header = (LinearLayout)LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.tank_header, null);

        // Добавляем следующие/предыдущие в зависимости от ширины экрана
        if (mode == 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // On a narrow screen, empty side columns are collapsed to weight 0 and hidden, so the
            // remaining containers share the width equally. With both sides present nothing
            // changes.
            if (isNarrow) {
                if (!hasNext && !hasPrevious) {
                    header.setWeightSum(1f);
                    TableLayout.LayoutParams weightParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                            TableLayout.LayoutParams.WRAP_CONTENT, 1f);
                    header.findViewById(R.id.tank_main_container).setLayoutParams(weightParams);

                    // Hide previous and next containers
                    TableLayout.LayoutParams verySmall = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 0f);
                    header.findViewById(R.id.tank_next_container).setLayoutParams(verySmall);
                    header.findViewById(R.id.tank_next_container).setVisibility(View.GONE);
                    header.findViewById(R.id.tank_prev_container).setLayoutParams(verySmall);
                    header.findViewById(R.id.tank_prev_container).setVisibility(View.GONE);
                }
                else if (!hasNext) {
                    header.setWeightSum(2f);
                    TableLayout.LayoutParams weightParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                            TableLayout.LayoutParams.WRAP_CONTENT, 1f);
                    header.findViewById(R.id.tank_main_container).setLayoutParams(weightParams);
                    header.findViewById(R.id.tank_prev_container).setLayoutParams(weightParams);

                    TableLayout.LayoutParams verySmall = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 0f);
                    header.findViewById(R.id.tank_next_container).setLayoutParams(verySmall);
                    header.findViewById(R.id.tank_next_container).setVisibility(View.GONE);
                }
                else if (!hasPrevious) {
                    header.setWeightSum(2f);
                    TableLayout.LayoutParams weightParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                            TableLayout.LayoutParams.WRAP_CONTENT, 1f);
                    header.findViewById(R.id.tank_main_container).setLayoutParams(weightParams);
                    header.findViewById(R.id.tank_next_container).setLayoutParams(weightParams);

                    TableLayout.LayoutParams verySmall = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 0f);
                    header.findViewById(R.id.tank_prev_container).setLayoutParams(verySmall);
                    header.findViewById(R.id.tank_prev_container).setVisibility(View.GONE);
                }
            }

            ((LinearLayout)scrollView).addView(header, layoutParams);
        }
        else {
            // In scroll mode every container gets weight 0 and wrap content, so the header takes
            // its natural width and may be wider than the screen.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            TableLayout.LayoutParams verySmall = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 0f);
            header.setWeightSum(0f);
            header.findViewById(R.id.tank_prev_container).setLayoutParams(verySmall);
            header.findViewById(R.id.tank_main_container).setLayoutParams(verySmall);
            header.findViewById(R.id.tank_next_container).setLayoutParams(verySmall);

            ((HorizontalScrollView)scrollView).addView(header, layoutParams);
        }
        final View _scrollView = scrollView;
        // With no header container in the layout, the header has nowhere to attach, and every
        // later step is skipped, including the images, neighbours, scroll centring and buttons.
        if (findViewById(R.id.tank_big_header_container) == null) {
            return;
        }
        ((RelativeLayout)findViewById(R.id.tank_big_header_container)).addView(scrollView, headerParams);
        final ImageView bigImage = (ImageView)header.findViewById(R.id.tank_big_image);
        // The big image is shown only after its load succeeds and is removed from layout on
        // failure.
        picasso.load(tankData.iconRange.toUrl())
                .into(bigImage, new Callback() {
            @Override
            public void onSuccess() {
                bigImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                bigImage.setVisibility(View.GONE);
            }
        });
        // Drawable names are built from tank fields, with hyphens turned into underscores. Nation
        // "a-b" gives "flag_a_b", an elite tank of type "x-y" gives "elite_tank_type_x_y" (the
        // type is lowercased), and level 8 gives "level8". getIdentifier yields 0 when no drawable
        // matches.
        int flagId = getResources()
                .getIdentifier("flag_" + this.tankData.nation.replace("-", "_"), "drawable", getPackageName());
        ((ImageView)header.findViewById(R.id.tank_big_flag_image)).setImageResource(flagId);
        if (tankData.isGold) {
            ((ImageView)header.findViewById(R.id.tank_big_silver_image)).setImageResource(R.drawable.gold);
        } if (tankData.notInShop) {
            header.findViewById(R.id.tank_big_gift).setVisibility(View.VISIBLE);
            header.findViewById(R.id.tank_big_expcost).setVisibility(View.GONE);
            header.findViewById(R.id.big_tank_exp_image).setVisibility(View.GONE);
        }
        ((TextView)header.findViewById(R.id.tank_big_price)).setText(formatInt(this.tankData.price));
        int typeId = this.getResources()
                .getIdentifier((this.tankData.elite ? "elite_" : "") + "tank_type_"
                        + this.tankData.tankType.replace("-", "_").toLowerCase(Locale.ENGLISH), "drawable", this.getPackageName());

        ((ImageView)header.findViewById(R.id.tank_big_type_image)).setImageResource(typeId);
        int levelId = this.getResources()
                .getIdentifier("level" + Integer.toString(this.tankData.level), "drawable", this.getPackageName());

        ((ImageView)header.findViewById(R.id.tank_big_level_image)).setImageResource(levelId);
        // A zero selectedSlot means there is no experience cost to show, so the value and its icon
        // are hidden.
        if (this.tankData.selectedSlot != 0) {
            ((TextView)header.findViewById(R.id.tank_big_expcost)).setText(formatInt(this.tankData.selectedSlot));
        }
        else {
            header.findViewById(R.id.tank_big_expcost).setVisibility(View.GONE);
            header.findViewById(R.id.big_tank_exp_image).setVisibility(View.GONE);
        }
        // Код для вставки предыдущих танков
        int i = 0;
        // Neighbours are stacked vertically. Each view after the first is placed below id 999 + j,
        // which is the id the previous view got (1000 + (j − 1)), with a 5 pixel gap. Example: the
        // third view, id 1002, sits below 1001. Each view is 134 × 41 dp.
        for (int j = 0; j < previousTanks.length; j++) {
            RelativeLayout previousTankView = previousTanks[j].buildDefaultView(this, picasso);
            previousTankView.setId(1000 + j);
            RelativeLayout.LayoutParams previousTankParams = new RelativeLayout.LayoutParams(Math.round(134 * this.getDensity()),
                    Math.round(41 * this.getDensity()));
            if (i != 0) {
                previousTankParams.addRule(RelativeLayout.BELOW, 999 + j);
                previousTankParams.setMargins(0, 5, 0, 0);
            }
            i++;
            // The tank id stored in the tag is read back on click, so the listener needs no
            // captured state.
            previousTankView.setTag(previousTanks[j].tankId);
            previousTankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tankId = (Integer)v.getTag();
                    openTankById(tankId);
                }
            });
            ((RelativeLayout)header.findViewById(R.id.tank_prev_container)).addView(previousTankView, previousTankParams);
        }
        // Код для вставки следующих танков
        i = 0;
        // Same stacking as the previous tanks; ids can restart at 1000 because the BELOW rule only
        // refers to siblings inside the next container.
        for (int j = 0; j < nextTanks.length; j++) {
            RelativeLayout nextTankView = nextTanks[j].buildDefaultView(this, picasso);
            nextTankView.setId(1000 + j);
            RelativeLayout.LayoutParams nextTankParams = new RelativeLayout.LayoutParams(Math.round(134 * this.getDensity()),
                    Math.round(41 * this.getDensity()));
            if (i != 0) {
                nextTankParams.addRule(RelativeLayout.BELOW, 999 + j);
                nextTankParams.setMargins(0, 5, 0, 0);
            }
            i++;
            nextTankView.setTag(nextTanks[j].tankId);
            nextTankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tankId = (Integer)v.getTag();
                    openTankById(tankId);
                }
            });
            ((RelativeLayout)header.findViewById(R.id.tank_next_container)).addView(nextTankView, nextTankParams);
        }
        // Определяем необходимое смещение экрана
        scrollHandler = new Handler();
        // Centres the scrolled header by scrolling half of the amount it is wider than the screen.
        // Example: a 1200 px header on a 1080 px screen scrolls by 60 px. The main content is made
        // visible only after this scroll.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (_scrollView != null && ((HorizontalScrollView)_scrollView).getChildAt(0) != null) {
                    int scrollSize = ((HorizontalScrollView)_scrollView).getChildAt(0).getWidth()
                            - getDisplayMetrics2().widthPixels;
                    int scrollX = Math.round(scrollSize / 2);
                    ((HorizontalScrollView)_scrollView).scrollBy(scrollX, 0);
                    findViewById(R.id.thebiggest_tank_content).setVisibility(View.VISIBLE);
                    ((ScrollView)findViewById(R.id.tank_main_scroll_view)).scrollBy(0, 0);
                }
            }
        };
        // The fixed header needs no centring, so the content is shown at once. In scroll mode the
        // runnable waits 500 ms, giving the header time to be laid out, since getWidth reports 0
        // before layout.
        if (mode == 0) {
            findViewById(R.id.thebiggest_tank_content).setVisibility(View.VISIBLE);
        }
        else {
            scrollHandler.postDelayed(scrollRunnable, 500);
        }
        // Rebuilds the menu now that the screen is built.
        invalidateOptionsMenu();

        buttons = NavigationBuilder.createMainButtons(this, this.tankData, tankClickListener, this.getDensity());

        finishWithResult();
    }

    /**
     * Rebuilds the whole screen. It is called from onResume every time because onPause drops the
     * old views.
     */
    public void setUpView() {
        setContentView(R.layout.tank);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items with id -1 open nothing.
                if (id != -1) {
                    NavigationBuilder.openTankSection((int)id, _TankActivity.this, tankData, false, null);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        // The action bar title is the translated tank class and nation joined by ". ".
        setupActionBar(BaseActivity.translate("classes/" + this.tankData.tankType, this.getBaseContext()) + ". "
                + BaseActivity.translate("nations/" + this.tankData.nation, this.getBaseContext()), this.getDensity(), R.string.navigation, listener, null);

        // onBillingReady is called once billing setup finishes.
        PurchaseManager.setup(this, new PurchaseManager.SetupCallback() {
            @Override
            public void onFinished() {
                _TankActivity.this.onBillingReady();
            }
        });

        if (this.tankData.superTest) {
            findViewById(R.id.supertest_warning).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.supertest_warning).setVisibility(View.GONE);
        }
        // Rounded screen width in dp, which buildHeader compares against its width thresholds.
        screenWidthDp = Math.round(this.getDisplayMetrics2().widthPixels / this.getDensity());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Records whether external storage holds a folder named "Android"; if it does not, the
        // lowercase name is stored instead. The check runs only while the stored value is still
        // empty.
        String androidFolder = pref.getString("android_folder", "");
        if (androidFolder.equals("")) {
            File test = new File(Environment.getExternalStorageDirectory(), "Android");
            SharedPreferences.Editor editor = pref.edit();
            if (test.exists()) {
                editor.putString("android_folder", "Android");
                editor.apply();
            }
            else {
                editor.putString("android_folder", "android");
                editor.apply();
            }
        }
        // The first run loads neighbours in the background, and the task calls buildHeader when it
        // finishes; later runs reuse the cached arrays and build the header directly.
        if (nextTanks == null) {
            if (!tanksLoading) {
                tanksLoading = true;
                new TankLoaderTask(this).execute();
            }
        }
        else {
            buildHeader();
        }
        // Posted so the saved scroll position is applied after the freshly set content view is
        // laid out.
        findViewById(R.id.tank_main_scroll_view).post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.tank_main_scroll_view).scrollTo(0, scrollPosition);
            }
        });
    }

    /**
     * Reads the required tank_id extra, so the intent must carry extras, and loads that tank's
     * details. Picasso is built with an extra request handler alongside its defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        this.tankId = extras.getInt("tank_id");
        this.tankData = new TankDetails(this.tankId, this);
        this.scrollPosition = 0;

        picasso = new Picasso.Builder(getBaseContext())
                .addRequestHandler(new ObbRequestHandler(this.getBaseContext()))
                .build();

        // Without prev_tank_id, previousTankId stays 0 and openTankById never treats a click as
        // going back.
        if (extras.containsKey("prev_tank_id")) {
            this.previousTankId = extras.getInt("prev_tank_id");
        }
        GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank");
        FirebaseLogger.logViewItem(this, "tanks", this.tankData.slug, Integer.toString(this.tankData.tankId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tank_and_hangar_menu, menu);
        // Elite tanks get no stock option in the menu.
        if (this.tankData.elite) {
            menu.findItem(R.id.add_stok_complect).setVisible(false);
        }
        // Not a hangar - you cant put this tank to hangar.
        menu.findItem(R.id.add_current_complect).setVisible(false);
        // The compare entry is shown only when the compare table has at least two rows. The count
        // is read each time the menu is rebuilt, including after a tank is added.
        DatabaseHelper myDbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) as `c` from compare", null);
        cursor.moveToFirst();
        int cnt = cursor.getInt(0);
        cursor.close();
        db.close();
        menu.findItem(R.id.tanks_go_to_compare).setVisible(cnt > 1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            // Both add options pass a set code (1 here, 2 for stock) and a callback that rebuilds
            // the menu, so the compare entry can appear once enough tanks are added.
            case R.id.add_top_complect:
                FirebaseLogger.logNavigation(this, "tanks", "compare_add", "top");
                addToCompare(getBaseContext(), 1, this.tankData.tankId, new ActivityListener() {
                    @Override
                    public void onActivity(AppCompatActivity activity) {
                        activity.invalidateOptionsMenu();
                    }
                }, this);

                return true;
            case R.id.add_stok_complect:
                FirebaseLogger.logNavigation(this, "tanks", "compare_add", "stock");
                addToCompare(getBaseContext(), 2, this.tankData.tankId, new ActivityListener() {
                    @Override
                    public void onActivity(AppCompatActivity activity) {
                        activity.invalidateOptionsMenu();
                    }
                }, this);
                return true;
            case R.id.tanks_go_to_compare:
                // The compare screen is opened with request code 1.
                startActivityForResult(new Intent(this, CompareActivity.class), 1);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved before the views are torn down, so setUpView can restore it.
        scrollPosition = findViewById(R.id.tank_main_scroll_view).getScrollY();
        // Pending centring is cancelled so it cannot run against views that are about to be
        // unbound.
        if (this.scrollHandler != null && this.scrollRunnable != null) {
            this.scrollHandler.removeCallbacks(scrollRunnable);
        }
        this.scrollHandler = null;
        this.scrollRunnable = null;
        // Drawables of the whole content view are unbound and the buttons dropped; setUpView
        // rebuilds everything in onResume.
        unbindDrawables(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
        if (this.buttons != null) {
            this.buttons.clear();
        }
        this.buttons = null;
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuild the views
        setUpView();
        // Videos are loaded after the view rebuild, on every resume.
        tankData.tankImages.loadVideos(this);
    }

    /**
     * Loads neighbour tanks off the main thread. It holds the activity weakly and hands the
     * filled arrays to it on the main thread.
     */
    private static class TankLoaderTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly, so the task does not keep a closed activity alive.
         */
        private WeakReference<_TankActivity> activityRef;
        private LoadingDialog progressDialog;
        private Tank[] previousTanks, nextTanks;

        public TankLoaderTask(_TankActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new LoadingDialog(this.activityRef.get(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.showLoading();
        }

        @Override
        protected Void doInBackground(Void... some) {
            // Runs off the main thread and fills only the task's own arrays; the activity fields
            // are set later on the main thread. Both queries read unlocks rows of type "vehicle".
            DatabaseHelper myDbHelper = new DatabaseHelper(activityRef.get());
            SQLiteDatabase db = myDbHelper.getReadableDatabase();

            // Выставляем сначала список предыдущих танков
            Cursor cursor = db
                    .rawQuery(
                            "SELECT tb2.*, tb1.xp_cost FROM unlocks tb1 JOIN tanks tb2 on (tb1.tank_from_id = tb2.tank_id) WHERE tb1.to_slug=? AND tb1.type='vehicle'",
                            new String[] { String.valueOf(activityRef.get().tankData.slug) });
            // Previous tanks are the sources of unlocks rows pointing at this tank's slug, and
            // xp_cost comes from that unlocks row. The array is sized from the row count and
            // filled in cursor order.
            previousTanks = new Tank[cursor.getCount()];
            int objCount = 0;
            while (cursor.moveToNext()) {
                previousTanks[objCount] = new Tank(cursor.getInt(cursor.getColumnIndex("tank_id")),
                        cursor.getInt(cursor.getColumnIndex("tank_level")),
                        cursor.getString(cursor.getColumnIndex("tank_shortname")), cursor.getString(cursor.getColumnIndex("tank_slug")),
                        cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0,
                        cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0,
                        cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0,
                        cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")),
                        cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")),
                        cursor.getInt(cursor.getColumnIndex("elite")) > 0,
                        cursor.getInt(cursor.getColumnIndex("xp_cost")),
                        cursor.getInt(cursor.getColumnIndex("icon_offset")),
                        cursor.getInt(cursor.getColumnIndex("icon_size")),
                        activityRef.get().getBaseContext());
                objCount++;
            }
            cursor.close();

            // Возможные следующие
            cursor = db
                    .rawQuery(
                            "SELECT tb2.* FROM unlocks tb1 JOIN tanks tb2 on (tb1.to_slug = tb2.tank_slug) WHERE tb1.tank_from_id=" + Integer.toString(activityRef.get().tankData.tankId) + " AND tb1.type='vehicle'",
                            null);
            // Next tanks are the targets of unlocks rows starting from this tank's id, joined by
            // slug. Their constructor gets this tank's id in place of an xp cost, plus the open
            // database, so db is closed only after the loop.
            nextTanks = new Tank[cursor.getCount()];
            objCount = 0;
            while (cursor.moveToNext()) {
                nextTanks[objCount] = new Tank(cursor.getInt(cursor.getColumnIndex("tank_id")),
                        cursor.getInt(cursor.getColumnIndex("tank_level")),
                        cursor.getString(cursor.getColumnIndex("tank_shortname")), cursor.getString(cursor.getColumnIndex("tank_slug")),
                        cursor.getInt(cursor.getColumnIndex("tank_price")), cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0,
                        cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0,
                        cursor.getInt(cursor.getColumnIndex("tank_gift")) > 0,
                        cursor.getInt(cursor.getColumnIndex("tank_secret")) > 0, cursor.getString(cursor.getColumnIndex("tank_type")),
                        cursor.getString(cursor.getColumnIndex("tank_nation")), cursor.getString(cursor.getColumnIndex("tank_name")),
                        cursor.getInt(cursor.getColumnIndex("elite")) > 0,
                        Integer.valueOf(this.activityRef.get().tankData.tankId),
                        cursor.getInt(cursor.getColumnIndex("icon_offset")),
                        cursor.getInt(cursor.getColumnIndex("icon_size")),
                        db, activityRef.get().getBaseContext());
                objCount++;
            }
            cursor.close();
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            onTanksLoaded(v);
        }

        protected void onTanksLoaded(Void v) {
            // The dialog is dismissed even if the activity is gone. The arrays are handed over
            // only while the activity is alive, and tanksLoading is reset at the same time.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (activityRef.get() != null) {
                activityRef.get().previousTanks = previousTanks;
                activityRef.get().nextTanks = nextTanks;
                activityRef.get().tanksLoading = false;
                // buildHeader is run on the UI thread once the arrays are in place.
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().buildHeader();
                    }
                });
            }
        }
    }
}
