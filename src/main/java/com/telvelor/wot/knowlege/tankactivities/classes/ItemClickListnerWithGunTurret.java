/*
 * Spinner selection listener that switches tank tabs through Navigator.tab_click and carries the
 * gun and turret choice in a Bundle; callers set the public selected_gun and selected_turret
 * fields before a selection arrives.
 */
package com.telvelor.wot.knowlege.tankactivities.classes;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.tankactivities.navigations.Navigator;

public class ItemClickListnerWithGunTurret implements IcsAdapterView.OnItemSelectedListener {
	public int selected_gun,selected_turret;
	private Tank tank;
	private SherlockActivity activity;
	
	public ItemClickListnerWithGunTurret(Tank tank,SherlockActivity activity) {
		this.tank = tank;
		this.activity = activity;
	}
	
	
	public void onItemSelected(IcsAdapterView<?> parent, View view, int position,long id){
		// An id of -1 is ignored; any other id is passed on as the tab index.
		if(id!=-1){
			Bundle b = new Bundle();
			b.putInt("selected_turret", selected_turret);
			b.putInt("selected_gun", selected_gun);
			Navigator.tab_click((int)id, activity, tank,true,b);
		}
	}

	public void onNothingSelected(IcsAdapterView<?> parent) {
	}

}
