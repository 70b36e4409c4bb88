/*
 * Shows a single text block: the tank's history in the app's current language, read from the local
 * SQLite tanks table. onCreate takes the Tank from the intent extras. setViewData reads the text
 * again and shows it on every resume, and onPause unbinds drawables from the content view.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

public class TankHistory extends ___TankInnerLayout {

	float density;
	DisplayMetrics metrics;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle _b = this.getIntent().getExtras();
		tank = (Tank) _b.getSerializable("tank"); 
	}
	
	
	public void setViewData() {
		
		setContentView(R.layout.tank_tab_history);
		 
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    density  = getResources().getDisplayMetrics().density;
	    
	    current_index = 11;
		setupNavigation(R.string.tank_info_history_title, density);
		
		DbProvider dbProvider = new DbProvider(this);
	    SQLiteDatabase db = dbProvider.getRedableDatabase();
	    String history = "";

	    
	    // The language code selects the column, so a history_ column must exist for each code
	    // getLang can return, or the query fails.
	    String Lang = _ActivityLayout.getLang(this);
		Cursor tanks = db.rawQuery("SELECT history_" + Lang + 
								   " FROM tanks" +	
							       " WHERE tank_id=" + Integer.toString(tank.id), 
							       null);
		

		
		// If no row matches this tank_id, history stays empty and the view shows no text.
		if (tanks.moveToFirst()) {
			
			history = tanks.getString(tanks.getColumnIndex("history_" + Lang));

		}
		
		// Closed after the string is copied out and before the view is updated, so neither stays
		// open once the text is set.
		tanks.close();
		db.close();
		((TextView)findViewById(R.id.tank_descr)).setText(history);
		
		
	}

	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    this.setViewData();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    
		    case android.R.id.home:
		    	// Home ends this activity and returns to the previous screen.
		    	this.finish();
		        return true;

	    default: return super.onOptionsItemSelected(item);
	    }
	    
	}
}
