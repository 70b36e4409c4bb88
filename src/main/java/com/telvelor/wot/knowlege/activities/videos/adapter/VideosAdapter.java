/*
 * Turns a list of Video items into rows for a ListView. getView inflates the row layout only when
 * no recycled view is offered and caches its child views in a ViewHolder stored as the view's tag.
 * It then writes the video's text fields and starts an asynchronous Picasso load of the channel
 * icon from the app's assets. setVideos swaps the whole list and tells the list view to redraw.
 */
package com.telvelor.wot.knowlege.activities.videos.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.datatypes.videos.Video;

import java.util.ArrayList;

public class VideosAdapter extends BaseAdapter {

    /**
     * Holds a row's child views so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView channelImage;
        TextView videoTitle;
        TextView channelTitle;
        TextView duration;
        TextView likes;
        TextView dislikes;
        TextView published;
    }

    private ArrayList<Video> videos;
    private Activity activity;
    AssetManager assets;

    public VideosAdapter(Activity activity, ArrayList<Video> videos) {
        this.videos = videos;
        this.activity = activity;
        assets = activity.getAssets();
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return videos.size();
    }

    public Object getItem(int position) {
        return videos.get(position);
    }

    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay stable across setVideos calls.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final int index = position;
        getItemViewType(index);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so the layout parameters of the XML root are
            // not applied from the list view.
            convertView = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.videos_onevideo_item, null);
            holder.channelImage = ((ImageView) convertView.findViewById(R.id.channel_image));
            holder.videoTitle = ((TextView) convertView.findViewById(R.id.video_title));
            holder.channelTitle = ((TextView) convertView.findViewById(R.id.channel_title));
            holder.duration = ((TextView) convertView.findViewById(R.id.duration));
            holder.likes = ((TextView) convertView.findViewById(R.id.likes));
            holder.dislikes = ((TextView) convertView.findViewById(R.id.dislikes));
            holder.published = ((TextView) convertView.findViewById(R.id.published));

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.videoTitle.setText(videos.get(index).title);
        holder.channelTitle.setText(videos.get(index).channelTitle);
        holder.duration.setText(videos.get(index).duration);
        // The counts are converted to strings because setText with an int would treat it as a
        // string resource id.
        holder.likes.setText(Integer.toString(videos.get(index).likes));
        holder.dislikes.setText(Integer.toString(videos.get(index).dislikes));
        holder.published.setText(videos.get(index).publishedDate);

        final ViewHolder finalHolder = holder;
        // The icon path is built from the channel id; id 42, for example, loads
        // video_channels/42.png from the assets. A channel with no image triggers onError.
        Picasso.with(activity.getBaseContext())
                .load("file:///android_asset/video_channels/" + Integer.toString(videos.get(index).channelId) + ".png")
                .into(holder.channelImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Visibility is set in both callbacks because the row may be recycled from
                        // one whose icon was hidden.
                        finalHolder.channelImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        finalHolder.channelImage.setVisibility(View.GONE);
                    }
                });

        return convertView;
    }
}
