/*
 * Lists every map stored in the local SQLite database in a RecyclerView, and opens OneMapActivity
 * for the tapped map. loadMaps reads all map rows into MapListItem objects, closes the database,
 * attaches the adapter and a divider, and installs the click handler. It depends on mapsList
 * already being bound. MapsActivity_ does that binding and then calls loadMaps once the content
 * view is set. Ads are loaded only after the purchase manager reports that its setup has finished.
 */
package com.telvelor.wot.knowlege.activities.maps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.maps.adapters.MapListAdapter;
import com.telvelor.wot.knowlege.activities.maps.models.MapListItem;
import com.telvelor.wot.knowlege.analytics.events.EventParam;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.ItemClickSupport;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends BaseActivity
{
	protected RecyclerView mapsList;

	/**
	 * Called by MapsActivity_ when the toolbar home button is pressed.
	 */
	void finishWithResult()
	{
		finish();
	}

	
	/**
	 * mapsList must be non-null before this runs, because the adapter, divider and click listener
	 * are all attached to it.
	 */
	public void loadMaps()
	{
		// The purchase setup runs on its own. loadAds is called only from its onFinished callback.
		PurchaseManager.setup(this, new PurchaseManager.SetupCallback() {
			
			@Override
			public void onFinished() {
				loadAds();
			}
		});
		// Setup header
		setupToolbar(getText(R.string.maps_title), null, false);

		// Create the instance of database and read the data
		SQLiteDatabase db = (new DatabaseHelper(this)).getReadableDatabase();
		ArrayList<MapListItem> objItems = new ArrayList<MapListItem>();
		Cursor c;

		// The inner joins drop any map without a row in maps_gametypes. GROUP BY collapses each
		// map to one row, and GROUP_CONCAT joins its game type names with newlines into btypes, so
		// a map with two game types gets the two names on separate lines.
		c = db.rawQuery("SELECT tb1.*,GROUP_CONCAT(tb3.name,'\n') as btypes FROM maps tb1 join maps_gametypes tb2 on (tb1.map_id = tb2.map_id) join gametypes tb3 on (tb2.gametype_id = tb3.id) GROUP BY tb1.map_id ORDER BY map_name ASC", null);

		while (c.moveToNext())
		{
			// The image path is built from the slug, so slug "abc" gives "maps/abc.jpg". The
			// minimap offset and size columns form an ObbRange into the expansion file.
			objItems.add(new MapListItem(c.getInt(c.getColumnIndex("map_id")), 
					c.getString(c.getColumnIndex("map_name")), 
					"maps/" + c.getString(c.getColumnIndex("map_slug")) + ".jpg", 
					c.getString(c.getColumnIndex("size")), 
					c.getString(c.getColumnIndex("btypes")), 
					new ObbRange(
							c.getInt(c.getColumnIndex("minimap_offset")),
							c.getInt(c.getColumnIndex("minimap_size"))
						),
					this
				));
		}

		// Close cursor and database
		c.close();
		// The cursor and database can be closed here because every value has already been copied
		// into objItems.
		db.close();

		// Create the adapter to converts the array to views
		MapListAdapter adapter = new MapListAdapter(objItems, getBaseContext());

		// Attach adapter to the list
		mapsList.setAdapter(adapter);
		// A vertical divider using the line drawable is drawn between rows.
		DividerItemDecoration divider = new DividerItemDecoration(getBaseContext(), DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.line));
		mapsList.addItemDecoration(divider);

		
		ItemClickSupport.from(mapsList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

            @Override public void onItemClick(RecyclerView recyclerView, int position, View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), OneMapActivity.class);
				// The item id is narrowed to int because OneMapActivity reads "map_id" with
				// getInt, which would not return a value stored as a long.
				intent.putExtra("map_id", (int)recyclerView.getAdapter().getItemId(position));
				startActivityForResult(intent, 1);
            }
        });
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		resultCode = 1;
		GoogleAnalyticsTracker.trackScreen(this, "Maps");
		
		// Logs that the map list was viewed, with no extra parameters.
		FirebaseLogger.logViewItemList((Context) this, "maps", (EventParam[]) null);
	}
	
}
