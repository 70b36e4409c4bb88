/*
 * Lists a tank's equipment as cards in the same container layout the device tab uses, one card for
 * each element of tank.equips, showing icon, name, combined description and price. onCreate takes
 * the serialized Tank from the intent extras. Each onResume rebuilds the whole screen through
 * setViewData, and onPause releases drawables from the content view. Gold items get a second price
 * line.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.datatypes.modules.Equip;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

public class TankEquip extends ___TankInnerLayout {

	float density;
	DisplayMetrics metrics;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle _b = this.getIntent().getExtras();
		tank = (Tank) _b.getSerializable("tank"); 
	}
	
	
	public void setViewData() {
		
		// Reuses the device tab layout, so cards go into tank_devices_conainer; setting the layout
		// again on each resume drops the earlier cards.
		setContentView(R.layout.tank_tab_devices);
		 
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    density  = getResources().getDisplayMetrics().density;
	    
	    current_index = 4;
		setupNavigation(R.string.snar, density);
		
		int i;
		for (i=0; i<tank.equips.size(); i++) {
			Equip equip = tank.equips.get(i);
			RelativeLayout tmp =  (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tank_tab_equip_item, null);
			
			
			// A missing or unreadable icon hides the image instead of aborting the loop.
			try {
				((ImageView)tmp.findViewById(R.id.equp_image)).setImageBitmap(_ActivityLayout.getBitmapFromAsset(equip.icon, this));
			} catch (Exception e) {
				((ImageView)tmp.findViewById(R.id.equp_image)).setVisibility(View.GONE);
			}
			
			
			// Gold items switch the first price icon to the gold drawable and reveal a second
			// price of 400 times the base price; for example, price 3 shows 1200 before
			// divideThousands formats it.
			if (equip.gold) {
				
				((ImageView)tmp.findViewById(R.id.equip_silver)).setImageResource( R.drawable.gold);
				((ImageView)tmp.findViewById(R.id.equip_silver_2)).setVisibility(View.VISIBLE);
				((TextView)tmp.findViewById(R.id.equip_price_2)).setVisibility(View.VISIBLE);
				((TextView)tmp.findViewById(R.id.equip_price_2)).setText(_ActivityLayout.divideThousands(400*equip.price));
			}
			
			((TextView)tmp.findViewById(R.id.equip_name)).setText(equip.name);
			
			// Joins the trimmed short and long descriptions with a newline and skips blank parts;
			// a short text with an empty long one keeps a trailing newline, so "A" and "" give
			// "A\n".
			String s = "";
			if (!equip.shortDescr.trim().equals("")) {
				s = equip.shortDescr.trim() + "\n"; 
			};
			if (!equip.descr.trim().equals("")) {
				s = s + equip.descr.trim();
			};
			
			((TextView)tmp.findViewById(R.id.equip_descr)).setText(s);
			((TextView)tmp.findViewById(R.id.equip_price)).setText(_ActivityLayout.divideThousands(equip.price));
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 10dp left and top and 5dp right, scaled by the display density and rounded to whole
			// pixels.
			lp.setMargins(Math.round(10.0f * density), Math.round(10.0f * density), Math.round(5.0f * density), 0);
			
			((LinearLayout)findViewById(R.id.tank_devices_conainer)).addView(tmp, lp);
			
		}
	}

	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    this.setViewData();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Frees bitmaps held by the root view when the screen leaves the foreground; onResume
		// builds everything again.
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    
		    case android.R.id.home:
		    	// Home closes the screen; other menu items fall through to the base class.
		    	this.finish();
		        return true;

	    default: return super.onOptionsItemSelected(item);
	    }
	    
	}
}
