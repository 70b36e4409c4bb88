/*
 * Fills a spinner with one row per MapGameType from the list passed in. Each row shows an icon and
 * the type's name. getView inflates a row only when it gets no recycled view, and keeps a
 * SpinnerViewHolder in the row's tag so a reused row can find its child views again. The icon is
 * chosen at bind time by building a drawable name from the item's slug.
 */
package com.telvelor.wot.knowlege.activities.maps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.maps.models.MapGameType;

import java.util.ArrayList;

public class MapSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Stored as the row's tag; holds the icon and name views found when the row was first
     * inflated.
     */
    static class SpinnerViewHolder {
        ImageView iconView;
        TextView nameView;
    }

    private Context context;
    private ArrayList<MapGameType> maps;

    public MapSpinnerAdapter(Context context, ArrayList<MapGameType> maps) {
        this.maps = maps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        SpinnerViewHolder viewHolder;
        // A view is inflated only when none is passed in; a reused view already carries its holder
        // in its tag, set below.
        if (view == null) {
            viewHolder = new SpinnerViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.onemap_battletype_button, null);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.bt_image);
            viewHolder.nameView = (TextView) view.findViewById(R.id.bt_name);
            view.setTag(viewHolder);
        }else{
            viewHolder = (SpinnerViewHolder) view.getTag();
        }

        // Looks up the drawable named "bm_" plus the slug, so slug "assault" gives bm_assault;
        // getIdentifier returns 0 when no drawable has that name.
        int resId = context.getResources().getIdentifier("bm_"+maps.get(position).slug, "drawable", context.getPackageName());
        ImageView imageView = (ImageView) viewHolder.iconView.findViewById(R.id.bt_image);
        imageView.setImageResource(resId);

        TextView textView = (TextView) viewHolder.nameView.findViewById(R.id.bt_name);
        textView.setText(maps.get(position).name);
        return view;
    }

}
