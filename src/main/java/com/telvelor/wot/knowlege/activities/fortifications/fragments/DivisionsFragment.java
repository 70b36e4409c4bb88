/*
 * Lists every fortification division from forts_divisions in id order by appending views to the
 * content LinearLayout. For each division it appends a heading, a maps line from a second query on
 * forts_divisions_maps joined with maps, three info rows for player limits, level limits and
 * resource bonus, and a divider. The helpers share alternateRow, so the info rows are striped in
 * the order they are appended, restarting after each heading and maps line. Each inner cursor is
 * closed in its own round, and the outer cursor and the database close before the view is
 * returned.
 */
package com.telvelor.wot.knowlege.activities.fortifications.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

import java.util.ArrayList;

public class DivisionsFragment
        extends Fragment
{
    /**
     * When true, the next addInfoItem row gets the tileinfo background; addGroupTitle and
     * addMapsLine reset it to false, and addInfoItem flips it.
     */
    private boolean alternateRow = false;

    /**
     * Appends a separator to content without changing the striping.
     */
    public void addDivider(final View view)
    {
        View v = LayoutInflater.from(this.getActivity()).inflate(R.layout.forts_separator, null);
        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ( (LinearLayout) view.findViewById(R.id.content)).addView(v, vparams);
    }

    /**
     * title is a string resource id resolved by setText(int), and the row is split 0.7 title to
     * 0.3 value. Striping is checked before the flip, so after each maps line the players row is
     * plain, the levels row striped and the resource bonus row plain.
     */
    public void addInfoItem(final View view, int title, String value) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.tankinfoitem, null);

        ((TextView)v.findViewById(R.id.info_value)).setText(value);
        ((TextView)v.findViewById(R.id.info_title)).setText(title);

        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)v.findViewById(R.id.info_value).getLayoutParams());

        params.weight = 0.3f;
        v.findViewById(R.id.info_value).setLayoutParams(params);

        params = ((LinearLayout.LayoutParams)v.findViewById(R.id.info_title).getLayoutParams());

        params.weight = 0.7f;
        v.findViewById(R.id.info_title).setLayoutParams(params);

        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if (alternateRow) {
            v.setBackgroundResource(R.drawable.tileinfo);
        }
        ( (LinearLayout) view.findViewById(R.id.content)).addView(v, vparams);
        alternateRow = !alternateRow;
    }

    /**
     * Writes the maps_title string, a colon and the joined map list as one line, then resets
     * striping.
     */
    public void addMapsLine(final View view, String maps) {
        TextView t = (TextView) LayoutInflater.from(this.getActivity()).inflate(R.layout.forts_division_maps, null);
        t.setText(
                getActivity().getString(R.string.maps_title)
                + ": "
                + maps
        );
        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ( (LinearLayout) view.findViewById(R.id.content)).addView(t, vparams);
        alternateRow = false;
    }

    /**
     * Heading at text size 16; it resets striping as the maps line does.
     */
    public void addGroupTitle(final View view, String title) {
        TextView t = (TextView) LayoutInflater.from(this.getActivity()).inflate(R.layout.tankinfogroup, null);
        t.setText(title);
        t.setTextSize(16);
        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ( (LinearLayout) view.findViewById(R.id.content)).addView(t, vparams);
        alternateRow = false;
    }

    /**
     * Runs every query while the view is created, so all rows exist before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forts_divisions_list, container, false);

        DatabaseHelper c = new DatabaseHelper(this.getActivity());

        SQLiteDatabase db = c.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM forts_divisions ORDER BY id ASC", null);

        while (cursor.moveToNext()) {

            // The %(divisionType)s placeholder in the translated template is replaced by the
            // division name.
            addGroupTitle(v, BaseActivity.translate("forts/tabs/divisionFullName", this.getActivity().getBaseContext()).replace("%(divisionType)s", cursor.getString(cursor.getColumnIndex("name"))));

            // Maps for this division, sorted by name; the division id is an int read from the
            // cursor and inserted as digits into the SQL text.
            Cursor maps = db.rawQuery("SELECT tb2.map_name as `map_name` FROM forts_divisions_maps tb1 JOIN maps tb2 ON (tb1.map_id = tb2.map_id) WHERE tb1.forts_division_id=" + Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))) + " ORDER BY tb2.map_name ASC", null);

            ArrayList<String> mapNames = new ArrayList<String>();

            while (maps.moveToNext()) {
                mapNames.add(maps.getString(maps.getColumnIndex("map_name")));
            }
            // Names are joined with ", ", e.g. three maps become a single comma-separated line.
            String mapList = BaseActivity.join(mapNames, ", ");
            addMapsLine(v, mapList);
            // The inner cursor is closed each round, while the outer cursor stays open until the
            // loop ends.
            maps.close();

            // Min and max are read as strings and shown as a range, e.g. min 10 and max 15 give
            // "10 - 15".
            addInfoItem(v, R.string.forts_players_limit, cursor.getString(cursor.getColumnIndex("players_limit_min")) + " - " + cursor.getString(cursor.getColumnIndex("players_limit_max")));

            addInfoItem(v, R.string.forts_levels_limit, cursor.getString(cursor.getColumnIndex("levels_limit_min")) + " - " + cursor.getString(cursor.getColumnIndex("levels_limit_max")));

            addInfoItem(v, R.string.forts_dobycha, cursor.getString(cursor.getColumnIndex("resource_bonus")));

            addDivider(v);
        }

        // Both are closed only after all rows are appended, because the inner queries reuse db
        // while the outer cursor is being read.
        cursor.close();
        db.close();

        return v;
    }
}
