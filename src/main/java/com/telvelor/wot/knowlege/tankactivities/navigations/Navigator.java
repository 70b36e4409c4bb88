/*
 * Routes between a tank's detail screens. It builds the tab buttons and the action-bar spinner
 * that lists the other tabs, and it starts the activity for a chosen tab id. tab_click is the
 * entry point. It blocks the shots tab below API 8 or without OpenGL ES 2.0. For the 3D, skin,
 * collision and shots tabs it waits for the "models" cache through CacheLoader, and then it calls
 * OpenTankTab, which maps the id to an activity and starts it with the tank attached.
 * generateButtons and getActionBarView list the tabs in the same order under the same tank flags,
 * so a change to one should be mirrored in the other.
 */
package com.telvelor.wot.knowlege.tankactivities.navigations;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.cacheloader.CacheLoader;
import com.telvelor.wot.knowlege.cacheloader.classes.LoadingDone;
import com.telvelor.wot.knowlege.classes.bitmaps.BitmapWorkerTask;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.tankactivities.Tank3DActivity;
import com.telvelor.wot.knowlege.tankactivities.TankBattleLevels;
import com.telvelor.wot.knowlege.tankactivities.TankCamuflages;
import com.telvelor.wot.knowlege.tankactivities.TankCollisions;
import com.telvelor.wot.knowlege.tankactivities.TankDevices;
import com.telvelor.wot.knowlege.tankactivities.TankEquip;
import com.telvelor.wot.knowlege.tankactivities.TankHangar;
import com.telvelor.wot.knowlege.tankactivities.TankHistory;
import com.telvelor.wot.knowlege.tankactivities.TankInfo;
import com.telvelor.wot.knowlege.tankactivities.TankShots;
import com.telvelor.wot.knowlege.tankactivities.TankTreeActivity;
import com.telvelor.wot.knowlege.tankactivities._TankActivity;

import java.util.Vector;

public class Navigator {
	
	/**
	 * These ids are the keys that every part of the navigation shares. They become button tags in
	 * newButton, NavItem ids in the spinner, and switch cases in OpenTankTab. They must therefore
	 * stay distinct, and none may be -1, because the spinner header reports -1.
	 */
	public static final int NAVIGATOR_TAB_HANGAR = 0;
	public static final int NAVIGATOR_TAB_TREE = 1;
	public static final int NAVIGATOR_TAB_3D = 2;
	public static final int NAVIGATOR_TAB_DEVICES = 3;	
	public static final int NAVIGATOR_TAB_EQUIP = 4;
	public static final int NAVIGATOR_TAB_CAMOS = 5;
	public static final int NAVIGATOR_TAB_SKIN = 6;
	public static final int NAVIGATOR_TAB_BATTLELEVELS = 7;
	public static final int NAVIGATOR_TAB_INFO = 8;
	public static final int NAVIGATOR_TAB_COLISIONS = 9;
	public static final int NAVIGATOR_TAB_SHOTS = 10;
	public static final int NAVIGATOR_TAB_HISTORY = 11;

	
	/**
	 * reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
	 * lower 16 bits, so 0x00020000 means 2.0 and 0x00030000 (3.0) also passes. A build fingerprint
	 * starting with "generic" is accepted whatever version it reports.
	 */
	private static boolean detectOpenGLES20(SherlockActivity activity) {
		ActivityManager am =
				(ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x00020000 || Build.FINGERPRINT.startsWith("generic"));
	}
	
	/**
	 * When finish is true, the calling activity is closed after the new tab is started. The extras
	 * bundle, if given, is merged into the launch intent.
	 */
	public static void tab_click(final int tab_id,final SherlockActivity activity,final Tank tank,final boolean finish,final Bundle extras){
		if (tab_id == NAVIGATOR_TAB_SHOTS){
			

			// Both shots checks show a dialog whose OK button does nothing, then return without
			// opening anything or finishing the caller.
			if (Build.VERSION.SDK_INT < 8)
			{
				new AlertDialog.Builder(activity)
						.setTitle(R.string.shared_sorry)
						.setMessage(R.string.shared_sorry_text)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
				
				return;
				
			}
			
			
			boolean opengl2Supported = detectOpenGLES20(activity);
			
			if (!opengl2Supported){
				
				new AlertDialog.Builder(activity)
						.setTitle(R.string.shared_sorry)
						.setMessage(R.string.shared_sorry20_text)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
				
				return;
				
			}
			
			
			
		}
		
		// these tabs need the model cache loaded before opening
		if (tab_id == NAVIGATOR_TAB_3D || tab_id == NAVIGATOR_TAB_SKIN || tab_id == NAVIGATOR_TAB_COLISIONS || tab_id == NAVIGATOR_TAB_SHOTS){
			
			// Opening the tab and finishing the caller both happen in this callback, so for these
			// tabs the caller stays open until the cache check completes.
			LoadingDone onLoadingDone = new LoadingDone() {
				
				@Override
				public void run() {
					OpenTankTab(activity, tab_id, tank,extras);
					if (finish == true){
						activity.finish();
					}
				}
			};
			
			CacheLoader.CheckAndLoad("models", activity, onLoadingDone);
			
			// Returning here keeps the tab from being opened a second time by the direct path
			// below.
			return;	
		}
		
		OpenTankTab(activity, tab_id, tank,extras);
		
		if (finish == true){
			activity.finish();
		}
		
		
		
	}
	
	/**
	 * Each case sets only the target activity and the "tank" extra. Every tab is started for a
	 * result with the same request code, 1.
	 */
	public static void OpenTankTab(Activity activity,int tab_id,Tank tank,Bundle extras) {
		
		Intent intent = new Intent();
		
		switch (tab_id) {
		case NAVIGATOR_TAB_HANGAR:
			intent = new Intent().setClass(activity, TankHangar.class)
			.putExtra("tank", tank);
			break;
		case NAVIGATOR_TAB_TREE:	
			intent = new Intent().setClass(activity, TankTreeActivity.class)
			.putExtra("tank", tank);		
			break;
		case NAVIGATOR_TAB_3D:	
			intent = new Intent().setClass(activity, Tank3DActivity.class)
			.putExtra("tank", tank);		
			break;
		case NAVIGATOR_TAB_DEVICES:	
			intent = new Intent().setClass(activity, TankDevices.class)
			.putExtra("tank", tank);		
			break;
		case NAVIGATOR_TAB_EQUIP:	
			intent = new Intent().setClass(activity, TankEquip.class)
			.putExtra("tank", tank);		
			break;
		case NAVIGATOR_TAB_CAMOS:	
			intent = new Intent().setClass(activity, TankCamuflages.class)
			.putExtra("tank", tank);		
			break;
		case NAVIGATOR_TAB_SKIN:	
			// The skin tab reuses the 3D activity and is distinguished from it only by the is_skin
			// extra.
			intent = new Intent().setClass(activity, Tank3DActivity.class)
			.putExtra("tank", tank)
			.putExtra("is_skin", true);	
			break;		
		case NAVIGATOR_TAB_BATTLELEVELS:	
			intent = new Intent().setClass(activity, TankBattleLevels.class)
			.putExtra("tank", tank);	
			break;	
		case NAVIGATOR_TAB_INFO:	
			intent = new Intent().setClass(activity, TankInfo.class)
			.putExtra("tank", tank);	
			break;			
		case NAVIGATOR_TAB_COLISIONS:	
			intent = new Intent().setClass(activity, TankCollisions.class)
			.putExtra("tank", tank);	
			break;	
		case NAVIGATOR_TAB_SHOTS:	
			intent = new Intent().setClass(activity, TankShots.class)
			.putExtra("tank", tank);	
			break;					
		case NAVIGATOR_TAB_HISTORY:	
			intent = new Intent().setClass(activity, TankHistory.class)
			.putExtra("tank", tank);	
			break;
		default:
			break;
		}
		
		// The extras are added after "tank", so a "tank" key inside extras would replace the tank
		// set above.
		if (extras != null){
			intent.putExtras(extras);
		}
		
		activity.startActivityForResult(intent, 1);
	}
	/**
	 * The tab id is stored as the view's tag, so one shared click listener can read which tab was
	 * tapped. The title text size is one sixth of the shared image height in pixels, e.g. a 120 px
	 * image gives 20 px text.
	 */
	public static RelativeLayout newButton(int buttonImage,int title,Integer tab_id,Tank tank,Activity activity,View.OnClickListener listner,float density) {
		RelativeLayout tmp = (RelativeLayout) LayoutInflater.from(
				activity.getBaseContext()).inflate(R.layout.tank_button_item,
				null);
		tmp.setTag(tab_id);
		
		tmp.setOnClickListener(listner);

		
		((TextView)tmp.findViewById(R.id.tank_button_title_2)).setText(title);	
		((TextView)tmp.findViewById(R.id.tank_button_title_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, _TankActivity.image_height / 6);

		// A plain ImageView is created in code and then filled by the bitmap task.
		ImageView tmp_button = new ImageView(activity );

         
		
		// The drawable id is the task's single argument, and it is scaled to the image size shared
		// through _TankActivity. The button is returned without waiting for this task.
		new BitmapWorkerTask(tmp_button,activity.getResources(), _TankActivity.image_width,_TankActivity.image_height,activity).execute(new Integer[]{buttonImage});
		
	
		
		// The image view gets the same fixed pixel size that the bitmap task was given.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_TankActivity.image_width, _TankActivity.image_height);
		((RelativeLayout)tmp.findViewById(R.id.tank_button_image)).addView(tmp_button, params);
		
		return tmp; 
		            
	}
	
	/**
	 * The buttons are returned in display order. Hangar and collision model come first, and
	 * camouflage always comes last. The tree, skin and history buttons appear only when the tank's
	 * flags allow them.
	 */
	public static Vector<RelativeLayout> generateButtons(Activity activity,Tank tank,View.OnClickListener listner,float density){
		
		Vector<RelativeLayout> buttons = new Vector<RelativeLayout>();

		buttons.add(newButton(R.drawable.main_hangar,R.string.hangar,NAVIGATOR_TAB_HANGAR, tank,activity,listner,density));	
		
		// Elite tanks get no tree tab, here and in the spinner list.
		if (tank.elite == false){
			buttons.add(newButton(R.drawable.main_tree,R.string.tree,NAVIGATOR_TAB_TREE, tank,activity,listner,density));	
		}
	
		buttons.add(newButton(R.drawable.main_collision,R.string.armor_model,NAVIGATOR_TAB_COLISIONS, tank,activity,listner,density));		
		buttons.add(newButton(R.drawable.main_3d,R.string.tank_3dmodel_title,NAVIGATOR_TAB_3D, tank,activity,listner,density));		
		
		if (tank.have_skin)
			buttons.add(newButton(R.drawable.main_3dhit,R.string.tank_skin_title,NAVIGATOR_TAB_SKIN, tank,activity,listner,density));
		
		buttons.add(newButton(R.drawable.main_probability,R.string.shots,NAVIGATOR_TAB_SHOTS, tank,activity,listner,density));		
		buttons.add(newButton(R.drawable.main_levels,R.string.battlelevels,NAVIGATOR_TAB_BATTLELEVELS, tank,activity,listner,density));		
		buttons.add(newButton(R.drawable.main_equipment,R.string.equip,NAVIGATOR_TAB_DEVICES, tank,activity,listner,density));		
		buttons.add(newButton(R.drawable.main_consumables,R.string.snar,NAVIGATOR_TAB_EQUIP, tank,activity,listner,density));	
		buttons.add(newButton(R.drawable.main_description,R.string.info,NAVIGATOR_TAB_INFO, tank,activity,listner,density));	
		
		
		if (tank.have_history){
			buttons.add(newButton(R.drawable.main_history,R.string.tank_info_history_title,NAVIGATOR_TAB_HISTORY, tank,activity,listner,density));	
		}
		
		buttons.add(newButton(R.drawable.main_camo,R.string.camos,NAVIGATOR_TAB_CAMOS, tank,activity,listner,density));
		
	
		return buttons;
		
	}
	
	
	/**
	 * The current screen is left out so that the spinner lists only the other tabs. A current
	 * value that matches no tab id keeps all of them.
	 */
	private static void addIfNotCurrent(Context context,Vector<NavItem> all,int current,int title,int id){
		
		if (id != current)
			all.add(new NavItem(id, context.getString(title)));
	}

	/**
	 * Uses the default spinner listener and passes no extras.
	 */
	public static RelativeLayout getActionBarView(final SherlockActivity activity,Context themedContext,String title,String sub_title,int current,Tank tank,int first) {
		return Navigator.getActionBarView(activity,themedContext,title,sub_title,current,tank, null,first,null);
	}


	/**
	 * Also uses -1 for first, so the header shows the subtitle.
	 */
	public static RelativeLayout getActionBarView(final SherlockActivity activity,Context themedContext,String title,String sub_title,int current,Tank tank) {
		return Navigator.getActionBarView(activity,themedContext,title,sub_title,current,tank, null,-1,null);
	}

	
	/**
	 * Builds the navigation view with a spinner. Its closed state shows the title and subtitle,
	 * and its drop-down lists every tab available to this tank except current. A custom
	 * clicklistner replaces the default one, which opens the chosen tab and finishes the activity.
	 */
	public static RelativeLayout getActionBarView(final SherlockActivity activity,Context themedContext,String title,String sub_title,int current,final Tank tank,IcsAdapterView.OnItemSelectedListener clicklistner,int first,final Bundle extras) {
		
		
		RelativeLayout result = (RelativeLayout) LayoutInflater.from(
				themedContext).inflate(R.layout.navigation_view,
				null);
		
		Vector<NavItem> tmp = new Vector<NavItem>();
		
		
		addIfNotCurrent(themedContext, tmp, current, R.string.hangar, Navigator.NAVIGATOR_TAB_HANGAR);
		
		if (tank.elite == false){
			addIfNotCurrent(themedContext, tmp, current, R.string.tree, Navigator.NAVIGATOR_TAB_TREE);
		}
		
		addIfNotCurrent(themedContext, tmp, current, R.string.armor_model, Navigator.NAVIGATOR_TAB_COLISIONS);
		addIfNotCurrent(themedContext, tmp, current, R.string.tank_3dmodel_title, Navigator.NAVIGATOR_TAB_3D);
		
		if (tank.have_skin){
			addIfNotCurrent(themedContext, tmp, current, R.string.tank_skin_title, Navigator.NAVIGATOR_TAB_SKIN);
		}
		
		addIfNotCurrent(themedContext, tmp, current, R.string.shots, Navigator.NAVIGATOR_TAB_SHOTS);
		addIfNotCurrent(themedContext, tmp, current, R.string.battlelevels, Navigator.NAVIGATOR_TAB_BATTLELEVELS);
		addIfNotCurrent(themedContext, tmp, current, R.string.equip, Navigator.NAVIGATOR_TAB_DEVICES);
		addIfNotCurrent(themedContext, tmp, current, R.string.snar, Navigator.NAVIGATOR_TAB_EQUIP);
		addIfNotCurrent(themedContext, tmp, current, R.string.info, Navigator.NAVIGATOR_TAB_INFO);
		
		if (tank.have_history){
			addIfNotCurrent(themedContext, tmp, current, R.string.tank_info_history_title, Navigator.NAVIGATOR_TAB_HISTORY);
		}
		
		addIfNotCurrent(themedContext, tmp, current, R.string.camos, Navigator.NAVIGATOR_TAB_CAMOS);
		
		// The Vector is copied into an array because the adapter takes NavItem[]. Its order is the
		// order of the drop-down rows after the header.
		NavItem tmp2[] = new NavItem[tmp.size()];
		
		for (int n = 0;n < tmp.size();n++){
			tmp2[n] = tmp.get(n);
		}
		
		
		final ActionBarAdapter adapter = new ActionBarAdapter(themedContext,title,sub_title, tmp2,first);
		

		((IcsSpinner) result.findViewById(R.id.ics_spinner)).setAdapter(adapter);
		((IcsSpinner) result.findViewById(R.id.ics_spinner)).setSelection(0);
		
		// The default listener passes finish as true, so picking a tab replaces the current screen
		// instead of stacking on top of it. The extras given here are forwarded to every tab
		// opened from this spinner.
		if (clicklistner == null){
		((IcsSpinner) result.findViewById(R.id.ics_spinner)).setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
				
			}
			
			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position,
					long id) {
				// The id is the tab constant taken from the NavItem. The header's -1 is skipped,
				// so reselecting it does nothing.
				if (id != -1){
					tab_click((int)id,activity,tank,true,extras);
				}
			}
		});
		}else{
			((IcsSpinner) result.findViewById(R.id.ics_spinner)).setOnItemSelectedListener(clicklistner);
		}
		
		return result;
		
	}
	
}
