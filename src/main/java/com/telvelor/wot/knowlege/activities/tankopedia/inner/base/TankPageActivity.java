/*
 * Base for activities that show one section of a tank. Subclasses set tank and currentPage, then
 * call setupActionBar directly or through setActionBarTitle. setupActionBar replaces the action
 * bar title with a navigation spinner that NavigationBuilder builds from those two fields, so both
 * must be set first. onCreate fixes the result code and selection mode, then restores or
 * initialises the level filter, sort order and gold filter. onCreateOptionsMenu shows the group-by
 * item and hides the hangar-update item of the inherited menu.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Menu;
import android.widget.AdapterView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation.NavigationBuilder;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.BaseTankopediaActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.actionmode.TankActionModeCallback;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

public abstract class TankPageActivity extends BaseTankopediaActivity
{

  /**
   * Must be non-null before setupActionBar runs. Its name becomes the spinner title, and its
   * elite, hasSkin, hasHistory and camouflages fields decide which sections are listed.
   */
  public TankDetails tank;
  /**
   * The section id of this page, which the spinner leaves out. The default -1 matches no section
   * id (0 to 13), so every applicable section is listed.
   */
  public int currentPage = -1;

  /**
   * Both overloads pass firstItemRes -1 and a null listener. The drop-down's first row then shows
   * the subtitle, and picking a section opens it and finishes this activity.
   */
  public void setActionBarTitle(int titleRes, float density) {
    setupActionBar(getString(titleRes), density, -1, null, null);
  }

  public void setActionBarTitle(String title, float density) {
    setupActionBar(title, density, -1, null, null);
  }

  /**
   * The title is blanked because the spinner shows the tank name and the subtitle. The top margin
   * is -14 × density, rounded; for example, density = 2.0 gives -28.
   */
  public void setupActionBar(String subtitle, float density, int firstItemRes, AdapterView.OnItemSelectedListener listener, Bundle b) {
    ActionBar actionBar = setupToolbar(null, null, false);
    actionBar.setTitle("");
    actionBar.setDisplayHomeAsUpEnabled(true);

    // -2 is WRAP_CONTENT for both width and height.
    ActionBar.LayoutParams lp = new ActionBar.LayoutParams(-2, -2);
    lp.setMargins(0, Math.round(-14.0F * density), 0, 0);

    // The extras bundle b is forwarded to whichever section the default listener opens.
    AppCompatSpinner navigationSpinner = NavigationBuilder.createNavigationSpinner(this, actionBar.getThemedContext(), this.tank.name, subtitle, this.currentPage, this.tank, listener, firstItemRes, b);

    actionBar.setCustomView(navigationSpinner, lp);
    actionBar.setDisplayShowCustomEnabled(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.resultCode = 1;
    this.selectionType = TankActionModeCallback.MODE_ADD;

    // levelFilter, sortOrder and goldFilter are restored from saved state. On a fresh start, all ten filter flags
    // are true, sortOrder is "type" and goldFilter keeps its default of false.
    if (savedInstanceState != null) {
      this.levelFilter = savedInstanceState.getBooleanArray("filter");
      this.sortOrder = savedInstanceState.getString("sort");
      this.goldFilter = savedInstanceState.getBoolean("gold");
    } else {
      this.levelFilter = new boolean[10];
      this.sortOrder = "type";
      for (int i = 0; i < this.levelFilter.length; i++)
        this.levelFilter[i] = true;
    }
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    boolean res = super.onCreateOptionsMenu(menu);

    // findItem returns null for an id that is not in the menu, so the inherited menu must contain
    // both items or these calls throw.
    menu.findItem(R.id.group_by).setVisible(true);
    menu.findItem(R.id.tanks_hangar_update).setVisible(false);

    return res;
  }
}
