/*
 * Reuses the video list screen for a single tank. onCreate reads the "tank" extra before calling
 * super.onCreate, and each onResume sets currentSection to 13 and rebuilds the action bar with a
 * navigation spinner built from the tank.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.AdapterView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation.NavigationBuilder;
import com.telvelor.wot.knowlege.activities.videos.VideosActivity;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

/**
 * Videos screen for one tank (the video list comes from VideosActivity), with a custom action bar
 * header built from that tank.
 */
public class TankVideos extends VideosActivity {

    /* Var */
    public TankDetails tank;
    public int currentSection = -1;

    /* Methods */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both resultCode and tank are assigned before super.onCreate, so they already hold their
        // values while the parent's onCreate runs.
        resultCode = 1;

        tank = (TankDetails) getIntent().getExtras().getSerializable("tank");
        super.onCreate(savedInstanceState);
        GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Videos");
        GoogleAnalyticsTracker.trackEvent(this, "tanks", "videos");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The section number is passed into createNavigationSpinner and is set on each resume
        // before the bar is built; until then it holds -1.
        currentSection = 13;
        initActionBar(R.string.show_videos, getDensity());
    }

    public void initActionBar(int mainStringId, float convertSize) {
        // The short form passes no selection (-1), no listener and no args.
        initActionBar(getString(mainStringId), convertSize, -1, null, null);
    }

    /**
     * Initialize action bar
     */
    public void initActionBar(String mainString, float convertSize, int selectedPosition, AdapterView.OnItemSelectedListener listener, Bundle args) {
        ActionBar actionBar = setupToolbar("", "", false);

        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);

        ActionBar.LayoutParams ll = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // A negative top margin of 14 base units shifts the custom header up; with a density
        // factor of 2 that is -28.
        ll.setMargins(0, Math.round(-14 * convertSize), 0, 0);

        // The custom header replaces the empty title set above and shows the tank's name together
        // with mainString.
        actionBar.setCustomView(NavigationBuilder.createNavigationSpinner(this, actionBar.getThemedContext(), tank.name, mainString, currentSection, tank, listener, selectedPosition, args), ll);
        actionBar.setDisplayShowCustomEnabled(true);
    }
}
