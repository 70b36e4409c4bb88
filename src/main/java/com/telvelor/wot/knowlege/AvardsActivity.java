/*
 * Shows achievements grouped by section in a ListView. setViewData reads every section except
 * 'action' in ord order. For each section it adds a header AvardItem, then one AvardItem per
 * achievement sorted by localized name, all into a single Vector that an AvardsAdapter displays. A
 * scroll listener stores the first visible row and its top offset in fields. The next setViewData
 * uses them, so the list reopens at the same place after onPause releases the views and onResume
 * rebuilds them. The action bar search asks the adapter for a matching position and jumps there.
 */
package com.telvelor.wot.knowlege;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.adapters.AvardsAdapter;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.datatypes.AvardItem;

import java.util.Vector;

public class AvardsActivity extends _ActivityLayout {
	/**
	 * Top pixel offset of the first visible row, used with scroll_index by setSelectionFromTop.
	 */
	private int scroll_position = 0;
	/**
	 * Adapter position of the first visible row.
	 */
	private int scroll_index = 0;
	/**
	 * Flat display list: section headers use the two-string constructor and achievements the
	 * three-string one, in on-screen order.
	 */
	private Vector<AvardItem> avards;
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	return super.onCreateOptionsMenu(menu);
	}	
	
	/**
	 * The base class search always runs first; the adapter lookup only happens for keywords of
	 * three or more characters, so "ab" does nothing further. A hit scrolls to the row and hides
	 * the keyboard; -1 calls notFound and leaves the keyboard open.
	 */
	public void goSearch(String keyword, final EditText search_textview){
		super.goSearch(keyword, "avards");
		
		if (keyword.length()>2){
			int position = ((AvardsAdapter)((ListView)findViewById(R.id.avards_container)).getAdapter()).getAvardPosition(keyword);
			if (position!=-1){
				((ListView)findViewById(R.id.avards_container)).setSelection(position);
				InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		   
		   		imm.hideSoftInputFromWindow(search_textview.getWindowToken(), 0);
			}else{
		   		notFound();
			}
		}	   	   
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId()) {
		case 1:
			// Item 1's action view is a layout holding search_textview and search_button; both
			// listeners are attached again each time the item is selected.
			final LinearLayout search = (LinearLayout)item.getActionView();
			search.requestFocus();
			final EditText search_textview = (EditText) search.findViewById(R.id.search_textview);
			search_textview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			     goSearch(v.getText().toString(), search_textview);
			     // Returning false leaves the editor's default handling of the action in place.
			     return false;
			 }
			 });		
			ImageView search_button = (ImageView) search.findViewById(R.id.search_button);
			search_button.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
			     goSearch(search_textview.getText().toString(), search_textview);	
				}
			});
			InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED opens the soft keyboard for typing into the search field.
			in.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);					
			// falls through to the default handling
		default:
			return super.onOptionsItemSelected( item );
			
		case android.R.id.home:
			finish();
			return true;
		}
	}	
	
	public void setViewData(){
		setContentView(R.layout.activity_avards);
		// The saved values are copied first because the scroll listener attached below can
		// overwrite the fields before setSelectionFromTop restores them.
		int restore_scroll_index = this.scroll_index;
		int restore_scroll_position = this.scroll_position;
	    ActionBar ab = getSupportActionBar();
	    ab.setTitle(R.string.avards);
	    ab.setDisplayHomeAsUpEnabled(true);			
		DbProvider dbdata = new DbProvider(this);
		final SQLiteDatabase db = dbdata.getRedableDatabase();

		this.avards = new Vector<AvardItem>();
		String lang = getLang(this);
		
		// Headers come first in ord order; the 'action' section is excluded from the list.
		Cursor section_cursor = db.rawQuery("SELECT section_slug, title_"+lang+" FROM achivments_sections WHERE section_slug!='action' ORDER BY ord ASC", null);
		while(section_cursor.moveToNext()){
			AvardItem section_item = new AvardItem(section_cursor.getString(section_cursor.getColumnIndex("title_"+lang)), section_cursor.getString(section_cursor.getColumnIndex("section_slug")));
			this.avards.add(section_item);
			// One query per section, with the section slug bound as a parameter and rows sorted by
			// the localized name column.
			Cursor item_cursor = db.rawQuery("SELECT * FROM achievements WHERE section=? ORDER BY name_"+lang+" ASC", new String[]{section_cursor.getString(section_cursor.getColumnIndex("section_slug"))});
			while(item_cursor.moveToNext()){
				String name = item_cursor.getString(item_cursor.getColumnIndex("name_"+lang));
				// Icon path built from the achievement slug, e.g. slug "x" gives "avards/x.png".
				String image = "avards/"+item_cursor.getString(item_cursor.getColumnIndex("slug"))+".png";
				// Removes a " %s" placeholder from names, so "Name %s" is shown as "Name".
				name = name.replace(" %s", "");
				if (section_cursor.getString(section_cursor.getColumnIndex("section_slug")).equals("class")){
					image = "avards/"+item_cursor.getString(item_cursor.getColumnIndex("slug"))+".png";
				}
				 AvardItem item = new AvardItem(name, item_cursor.getString(item_cursor.getColumnIndex("descr_"+lang)),image);
				 this.avards.add(item);
			}
			// Each inner cursor is closed before the next section's query is opened.
			item_cursor.close();
		}
		section_cursor.close();
		// All rows have been copied into avards by now, so the database is closed before the
		// adapter is built.
		db.close();					
		((ListView)findViewById(R.id.avards_container)).setAdapter(new AvardsAdapter(this, this.avards));
		((ListView)findViewById(R.id.avards_container)).requestFocus(); 
		((ListView)findViewById(R.id.avards_container)).setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs on every scroll, so the fields always hold the latest position.
				scroll_index = ((ListView)view).getFirstVisiblePosition();
				View v = ((ListView)view).getChildAt(0);
				// With no children, getChildAt(0) is null and the offset falls back to 0.
				scroll_position = (v == null) ? 0 : v.getTop();
			}
		});		    	
	    ((ListView)findViewById(R.id.avards_container)).setSelectionFromTop(restore_scroll_index, restore_scroll_position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ACTIVITY_ID = 1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the drawables of the layout root; onResume rebuilds the whole list.
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	    System.gc();
	}
	@Override
		public void onResume() {
		super.onResume();
		setViewData();
	}	
}
