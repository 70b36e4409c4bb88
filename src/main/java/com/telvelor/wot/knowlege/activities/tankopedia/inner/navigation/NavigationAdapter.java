/*
 * Adapter for the tank navigation spinner. The closed spinner always shows a title and subtitle
 * header, and the drop-down shows a disabled first row followed by one row per NavigationItem.
 * Position 0 is that header row, so positions 1..n map to items[position - 1]. getItem returns
 * null and getItemId returns -1 for positions 0 and -1, which is how selection listeners tell the
 * header apart from a real section.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation;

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

public class NavigationAdapter extends BaseAdapter
  implements ListAdapter, SpinnerAdapter
{
  private NavigationItem[] items;
  private String subtitle;
  private String title;
  /**
   * Held weakly, so views are inflated from contextRef.get() and need the context to still be
   * reachable when the spinner asks for them.
   */
  private WeakReference<Context> contextRef;
  private String firstItemText;

  public NavigationAdapter(Context cnxt, String title, String subtitle, NavigationItem[] items, int firstItemRes)
  {
    this.title = title;
    this.subtitle = subtitle;
    this.items = items;
    this.contextRef = new WeakReference<>(cnxt);
    // -1 means no custom first row: firstItemText becomes empty, and getDropDownView shows the
    // subtitle in row 0 instead.
    this.firstItemText = (firstItemRes == -1 ? "" : cnxt.getString(firstItemRes));
  }

  public int getCount()
  {
    // One extra slot for the header row; for example, 12 items give a count of 13.
    return this.items.length + 1;
  }

  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    TextView result;
    // Row 0 gets the header layout with full width. Other rows get the item layout, and their text
    // is set to items[position - 1].label below.
    if (position == 0) {
      result = (TextView)LayoutInflater.from((Context)this.contextRef.get()).inflate(R.layout.navigation_null, null);
      if (this.firstItemText.equals(""))
        result.setText(this.subtitle);
      else
        result.setText(this.firstItemText);
      result.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
    }
    else {
      result = (TextView)LayoutInflater.from((Context)this.contextRef.get()).inflate(R.layout.navigation_item, null);
      result.setTag(Integer.valueOf(0));
    }
    if (position != 0) {
      result.setText(this.items[(position - 1)].label);
    }
    return result;
  }

  public Object getItem(int position)
  {
    if ((position == -1) || (position == 0))
      return null;
    return this.items[(position - 1)];
  }

  public long getItemId(int position)
  {
    if ((position == -1) || (position == 0))
      return -1L;
    return this.items[(position - 1)].id;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // The closed spinner shows the same title and subtitle whatever is selected, so position is
    // ignored and convertView is not reused.
    LinearLayout result = (LinearLayout)LayoutInflater.from((Context)this.contextRef.get()).inflate(R.layout.navigation_title, null);
    ((TextView)result.findViewById(R.id.actionbar_title)).setText(this.title);
    ((TextView)result.findViewById(R.id.actionbar_subtitle)).setText(this.subtitle);
    result.setTag(Integer.valueOf(777));
    return result;
  }

  public boolean isEnabled(int position)
  {
    // Disabling row 0 keeps the header from being chosen in the drop-down.
    if (position == 0)
      return false;
    return true;
  }
}
