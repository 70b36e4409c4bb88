/*
 * Lists every fortification building from the forts_buildings table in id order and opens a
 * BuildFragment for the one tapped. All rows are read into FortBuildingRef objects while the
 * database is open. The cursor and database are then closed before the view is returned, so the
 * adapter works only on the in-memory list. A tap replaces the test_content container with the
 * detail fragment and pushes that change on the back stack.
 */
package com.telvelor.wot.knowlege.activities.fortifications.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.fortifications.adapter.FortsBuildsAdapter;
import com.telvelor.wot.knowlege.activities.fortifications.model.FortBuildingRef;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.util.ArrayList;

public class BuildsListFragment
        extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forts_builds_list, container, false);

        DatabaseHelper c = new DatabaseHelper(this.getActivity());

        SQLiteDatabase db = c.getReadableDatabase();

        // small_offset and small_size feed an ObbRange, which takes offset first and then size,
        // the reverse of their order in this SELECT.
        Cursor cursor = db.rawQuery("SELECT id, name, shortDescr, slug, small_size, small_offset FROM forts_buildings ORDER BY id ASC", null);

        ArrayList<FortBuildingRef> list = new ArrayList<FortBuildingRef>();

        // Columns are looked up by name, so their order in the SELECT does not matter to this
        // loop.
        while (cursor.moveToNext()) {
            FortBuildingRef ref = new FortBuildingRef(
                    cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("shortDescr")),
                    cursor.getString(cursor.getColumnIndex("slug")),
                    new ObbRange(
                        cursor.getInt(cursor.getColumnIndex("small_offset")),
                        cursor.getInt(cursor.getColumnIndex("small_size"))
                    )
                    );
            list.add(ref);
        }

        ( (ListView) v.findViewById(R.id.builds_list)).setAdapter(new FortsBuildsAdapter(this.getActivity(), list));

        ( (FortsBuildsAdapter)( (ListView) v.findViewById(R.id.builds_list)).getAdapter()).notifyDataSetChanged();

        ( (ListView) v.findViewById(R.id.builds_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the row id the adapter reports for the tapped item. It is passed as
                // build_id, which BuildFragment reads to build its model.
                FragmentTransaction fTrans = getActivity().getSupportFragmentManager().beginTransaction();

                Bundle b = new Bundle();
                b.putLong("build_id", id);

                Fragment newFragment = new BuildFragment();
                 newFragment.setArguments(b);

                // Fade for enter and exit, and again for the pop back.
                fTrans.setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fTrans.replace(R.id.test_content, newFragment);
                // The back stack entry lets Back return to this list.
                fTrans.addToBackStack(null);
                fTrans.commit();
            }
        });

        // Closed only after the loop, because the cursor must stay open while rows are read; the
        // click listener uses the adapter's ids and not the database.
        cursor.close();
        db.close();

        return v;
    }
}
