/*
 * Shows the quests of one tile in one season as columns of quest cells, one column per tank tag,
 * each marked by its status from the hangar database. onCreate reads season_id and tile_id from
 * the intent and empties the static questStatuses map. onResume calls finishWithResult, which
 * rebuilds the whole screen from the databases. The menu's update and login actions refresh data
 * through DataUpdater and then call refresh to rebuild. Tapping a cell opens OneQuestActivity with
 * the season and quest ids.
 */
package com.telvelor.wot.knowlege.activities.missions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.analytics.events.EventParam;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.api.DataUpdater;
import com.telvelor.wot.knowlege.api.callbacks.AuthCallback;
import com.telvelor.wot.knowlege.api.callbacks.RefreshCallback;
import com.telvelor.wot.knowlege.auth.AuthDialogs;
import com.telvelor.wot.knowlege.auth.AuthListener;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;
import com.telvelor.wot.knowlege.classes.dialogs.LoadingDialog;
import com.telvelor.wot.knowlege.datatypes.grid.GridPoint;

import java.util.HashMap;
import java.util.Locale;

public class OneTileActivity extends BaseActivity {

	/**
	 * Maps quest id to a GridPoint whose x is the quest's status code and y its in-progress flag,
	 * read from the hangar quests table. It is static, so every instance shares it. Entries are
	 * only added or overwritten, never removed here.
	 */
	public static HashMap<Integer, GridPoint> questStatuses;
	
	public int seasonId;
	public int tileId;
		
	/**
	 * Builds one quest cell. On tiles other than 5, the label is the cell's 1-based position in
	 * its column and the image is the drawable named after the tag: "AT-SPG" becomes
	 * "tank_type_at_spg". On tile 5, the tankType argument holds the quest's short title, which
	 * becomes the label, and the image is hidden.
	 */
	private RelativeLayout buildQuestView(int questId, String tankType, int questIndex)
	{
		RelativeLayout questView =  (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.pm_quest_one, null);
				
		if(tileId != 5)
        {
			TextView tvNum = (TextView)questView.findViewById(R.id.quest_num);
			tvNum.setText(Integer.toString(questIndex));        	
				
			int rId = getResources().getIdentifier("tank_type_"+tankType.replace("-","_").toLowerCase(Locale.ENGLISH), "drawable",  getPackageName());
		
			ImageView tankImage = (ImageView)questView.findViewById(R.id.quest_image);
			tankImage.setImageResource(rId);
        }
        else
        {
        	TextView tvName = (TextView)questView.findViewById(R.id.quest_num);
        	tvName.setText(tankType);
        	
        	ImageView tankImage = (ImageView)questView.findViewById(R.id.quest_image);
        	tankImage.setVisibility(View.GONE);        	
        }

		
		GridPoint challenge;
        // Quests with no entry, such as every quest when the user is not authorized, get status 0
        // with no progress, so the cell keeps its default look.
        if(questStatuses.containsKey(questId))
             challenge = questStatuses.get(questId);
        else
        	challenge = new GridPoint(0, 0);       
              
        // An in-progress quest shows the current marker for any status code.
        if(challenge.y == 1)
        {
        	questView.findViewById(R.id.quest_current).setVisibility(View.VISIBLE);
        }
        
        // Status 1 shows the available marker only when the quest is not in progress. Statuses 2
        // and 3 use the first done background, and 3 also shows bonus1. Statuses 4 to 6 use the
        // second done background, and 6 also shows bonus2. Codes 0 and any unknown code change
        // nothing.
        switch(challenge.x)
        {
        	case 0:
        		break;       	
        	case 1:
        		if(challenge.y == 0)
        		{
        			questView.findViewById(R.id.quest_avail).setVisibility(View.VISIBLE);
        			questView.findViewById(R.id.quest_current).setVisibility(View.INVISIBLE);
        		}
        		break;        	
        	case 2:
        		questView.findViewById(R.id.quest_bg).setBackgroundResource(R.drawable.quest_bg_done1);
        		break;        	
        	case 3:
            	questView.findViewById(R.id.quest_bg).setBackgroundResource(R.drawable.quest_bg_done1);
            	questView.findViewById(R.id.quest_bonus1).setVisibility(View.VISIBLE);
				break;        	
        	case 4:
        		questView.findViewById(R.id.quest_bg).setBackgroundResource(R.drawable.quest_bg_done2);
        		break;        	
        	case 5:
            	questView.findViewById(R.id.quest_bg).setBackgroundResource(R.drawable.quest_bg_done2);
				break;
        	
        	case 6:
            	questView.findViewById(R.id.quest_bg).setBackgroundResource(R.drawable.quest_bg_done2);
            	questView.findViewById(R.id.quest_bonus2).setVisibility(View.VISIBLE);
        		break;
        	default: break;
        }
        
        // The click listener reads the quest id back from this tag.
        questView.setTag(questId);
        questView.setOnClickListener(questClickListener);
        
        return questView;
	}
	
	/**
	 * One listener serves every cell. It sends the activity's seasonId and the tapped cell's quest
	 * id.
	 */
	private View.OnClickListener questClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent().setClass(OneTileActivity.this, OneQuestActivity.class).putExtra("season_id", seasonId).putExtra("quest_id", (Integer)v.getTag());
			startActivityForResult(intent, 1);
		}
	};
	
	/**
	 * Replaces the content view and rebuilds everything: tile and season titles for the toolbar,
	 * quest statuses when authorized, then the quest columns. The tile and season rows are
	 * expected to exist, because the results of moveToFirst are not checked before reading.
	 */
	@SuppressLint("DefaultLocale")
	public void finishWithResult()
	{   
		setContentView(R.layout.pm_one_tile_layout);
		
		String tileName = "";
		DatabaseHelper mDbHelper = new DatabaseHelper(this);
	  	SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
	  	
	  	Cursor tileInfo = mDb.rawQuery( "SELECT * FROM ibz_tiles WHERE id="+Integer.toString(tileId), null);
		tileInfo.moveToFirst();
		
        tileName = tileInfo.getString(tileInfo.getColumnIndex("title"));
        
        tileInfo.close();		        
        
        String seasonName="";
        Cursor seasonInfo = mDb.rawQuery( "SELECT * FROM ibz_seasons WHERE id="+Integer.toString(seasonId), null);
		seasonInfo.moveToFirst();
		
        seasonName = seasonInfo.getString(seasonInfo.getColumnIndex("title"));
        
        seasonInfo.close();		        
        
        // The database is closed here and reopened from the same helper before the layout queries.
        mDb.close();
                
        setupToolbar(seasonName, tileName, false);
        
        // Statuses come from the hangar database only for an authorized user. Without this, the
        // map keeps whatever it held before.
        if(getDataManager(getBaseContext()).authorized)
        {
			HangarDbHelper  hdbHelper = new HangarDbHelper(this);
			SQLiteDatabase hdb = hdbHelper.getReadableDatabase();
			
			Cursor currentQuests = hdb.rawQuery( "SELECT * FROM quests",  
					null);
			
			while (currentQuests.moveToNext()) {
				questStatuses.put(currentQuests.getInt(currentQuests.getColumnIndex("quest_id")), new GridPoint(currentQuests.getInt(currentQuests.getColumnIndex("status")), currentQuests.getInt(currentQuests.getColumnIndex("inProgress"))));
			}
			
			currentQuests.close();
			hdb.close();
        }
        
        
        LinearLayout questsContainer = (LinearLayout)findViewById(R.id.quests_container);
        
        mDb = mDbHelper.getReadableDatabase();
        
        // Regular columns have weight 1, so five columns fill the width and fewer leave space at
        // the end. On tile 5, the spacers (1.5 + 1.5) plus two tag columns (1 + 1) also add up to
        // 5.
        questsContainer.setWeightSum(5);
        
        if(tileId != 5)
        {	        
	        // Returns one row per distinct tag in the season, ordered by ord_types.ord. A tag with
	        // no quests on this tile still gets a column, holding only its icon.
	        Cursor tanks = mDb.rawQuery( "SELECT tags FROM ibz_quests tb1 JOIN ord_types tb2 on (tb1.tags = tb2.type_id) WHERE seasonID = "+Integer.toString(seasonId)+" GROUP BY tags oRdER BY tb2.ord asc", null);		        
		    
	        while (tanks.moveToNext()) {
		        
		        LinearLayout row = new LinearLayout(this);
		        row.setOrientation(LinearLayout.VERTICAL);
		        row.setGravity(Gravity.CENTER_HORIZONTAL);
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		        params.weight = 1;
		        
		        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        params2.setMargins(0, Math.round(5*getDensity()), 0, 0);
		        
		        ImageView tankIcon = new ImageView(this);
		        // The column header uses the "elite_tank_type_" drawable, while the cells use
		        // "tank_type_".
		        int rId = getResources().getIdentifier("elite_tank_type_"+tanks.getString(tanks.getColumnIndex("tags")).replace("-","_").toLowerCase(Locale.ENGLISH), "drawable",  getPackageName());
		        
		        tankIcon.setImageResource(rId);
		        row.addView(tankIcon, params2);
		        
		        // The tag is passed as a bound argument. The tile id is joined into the SQL text.
		        Cursor currentTankQuests = mDb.rawQuery( "SELECT id from ibz_quests WHERE tags=? AND tile_id="+Integer.toString(tileId), new String[]{tanks.getString(tanks.getColumnIndex("tags"))});
		        
		        // Counts 1-based positions within this tag's column, shown as the cell label on
		        // regular tiles.
		        int questNum = 0;
		        while (currentTankQuests.moveToNext()) { 
		        	questNum++;
		        	row.addView(buildQuestView(currentTankQuests.getInt(currentTankQuests.getColumnIndex("id")), tanks.getString(tanks.getColumnIndex("tags")), questNum));
		        }
		        
		        currentTankQuests.close();
		        
		        questsContainer.addView(row, params);		        	
	        }
	        
	        tanks.close();
        }
        else
        {
        	 // Tile 5: quests labelled by short title, framed by empty spacer columns
        	 Cursor tanks = mDb.rawQuery( "SELECT tags FROM ibz_quests WHERE seasonID = "+Integer.toString(seasonId)+" GROUP BY tags order by id", null);		
        	 
        	 
 		    // Leading spacer column, weight 1.5, with no content.
 		    LinearLayout row = new LinearLayout(this);
		        
		     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		     params.weight = 1.5f;
		                 			     
		     questsContainer.addView(row, params);
 		    
 		    
	        while (tanks.moveToNext()) {
		        
		        row = new LinearLayout(this);
		        row.setOrientation(LinearLayout.VERTICAL);
		        row.setGravity(Gravity.CENTER_HORIZONTAL);
		        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		        params2.weight = 1;
		        
		        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        params3.setMargins(0, Math.round(5*getDensity()), 0, 0);		         
		        
		        Cursor currentTankQuests = mDb.rawQuery( "SELECT id, short_title from ibz_quests WHERE tags=? AND tile_id="+Integer.toString(tileId), new String[]{tanks.getString(tanks.getColumnIndex("tags"))});
		        
		        int questNum = 0;
		        while (currentTankQuests.moveToNext()) { 
		        	questNum++;
		        	// Passes short_title in place of a tag, so buildQuestView's tile-5 branch
		        	// shows it as the label.
		        	row.addView(buildQuestView(currentTankQuests.getInt(currentTankQuests.getColumnIndex("id")), currentTankQuests.getString(currentTankQuests.getColumnIndex("short_title")), questNum));
		        }
		        
		        currentTankQuests.close();
		        
		        questsContainer.addView(row, params2);		        	
	        }
	        
	        // Trailing spacer of weight 1.5, matching the leading one, so the tag columns are
	        // centred.
	        row = new LinearLayout(this);
	        
	        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
	        params2.weight = 1.5f;
	                     
	        questsContainer.addView(row, params2);
    
	        tanks.close();
        }
        
        mDb.close();
	}
	
	/**
	 * Rebuilds the screen and invalidates the menu, so onCreateOptionsMenu runs again and shows
	 * the update or login item for the new authorization state.
	 */
	public void refresh()
	{
		finishWithResult();
		invalidateOptionsMenu();
	}
	
	@SuppressLint("UseSparseArrays")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Reset on each creation. Because the field is static, creating another instance also
        // clears this one's statuses.
        questStatuses = new HashMap<Integer, GridPoint>();
        
        Bundle extras = getIntent().getExtras();
        
        // Both extras are read with getInt, which gives 0 when the key is absent.
        seasonId = extras.getInt("season_id");
        tileId = extras.getInt("tile_id");
        
        GoogleAnalyticsTracker.trackScreen(this, "Missions Tile");        
        FirebaseLogger.logViewItemList( this, "lbz_quests", new EventParam[]{ new EventParam("season", Integer.toString(seasonId)), new EventParam("tile", Integer.toString(tileId)), }  );       
    }
	

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pm_season_menu, menu);
        
        // Authorized users get the status-update item and others the login item. Only the matching
        // item is made visible here.
        if(getDataManager(getBaseContext()).authorized)
        {
        	menu.findItem(R.id.quests_statuses_update).setVisible(true);
        }
        else
        {
         	menu.findItem(R.id.start_login).setVisible(true);
        }  
         
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        // The legend item is consumed with no action.
	        case R.id.legend_action:
	            return true;
	        case android.R.id.home:
	        	finish();
	        	return true;
	        // Runs refreshAll, then refreshQuests only if refreshAll succeeds. A failure at either
	        // step just closes the dialog. Only full success rebuilds the screen.
	        case R.id.quests_statuses_update:
	        	final LoadingDialog loadingDialog = new LoadingDialog(OneTileActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
   			 	loadingDialog.showLoading();
   			 	
   			 	DataUpdater.refreshAll(OneTileActivity.this, new AuthCallback() {					
					@Override
					public void onFailure() {
						loadingDialog.dismiss();
					}
					
					@Override
					public void onSuccess() {
						DataUpdater.refreshQuests(OneTileActivity.this, new RefreshCallback() {					
							@Override
							public void onFailure() {
								loadingDialog.dismiss();
							}
								
							@Override
							public void onSuccess() {
								loadingDialog.dismiss();
								refresh();
							}
						}, getDataManager(getBaseContext()));
					}
   			 	}, getDataManager(getBaseContext()));
	        	
	        	return true;
	        case R.id.start_login:
	
	       	 	// After a successful login, runs the same two-step refresh as the update item.
	       	 	// Page-load and login-failure events do nothing.
	       	 	AuthDialogs.showServerPicker(OneTileActivity.this, new AuthListener() {
	           	 	@Override
	           	 	public void onPageLoaded() {}
	           	 					
	           	 	@Override
	           	 	public void onAuthSuccess() {
	           	 		final LoadingDialog loadingDialog = new LoadingDialog(OneTileActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	           			 loadingDialog.showLoading();

	           			DataUpdater.refreshAll(OneTileActivity.this, new AuthCallback() {					
	   						@Override
	   						public void onFailure() {
	   							loadingDialog.dismiss();
	   						}
	   						
	   						@Override
	   						public void onSuccess() {
	   							DataUpdater.refreshQuests(OneTileActivity.this, new RefreshCallback() {					
	   								@Override
	   								public void onFailure() {
	   									loadingDialog.dismiss();
	   								}
	   								
	   								@Override
	   								public void onSuccess() {
	   									loadingDialog.dismiss();
	   		 							refresh();
	   								}
	   							}, getDataManager(getBaseContext()));
	   						}
	           			 	}, getDataManager(getBaseContext()));
	           	 	}
	           	 						
					@Override
					public void onAuthFailure() {}
				});
				
	            return true;
			default: return super.onOptionsItemSelected(item);

	    }

    }

	@Override
	public void onPause() {
	    super.onPause();
	    // Unbinds drawables of the content root, then requests a collection. onResume sets a fresh
	    // content view, so the released views are not reused.
	    unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	    System.gc();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		finishWithResult();		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves nothing beyond the default. Season and tile ids come back from the intent in
		// onCreate.
		super.onSaveInstanceState(outState);
	}
}
