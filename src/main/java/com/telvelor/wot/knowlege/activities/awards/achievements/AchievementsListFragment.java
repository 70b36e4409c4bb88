/*
 * Loads the awards of one section from the local database and shows them as a vertical list with
 * dividers. The section comes from the fragment's section_slug argument. Ordinary sections read
 * that section's achievements sorted by name. The decals section instead builds one entry per
 * nation, all sharing one description and numbered with negative ids. In both cases each row
 * becomes an award entry with an icon range, and the recycler gets a new adapter, layout manager
 * and divider.
 */
package com.telvelor.wot.knowlege.activities.awards.achievements;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.awards.adapter.AwardsAdapter;
import com.telvelor.wot.knowlege.activities.awards.model.AwardEntry;
import com.telvelor.wot.knowlege.analytics.events.EventParam;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.util.ArrayList;

public class AchievementsListFragment extends Fragment {

    /**
     * Set by AchievementsFragment when its view is bound and cleared when the view is destroyed;
     * loadAchievements needs it non-null.
     */
    RecyclerView recyclerView;

    // Called by AchievementsFragment once the views are bound.
    protected void loadAchievements() {
        // The argument is set by SectionPagerAdapter.getItem, and the equals call below needs it
        // non-null.
        String sectSlug = getArguments().getString("section_slug");
        ArrayList<AwardEntry> achievements = new ArrayList<>();
        DatabaseHelper dataBase = new DatabaseHelper(getContext());
        SQLiteDatabase db = dataBase.getReadableDatabase();
        Cursor dbCursor;
        AwardEntry currEntry;

        assert sectSlug != null;
        FirebaseLogger.logViewItemList(getActivity(), "achievements", new EventParam[]{new EventParam("section", sectSlug)});

        if (!sectSlug.equals("decals")){
            // The slug is bound as a query parameter rather than spliced into the SQL, and rows
            // come back sorted by name.
            dbCursor = db.rawQuery("SELECT * FROM achievements WHERE section=? ORDER BY name ASC", new String[]{sectSlug});

            while (dbCursor.moveToNext()) {
                String achTitle = dbCursor.getString(dbCursor.getColumnIndex("name"));

                // Removes every " %s" placeholder from the title, so "Sniper %s" becomes "Sniper".
                achTitle = achTitle.replace(" %s", "");

                // The icon is stored as an offset and a size, and ObbRange carries both to the
                // adapter for loading.
                currEntry = new AwardEntry(
                        dbCursor.getInt(dbCursor.getColumnIndex("id")),
                        achTitle,
                        dbCursor.getString(dbCursor.getColumnIndex("descr")),
                        dbCursor.getString(dbCursor.getColumnIndex("hist_info")),
                        new ObbRange(
                                dbCursor.getInt(dbCursor.getColumnIndex("icon_offset")),
                                dbCursor.getInt(dbCursor.getColumnIndex("icon_size"))
                        )
                );

                achievements.add(currEntry);
            }

            dbCursor.close();
        }
        else{
            // Decals: one entry per nation, all sharing one description, numbered with negative ids
            String currDescription = "";
            Cursor subCursor;
            int virtId = 0;

            subCursor = db.rawQuery("SELECT descr FROM achievements WHERE slug='decals_invisible'", null);

            if (subCursor.moveToFirst()){
                currDescription = subCursor.getString(subCursor.getColumnIndex("descr"));
            }

            subCursor.close();
            // Inner join matching each nation to the achievement whose slug is "decals_" plus the
            // nation id, so nation "x" pairs with slug "decals_x"; nations without such a row are
            // left out, and the rest follow ord_nations order.
            dbCursor = db.rawQuery("SELECT tb1.nation_id as nation_id,tb2.icon_offset as icon_offset,tb2.icon_size as icon_size FROM ord_nations tb1 JOIN achievements tb2 on (('decals_' || tb1.nation_id) = tb2.slug) ORDER BY tb1.ord ASC", null);

            while (dbCursor.moveToNext()) {
                // Decrements before use, so the first decal gets id -1, the second -2, and so on.
                virtId--;
                String nationId = dbCursor.getString(dbCursor.getColumnIndex("nation_id"));

                currEntry = new AwardEntry(
                        virtId,
                        BaseActivity.translate("nations/" + nationId, getContext()),
                        currDescription,
                        "",
                        new ObbRange(
                                dbCursor.getInt(dbCursor.getColumnIndex("icon_offset")),
                                dbCursor.getInt(dbCursor.getColumnIndex("icon_size"))
                        )
                );

                achievements.add(currEntry);
            }

            dbCursor.close();
        }

        // Closed once, after whichever branch ran has closed its cursors.
        db.close();

        // Each call adds one more divider decoration, and the fragment makes this call once for
        // each bound view.
        recyclerView.setAdapter(new AwardsAdapter(achievements, getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line));
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null so that AchievementsFragment inflates the layout itself.
        return null;
    }

}
