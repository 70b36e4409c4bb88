/*
 * Shows every season as a tappable tile in a grid whose column count fits the screen width.
 * Tapping a tile opens OneSeasonActivity with that season's id. onResume calls finishWithResult,
 * which replaces the content view, starts billing setup and rebuilds the grid from ibz_seasons.
 * onPause releases the drawables.
 */
package com.telvelor.wot.knowlege.activities.missions;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.analytics.events.EventParam;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

public class SeasonsListActivity extends BaseActivity {
	
	public void finishWithResult()
	{	
		setContentView(R.layout.activity_missions_seasons_list);

		// Billing setup starts again on every rebuild. onBillingReady runs whenever setup reports
		// it has finished.
		PurchaseManager.setup(this, new PurchaseManager.SetupCallback() {
			@Override
			public void onFinished() {
				onBillingReady();
			}
		});

		setupToolbar(translate("hangar/questsControl", this), null, false);
		
		RelativeLayout container_layout = (RelativeLayout)findViewById(R.id.tiles_container); 
		
		DisplayMetrics metrics = getDisplayMetrics2();
		
		float imageFullSize = 320;
		float allPadding = 7+7;

		// Density cancels out, so this equals floor((widthPixels - 14) / 320). For example, 1080
		// px gives floor(1066 / 320) = 3 columns.
		int horCount = (int)Math.floor((metrics.widthPixels/getDensity()-allPadding/getDensity())/(imageFullSize/getDensity()));
		
		// Screens narrower than 334 px would give 0 columns, so at least 1 is used.
		if(horCount == 0)
			horCount = 1;
		
		
		GridLayout gridLayout = new GridLayout(this);
		gridLayout.setColumnCount(horCount);
		gridLayout.setUseDefaultMargins(false);

		
		DatabaseHelper mDbHelper = new DatabaseHelper(this);
  		SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
  		
  		Cursor quests = mDb.rawQuery( "SELECT * FROM ibz_seasons ORDER BY id ASC", null);
  		
  		while(quests.moveToNext())
  		{	
  			RelativeLayout questTile = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.season_tile, null);
  			
  			// The season id stored in the tag is read back by the click listener.
  			questTile.setTag(quests.getInt(quests.getColumnIndex("id")));
	  		((TextView)questTile.findViewById(R.id.tile_title)).setText(quests.getString(quests.getColumnIndex("title")));
  			
	  		// The season's newest tile (highest id) supplies the iconID for the image. For
	  		// example, season 3 with iconID 7 loads lbz/season_3_7.jpg from the assets. A season
	  		// with no tiles leaves the cursor with no row to read.
	  		Cursor questTiles = mDb.rawQuery( "SELECT * FROM ibz_tiles WHERE seasonID="+Integer.toString(quests.getInt(quests.getColumnIndex("id")))+" ORDER BY id DESC LIMIT 1", null);
	  		questTiles.moveToFirst();
	  		
	  		Picasso.with(getBaseContext()).load("file:///android_asset/lbz/"+"season_"+Integer.toString(quests.getInt(quests.getColumnIndex("id")))+"_"+questTiles.getString(questTiles.getColumnIndex("iconID"))+".jpg").
	  		into((ImageView)questTile.findViewById(R.id.tile_image), new Callback(){
						            	
        			@Override
		            public void onSuccess() {
        				questTile.findViewById(R.id.tile_image).setVisibility(View.VISIBLE);
		            }
        			
		            @Override
		            public void onError() {
		            	// If the asset fails to load, the image is removed from the layout,
		            	// leaving the title.
		            	questTile.findViewById(R.id.tile_image).setVisibility(View.GONE);
		            }
        			
		    });
	  		
	  		questTile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent().setClass(SeasonsListActivity.this, OneSeasonActivity.class).putExtra("season_id",(Integer)v.getTag());
					startActivityForResult(intent, 1);
				}
			});	        
	  		
	  		questTiles.close();
	    	gridLayout.addView(questTile);
  		}

       quests.close();	        
       // The grid is attached only after every season tile has been added.
       container_layout.addView(gridLayout);
       
       mDb.close();
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		 GoogleAnalyticsTracker.trackScreen(this, "Missions Seasons List");
		 FirebaseLogger.logViewItemList( this, "lbz_seasons", (EventParam[]) null);
	 }
  
    @Override
	public void onPause() {
    	super.onPause();
	    // Releases drawables and requests a collection. onResume builds a new content view anyway.
	    unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	    System.gc();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		finishWithResult();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	return true;
			default: return super.onOptionsItemSelected(item);
	    }

    }

	
	/**
	 * Saves nothing beyond the default, because the screen is rebuilt entirely from the database
	 * in onResume.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}
}
