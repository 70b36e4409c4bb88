/*
 * Video list for a single map, titled with the map name passed in the launching intent under
 * "map_name".
 */
package com.telvelor.wot.knowlege.activities.maps;

import android.os.Bundle;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.videos.VideosActivity;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;

public class MapVideosActivity extends VideosActivity {
	private String mapName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The name is read before super.onCreate. getExtras() is null when the intent carries no
		// extras.
		Bundle extras = getIntent().getExtras();
		mapName = extras.getString("map_name");
		
		// Handles the rest
		super.onCreate(savedInstanceState);
		
		GoogleAnalyticsTracker.trackScreen(this, "Maps One Map Videos");
	}

	/**
	 * The toolbar is rebuilt on every resume. Its title is the map name saved in onCreate and its
	 * subtitle is the videos label.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Setup header
		setupToolbar(mapName, getString(R.string.show_videos), false);
	}
}
