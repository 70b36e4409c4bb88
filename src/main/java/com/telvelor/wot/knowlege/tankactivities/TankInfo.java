/*
 * Fills the tank's info tab from the local tanks table with the in-game names, a merged short and
 * long description, advantages, disadvantages and the crew line, using the current language.
 * onCreate takes the Tank from the intent extras, every onResume rebuilds the view through
 * setViewData, and onPause unbinds drawables. Sections with empty text are hidden. GoWIKI hands
 * the tank's wiki address to whichever app handles view intents.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

public class TankInfo extends ___TankInnerLayout {

	float density;
	DisplayMetrics metrics;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle _b = this.getIntent().getExtras();
		tank = (Tank) _b.getSerializable("tank"); 
	}
	
	
	/**
	 * Sends the stored wiki_url to the system as a view request; the View argument is not read.
	 */
	public void GoWIKI(View v) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
	    myIntent.setData(Uri.parse(this.tank.wiki_url));
	    startActivity(myIntent);
	}
	
	public void setViewData() {
		
		setContentView(R.layout.tank_tab_info);
		 
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    density  = getResources().getDisplayMetrics().density;
	    
	    current_index = 8;
		setupNavigation(R.string.info, density);
		
		DbProvider dbProvider = new DbProvider(this);
	    SQLiteDatabase db = dbProvider.getRedableDatabase();
	    String tank_gamenames = "";
	    String descr = "";
	    String descrLong = "";
	    String advantages = "";
	    String disadvantages = "";
	    
	    String Lang = _ActivityLayout.getLang(this);
		// Each column name ends with the language code from getLang, for example tank_descr_ plus
		// that code; the tank id is joined straight into the SQL text.
		Cursor tanks = db.rawQuery("SELECT tank_gamenames_" + Lang + ", tank_descr_" + Lang + ", wiki_descr_"
							       + Lang + ", advantages_" + Lang + ", disadvantages_" + Lang +  
								   " FROM tanks" +	
							       " WHERE tank_id=" + Integer.toString(tank.id), 
							       null);
		

		
		// All five strings stay empty if the tank has no row.
		if (tanks.moveToFirst()) {
			tank_gamenames = tanks.getString(tanks.getColumnIndex("tank_gamenames_" + Lang));
			descr = tanks.getString(tanks.getColumnIndex("tank_descr_" + Lang));
			descrLong = tanks.getString(tanks.getColumnIndex("wiki_descr_" + Lang));
			
			advantages = tanks.getString(tanks.getColumnIndex("advantages_" + Lang));
			disadvantages = tanks.getString(tanks.getColumnIndex("disadvantages_" + Lang));
		};
		
		// A long description identical to the short one is dropped so the same text is not shown
		// twice.
		if (descrLong.equals(descr)) {
			descrLong = "";
		}
		
		tanks.close();
		db.close();
		
		if (tank_gamenames.equals("")) {
			((RelativeLayout)findViewById(R.id.names_container)).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.tank_gamenames)).setText(tank_gamenames);
		}
		
		
		// With no description at all, the text block is hidden and wiki_image_1 is shown;
		// otherwise wiki_image_2 is shown beside the text.
		if ((descr.equals("")) && (descrLong.equals(""))) {
			
			((RelativeLayout)findViewById(R.id.descr_container)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.wiki_image_1)).setVisibility(View.VISIBLE);
		} else {
			
			((ImageView)findViewById(R.id.wiki_image_2)).setVisibility(View.VISIBLE);
			
			if (descrLong.equals("")) { descrLong = ""; }
			
			// The long text comes first, then a blank line, then the short text, so "B" and "A"
			// give "B\n\nA"; with an empty long text only the short one is shown.
			if (descrLong.equals("")) {
				descrLong = descr;
			} else {
				descrLong = descrLong + "\n\n" + descr;	
			}

			
			((TextView)findViewById(R.id.tank_descr)).setText(descrLong);
			
		}
		

		
		// Empty advantages or disadvantages hide their whole container instead of leaving an empty
		// label.
		if (advantages.equals("")) {
			findViewById(R.id.advantages_container).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.tank_advantages)).setText(advantages);
		}

		
		if (disadvantages.equals("")) {
			findViewById(R.id.disadvantages_container).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.tank_disadvantages)).setText(disadvantages);
		}
		
		
		((TextView)findViewById(R.id.tank_crew)).setText(tank.crew.getCrewString());
		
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
		    	// The home item finishes the activity, and anything else is passed to the base
		    	// handler.
		    	this.finish();
		        return true;

	    default: return super.onOptionsItemSelected(item);
	    }
	    
	}
}
