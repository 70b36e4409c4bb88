/*
 * Feeds a ListView with one shared Vector holding section headers (type 0) and awards (type 1).
 * getView inflates a row layout by type, keeps its child views in a ViewHolder stored as the row's
 * tag, then fills the row from the item. getAvardPosition finds an award row by name.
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
import com.telvelor.wot.knowlege.datatypes.AvardItem;

import java.util.Vector;

public class AvardsAdapter extends BaseAdapter {
	
	private Activity activity;
	
	/**
	 * The caller's Vector itself, not a copy; every position refers into it.
	 */
	private Vector<AvardItem> ListData;

	AssetManager assetManager;
 
	/**
	 * Returns the index of the first award whose name contains avard_name, ignoring case, or -1.
	 * Headers are skipped but still count, so "gun" matching "Top Gun" after one header returns 1.
	 */
	public int getAvardPosition(String avard_name) {
		for (int i = 0; i < ListData.size(); i++) {
			if (ListData.get(i).type==1 && ListData.get(i).avard_name.toLowerCase().contains(avard_name.toLowerCase())) 
				return i;
		}
		return -1;
	}
	
	public AvardsAdapter(Activity act, Vector<AvardItem> ListArray) {
		super();
		this.ListData = ListArray;
		this.activity = act;

		assetManager = act.getAssets();
	}	

	@Override
	public int getCount() {
		return ListData.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// Gives the ListView one recycling pool per type; every item type must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int index) {
		return ListData.get(index).type;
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
        
	    int type = getItemViewType(position);
	    
		// A recycled row comes from its own type's pool, so its tag holds a holder with that
		// type's fields set.
		if (contentView == null) {
			
			holder = new ViewHolder();
			
			switch (type) {
			case 0:
				contentView = (RelativeLayout) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.avards_screen_section_item, null);
				holder.section_name = (TextView) contentView.findViewById(R.id.avard_section_title);
		    	break;
			case 1:
				contentView = (RelativeLayout) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.avards_screen_avard_item, null);
				holder.avard_name = (TextView) contentView.findViewById(R.id.avard_name);
				holder.avard_descr = (TextView) contentView.findViewById(R.id.avard_descr);
				holder.avard_image = (ImageView) contentView.findViewById(R.id.avard_image);			
		    	break;
			}
			
			contentView.setTag(holder);			
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		
		switch (type) {
		case 0:
			holder.section_name.setText(ListData.get(position).section_name);
	    	break;
		case 1:
			holder.avard_name.setText(ListData.get(position).avard_name);
			holder.avard_descr.setText(ListData.get(position).avard_descr);
			try {
				holder.avard_image.setImageBitmap(_ActivityLayout.getBitmapFromAsset(ListData.get(position).avard_image, activity.getBaseContext()));
				// Reset because a recycled row may have been hidden by an earlier failed load.
				holder.avard_image.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				// Any failure loading the asset hides the image instead of showing a stale bitmap.
				holder.avard_image.setVisibility(View.GONE);
			}
	    	break;
		}	
		
		return contentView;
	}  
    
	static class ViewHolder
    {
		TextView section_name;
		TextView avard_name;
		TextView avard_descr;
		ImageView avard_image;
    }
}
