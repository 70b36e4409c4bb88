/*
 * Shared base for tank screens: holds the tank being shown and the selected section index, and
 * puts a navigation spinner into the action bar in place of a plain title. Subclasses must set
 * tankData before calling setupActionBar, because the spinner is built from its name.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation.NavigationBuilder;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

public abstract class TankBaseActivity extends BaseActivity {
    public TankDetails tankData;
    public int selectedIndex = -1;

    /**
     * Shortcut for screens with a fixed string title: passes position -1 and no listener or saved
     * state to the spinner builder.
     */
    public void setTitleFromResource(int id, float density) {
        String newTitle = this.getString(id);
        this.setupActionBar(newTitle, density, -1, null, null);
    }

    public void setupActionBar(String title, float density, int position, AdapterView.OnItemSelectedListener listener, Bundle savedInstanceState) {
        ActionBar actionBar = setupToolbar(null, null, false);
        // The plain title is blanked because the custom spinner view added below shows the tank
        // name and section title instead.
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // Negative top margin of 14 dp, scaled by density, lifts the spinner view.
        lp.setMargins(0, Math.round(-14 * density), 0, 0);
        View v = NavigationBuilder.createNavigationSpinner(this, actionBar.getThemedContext(), this.tankData.name, title, this.selectedIndex, this.tankData, listener, position, savedInstanceState);
        actionBar.setCustomView(v, lp);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultCode = 1;
    }
}
