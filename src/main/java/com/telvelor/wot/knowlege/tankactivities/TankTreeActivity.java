/*
 * Draws a tank's module research tree as a grid: each entry of tank.modules_tree becomes one
 * horizontal row, filled column by column with module tiles, blank placeholders and connector
 * arrow images, and the rows are then stacked in tank_tree_container. onCreate reads the screen
 * density and the Serializable Tank from the intent extras. onResume builds the whole grid through
 * setViewData, and onPause unbinds the drawables and drops the row list, so the tree is rebuilt on
 * every resume. Tapping a module tile opens its detail dialog, and tapping a vehicle tile opens
 * that tank.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.classes.ModulesDialogs;
import com.telvelor.wot.knowlege.classes.TreeModuleGenerator;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

import java.util.Vector;

public class TankTreeActivity extends ___TankInnerLayout {
	
	/**
	 * Display density set in onCreate, used to turn every tile and arrow size given in dp into
	 * pixels, e.g. 59 at density 1.5 gives Math.round(88.5) = 89 px.
	 */
	float density;
	DisplayMetrics metrics;
	/**
	 * One horizontal row per modules_tree entry, with the same index; created in setViewData, then
	 * emptied and set to null in onPause.
	 */
	private Vector<LinearLayout> lines;
	
	public void setViewData(){
		setContentView(R.layout.tank_tab_tree);
		current_index = 1;
		setupNavigation(R.string.tree,density);
		
		int max_length = 0;
		
		lines = new Vector<LinearLayout>();
		// First pass creates the empty rows and finds the longest row, so the column loop visits
		// every column any row reaches.
		for(int n=0;n<tank.modules_tree.size();n++){
			LinearLayout ln = new LinearLayout(this);
			ln.setOrientation(LinearLayout.HORIZONTAL);
			ln.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			lines.add(ln);
			if(tank.modules_tree.get(n).length>max_length)max_length=tank.modules_tree.get(n).length;
		}
		
		RelativeLayout module;
		
		// Each column is laid out across all rows before the next one, so every row receives, in
		// order, its tile or blank, an optional spacer pair and then connector arrows.
		for(int col=0;col<max_length;col++){
			// Set when any row holds a vehicle in this column; only then are spacer views added
			// after the column.
			boolean was_tank = false;
			for(int row=0;row<tank.modules_tree.size();row++){
				// A row with no cell at this column (for example length 3 with col 3) gets a blank
				// 59x83 dp tile so later columns stay aligned.
				if(tank.modules_tree.get(row).length-1<col){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(59*density),Math.round(83*density));
					lines.get(row).addView(TreeModuleGenerator.getLayout(0,"blank",0,TankTreeActivity.this,density),params);
				}else{
					LinearLayout.LayoutParams params;
					// Vehicle tiles are wider and shorter (134x68 dp) than module tiles (59x86
					// dp).
					if(tank.modules_tree.get(row)[col].type.equals("vehicle"))params = new LinearLayout.LayoutParams(Math.round(134*density),Math.round(68*density)); else params = new LinearLayout.LayoutParams(Math.round(59*density),Math.round(86*density));
					module = TreeModuleGenerator.getLayout(tank.modules_tree.get(row)[col].id, tank.modules_tree.get(row)[col].type, tank.modules_tree.get(row)[col].expcost, TankTreeActivity.this, density);
					
					// The tag stores the position in tank.chassis whose id matches this cell, and
					// the click handler passes that position to the dialog; engines, radios and
					// turrets repeat the same id lookup on their own lists.
					if(tank.modules_tree.get(row)[col].type.equals("chassis")){
						for(int ch=0;ch<tank.chassis.size();ch++){
							if(tank.chassis.get(ch).id==tank.modules_tree.get(row)[col].id){
								module.setTag(ch);
								break;
							}
						}
						module.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ModulesDialogs.showChassisDialog((Integer)v.getTag(), tank, TankTreeActivity.this, density);
							}
						});
					}
					if(tank.modules_tree.get(row)[col].type.equals("engine")){
						for(int ch=0;ch<tank.engines.size();ch++){
							if(tank.engines.get(ch).id==tank.modules_tree.get(row)[col].id){
								module.setTag(ch);
								break;
							}
						}
						module.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ModulesDialogs.showEngineDialog((Integer)v.getTag(), tank, TankTreeActivity.this, density);
							}
						});
					}
					if(tank.modules_tree.get(row)[col].type.equals("radio")){
						for(int ch=0;ch<tank.radios.size();ch++){
							if(tank.radios.get(ch).id==tank.modules_tree.get(row)[col].id){
								module.setTag(ch);
								break;
							}
						}
						module.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ModulesDialogs.showRadioDialog((Integer)v.getTag(), tank, TankTreeActivity.this, density);
							}
						});
					}
					if(tank.modules_tree.get(row)[col].type.equals("turret")){
						for(int ch=0;ch<tank.turrets.size();ch++){
							if(tank.turrets.get(ch).id==tank.modules_tree.get(row)[col].id){
								module.setTag(ch);
								break;
							}
						}
						module.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ModulesDialogs.showTurretDialog((Integer)v.getTag(), tank, TankTreeActivity.this, density);
							}
						});
					}	
					// Guns are matched by slug instead of id.
					if(tank.modules_tree.get(row)[col].type.equals("gun")){
						for(int ch=0;ch<tank.guns.size();ch++){
							if(tank.guns.get(ch).slug.equals(tank.modules_tree.get(row)[col].gun_slug)){
								module.setTag(ch);
								break;
							}
						}
						module.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ModulesDialogs.showGunDialog((Integer)v.getTag(), tank, TankTreeActivity.this, density);
							}
						});
					}	
					// A vehicle tile is tagged with the vehicle id itself, not a list position,
					// and opens that tank together with the current tank's id.
					if(tank.modules_tree.get(row)[col].type.equals("vehicle")){
						was_tank = true;
						module.setTag(tank.modules_tree.get(row)[col].id);
						module.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								OpenTank((Integer)v.getTag(), tank.id);
							}
						});

					}					
					lines.get(row).addView(module,params);
				}
			}
			
			// blank_params is a 75 dp slot, while null_params has zero width, so each spacer pair
			// adds two children but only 75 dp of width.
			LinearLayout.LayoutParams blank_params = new LinearLayout.LayoutParams(Math.round(75*density),Math.round(93*density));
			LinearLayout.LayoutParams null_params = new LinearLayout.LayoutParams(0,Math.round(93*density));
			
			// After a column holding a vehicle, each row gets a 75 dp slot: a horizontal arrow
			// where its cell links right, a blank otherwise, and nothing for a vehicle with no
			// right link.
			if(was_tank) for(int et=0;et<tank.modules_tree.size();et++){
				if(tank.modules_tree.get(et).length-1<col){
					lines.get(et).addView(TreeModuleGenerator.getArrow("hor_blank", TankTreeActivity.this),blank_params);
					lines.get(et).addView(TreeModuleGenerator.getArrow("hor_blank", TankTreeActivity.this),null_params);
				}else{
					if(tank.modules_tree.get(et)[col].right != 0){
						lines.get(et).addView(TreeModuleGenerator.getArrow("hor", TankTreeActivity.this),blank_params);
						lines.get(et).addView(TreeModuleGenerator.getArrow("hor_blank", TankTreeActivity.this),null_params);
					}else{
						if(!tank.modules_tree.get(et)[col].type.equals("vehicle")){
							lines.get(et).addView(TreeModuleGenerator.getArrow("hor_blank", TankTreeActivity.this),blank_params);
							lines.get(et).addView(TreeModuleGenerator.getArrow("hor_blank", TankTreeActivity.this),null_params);
						}
					}
				}
			}
			
			LinearLayout.LayoutParams arrow_params = new LinearLayout.LayoutParams(Math.round(61*density),Math.round(93*density));
			// Connector arrows for this column, walking the rows from the bottom up; a cell with
			// right set links to the next column, and down counts how many rows below the link
			// ends.
			for(int row=tank.modules_tree.size()-1;row>=0;row--){
				if(tank.modules_tree.get(row).length-1>=col)if(tank.modules_tree.get(row)[col].right != 0){
					// With down 0 a plain right arrow is drawn; with down 3 this row gets
					// right_down, rows row+1 and row+2 get vertical pieces, and the turn lands on
					// row+3.
					if(tank.modules_tree.get(row)[col].down == 0){
						lines.get(row).addView(TreeModuleGenerator.getArrow("right", TankTreeActivity.this),arrow_params);
						
					}else{
						lines.get(row).addView(TreeModuleGenerator.getArrow("right_down", TankTreeActivity.this),arrow_params);
						for(int zz=1; zz<=tank.modules_tree.get(row)[col].down-1;zz++){
							// A row the line passes through whose next-column cell exists and is
							// not blank gets down_down_right, which also branches right into that
							// cell.
							if(tank.modules_tree.get(row+zz).length>col+1){
								if(tank.modules_tree.get(row+zz)[col+1].type.equals("blank"))lines.get(row+zz).addView(TreeModuleGenerator.getArrow("down", TankTreeActivity.this),arrow_params);
								else lines.get(row+zz).addView(TreeModuleGenerator.getArrow("down_down_right", TankTreeActivity.this),arrow_params);
							}else lines.get(row+zz).addView(TreeModuleGenerator.getArrow("down", TankTreeActivity.this),arrow_params);
						}
						
						int new_row = row+tank.modules_tree.get(row)[col].down;
						if(tank.modules_tree.get(new_row).length>=col+1){
							// If the target row has a real tile in the next column the turn goes
							// on that row; otherwise the last view just added to the row above it
							// is swapped for the turn, so the line bends one row earlier.
							if(!tank.modules_tree.get(new_row)[col+1].type.equals("blank")){
								lines.get((tank.modules_tree.get(row)[col].down+row)).addView(TreeModuleGenerator.getArrow("down_right", TankTreeActivity.this),arrow_params);
							}else {
								lines.get((tank.modules_tree.get(row)[col].down+row-1)).removeViewAt(lines.get((tank.modules_tree.get(row)[col].down+row-1)).getChildCount()-1);
								lines.get((tank.modules_tree.get(row)[col].down+row-1)).addView(TreeModuleGenerator.getArrow("down_right", TankTreeActivity.this),arrow_params);
							}
						}
					}
			}}
			
			// A row that got a tile but no arrow in this column ends with an odd count (1 child at
			// column 0), so a 61 dp blank raises it to 2 and keeps the next column's tiles lined
			// up.
			for(int row=tank.modules_tree.size()-1;row>=0;row--){
				if(lines.get(row).getChildCount()%2!=0)lines.get(row).addView(TreeModuleGenerator.getArrow("blank", TankTreeActivity.this),arrow_params);
			}
		}
		// Rows are 93 dp high; the 10 margins on each side are raw pixels and are not scaled by
		// density.
		for(int n=0;n<lines.size();n++){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Math.round(93*density));
			lp.setMargins(10, 0, 10, 0);
			((LinearLayout)findViewById(R.id.tank_tree_container)).addView(lines.get(n),lp);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Density and tank must be ready before onResume calls setViewData; the tank comes from
		// the Serializable extra named tank.
		metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    density =getResources().getDisplayMetrics().density;
		tank = (Tank) this.getIntent().getExtras().getSerializable("tank");
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {

	    // The action bar home button closes this screen.
	    case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    	}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Frees the drawables of the current content view and drops the rows; the next onResume
		// calls setContentView again and rebuilds everything.
		unbindDrawables(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		lines.removeAllElements();
		lines = null;
		System.gc();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setViewData();
	}
}
