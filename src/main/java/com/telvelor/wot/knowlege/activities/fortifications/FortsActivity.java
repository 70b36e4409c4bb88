/*
 * Shows the stronghold screen as two swipeable tabs, builds and divisions. A ViewPager is backed
 * by FortsPagerAdapter and mirrored by a SlidingTabLayout. Selecting a page logs that tab to both
 * analytics services and clears the fragment back stack. The adapter creates each tab's fragment
 * on demand, passing a 1-based page number, and it gets the translated tab titles through a weakly
 * held activity.
 */
package com.telvelor.wot.knowlege.activities.fortifications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.fortifications.fragments.BuildsListFragment;
import com.telvelor.wot.knowlege.activities.fortifications.fragments.DivisionsFragment;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.views.SlidingTabLayout;

import java.lang.ref.WeakReference;

public class FortsActivity extends BaseActivity {

    ActionBar actionBar;

    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sliding_tabs_activity_wo_ad);

        // The returned ActionBar is kept in a field; the title comes from the forts_title
        // resource.
        actionBar = setupToolbar(getText(R.string.forts_title), null, true);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tab_layout);
        assert tabs != null;

        pager = (ViewPager) findViewById(R.id.pager);

        FragmentManager fm = getSupportFragmentManager();
        FortsPagerAdapter adapter = new FortsPagerAdapter(fm, this);

        pager.setAdapter(adapter);

        // The tabs are bound after the adapter is set, because they read its count and page
        // titles.
        tabs.setViewPager(pager);

        // The listener is added after setAdapter, so the page shown first at startup does not pass
        // through onPageSelected and is not logged here.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 log nothing but still clear the back stack.
                switch (position) {
                    case 0:
                        GoogleAnalyticsTracker.trackScreen(FortsActivity.this, "Strongholds Builds");
                        FirebaseLogger.logViewItemList(FortsActivity.this, "fortification_builds", null);
                        break;
                    case 1:
                        GoogleAnalyticsTracker.trackScreen(FortsActivity.this, "Strongholds Divisions");
                        FirebaseLogger.logViewItemList(FortsActivity.this, "fortification_divisions", null);
                        break;
                }
                FragmentManager fm = getSupportFragmentManager();
                // Popping with a null name and the INCLUSIVE flag removes every back-stack entry.
                // Anything pushed while on one tab is therefore discarded when the user switches
                // tabs.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity and returns true; other items go to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public static class FortsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A weak reference keeps the adapter from holding the activity alive. get() returns null
         * once the activity has been collected, and that null is then passed to translate.
         */
        private WeakReference<BaseActivity> activityRef;

        public FortsPagerAdapter(FragmentManager fm, BaseActivity activity) {
            super(fm);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Fragment getItem(int position) {



            Bundle extras = new Bundle();
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new BuildsListFragment();
                    // current_page is position + 1, so the builds tab gets 1 and the divisions tab
                    // gets 2.
                    extras.putInt("current_page", position + 1);
                    fragment.setArguments(extras);
                    break;
                case 1:
                    fragment = new DivisionsFragment();
                    extras.putInt("current_page", position + 1);
                    fragment.setArguments(extras);
                    break;
            }


            // This is null for any position other than 0 or 1. getCount limits the pager to those
            // two positions.
            return fragment;
        }

        @Override
        public int getCount() {
            // The fixed count must match the cases handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions without a case get an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = BaseActivity.translate("forts/tabs/stoyploschadka", activityRef.get());
                    break;
                case 1:
                    title = BaseActivity.translate("forts/tabs/vylazki", activityRef.get());
                    break;
            }
            return title;
        }
    }
}
