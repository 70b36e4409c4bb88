/*
 * Supplies the rows of an action-bar spinner: the closed spinner always shows a title and subtitle
 * view, and the drop-down shows a header at position 0 followed by one row per NavItem. Every
 * position is shifted by one, so position p maps to names[p - 1]. For the header, getItem returns
 * null and getItemId returns -1, which lets a selection listener tell it apart from a real entry.
 * Each call inflates a new view and ignores the recycled one passed in.
 */
package com.telvelor.wot.knowlege.tankactivities.navigations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;

import java.lang.ref.WeakReference;

public class ActionBarAdapter extends BaseAdapter implements SpinnerAdapter, ListAdapter {
 
	private NavItem[] names;
	private String title;
	private String sub_title;
	private String first;

	/**
	 * Held weakly so that the adapter does not keep the Context alive; every inflation goes
	 * through activity.get().
	 */
	private WeakReference<Context> activity;
	
	
	static class ViewHolderTitle {

		TextView subtitle;
		TextView title;

	}
	
	
	// position 0 is the header row and cannot be selected
	@Override
    public boolean isEnabled(int position)
    {
        if (position == 0)
        {
            return false;
        }
        return true;
    }
	
	public ActionBarAdapter(Context parent,String in_title,String in_sub_title,NavItem names[],int in_first) {
		
		title = in_title;
		sub_title = in_sub_title;
		this.names = names; 
		this.activity = new WeakReference<Context>(parent);
		// in_first is a string resource id; -1 means none and leaves first empty, so the header
		// row falls back to the subtitle.
		first = in_first == -1 ? "" : parent.getString(in_first);
	}
	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		
		TextView result;
		
		
		// The header uses a different layout from the item rows and is sized to wrap its content.
		if (position == 0){

			result = (TextView) LayoutInflater.from(activity.get()).inflate(
					R.layout.navigation_null, null);
			
			if (first.equals(""))
				result.setText(sub_title);
			else
				result.setText(first);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT);
			result.setLayoutParams(layoutParams);
			
		}else{
			result = (TextView) LayoutInflater.from(activity.get()).inflate(
					R.layout.navigation_item, null);
			result.setTag(0);
			
		}
		
		


		if (position != 0){
			result.setText(this.names[position - 1].title);
		}
		
		
		return result;
	}
 
	@Override
	public int getCount() {
		// One extra row for the header, e.g. three NavItems give a count of 4.
		return this.names.length + 1;
	}
 
	@Override
	public Object getItem(int position) {
		
		// Both -1 and the header position count as having no item.
		if (position == -1 || position == 0)
			return null;
		
		return this.names[position -1];
	}
 
	@Override
	public long getItemId(int position) {
		if (position == -1 || position == 0)
			return -1;
		
		// Returns the NavItem's id rather than the position, so a listener receives the item's own
		// id directly.
		return this.names[position -1].id;
	}
 
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// The closed spinner shows the same title and subtitle whatever position is selected.
		View result = (LinearLayout) LayoutInflater.from(activity.get()).inflate(
				R.layout.navigation_title, null);
		((TextView)result.findViewById(R.id.actionbar_title)).setText(title);
		((TextView)result.findViewById(R.id.actionbar_subtitle)).setText(sub_title);
		
		result.setTag(777);
		
		return result;
	}
 
}
