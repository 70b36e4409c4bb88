/*
 * Builds a grid of tank classes from the local SQLite database, with a header row of tank types
 * and one row per nation below it, and opens a tree or list screen when a cell is tapped.
 * setViewData creates the views and records, for each tappable image, its view id and its nation
 * and type filter in items. SwitchGold then runs one count query per entry and dims any cell with
 * no visible matching tanks. onResume calls setViewData before SwitchGold, so items is rebuilt
 * before it is read. Menu items 2 and 3 set or clear the gold filter, and item 1 wires a search
 * field that opens the first tank matching the typed text.
 */
package com.telvelor.wot.knowlege;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.log.Log;

import java.util.Vector;

public class TanksMainActivity extends _ActivityLayout{
	
	/**
	 * When true, SwitchGold and the tank list screen only count tanks with tank_gold or tank_gift
	 * set. onPrepareOptionsMenu shows whichever of items 2 and 3 switches to the other state.
	 */
	private boolean gold = false;
	
	/**
	 * Links a grid cell's view id to its filter, where a null field means that column is not
	 * filtered. Header type cells have a null nation and nation icons have a null type.
	 */
	private class ListItem {
		public String nation;
		public String type;
		public int id;
		
		public ListItem(String nation, String type, int id) {
			this.nation = nation;
			this.type = type;
			this.id = id;
		}
	}
	
	private Vector<ListItem> items;
		
	/**
	 * On API 11 and above the view alpha is set directly. Below that, a zero-length AlphaAnimation
	 * with fillAfter keeps the 0.3 opacity in place. setEnabled stops dimmed cells from taking
	 * taps.
	 */
	@SuppressLint("NewApi")
	private void SetEnabling(int image, boolean enabling) {		
		if (Build.VERSION.SDK_INT >= 11 ) {
			((ImageView)findViewById(image)).setAlpha(enabling ? 1f : 0.3f);
			((ImageView)findViewById(image)).setEnabled(enabling);
		} else {
			// The start and end values are equal, so the animation only applies a fixed alpha and
			// does not fade.
			AlphaAnimation alpha = new AlphaAnimation(enabling ? 1f : 0.3f, enabling ? 1.0f : 0.3f);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			((ImageView)findViewById(image)).startAnimation(alpha);
			((ImageView)findViewById(image)).setEnabled(enabling);
		}
	}
	
	/**
	 * Builds an AND clause for each item. For example, with gold set, nation N and type null, it
	 * gives "(tank_gold = 1 OR tank_gift = 1) AND tank_nation = 'N' AND visible = 1". The cell
	 * stays enabled only if that query returns rows.
	 */
	public void SwitchGold(){
		DbProvider provider = new DbProvider(this);
		SQLiteDatabase db = provider.getRedableDatabase();
		for(int n=0;n<items.size();n++){
			Vector<String> where = new Vector<String>();
			if(gold)
				where.add("(tank_gold = 1 OR tank_gift = 1)");
			if(items.get(n).nation != null)
				where.add("tank_nation = '"+items.get(n).nation+"'");
			if(items.get(n).type != null)
				where.add("tank_type = '"+items.get(n).type+"'");
			where.add("visible = 1");
			Cursor cursor = db.rawQuery("SELECT tank_id FROM tanks WHERE "+TextUtils.join(" AND ", where.toArray()), null);
			SetEnabling(items.get(n).id, cursor.getCount()!=0);
			cursor.close();
		}
		db.close();
	}	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_ACTIVITY_ID = 0;
	}
	/**
	 * Tags use the form nation_type. "_T" splits to ["", "T"] and opens the list for type T across
	 * all nations. "N_" splits to ["N"] because split drops trailing empty strings, so parts[1]
	 * throws, the catch leaves type empty, and the nation tree opens.
	 */
	public void SelectTanks(String tag){
		String[] parts = tag.split("_");
		String nation = "";
		String type = "";
		try{
			nation = parts[0];
		} catch(Exception e){
			
		}try{
			type = parts[1];
		} catch(Exception e){
			
		}
		// An empty type can only come from a nation icon's tag, which ends in "_".
		if(type.equals("")){
			Intent intent = new Intent();
			intent.setClass(this, TreeActivity.class);
			intent.putExtra("nation",nation);
	        startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, TankListActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("nation", nation);
			// Passes the current filter on so the list matches the enabled or dimmed state of the
			// cell that was tapped.
			intent.putExtra("gold", gold);
			startActivityForResult(intent, 1);
		}
	}
	/**
	 * The base class handles the text first. A lookup only runs for more than two characters. Both
	 * sides are lowercased, so "abc" becomes "%abc%" and matches in name or short name without
	 * regard to case, and LIMIT 1 opens the first match. The cursor and database are closed before
	 * OpenTank or notFound is called.
	 */
	private void goSearch(String text){
		super.goSearch(text,"tanks_grid");
		if(text.length() > 2){
			DbProvider provider = new DbProvider(this);
			SQLiteDatabase db = provider.getRedableDatabase();
			String pattern = "%"+text.toLowerCase()+"%";
			Cursor cursor = db.rawQuery("SELECT tank_id FROM tanks WHERE lower(tank_name) like ? OR lower(tank_shortname) like ? LIMIT 1", new String[]{pattern, pattern});
			if(cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex("tank_id"));
				cursor.close();
				db.close();
				OpenTank(id);
			} else {
				cursor.close();
				db.close();
				notFound();
			}
		}
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
        switch (item.getItemId()) {
	        case 1: {
	        	// The action view holds the search field and button. Both the keyboard's search
	        	// action and the button hide the keyboard and then call goSearch with the same
	        	// text.
	        	LinearLayout search = (LinearLayout) item.getActionView();
				search.requestFocus();
				final EditText search_textview = (EditText)search.findViewById(R.id.search_textview); 
				search_textview.setOnEditorActionListener(new OnEditorActionListener() {
					    @Override
					    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				                imm.hideSoftInputFromWindow(search_textview.getWindowToken(), 0);
					        	goSearch(search_textview.getText().toString());
					        }
					        // Returning false lets the editor's default handling of the action go
					        // on after the search.
					        return false;
					    }
					});
		    	ImageView serach_button = (ImageView)search.findViewById(R.id.search_button);
		    	serach_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(search_textview.getWindowToken(), 0);
						goSearch(search_textview.getText().toString());
					}
				});
		    	// After the listeners are attached, the keyboard is shown and then force-toggled
		    	// so the field can be typed into at once.
		    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.showSoftInput(search_textview, 0);
		    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		    	ret = true;
	        	} break;
	        case 2:
				gold = true;
				// invalidateOptionsMenu makes onPrepareOptionsMenu swap which toggle is shown, and
				// SwitchGold re-dims the grid for the new filter.
				invalidateOptionsMenu();
				SwitchGold();
				ret = true;
				break;
			case 3:
				gold = false;
				invalidateOptionsMenu();
				SwitchGold();
				ret = true;
				break;
	        case android.R.id.home:
		    	finish();
				ret = true;
		    	break;
	        default:
	    		ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	// Only one of the two filter toggles is visible at a time, chosen by the current gold
    	// value.
    	menu.findItem(2).setVisible(!gold);
    	menu.findItem(3).setVisible(gold);
    	return super.onPrepareOptionsMenu(menu);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2 and 3 here match the cases in onOptionsItemSelected.
		menu.add(0, 2, 2, R.string.actionbar_alltanks_title).setIcon(R.drawable.main_screen_noprem).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(0, 3, 3, R.string.actionbar_premtanks_title).setIcon(R.drawable.main_screen_prem).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return super.onCreateOptionsMenu(menu);
    }
	public void setViewData(){
		setContentView(R.layout.activity_tanks_main_new);
		items = new Vector<TanksMainActivity.ListItem>();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = getResources().getDisplayMetrics().density;
		DbProvider provider = new DbProvider(this);
		SQLiteDatabase db = provider.getRedableDatabase();
		// image_id is incremented before each use, so tappable cells get ids from 1000 up. Row ids
		// are incremented from 1, so the header row is 2 and each nation row is one higher than
		// the last.
		int image_id = 999;
		int row_id = 1;
		Cursor cursor = db.rawQuery("SELECT distinct(tank_type) as tank_type FROM tanks join ord_types ON (tanks.tank_type=ord_types.type_id) ORDER BY ord_types.ord", null);
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// One column per type plus the corner image. Used as the weight sum, it gives each
		// weight-1 cell an equal share of the row width.
		int cols_count = cursor.getCount()+1;
		row.setWeightSum(cols_count);
		row_id++;
		row.setId(row_id);
		row.setGravity (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); 
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.main_tanks_corner);
		LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1);
		// Header and nation icons keep their natural height, while tank cells may get the fixed
		// height set below.
		LinearLayout.LayoutParams item_params_noscale = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1);
		RelativeLayout.LayoutParams row_params = null;
		// Small screens get fixed-height tank cells
		if((metrics.heightPixels / density) < 817){			
			item_params = new LinearLayout.LayoutParams(0, Math.round(50 * density) , 1);
		}
		row.addView(imageView, item_params_noscale);
		String first_column_type = "";
		while(cursor.moveToNext()){
			// Keeps the first type in display order, so nation rows can tell whether they begin
			// with that type.
			if(first_column_type.equals("")){
				first_column_type = cursor.getString(cursor.getColumnIndex("tank_type"));
			}
			int id = getResources().getIdentifier("main_tanks_" + cursor.getString(cursor.getColumnIndex("tank_type")).replace("-", "_").toLowerCase(), "drawable", getPackageName());
			if(id ==0){
				Log.write("NO TANK TYPE STRING");
				finish();
			}
			ImageView imageViewx = new ImageView(this);
			imageViewx.setScaleType(ScaleType.CENTER_INSIDE);
			imageViewx.setImageResource(id);
			image_id++;
			imageViewx.setId(image_id);
			// The leading "_" gives an empty nation in SelectTanks, so the list shows this type
			// for every nation.
			imageViewx.setTag("_"+cursor.getString(cursor.getColumnIndex("tank_type")));
			imageViewx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					SelectTanks((String) arg0.getTag());
				}
			});
			items.add(new ListItem(null,cursor.getString(cursor.getColumnIndex("tank_type")), image_id));
			row.addView(imageViewx, item_params_noscale);
		}
		cursor.close();
		row_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		row_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout)findViewById(R.id.main_tanks_container)).addView(row, row_params);
		cursor = db.rawQuery("SELECT distinct(tank_nation) as tank_nation FROM tanks join ord_nations ON (tanks.tank_nation=ord_nations.nation_id) ORDER BY ord_nations.ord", null);
		while(cursor.moveToNext()){
			String nation = cursor.getString(cursor.getColumnIndex("tank_nation"));
			row_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Set before row_id is incremented, so each nation row is placed under the row built
			// just before it.
			row_params.addRule(RelativeLayout.BELOW,row_id);
			row_params.setMargins(0, Math.round(20 * density), 0, 0);
			row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setWeightSum(cols_count);
			row_id++;
			row.setId(row_id);
			row.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 
			int id = getResources().getIdentifier("main_tanks_" + nation, "drawable", getPackageName());
			if(id ==0){
				finish();
			}
			imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setImageResource(id);
			image_id++;
			imageView.setId(image_id);
			imageView.setTag(nation+"_");
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					SelectTanks((String) arg0.getTag());
				}
			});
			items.add(new ListItem(nation,null, image_id));
			row.addView(imageView, item_params_noscale);
			// Uses the same ord_types order as the header so that each type lands in its column.
			Cursor cursor2 = db.rawQuery("SELECT distinct(tank_type) as tank_type FROM tanks join ord_types ON (tanks.tank_type=ord_types.type_id) WHERE tanks.tank_nation='"+nation+"' ORDER BY ord_types.ord", null);
			int count_in_row = 1;
			boolean was_first = false;
			while(cursor2.moveToNext()){
				// Nations lacking the first column type get a blank placeholder there
				if(!first_column_type.equals(cursor2.getString(cursor2.getColumnIndex("tank_type")))){
					// was_first is set at the first type row, so at most one blank is added, and
					// only when the nation's first type is not first_column_type. If the first
					// type is A and the nation has B and C, the row becomes icon, blank, B, C, and
					// count_in_row ends at 4.
					if(!was_first){
						imageView = new ImageView(this);
						imageView.setScaleType(ScaleType.CENTER_INSIDE);
						imageView.setImageResource(R.drawable.main_tanks_blank);
						row.addView(imageView, item_params);
						count_in_row++;
						was_first = true;
					}
				} else {
					was_first = true;
				}
				count_in_row++;
				String type = cursor2.getString(cursor2.getColumnIndex("tank_type"));
				String tank_image = "";
				// Picks the slug of the highest-level tank of this nation and type to build
				// tanks/big/<nation>-<slug>.png. If there is none, the path stays empty and the
				// catch below leaves the cell without a picture.
				Cursor cursor3 = db.rawQuery("SELECT tank_slug FROM tanks where tank_nation='"+nation+"' and tank_type='" + type + "' ORDER BY tank_level DESC LIMIT 1", null);
				if(cursor3.getCount() == 1) {
					cursor3.moveToFirst();
					tank_image = "tanks/big/"+nation+"-"+cursor3.getString(cursor3.getColumnIndex("tank_slug"))+".png";
				}
				cursor3.close();
				imageView = new ImageView(this);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				try
				{
					imageView.setImageBitmap(getBitmapFromAsset(tank_image));
				}
				catch (Exception e)
				{
				}
				image_id++;
				imageView.setId(image_id);
				imageView.setTag(nation+"_"+type);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						SelectTanks((String) arg0.getTag());
					}
				});
				items.add(new ListItem(nation, type, image_id));
				row.addView(imageView, item_params);
			}
			cursor2.close();
			// Runs 7 - count_in_row times to pad the row. With count_in_row at 4, n goes from 0 to
			// 2 and adds three blanks, for seven cells. If count_in_row is over 6, nothing is
			// added.
			for(int n=0;n<=(6-count_in_row);n++){
				imageView = new ImageView(this);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setImageResource(R.drawable.main_tanks_blank);
				row.addView(imageView, item_params);
			}
			((RelativeLayout)findViewById(R.id.main_tanks_container)).addView(row, row_params);
		}
		cursor.close();
		db.close();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.tankopedia);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	/**
	 * Releases the drawables of the content view tree and asks for garbage collection. onResume
	 * rebuilds every view afterward.
	 */
	public void onPause(){
		super.onPause();
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	}
	public void onResume(){
		super.onResume();
		// setViewData replaces items with new view ids, so SwitchGold has to run after it to dim
		// the new cells.
		setViewData();
		SwitchGold();
	}
}
