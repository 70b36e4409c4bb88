/*
 * Search filter for tanks that feeds a TankSearchAdapter. performFiltering lowercases the query
 * with English rules and keeps each tank in tanks that its matches method accepts. publishResults
 * then empties the adapter and adds the kept tanks in list order. tanks is left null here and must
 * be filled by a subclass before a non-empty query runs.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.filters;

import android.widget.Filter;

import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.adapters.TankSearchAdapter;
import com.telvelor.wot.knowlege.datatypes.TankInfo2;

import java.util.ArrayList;
import java.util.Locale;

public class TankFilter extends Filter {
    private TankSearchAdapter adapter;
    protected ArrayList<TankInfo2> tanks;

    public TankFilter(TankSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        String query = constraint.toString().toLowerCase(Locale.ENGLISH);
        // An empty query yields no results rather than every tank, so clearing the search text
        // empties the list.
        if (query.isEmpty()) {
            results.values = new ArrayList<TankInfo2>();
            results.count = 0;
        } else {
            ArrayList<TankInfo2> filteredList = new ArrayList<>();

            for (TankInfo2 tank : tanks) {
                if (tank.matches(query)) {
                    filteredList.add(tank);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The adapter is cleared even when nothing matched.
        adapter.clear();
        if (results.count > 0) {
            ArrayList<TankInfo2> filtered = (ArrayList<TankInfo2>) results.values;
            for (TankInfo2 tank : filtered) {
                adapter.add(tank);
            }
        }
    }
}
