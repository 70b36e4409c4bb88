/*
 * Builds a tabbed screen of crew skills, with one fixed common tab followed by one tab per row of
 * the tankmen table. Each tab is a SkillsTabFragment created by the nested pager adapter.
 * finishWithResult does all of the setup and needs tabLayout and pager to be assigned before it
 * runs; SkillsActivity_ assigns them in onViewChanged just before calling it. Purchase setup
 * starts first, and ads load only when its callback fires.
 */
package com.telvelor.wot.knowlege.activities.skills;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.skills.fragment.SkillsTabFragment;
import com.telvelor.wot.knowlege.activities.skills.model.SkillRole;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.views.SlidingTabLayout;

import java.util.ArrayList;

public class SkillsActivity extends BaseActivity {
    SlidingTabLayout tabLayout;
    ViewPager pager;

    public void finishWithResult() {
        setupToolbar(getText(R.string.skills_title), null, true);
        PurchaseManager.setup(this, new PurchaseManager.SetupCallback(){

            @Override
            public void onFinished() {
                loadAds();
            }
        });
        ArrayList<SkillRole> arrayList = new ArrayList<SkillRole>();
        // Common skills tab, shown before the per-role tabs
        arrayList.add(new SkillRole(6, "all", this.getString(R.string.skills_common)));
        SQLiteDatabase sQLiteDatabase = new DatabaseHelper(this).getReadableDatabase();
        // Ordering by man_id fixes the order of the tabs after the common one, and each row's
        // man_name becomes that tab's title.
        Cursor cursor = sQLiteDatabase.rawQuery("SELECT man_id,man_name, man_slug from tankmen ORDER BY man_id ASC", null);
        while (cursor.moveToNext()) {
            arrayList.add(new SkillRole(cursor.getInt(cursor.getColumnIndex("man_id")), cursor.getString(cursor.getColumnIndex("man_slug")), cursor.getString(cursor.getColumnIndex("man_name"))));
        }
        // Every row has already been copied into SkillRole objects, so the cursor and database can
        // be closed before the adapter ever reads the list.
        cursor.close();
        sQLiteDatabase.close();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        this.pager.setAdapter(new SkillsPagerAdapter(fragmentManager, arrayList));
        this.tabLayout.setViewPager(this.pager);
    }

    void closeActivity() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.resultCode = 1;
        GoogleAnalyticsTracker.trackScreen(this, "Skills");
    }

    /**
     * Builds a new fragment for each page from the role at that position, and the tab strip takes
     * its titles from getPageTitle.
     */
    public static class SkillsPagerAdapter
            extends FragmentStatePagerAdapter {
        private ArrayList<SkillRole> roles;

        public SkillsPagerAdapter(FragmentManager fragmentManager, ArrayList<SkillRole> arrayList2) {
            super(fragmentManager);
            this.roles = arrayList2;
        }

        @Override
        public int getCount() {
            return this.roles.size();
        }

        @Override
        public Fragment getItem(int n) {
            Bundle bundle = new Bundle();
            SkillsTabFragment skillsTabFragment = new SkillsTabFragment();
            // current_page is one-based, so position 0, the common tab, gets 1 and the first
            // tankmen row gets 2.
            bundle.putInt("current_page", n + 1);
            // SkillListFragment uses this value as the filter in its skills query.
            bundle.putInt("skill_role_id", this.roles.get(n).index);
            bundle.putString("section_slug", this.roles.get(n).slug);
            skillsTabFragment.setArguments(bundle);
            return skillsTabFragment;
        }

        @Override
        public CharSequence getPageTitle(int n) {
            return this.roles.get(n).name;
        }
    }

}
