/*
 * Feeds a ListView with map entries under section headers, all MapContainer items in one shared
 * Vector, type 0 for a header and 1 for a map. getView builds or reuses a row by type through a
 * ViewHolder tag and fills in the name, battle types, size and minimap. isEnabled makes only map
 * rows selectable, and getMapPosition finds a map row by name prefix.
 */
package com.telvelor.wot.knowlege.adapters;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.datatypes.maps.MapContainer;

import java.util.Vector;

public class MapsAdapter extends BaseAdapter {
	
	private Activity activity;
	
	private Vector<MapContainer> ListData;

	AssetManager assetManager;
	/**
	 * Returning false makes the ListView consult isEnabled per row, so header rows cannot be
	 * clicked.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return ListData.get(position).type==1;
	}
 
	public MapsAdapter(Activity act, Vector<MapContainer> ListArray) {
		super();
		this.ListData = ListArray;
		this.activity = act;

		assetManager = act.getAssets();
	}	

	@Override
	public int getCount() {
		return ListData.size();
	}
	
	// Position of the first map whose name starts with map_name, ignoring case
	public int getMapPosition(String map_name)
	{
		// The length check runs first, so substring stays inside the name and the ternary always
		// picks map_name.length(). For "riv" and "Riverbank": 3 <= 9, substring(0, 3) is "Riv",
		// lowercased it equals "riv", so that index is returned. An empty query matches the first
		// map, and a query longer than every name gives -1.
		for (int i = 0; i < ListData.size(); i++)
		{
			if (ListData.get(i).type==1 && map_name.length()<=ListData.get(i).map.name.length() && ListData.get(i).map.name.substring(0, ((map_name.length()<ListData.get(i).map.name.length()) ? map_name.length() : ListData.get(i).map.name.length())).toLowerCase().equals(map_name.toLowerCase()))
				return i;
		}
		return -1;
	}

	@Override
	public Object getItem(int position) {
		return ListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One recycling pool per type, so item types must stay 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int index) {
		return ListData.get(index).type;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
        
	    int type = getItemViewType(position);
	    
		// Reused rows come from the same type's pool, so the tag's holder has the fields this type
		// fills.
		if (contentView == null) {
			
			holder = new ViewHolder();
			
			switch (type) {
			case 0:
				// Headers reuse the awards screen's section layout and title id.
				contentView = (RelativeLayout) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.avards_screen_section_item, null);
				holder.name = (TextView) contentView.findViewById(R.id.avard_section_title);
		    	break;
			case 1:
				contentView = (RelativeLayout) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.maps_screen_one_map, null);
				holder.name = (TextView) contentView.findViewById(R.id.map_title);
				holder.minimap = (ImageView) contentView.findViewById(R.id.map_minimap);
				holder.battletypes = (TextView) contentView.findViewById(R.id.map_battles_types);
				holder.map_size = (TextView) contentView.findViewById(R.id.map_size);
		    	break;
			}
			
			contentView.setTag(holder);			
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		
		switch (type) {
		case 0:
			holder.name.setText(ListData.get(position).section_name);
	    	break;
		case 1:
			holder.name.setText(ListData.get(position).map.name);
			holder.battletypes.setText(ListData.get(position).map.battle_types);
			holder.map_size.setText(ListData.get(position).map.size);
			// A minimap that fails to load is hidden; the visible reset undoes an earlier hide on
			// a recycled row.
			try {
				holder.minimap.setImageBitmap(_ActivityLayout.getBitmapFromAsset(ListData.get(position).map.minimap_path, activity.getBaseContext()));
				holder.minimap.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				holder.minimap.setVisibility(View.GONE);
			}
	    	break;
		}	
		
		return contentView;
	}  
    
	static class ViewHolder
    {
		TextView name;
		TextView descr;
		TextView battletypes;
		TextView map_size;
		ImageView minimap;
    }	
}
