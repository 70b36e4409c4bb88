/*
 * Shows a list of award entries as rows with an icon, a name and an HTML description.
 * onCreateViewHolder inflates a row and caches its three views. onBindViewHolder fills them from
 * the entry at that position and loads the icon through a shared Picasso instance. The list passed
 * in sets the row count.
 */
package com.telvelor.wot.knowlege.activities.awards.adapter;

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
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.awards.model.AwardEntry;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

import java.util.ArrayList;

public class AwardsAdapter extends RecyclerView.Adapter<AwardsAdapter.AwardViewHolder> {

     /**
      * Finds the three row views once per inflated row, so binding does not search the row again.
      */
     public static class AwardViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameView;
        public TextView descrView;

        public AwardViewHolder(View v) {
            super(v);

            imageView = (ImageView)v.findViewById(R.id.award_image);
            nameView  = (TextView)v.findViewById(R.id.award_name);
            descrView = (TextView)v.findViewById(R.id.award_descr);
         }
    }

    private ArrayList<AwardEntry> awards;
    private Picasso imageLoader;

    public AwardsAdapter(ArrayList<AwardEntry> awards, Context c) {
        this.awards = awards;

        // All adapters share one Picasso instance with ObbRequestHandler added, which handles
        // the URLs from loader.toUrl().
        this.imageLoader = ObbRequestHandler.sharedPicasso(c);
    }

    @Override
    public AwardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.awards_screen_avard_item, parent, false);

        return new AwardViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final AwardViewHolder holder, int position) {
        AwardEntry currEntry = awards.get(position);
        String descrText = currEntry.summary;

        // A non-empty link is added after two line breaks: summary "A" with link "B" gives
        // "A<br><br>B", and an empty link leaves the summary as it is; link must not be null.
        descrText += currEntry.link.equals("") ? "" : "<br><br>"+currEntry.link;

        // The combined text is HTML and is turned into styled text before display.
        holder.descrView.setText(BaseActivity.htmlToSpanned(descrText));
        holder.nameView.setText(currEntry.title);

        // Visibility is set on both outcomes because holders are reused; without onSuccess, a row
        // recycled after an error would keep its image hidden.
        imageLoader.load(currEntry.loader.toUrl()).into(holder.imageView,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.imageView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the entry list given to the constructor.
        return awards.size();
    }

}
