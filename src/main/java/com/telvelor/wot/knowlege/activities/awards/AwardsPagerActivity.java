/*
 * Shows the award sections as swipeable tabs, with one list page per section. After the subclass
 * has bound the tab strip and pager, finishWithResult sets up the toolbar and starts purchase
 * setup, which loads ads when it finishes. It then reads section slugs and titles from the local
 * database in stored order and feeds them to a pager adapter. The adapter builds a list fragment
 * for each position and passes it the slug of the section to show.
 */
package com.telvelor.wot.knowlege.activities.awards;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.awards.achievements.AchievementsFragment;
import com.telvelor.wot.knowlege.activities.awards.model.AwardLabel;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.views.SlidingTabLayout;

import java.util.ArrayList;

public class AwardsPagerActivity extends BaseActivity {

    /**
     * The label list decides page count, order and tab titles; each getItem call builds a new
     * fragment for the requested position.
     */
    public static class SectionPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<AwardLabel> sections;

        public SectionPagerAdapter(FragmentManager fm, ArrayList<AwardLabel> sections) {
            super(fm);
            this.sections = sections;
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public Fragment getItem(int pos) {
            Bundle args = new Bundle();
            AchievementsFragment fAtIndex = new AchievementsFragment();

            // The page number is 1-based, so position 0 gets current_page 1; the slug is what the
            // fragment filters its query by.
            args.putInt("current_page", pos + 1);
            args.putString("section_slug", sections.get(pos).key);
            fAtIndex.setArguments(args);

            return fAtIndex;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sections.get(position).value;
        }

    }

    /**
     * Both view fields are assigned by AwardsActivity_.onViewChanged and are null before that;
     * finishWithResult needs them set.
     */
    SlidingTabLayout tabLayout;

    ViewPager viewPager;

    // Called by AwardsActivity_ once the views are bound.
    public void finishWithResult(){

        setupToolbar(getText(R.string.avards), null, true);

        // Ads are loaded only from the callback, after purchase setup reports that it has
        // finished.
        PurchaseManager.setup(this, new PurchaseManager.SetupCallback() {
            @Override
            public void onFinished() {
                loadAds();
            }
        });

        DatabaseHelper dataBase = new DatabaseHelper(this);
        ArrayList<AwardLabel> sections = new ArrayList<>();
        SQLiteDatabase db = dataBase.getReadableDatabase();
        Cursor dbCursor;

        // The ord column fixes the tab order, and each row becomes one label with the slug as key
        // and the title as value; an empty table gives zero pages.
        dbCursor = db.rawQuery("SELECT section_slug, title, id FROM achivments_sections ORDER BY ord ASC", null);

        while (dbCursor.moveToNext()){
            sections.add(new AwardLabel(
                    dbCursor.getString(dbCursor.getColumnIndex("section_slug")),
                    dbCursor.getString(dbCursor.getColumnIndex("title"))));
        }

        // The strings are already copied into the labels, so the cursor and database can be closed
        // before the adapter uses them.
        dbCursor.close();
        db.close();

        FragmentManager fMgr = getSupportFragmentManager();
        SectionPagerAdapter sPgrAdapter = new SectionPagerAdapter(fMgr, sections);

        // The pager gets its adapter before it is handed to the tab strip.
        viewPager.setAdapter(sPgrAdapter);
        tabLayout.setViewPager(viewPager);

    }

    void closeScreen(){
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this value replaces whatever the base class set there.
        this.resultCode = 1;
        GoogleAnalyticsTracker.trackScreen(this, "Avards");
    }

}
