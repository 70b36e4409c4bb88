/*
 * Lists each visible tank whose battle level is in the current tank's battle_levels list, grouped
 * into one section per tank type and laid out as a grid of tiles. onCreate reads the tank, and
 * each onResume calls setViewData, which measures the screen, makes a fresh sections vector and
 * starts GetData. GetData shows a loading dialog, fills that vector from the database on a
 * background thread, then builds section headers and tile rows on the UI thread. onPause empties
 * and nulls sections, and that is how a still-running task learns to stop adding and laying out.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.datatypes.TanklistSection;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.datatypes.tanks.TankLittle;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class TankBattleLevels extends ___TankInnerLayout {

	/**
	 * Shared with GetData by identity: the task keeps this instance as target and only adds
	 * sections or lays them out while this field still points to it.
	 */
	private Vector<TanklistSection> sections;
	DisplayMetrics metrics;
	float density;
	
	/**
	 * Opens the help page URL from the string resources with an ACTION_VIEW intent, so whichever
	 * installed app handles that URL shows the page.
	 */
	public void goWikiBattleLevels(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.bt_lvls_help_url)));
        startActivity(intent);
	}
	
	/**
	 * Static, holding the activity through a WeakReference, so the task does not keep the activity
	 * reachable; every step reads it back through activity.get().
	 */
	private static class GetData extends AsyncTask<Void, Void, Void>
	{
		private WeakReference<TankBattleLevels> activity;
		private Vector<TanklistSection> target;
		public GetData(TankBattleLevels activi)
		{
			activity=new WeakReference<TankBattleLevels>(activi);
			// Captured at construction so later steps can compare it with the activity's current
			// sections and detect an onPause in between.
			target=activi.sections;
		}
		
		private Dialog dialog;
		
		@Override
		protected void onPreExecute(){
			// Full-screen and non-cancelable, so back cannot close it; only onPostExecute,
			// including its early exits, dismisses it.
			dialog=new Dialog(activity.get(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setCancelable(false);

		RelativeLayout dialog_view = (RelativeLayout)LayoutInflater.from(activity.get()).inflate(R.layout.loading_dialog, null);

		((ImageView)(dialog_view.findViewById(R.id.loading_image_animation))).setImageBitmap(null);
		((ImageView)(dialog_view.findViewById(R.id.loading_image_animation))).setBackgroundResource(R.anim.loadinganim);
		// The animation is started from a Runnable posted to the image view, so it runs later from
		// the UI thread's message queue instead of inside onPreExecute.
		final AnimationDrawable mailAnimation = (AnimationDrawable) ((ImageView)(dialog_view.findViewById(R.id.loading_image_animation))).getBackground();
		((ImageView)(dialog_view.findViewById(R.id.loading_image_animation))).post(new Runnable(){public void run(){if (mailAnimation!=null){mailAnimation.start();}}});
		dialog.setContentView(dialog_view, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dialog.show();
		}
		/**
		 * Adds one prepared view to tank_list_container. It is handed to runOnUiThread, which runs
		 * it at once when called from the UI thread, as onPostExecute is, so views are added in
		 * the order they are built.
		 */
		private class MyRunn implements Runnable
		{
			private RelativeLayout line;
			private RelativeLayout.LayoutParams lp;
			private WeakReference<TankBattleLevels> activity;
			public MyRunn(RelativeLayout line2,RelativeLayout.LayoutParams lp2,WeakReference<TankBattleLevels> activi)
			{
				line=line2;
				lp=lp2;
				activity=activi;
			}
			@Override
			public void run()
			{
				((RelativeLayout)(activity.get().findViewById(R.id.tank_list_container))).addView(line, lp);				
			}
		}
		@Override
		protected void onPostExecute(final Void params) {
			
			// Stops if the activity is gone, or if sections was nulled or replaced since this
			// task started, and dismisses the dialog first.
			if (activity.get()==null) {  if ((dialog!=null)&&(dialog.isShowing())){dialog.dismiss();}   return;}
			if (activity.get().sections!=target) {  if ((dialog!=null)&&(dialog.isShowing())){dialog.dismiss();}   return;}
			
			// Number of columns that fit: each tile is 134 dp plus an 8 px gap, with 28 px kept
			// for the sides. Example, 720 px wide at density 2: (360 - 14) / (4 + 134) = 2.5,
			// floored to 2 columns.
			int col_count = (int)FloatMath.floor((activity.get().metrics.widthPixels/activity.get().density-28/activity.get().density)/(8f/activity.get().density+134));
			int current_id=0;
			
			float f=col_count*(8f/activity.get().density+134);
			// Width of one row in pixels, covering col_count tiles and their gaps; with the
			// example above it is 2 * 138 * 2 = 552.
			int sum_width = Math.round(activity.get().density*f);
			// Each header and row gets id 300 + current_id and is placed below id 300 + current_id
			// - 1, so the container stacks them in creation order; the first one is aligned to the
			// top.
			for (int s=0;s<activity.get().sections.size();s++)
			{
				if (activity.get().sections.get(s).type==TanklistSection.TYPE_TYPE)
				{
					RelativeLayout section_layout = (RelativeLayout)LayoutInflater.from(activity.get().getBaseContext()).inflate(R.layout.tanklist_type_item, null);
					section_layout.setId(300+current_id);
					((TextView)(section_layout.findViewById(R.id.type_item_title))).setText(activity.get().sections.get(s).getName());

					RelativeLayout.LayoutParams section_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
					section_lp.setMargins(5,15,5,10);
					if (current_id==0) section_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else section_lp.addRule(RelativeLayout.BELOW,current_id-1+300);
					section_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
 
					
					activity.get().runOnUiThread(new MyRunn(section_layout, section_lp,activity));
					current_id++;
				}
				// Nation headers show a flag from assets nations/<slug>.png and hide the image if
				// loading it throws.
				if (activity.get().sections.get(s).type==TanklistSection.TYPE_NATION)
				{
					RelativeLayout section_layout = (RelativeLayout)LayoutInflater.from(activity.get().getBaseContext()).inflate(R.layout.tanklist_country_item, null);
					section_layout.setId(300+current_id);
					
					((TextView)(section_layout.findViewById(R.id.country_item_text))).setText(activity.get().sections.get(s).getName());
					try {
						((ImageView)(section_layout.findViewById(R.id.country_item_image))).setImageBitmap(activity.get().getBitmapFromAsset("nations/"+activity.get().sections.get(s).slug+".png"));
						((ImageView)(section_layout.findViewById(R.id.country_item_image))).setVisibility(View.VISIBLE);
					} catch (Exception e) {
						((ImageView)(section_layout.findViewById(R.id.country_item_image))).setVisibility(View.GONE);
					}
					
					RelativeLayout.LayoutParams section_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
					section_lp.setMargins(5,15,5,10);
					if (current_id==0) section_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else section_lp.addRule(RelativeLayout.BELOW,current_id-1+300);
					section_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
 
					
					activity.get().runOnUiThread(new MyRunn(section_layout, section_lp,activity));
					
					current_id++;
				}
				

				// Placeholder only: it is replaced at t == 0, so a section with no tanks adds no
				// row.
				RelativeLayout line = new RelativeLayout(activity.get());
				for (int t=0;t<activity.get().sections.get(s).tanks.length;t++)
				{
					
					// A new row starts at every multiple of col_count, and the finished previous
					// row is added before it. Example with 3 columns and 7 tanks: rows begin at t
					// = 0, 3 and 6, and the first two are added when t reaches 3 and 6.
					if ((t==0)||((t%col_count==0)))
					{
						if (t!=0)
						{
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sum_width,LayoutParams.WRAP_CONTENT);
							lp.setMargins(5,10,5,5);
							if (current_id==0) lp.addRule(RelativeLayout.ALIGN_PARENT_TOP); else lp.addRule(RelativeLayout.BELOW,current_id-1+300);
							
							activity.get().runOnUiThread(new MyRunn(line, lp,activity));
							
							current_id++;
						}
						line = new RelativeLayout(activity.get().getBaseContext());
						line.setId(300+current_id);
					}
					
					
					RelativeLayout tank = activity.get().sections.get(s).tanks[t].getLayout(activity.get());
					// Tile ids 1000 + t need to be unique only within one row, because RIGHT_OF is
					// resolved among siblings in the same RelativeLayout.
					tank.setId(1000+t);
					RelativeLayout.LayoutParams tank_lp = new RelativeLayout.LayoutParams(Math.round(134*activity.get().density), Math.round(41*activity.get().density));
					// The first tile of a row aligns to the left edge; every other tile sits 8 px
					// to the right of the tile before it.
					if ((t!=0)&&(!(t%col_count==0))) { tank_lp.addRule(RelativeLayout.RIGHT_OF,1000+t-1); tank_lp.setMargins(8,0,0,0); } else tank_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// The tag carries the tank id that the click listener reads back.
					tank.setTag(activity.get().sections.get(s).tanks[t].id);
					tank.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							// Opens the tapped tank, also passing the id of the tank this page is
							// about.
							activity.get().OpenTank((Integer)v.getTag(),activity.get().tank.id);							
						}
						
					});
					activity.get().registerForContextMenu(tank);
					
					(line).addView(tank, tank_lp);
					
					// The last tank closes the final row, which in the 7-tank example holds only t
					// = 6.
					if (t==(activity.get().sections.get(s).tanks.length-1))
					{
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sum_width,LayoutParams.WRAP_CONTENT);
						lp.setMargins(5,10,5,5);
						if (current_id==0) lp.addRule(RelativeLayout.ALIGN_PARENT_TOP); else lp.addRule(RelativeLayout.BELOW,current_id-1+300);
						
						activity.get().runOnUiThread(new MyRunn(line, lp,activity));
						
						current_id++;
					}
				}
				
				
				
			}
			if (dialog!=null) dialog.dismiss();
		};
		
		/**
		 * The order of these types sets the order of the sections on screen.
		 */
		private String[] types={"lightTank","mediumTank","heavyTank","AT-SPG","SPG"};
		
		@Override
		protected Void doInBackground(Void... params) {
			DbProvider provider = new DbProvider(activity.get());
			SQLiteDatabase db = provider.getRedableDatabase();
			Cursor cursor;
			String lang = _ActivityLayout.getLang(activity.get());
			for (int i=0;i<types.length;i++)
			{
				// Joins battle levels to tanks, filtering on the current tank's battle_levels text
				// placed inside IN, on the type and on visible=1. GROUP BY keeps a tank only once
				// when it matches several levels, and the name columns take the language suffix.
				cursor = db.rawQuery("SELECT tb2.tank_id as tank_id,"+
						"tank_slug,"+
						"tank_gift,"+
						"tank_gold,"+
						"tank_level,"+
						"tank_notInShop,"+
						"tank_price,"+
						"tank_secret,"+
						"tank_type,"+
						"tank_expcost,"+
						"tank_shortname_"+lang+","+
						"tank_nation,"+
						"tank_name_"+lang+","+
						"elite "+
						"from battle_levels tb1 join tanks tb2 on (tb1.tank_id=tb2.tank_id) where battle_level in ("+activity.get().tank.battle_levels+") AND tank_type='"+types[i]+"' and visible=1 GROUP BY tank_id ORDER BY tank_level ASC", null);

				// The tanks array is sized from the row count, so the loop below fills every slot,
				// in ascending level order.
				TanklistSection tmp = new TanklistSection(TanklistSection.TYPE_TYPE, types[i], activity.get(),cursor.getCount());
				
				int current_index=0;
				while (cursor.moveToNext())
				{

					// Integer flag columns such as tank_gold and elite become booleans through >
					// 0.
					tmp.tanks[current_index]=new TankLittle(
						cursor.getInt(cursor.getColumnIndex("tank_id")),
						cursor.getInt(cursor.getColumnIndex("tank_level")),
						cursor.getString(cursor.getColumnIndex("tank_shortname_"+lang)),
						cursor.getString(cursor.getColumnIndex("tank_slug")),
						cursor.getInt(cursor.getColumnIndex("tank_expcost")),
						cursor.getInt(cursor.getColumnIndex("tank_price")),
						cursor.getInt(cursor.getColumnIndex("tank_gold"))>0,
						cursor.getInt(cursor.getColumnIndex("tank_notInShop"))>0,
						cursor.getInt(cursor.getColumnIndex("tank_gift"))>0,
						cursor.getInt(cursor.getColumnIndex("tank_secret"))>0,
						cursor.getString(cursor.getColumnIndex("tank_type")),
						cursor.getString(cursor.getColumnIndex("tank_nation")),
						cursor.getString(cursor.getColumnIndex("tank_name_"+lang)),
						cursor.getInt(cursor.getColumnIndex("elite"))>0
						);		
	
					current_index++;
				}
				
				// Types with no tanks are skipped, and so is everything once the activity has
				// nulled or replaced sections.
				if ((tmp.tanks.length>0)&&(activity.get().sections==target)) target.add(tmp);
				
				cursor.close();
			}
			db.close();

			return null;
		}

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
	/**
	 * Runs on every resume, so the screen and the data are rebuilt each time; metrics and density
	 * are set here before GetData reads them in onPostExecute.
	 */
	public void setViewData() {
		this.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density=getResources().getDisplayMetrics().density;
		setContentView(R.layout.tank_tab_battlelevels);
		sections = new Vector<TanklistSection>();
		current_index=7;
		setupNavigation(R.string.battlelevels,density);
		
		((TextView)(findViewById(R.id.battle_levels))).setText(tank.battle_levels);
		
		(new GetData(this)).execute();
	}
	@Override
	public void onPause(){
		super.onPause();
		// Emptying the vector also empties the task's target, which is the same object, and
		// nulling the field makes both identity checks in GetData fail.
		sections.removeAllElements();
		sections=null;
		View mainView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		this.unbindDrawables(mainView);

		System.gc();
	}
	@Override
	public void onResume(){
		super.onResume();
		setViewData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a serializable "tank" extra; setViewData and GetData read that tank.
		Bundle extras = getIntent().getExtras();
		tank=(Tank)extras.getSerializable("tank");
	}

}
