/*
 * Shows a list of videos passed in through the intent and lets the user filter it by tank or play
 * an item. The list is read from the "videos" extra before the base onCreate runs. Each onResume
 * sets the layout and a fresh adapter, and each onPause releases the drawables of the content
 * view, so the list view is rebuilt every time the screen returns to the foreground.
 */
package com.telvelor.wot.knowlege.activities.videos;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.videos.adapter.VideosAdapter;
import com.telvelor.wot.knowlege.datatypes.videos.ChangeListener;
import com.telvelor.wot.knowlege.datatypes.videos.VideoList;

public abstract class VideosActivity extends BaseActivity {
    private VideoList videoList;

    public void finishWithResult() {
        VideoList.showTanksFilter(this, new ChangeListener() {
            @Override
            public void onChanged() {
                // After the filter changes, the list is reloaded and handed to the existing
                // adapter, which refreshes the visible rows without rebuilding the view.
                videoList.loadVideos(VideosActivity.this);
                ((VideosAdapter) ((ListView) findViewById(R.id.videos_container)).getAdapter()).setVideos(videoList.videos);
            }
        });
    }

    public void showVideoList() {
        setContentView(R.layout.activity_videos);
        ((ListView) VideosActivity.this.findViewById(R.id.videos_container)).setAdapter(new VideosAdapter(VideosActivity.this, videoList.videos));
        ((ListView) VideosActivity.this.findViewById(R.id.videos_container)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row position indexes videoList's own list, which is the same list
                // the adapter was given.
                videoList.playVideo(position, VideosActivity.this);
            }
        });
    }

    public void onCreate(Bundle bundle) {
        // The serialized list must be present in the intent extras under "videos".
        videoList = (VideoList) getIntent().getExtras().getSerializable("videos");

        super.onCreate(bundle);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.videos_list_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.tanks_filter:
                finishWithResult();
                result = true;
                break;
            case R.id.for_video_makers:
                VideoList.showVideoMakersDialog(this, false);
                result = true;
                break;
            // handle home button
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void onPause() {
        super.onPause();

        // The first child of the content frame is the inflated activity layout. Its drawables are
        // released while the screen is paused and a collection is requested, which is why onResume
        // sets the layout again.
        unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        System.gc();
    }

    public void onResume() {
        super.onResume();

        showVideoList();
    }
}
