/*
 * Shows a tank's devices as a vertical list of cards, one for each entry of tank.devices, each
 * filled with an icon, name, description, mass and price. onCreate reads the serialized Tank from
 * the intent extras under "tank". Each onResume then calls setViewData, which sets a new content
 * view and builds all the cards again. onPause unbinds drawables from that view, and the home
 * action closes the screen.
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
import com.telvelor.wot.knowlege.datatypes.modules.Device;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

public class TankDevices extends ___TankInnerLayout {

	/**
	 * Display density scale, used in setViewData to turn dp margins into pixels.
	 */
	float density;
	DisplayMetrics metrics;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle _b = this.getIntent().getExtras();
		// Read in onCreate so that tank is already set when onResume calls setViewData.
		tank = (Tank) _b.getSerializable("tank"); 
	}
	
	
	/**
	 * setContentView replaces the whole layout, so each resume starts from an empty container and
	 * cards are never added twice.
	 */
	public void setViewData() {
		
		setContentView(R.layout.tank_tab_devices);
		 
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    density  = getResources().getDisplayMetrics().density;
	    
	    // Assigned before setupNavigation runs; the sibling tabs use 4, 11 and 8.
	    current_index = 3;
		setupNavigation(R.string.equip, density);
		
		int i;
		for (i=0; i<tank.devices.size(); i++) {
			Device device = tank.devices.get(i);
			RelativeLayout tmp =  (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tank_tab_devices_item, null);
			
			// Non-removable devices show the extra marker icon; removable ones keep the visibility
			// the item layout defines.
			if (!device.removable) {
				((ImageView)tmp.findViewById(R.id.equp_remove_gold)).setVisibility(View.VISIBLE);
			}
			
			// Any failure while loading the asset bitmap hides the image view instead of stopping
			// the list.
			try {
				((ImageView)tmp.findViewById(R.id.equp_image)).setImageBitmap(_ActivityLayout.getBitmapFromAsset(device.icon, this));
			} catch (Exception e) {
				((ImageView)tmp.findViewById(R.id.equp_image)).setVisibility(View.GONE);
			}
			
			((TextView)tmp.findViewById(R.id.equip_name)).setText(device.name);
			((TextView)tmp.findViewById(R.id.equip_descr)).setText(device.descr);
			
			// A fixed weight wins. With weight 0, a nonzero weightFactor is shown as a rounded
			// percentage (0.05 gives 5). With both 0, the text is 0 with the kg label.
			if (device.weight != 0) {
				((TextView)tmp.findViewById(R.id.equip_mass)).setText(_ActivityLayout.divideThousands(device.weight)  + getString(R.string.info_kg));
			} else {
				if (device.weightFactor != 0) {
					((TextView)tmp.findViewById(R.id.equip_mass)).setText(Integer.toString(Math.round(device.weightFactor*100))  + getString(R.string.info_proc_kg));
				} else {
					((TextView)tmp.findViewById(R.id.equip_mass)).setText(_ActivityLayout.divideThousands(device.weight)  + getString(R.string.info_kg));
				}
				
			}
			
			
			((TextView)tmp.findViewById(R.id.equip_price)).setText(_ActivityLayout.divideThousands(device.price));
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are 10dp left and top, 5dp right and none below; at density 1.5 that is 15,
			// 15 and 8 pixels, because 7.5 rounds up.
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
		// Detaches drawables from the root view built by setViewData; the next resume inflates a
		// new one.
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    
		    case android.R.id.home:
		    	// The up/home item closes this screen, and any other item goes to the base class.
		    	this.finish();
		        return true;

	    default: return super.onOptionsItemSelected(item);
	    }
	    
	}
}
