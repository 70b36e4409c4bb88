/*
 * Backs a ListView of stronghold buildings. Each row shows two texts and an image loaded by
 * Picasso. Rows are recycled: a FortsBuildViewHolder stored in the view's tag keeps the looked-up
 * child views, so a reused row is only rebound. The image view is shown or hidden depending on
 * whether its load succeeds.
 */
package com.telvelor.wot.knowlege.activities.fortifications.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.fortifications.model.FortBuildingRef;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FortsBuildsAdapter extends BaseAdapter {
    static class FortsBuildViewHolder {
        ImageView image;
        TextView name, description;
    }

    public ArrayList<FortBuildingRef> items;

    private Context context;
    private Picasso imageLoader;

    public FortsBuildsAdapter(Context context, ArrayList<FortBuildingRef> items) {
        super();
        this.items = items;
        this.context = context;
        // Each adapter builds its own Picasso instance, with its own cache, and registers
        // ObbRequestHandler as an extra request handler for the URLs loaded below.
        this.imageLoader = new Picasso.Builder(context).addRequestHandler(new ObbRequestHandler(context)).build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the building's own id rather than its position.
        return items.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final FortsBuildViewHolder holder;

        if (view == null) {
            holder = new FortsBuildViewHolder();

            LayoutInflater vi = LayoutInflater.from(context);

            // The row is inflated without a parent; the holder is filled once and stored in the
            // view's tag.
            view = vi.inflate(R.layout.forts_builds_item, null);

            holder.name = (TextView) view
                    .findViewById(R.id.fort_build_name);

            holder.description = (TextView) view.findViewById(R.id.fort_build_descr);

            holder.image = (ImageView) view
                    .findViewById(R.id.fort_build_image);

            view.setTag(holder);
        } else {
            // A recycled view already carries its holder, so no findViewById calls are repeated.
            holder = (FortsBuildViewHolder) view.getTag();
        }

        FortBuildingRef fortBuild = this.items.get(i);

        // The name view shows the slug, and the description view shows the name field.
        holder.name.setText(fortBuild.slug);
        holder.description.setText(fortBuild.name);

        // The holder is final so the callback can reach it. Because views are recycled, visibility
        // is set on every outcome: an image hidden after a failed load becomes visible again when
        // a later load into the same view succeeds.
        imageLoader.load(fortBuild.range.toUrl()).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
                holder.image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                holder.image.setVisibility(View.GONE);
            }
        });

        return view;

    }
}
