/*
 * Lists the online maps from the local database, sorted by their localized names, with each map's
 * game types joined into one newline-separated string. Every resume rebuilds the layout and the
 * list. A scroll listener records the first visible row and its pixel offset, so the rebuilt list
 * reopens at the same place after returning from a map's detail screen. The search box in the
 * action bar scrolls to a matching map.
 */
package com.telvelor.wot.knowlege;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.adapters.MapsAdapter;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.datatypes.maps.MapContainer;
import com.telvelor.wot.knowlege.datatypes.maps.MapLittle;

import java.util.Vector;

public class MapsActivity extends _ActivityLayout {

	/**
	 * Replaced with a fresh vector each time setViewData runs.
	 */
	private Vector <MapContainer> maps = null;

	/**
	 * Pixel top of the first visible row, 0 or negative when it is partly scrolled off, while
	 * scroll_index holds that row's adapter position.
	 */
	private int scroll_position = 0;
	private int scroll_index = 0;
	
	/**
	 * Queries of one or two characters get only the superclass call. Longer ones ask the adapter
	 * for a position, where -1 means not found and leads to notFound, and any other value scrolls
	 * there and hides the keyboard.
	 */
	public void goSearch(String text, EditText textview) {
		super.goSearch(text,"maps");
		if(text.length()>2) {
			int pos = ((MapsAdapter)((ListView)findViewById(R.id.maps_container)).getAdapter()).getMapPosition(text);
			if(pos!=-1) {
				((ListView)findViewById(R.id.maps_container)).setSelection(pos);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textview.getWindowToken(), 0);
			}
			else notFound();
		}
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Item id 1 is the search action view. Its listeners are attached again each time it is
	    // selected, and the soft keyboard is forced open.
	    case 1:
	        LinearLayout search= (LinearLayout) item.getActionView();
	        search.requestFocus();
	        final EditText search_textview = (EditText)search.findViewById(R.id.search_textview);
	        search_textview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                	goSearch(v.getText().toString(), search_textview);
	                }
	                // Returning false leaves the editor action to default handling after the
	                // search.
	                return false;
	            }
	        });
	        ((ImageView)search.findViewById(R.id.search_button)).setOnClickListener(new View.OnClickListener() {
	            @Override public void onClick(View view) {
	            	goSearch(search_textview.getText().toString(), search_textview);
	            }
	        });
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
	        return super.onOptionsItemSelected(item);
	    case android.R.id.home:
	    	finish();
	    	return true;
	    default:
	    	return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	public void setViewData() {
		
		setContentView(R.layout.activity_maps_screen);
						
		// Copied before the adapter and scroll listener are attached, because onScroll can fire
		// during setup and overwrite the fields with the top of the list.
		int restore_scroll_index = scroll_index;
		int restore_scroll_position = scroll_position;
		//стилизуем экшнбар
    	ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.maps_title);
    	actionBar.setDisplayHomeAsUpEnabled(true);

		DbProvider provider = new DbProvider(this);
		SQLiteDatabase db = provider.getRedableDatabase();
		maps = new Vector<MapContainer>();
		String lang = _ActivityLayout.getLang(this);
		// The language code is spliced into column names, so "en" reads name_en and map_name_en.
		// The inner joins drop maps that have no game type, and GROUP_CONCAT joins the rest with
		// newlines.
		Cursor cursor = db.rawQuery("SELECT tb1.*,GROUP_CONCAT(tb3.name_"+lang+",'\n') as btypes FROM " +
				"maps tb1 join maps_gametypes tb2 on (tb1.map_id = tb2.map_id) join gametypes tb3 on (tb2.gametype_id = tb3.id) WHERE tb1.type='online'"+
				" GROUP BY map_id ORDER BY map_name_"+lang+" ASC", null);
		while(cursor.moveToNext()) {	
			maps.add(new MapContainer(new MapLittle(
					cursor.getInt(cursor.getColumnIndex("map_id")),
					cursor.getString(cursor.getColumnIndex("map_name_"+lang)),
					"maps/mini/"+cursor.getString(cursor.getColumnIndex("map_slug"))+".jpg",
					cursor.getString(cursor.getColumnIndex("size")),
					cursor.getString(cursor.getColumnIndex("btypes")),
					this)));
		}
		cursor.close();
		db.close();

		((ListView)findViewById(R.id.maps_container)).setAdapter(new MapsAdapter(this, maps));
		((ListView)findViewById(R.id.maps_container)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				intent.setClass(MapsActivity.this, OneMapActivity.class);
				// The clicked map is looked up through the adapter by position, and its id goes to
				// the detail screen with request code 1.
				intent.putExtra("map_id", ((MapContainer)((ListView)findViewById(R.id.maps_container)).
						getAdapter().getItem(arg2)).map.id);
				startActivityForResult(intent,1);
			}
		});
		((ListView)findViewById(R.id.maps_container)).requestFocus();
		//добавление слушателя чтобы не скроллилось при возврате
    	((ListView)findViewById(R.id.maps_container)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {				
			}

		    @Override public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount)
		    {
		    	scroll_index=((ListView)view).getFirstVisiblePosition();
		        View v = ((ListView)view).getChildAt(0);
		        // An empty list has no child, so the offset falls back to 0.
		        scroll_position = (v == null) ? 0 : v.getTop();
		    }
        });
    	((ListView)findViewById(R.id.maps_container)).setSelectionFromTop(restore_scroll_index, restore_scroll_position);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ACTIVITY_ID = 1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the current layout's drawables, since onResume inflates a new one.
		unbindDrawables(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		setViewData();
	}
	
}
