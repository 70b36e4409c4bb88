package com.telvelor.wot.knowlege.activities.maps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.maps.models.MapListItem;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the map list. Each row shows the title, battle types, size text and a
 * minimap image.
 */
public class MapListAdapter extends RecyclerView.Adapter {

    public static class MapViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView minimapView;
        TextView battleTypesView;
        TextView sizeView;

        public MapViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.map_title);
            minimapView = (ImageView) view.findViewById(R.id.map_minimap);
            battleTypesView = (TextView) view.findViewById(R.id.map_battles_types);
            sizeView = (TextView) view.findViewById(R.id.map_size);
        }
    }

    private Picasso imageLoader;
    private ArrayList<MapListItem> maps;

    public MapListAdapter(ArrayList<MapListItem> maps, Context context) {
        this.maps = maps;

        // Built once per process, with an ObbRequestHandler for the application context, shared by
        // every adapter and reused by every bind.
        imageLoader = ObbRequestHandler.sharedPicasso(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMapHolder(parent, viewType);
    }

    public MapViewHolder createMapHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.maps_screen_one_map, parent, false);
        return new MapViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates MapViewHolder. Any new view
        // type needs a matching branch here.
        bindMapHolder((MapViewHolder) holder, position);
    }

    public void bindMapHolder(final MapViewHolder holder, int position) {
        MapListItem mapItem = maps.get(position);
        holder.titleView.setText(mapItem.title);
        holder.battleTypesView.setText(mapItem.battleTypes);
        holder.sizeView.setText(mapItem.sizeText);

        // The holder is final so the callbacks can reach it. onSuccess() shows the minimap and onError() sets it
        // to GONE, so the row collapses instead of keeping an empty image slot. The view is shown
        // before the load, since fit() waits for a measured view, so a recycled row never keeps
        // the previous state.
        holder.minimapView.setVisibility(View.VISIBLE);
        imageLoader.load(mapItem.minimapChunk.toUrl()).fit().into(holder.minimapView, new Callback() {
            @Override
            public void onSuccess() {
                holder.minimapView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                holder.minimapView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids are the map's database id, so they follow the map rather than its position in the
        // list.
        return maps.get(position).id;
    }

    @Override
    public int getItemCount() {
        return maps.size();
    }

}
