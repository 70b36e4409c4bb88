/*
 * Abstract base for the tank list screens: it keeps the level filter, the gold filter and the
 * grouping order, and shows the tanks in a staggered grid whose column count comes from the screen
 * width. Subclasses fill adapter.items and then call super.loadItems() to show the result. Menu
 * actions and the filter dialog change that state and call finishWithResult, which empties the
 * list and runs the subclass load again. The adapter is kept across configuration changes through
 * the non-configuration instance. Tapping or long-pressing tanks drives a support action mode for
 * selecting several tanks. setupRecyclerView looks up tank_list_container, so the layout must be
 * set before it is called.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.CompareActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.actionmode.SelectionListener;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.actionmode.TankActionModeCallback;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.adapters.TankListAdapter;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.decorations.TankItemDecoration;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.holders.GarageIdHolder;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.manager.TankListLayoutManager;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.api.DataUpdater;
import com.telvelor.wot.knowlege.api.callbacks.AuthCallback;
import com.telvelor.wot.knowlege.classes.ItemClickSupport;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;
import com.telvelor.wot.knowlege.classes.dialogs.LoadingDialog;

import java.util.ArrayList;

public abstract class BaseTankopediaActivity extends BaseActivity {
    protected TankListAdapter adapter;    // to pass the adapter if orientation changes

    protected TankListLayoutManager layoutManager;
    protected TankItemDecoration itemDecoration;

    /**
     * Grouping order, either "type" or "nation"; onCreate sets it to "type" and it is saved under
     * "sort".
     */
    public String sortOrder;
    public boolean goldFilter;
    /**
     * Index i holds the filter for tank level i + 1; a fresh start enables all ten levels.
     */
    public boolean[] levelFilter;
    /**
     * Filled in onPause and read only by setupRecyclerView; it is not written to the
     * saved-instance bundle, so it lives only as long as this activity object.
     */
    private Bundle savedRecyclerState; // to store recycler state

    /**
     * Whole number of 134 dp columns that fit the screen, worked out in setupRecyclerView.
     */
    protected int columnCount;

    /**
     * Passed to TankActionModeCallback when that callback is first created; onCreate sets it to
     * MODE_ADD.
     */
    protected int selectionType;
    /**
     * Null while no selection is running; the click listener checks it to choose between opening a
     * tank and toggling its selection.
     */
    protected ActionMode actionMode;
    protected TankActionModeCallback selectionMode;

    /**
     * Only views with the id tanklist_onetank_item react. With no action mode the tank id comes
     * from the view's GarageIdHolder tag and the tank opens. In selection mode the tank is toggled
     * twice over: in the callback's id set through selectTank, and in the adapter's highlight at
     * this position.
     */
    protected ItemClickSupport.OnItemClickListener clickListener = new ItemClickSupport.OnItemClickListener(){
        @Override
        public void onItemClick(RecyclerView parent, int position, View v) {
            if(v.getId() == R.id.tanklist_onetank_item) {
                if(BaseTankopediaActivity.this.actionMode == null) {
                    BaseTankopediaActivity.this.openTankById(((GarageIdHolder) v.getTag()).id);
                } else {
                    BaseTankopediaActivity.this.selectTank(v);
                    ((TankListAdapter) ((RecyclerView) findViewById(R.id.tank_list_container)).getAdapter()).toggleSelection(position);
                }
            }
        }
    };

    /**
     * A long press always starts or extends a selection, whether or not an action mode is already
     * running, and returns true to consume the press.
     */
    protected ItemClickSupport.OnItemLongClickListener longClickListener = new ItemClickSupport.OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(RecyclerView parent, int position, View v) {
            if(v.getId() == R.id.tanklist_onetank_item) {
                BaseTankopediaActivity.this.selectTank(v);
                ((TankListAdapter) ((RecyclerView) findViewById(R.id.tank_list_container)).getAdapter()).toggleSelection(position);
            }
            return true;
        }
    };

    /**
     * The callback is created once and reused for later selections. Its listener sets actionMode
     * back to null and clears the adapter's highlights when the selection ends, so the next click
     * opens a tank again. The title shows the count after the toggle: with two ids selected it
     * reads the selected_tanks text followed by ": 2".
     */
    protected void selectTank(View v) {
        int tankId = ((GarageIdHolder) v.getTag()).id;
        if(selectionMode == null){
            selectionMode = new TankActionModeCallback(this, selectionType, new SelectionListener() {
                @Override
                public void clearSelection() {
                    actionMode = null;
                    ((TankListAdapter) ((RecyclerView) findViewById(R.id.tank_list_container)).getAdapter()).clearSelection();
                }
            });
        }

        // The mode is started before toggleTank so that actionMode is not null when its title is
        // set below.
        if(actionMode == null)
            actionMode = startSupportActionMode(selectionMode);

        selectionMode.toggleTank(tankId);
        String title = getString(R.string.selected_tanks) + ": " + Integer.toString(selectionMode.selectedTanks.size());
        actionMode.setTitle(title);
        // invalidate asks the action mode to prepare its menu again so it matches the new
        // selection.
        actionMode.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resultCode = 1;
        // The launching intent's "gold" extra sets the starting gold filter, false when absent; a
        // saved state further down overrides it.
        Bundle intent = this.getIntent().getExtras();
        if (intent.containsKey("gold")) {
            this.goldFilter = intent.getBoolean("gold");
        } else
            this.goldFilter = false;

        // ========================= adapter creation **start
        Object retained = getLastCustomNonConfigurationInstance();

        // After a rotation the previous instance's adapter, items included, is reused and pointed
        // at this activity; on a first start a new adapter gets an empty list.
        if (retained == null) {
            adapter = new TankListAdapter(this, getDensity());
            adapter.items = new ArrayList<>();
        } else {
            adapter = ((RetainedAdapterHolder) retained).adapter;
            adapter.setActivity(this);
        }

        // ========================= adapter creation **end
        if (savedInstanceState != null) {
            // These keys match onSaveInstanceState; with no saved state every level is enabled and
            // grouping is by type.
            this.levelFilter = savedInstanceState.getBooleanArray("filter");
            this.sortOrder = savedInstanceState.getString("sort");
            this.goldFilter = savedInstanceState.getBoolean("gold");
        } else {
            this.levelFilter = new boolean[10];
            this.sortOrder = "type";
            for (int i = 0; i < this.levelFilter.length; i++)
                this.levelFilter[i] = true;
        }
        this.selectionType = TankActionModeCallback.MODE_ADD;
    }

    /**
     * Rebuilds the list after a filter, grouping or hangar change: the subclass query runs again.
     */
    public void finishWithResult() {
        // The list is emptied first so the subclass's loadItems, reached by dynamic dispatch,
        // fills a new list instead of adding to the old one.
        clearAdapterList();
        loadItems();
    }

    /**
     * Subclasses fill adapter.items, then call super.loadItems() to show them.
     */
    protected void loadItems() {
        // After the refresh, the "no data" label replaces the grid when the adapter has no items,
        // and the grid shows otherwise.
        adapter.loaded = true;
        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() == 0) {
            findViewById(R.id.no_data_label).setVisibility(View.VISIBLE);
            findViewById(R.id.tank_list_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_data_label).setVisibility(View.GONE);
            findViewById(R.id.tank_list_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        this.getMenuInflater().inflate(R.menu.tanks_list_menu, menu);

        // Exactly one of the two gold entries is visible: menu_prem_tanks while goldFilter is
        // true, menu_all_tanks while it is false.
        menu.findItem(R.id.menu_prem_tanks).setVisible(this.goldFilter);
        menu.findItem(R.id.menu_all_tanks).setVisible(!this.goldFilter);

        // the compare entry is shown only when more than one tank is in the compare list
        SQLiteDatabase db = (new DatabaseHelper(this)).getReadableDatabase();
        // A new database helper is opened and closed each time the menu is built, so the count
        // reflects the compare table as it stands now.
        Cursor cursor = db.rawQuery("SELECT count(*) as `c` from compare", null);
        cursor.moveToFirst();
        int size = cursor.getInt(0);
        cursor.close();
        db.close();
        menu.findItem(R.id.tanks_go_to_compare).setVisible(size > 1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                break;

            case R.id.tanks_hangar_update:
                // The loading dialog blocks the screen during DataUpdater.refreshAll. On success
                // the list is rebuilt from the new data; on failure the dialog is dismissed and
                // the current list stays as it is.
                final LoadingDialog loadingDialog = new LoadingDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                loadingDialog.showLoading();
                DataUpdater.refreshAll(this, new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();
                        finishWithResult();
                    }
                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                    }
                }, getDataManager(getBaseContext()));
                break;
            // This entry shows only while goldFilter is true, so choosing it turns the filter off.
            // invalidateOptionsMenu runs onCreateOptionsMenu again to swap the two entries before
            // the list reloads.
            case R.id.menu_prem_tanks:
                GoogleAnalyticsTracker.trackEvent(this, "TankList", "Gold Filter");
                FirebaseLogger.logNavigation(this, "tanks", "filter", "gold_on");
                goldFilter = false;
                this.invalidateOptionsMenu();
                finishWithResult();
                break;
            // The opposite case: choosing it turns goldFilter on, swaps the entries and reloads.
            case R.id.menu_all_tanks:
                GoogleAnalyticsTracker.trackEvent(this, "TankList", "Gold Filter");
                FirebaseLogger.logNavigation(this, "tanks", "filter", "gold_off");
                goldFilter = true;
                this.invalidateOptionsMenu();
                finishWithResult();
                break;
            case R.id.tanks_go_to_compare:
                // Request code 1 is used when opening the compare screen.
                this.startActivityForResult(new Intent(this, CompareActivity.class), 1);
                break;
            case R.id.tanks_filter:
                GoogleAnalyticsTracker.trackEvent(this, "TankList", "Filter");
                FirebaseLogger.logNavigation(this, "tanks", "filter", "level");
                this.showFilterDialog();
                break;
            case R.id.group_by_type:
                GoogleAnalyticsTracker.trackEventDetailed(this, "TankList", "Group", "Type");
                FirebaseLogger.logNavigation(this, "tanks", "group_by", "type");
                // The new order takes effect only through the reload that follows, since the
                // subclass query runs again.
                this.sortOrder = "type";
                finishWithResult();
                break;
            case R.id.group_by_nation:
                GoogleAnalyticsTracker.trackEventDetailed(this, "TankList", "Group", "Nation");
                FirebaseLogger.logNavigation(this, "tanks", "group_by", "nation");
                this.sortOrder = "nation";
                finishWithResult();
                break;
            default:
                // Unhandled items go to BaseActivity, and its return value is passed back
                // unchanged.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The grid's scroll position is saved in a new bundle on every pause, so a later
        // setupRecyclerView call on this object returns to it.
        savedRecyclerState = new Bundle();
        Parcelable listState = ((RecyclerView) findViewById(R.id.tank_list_container)).getLayoutManager().onSaveInstanceState();
        savedRecyclerState.putParcelable("RECYCLER_STATE", listState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The adapter wrapped here is what getLastCustomNonConfigurationInstance hands to the next
        // onCreate, so loaded items survive a rotation.
        final RetainedAdapterHolder customHolder = new RetainedAdapterHolder();
        customHolder.adapter = adapter;
        return customHolder;
    }

    private class RetainedAdapterHolder {
        public TankListAdapter adapter;
    }

    protected void setupRecyclerView() {
        // Usable width in dp is widthPixels / density minus 28 px converted to dp, and it is
        // divided by 134 dp per column and floored. For example, 1080 px at density 3 gives 360 −
        // 9.33 = 350.67 dp; 350.67 / 134 = 2.62, so 2 columns.
        columnCount = (int) Math.floor((this.getDisplayMetrics2().widthPixels / this.getDensity() - 28 / this.getDensity()) / 134);

        float staticWidth = columnCount * 134f;
        // The leftover width is split across two sides of each column and turned back into pixels.
        // Continuing the example: (350.67 − 268) / 4 = 20.67 dp, times 3 gives 62 px.
        float extraWidth = (this.getDisplayMetrics2().widthPixels / this.getDensity() - 28 / this.getDensity() - staticWidth) / (columnCount * 2f);
        extraWidth *= this.getDensity();
        layoutManager = new TankListLayoutManager(columnCount, OrientationHelper.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        adapter.setExtraWidth(Math.round(extraWidth));
        ((RecyclerView) this.findViewById(R.id.tank_list_container)).setAdapter(adapter);
        ((RecyclerView) this.findViewById(R.id.tank_list_container)).setItemAnimator(null);

        ((RecyclerView) this.findViewById(R.id.tank_list_container)).setLayoutManager(layoutManager);
        // The decoration gets the same rounded extra width as the adapter, so the item padding and
        // the spacing stay in step.
        itemDecoration = new TankItemDecoration(getDensity(), Math.round(extraWidth));

        ((RecyclerView) this.findViewById(R.id.tank_list_container)).invalidateItemDecorations();
        ((RecyclerView) this.findViewById(R.id.tank_list_container)).addItemDecoration(itemDecoration);

        // ItemClickSupport attaches both listeners to the RecyclerView; those listeners read
        // actionMode to decide what a tap does.
        ItemClickSupport.from((RecyclerView) this.findViewById(R.id.tank_list_container)).setOnItemClickListener(clickListener);
        ItemClickSupport.from((RecyclerView) this.findViewById(R.id.tank_list_container)).setOnItemLongClickListener(longClickListener);

        // The saved scroll state is restored only after the layout manager is set; otherwise the
        // restore would reach the wrong manager.
        if (savedRecyclerState != null) {
            Parcelable listState = savedRecyclerState.getParcelable("RECYCLER_STATE");
            ((RecyclerView) this.findViewById(R.id.tank_list_container)).getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);        // Always call the superclass so it can save the view hierarchy state

        // These three values are what onCreate reads back when the activity is recreated.
        outState.putBooleanArray("filter", this.levelFilter);
        outState.putString("sort", this.sortOrder);
        outState.putBoolean("gold", this.goldFilter);
    }

    protected void clearAdapterList() {
        // A new empty list takes the place of the old one; the adapter is not notified until
        // loadItems runs.
        adapter.items = new ArrayList<>();
    }

    /**
     * Returns a fragment meant to be appended to an existing WHERE clause. For example, with only
     * levels 1 and 2 enabled the terms tank_level=1 and tank_level=2 are joined with " OR " inside
     * " AND (...)". With no level enabled it returns an empty string, which adds no level
     * condition.
     */
    protected String buildFilterQuery() {
        ArrayList<String> levelQuery = new ArrayList<>();
        for (int i = 0; i < this.levelFilter.length; i++)
            if (this.levelFilter[i]) {
                levelQuery.add("tank_level=" + Integer.toString(i + 1));
            }

        String filter = "";
        if (levelQuery.size() != 0)
            filter += " AND (" + join(levelQuery, " OR ") + ")";
        return filter;
    }

    public void showFilterDialog() {

        // The dialog is built in two layers: custom_dialog supplies the title and the close
        // button, and the filter layout goes inside its dialog_content area.
        final FullscreenDialog dialog = new FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        RelativeLayout customDialog = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        this.setDialogWidth(customDialog);
        RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tanks_filter_dialog, null);

        customDialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) customDialog.findViewById(R.id.dialog_title)).setText(R.string.tanks_filter_title);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 2, 0, 2);

        // One checkbox per level, each starting from the current filter; nothing is written back
        // until Apply.
        final CheckBox[] checkBoxes = new CheckBox[this.levelFilter.length];

        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i] = new CheckBox(this);

            checkBoxes[i].setChecked(this.levelFilter[i]);
            // Each label is found by resource name, rome_level_1 to rome_level_10, next to the
            // "level" text.
            int resId = getResources().getIdentifier("rome_level_" + Integer.toString(i + 1), "string", getPackageName());
            checkBoxes[i].setText(getText(R.string.level) + " " + this.getString(resId));

            // With ten levels, boxes 0 to 4 go into the first column and 5 to 9 into the second.
            if (i < checkBoxes.length / 2)
                ((LinearLayout) dialogView.findViewById(R.id.col_1)).addView(checkBoxes[i]);
            else
                ((LinearLayout) dialogView.findViewById(R.id.col_2)).addView(checkBoxes[i]);
        }

        dialogView.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with all ten checked every box is cleared; with three checked every
                // box is also cleared, because noneChecked is false; only with none checked are
                // all ten checked.
                boolean noneUnchecked = true;
                boolean noneChecked = true;
                for (int i = 0; i < checkBoxes.length; i++) {
                    noneChecked = noneChecked && !checkBoxes[i].isChecked();
                    noneUnchecked = noneUnchecked && checkBoxes[i].isChecked();
                }
                // all checked: clear everything; otherwise check all only if none was checked
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (noneUnchecked)
                        checkBoxes[i].setChecked(false);
                    else
                        checkBoxes[i].setChecked(noneChecked);
                }
            }
        });
        // Cancel closes the dialog and leaves levelFilter untouched.
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply is ignored and the dialog stays open when no box is checked, so the dialog
                // never stores an all-false filter. Otherwise the boxes are copied into
                // levelFilter, the dialog closes and the list reloads.
                boolean checked = false;
                for (int i = 0; i < checkBoxes.length; i++)
                    checked = checked || checkBoxes[i].isChecked();

                if (checked) {
                    for (int i = 0; i < checkBoxes.length; i++)
                        BaseTankopediaActivity.this.levelFilter[i] = checkBoxes[i].isChecked();

                    dialog.dismiss();
                    BaseTankopediaActivity.this.finishWithResult();
                }
            }
        });

        ((RelativeLayoutBounded) customDialog.findViewById(R.id.dialog_content)).addView(dialogView);
        // The outer layout, with the filter view now inside it, becomes the dialog's content
        // before the dialog is shown.
        dialog.setContentView(customDialog);
        dialog.show();
    }

}
