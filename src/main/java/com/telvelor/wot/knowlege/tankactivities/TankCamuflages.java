/*
 * Shows a tank's camouflages as rows of square tiles under summer, winter and desert headings,
 * with the prices above them, or a single message when the tank has none. onResume calls
 * setViewData each time. setViewData measures the screen and works out how many tiles fit in a
 * row. It then calls setupCamuflages once per kind, and each call appends a title and its rows to
 * camo_container.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

public class TankCamuflages extends ___TankInnerLayout {
	
	DisplayMetrics metrics;
	float density;
	/**
	 * Tiles per row and the pixel width of one row; setViewData sets both before setupCamuflages
	 * reads them.
	 */
	int col_count;
	int sum_width;
	
	/**
	 * Adds a title from the string resource camo_<kind>, then walks the whole camouflage list and
	 * places only tiles of that kind, col_count to a row. Example with col_count 2, kinds summer,
	 * winter, summer, summer and kind "summer": the rows hold items 0 and 2, then item 3.
	 */
	public void setupCamuflages(String kind)
	{
		TextView section_title = new TextView(this);
		int resid = getResources().getIdentifier("camo_"+kind, "string", getPackageName());
		section_title.setText(resid);
		section_title.setTextSize(18);
		section_title.setTextColor(Color.parseColor("#dddddd"));
		section_title.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT); 
		params1.setMargins(0, Math.round(15*density), 0, 0);
		
		((LinearLayout)(findViewById(R.id.camo_container))).addView(section_title, params1);
		
		LinearLayout line = new LinearLayout(this);
		int online = 0;
		for (int i=0;i<tank.camuflages.size();i++)
		{
			// A row break needs a full row and a tile of this kind to place next, so items of
			// other kinds between rows never start an empty row; at index 0 the empty initial row
			// is simply replaced.
			if ((i==0)||((online>0)&&(online%col_count==0)&&tank.camuflages.get(i).kind.equals(kind)))
			{
				if (i!=0)
				{
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sum_width,LayoutParams.WRAP_CONTENT);
					lp.setMargins(0,5,0,0);
					
					((LinearLayout)(findViewById(R.id.camo_container))).addView(line,lp);
				}	
				line = new LinearLayout(this);
				line.setGravity(Gravity.LEFT);
			}
			if (tank.camuflages.get(i).kind.equals(kind))
			{
				RelativeLayout cam = tank.camuflages.get(i).getLayout(this);
				
				// Tiles are 69 dp square, with a 10 px left margin.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(69*density), Math.round(69*density));
				params.setMargins(10,5,0,0);
				online++;
				line.addView(cam, params);
			}	
			// The last index closes the final row, whatever its kind, if the row holds any tile.
			if (i==tank.camuflages.size()-1 && online>0)
			{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sum_width,LayoutParams.WRAP_CONTENT);
				lp.setMargins(0,5,0,0);
				
				((LinearLayout)(findViewById(R.id.camo_container))).addView(line,lp);
			}		
		}
		
	}
	public void setViewData() {
		setContentView(R.layout.tank_tab_camuflages);
		
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density=getResources().getDisplayMetrics().density;
		current_index=5;
		setupNavigation(R.string.camos,density);
		
		// Example, 720 px wide at density 2: (360 - 14) / (5 + 70) = 4.6, floored to 4 tiles, and
		// sum_width is then 2 * 75 * 4 = 600 px.
		col_count = (int)FloatMath.floor((metrics.widthPixels/density-28/density)/(10f/density+70));
		sum_width = Math.round(density*((10f/density+70)*col_count));
		
		
		// With no camouflages the whole content is replaced by one message view, so the layout
		// loaded above is discarded.
		if (tank.camuflages.size()==0)
		{
			TextView tmp = new TextView(this);
			tmp.setText(R.string.no_camuflges);
			tmp.setTextColor(Color.parseColor("#b2ad93"));
			tmp.setTextSize(24);
			tmp.setGravity(Gravity.CENTER_HORIZONTAL);
			tmp.setPadding(0,10,0,0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			setContentView(tmp, params);
		}
		else
		{
			// The price title takes the tank's short name in place of %s. The gold price is the
			// factor times 125, and the silver prices are level times 10000 and 2500, e.g. level 5
			// gives 50000 and 12500 before thousands separators are added.
			findViewById(R.id.camuflage_mask_title).setVisibility(View.GONE);
			
			((TextView)(findViewById(R.id.camuflage_price_title))).setText( this.getText(R.string.camo_price_title).toString().replace("%s", tank.short_name) );

			((TextView)(findViewById(R.id.camo_gold_price))).setText( Integer.toString( Math.round(tank.camuflagePriceFactor*125) ) );
			((TextView)(findViewById(R.id.camo_silver_price))).setText(  _ActivityLayout.divideThousands( Math.round(tank.level*10000))  );
			((TextView)(findViewById(R.id.camo_silver2_price))).setText(  _ActivityLayout.divideThousands( Math.round(tank.level*2500))  );
			// Sections appear in the order of these calls; a kind with no tiles still gets its
			// title.
			setupCamuflages("summer");
			setupCamuflages("winter");
			setupCamuflages("desert");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a serializable "tank" extra, which setViewData reads.
		Bundle extras = getIntent().getExtras();
		tank=(Tank)extras.getSerializable("tank");
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	        	finish();
	            return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Unbinds the drawables of the content's root view on each pause; setViewData rebuilds the
		// whole layout on the next onResume.
		View mainView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		this.unbindDrawables(mainView);
		System.gc();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		setViewData();
	}
	

}
