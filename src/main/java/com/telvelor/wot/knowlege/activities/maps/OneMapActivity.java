/*
 * Detail screen for one map. onCreate loads a MapInfo for the map_id extra and builds an image
 * loader that can read slices of the expansion file. Each onResume rebuilds the whole layout in
 * setupLayout, and each onPause unbinds its drawables. A game type spinner drives showMapInfo,
 * which fills in that game type's stats and redraws the spawn markers scaled onto a square
 * minimap. The render, heightmap and resistance menu items first pass a purchase check. The chosen
 * image slice is then copied to a temporary JPEG on external storage and opened in a viewer, and
 * onActivityResult deletes that file when the viewer returns.
 */
package com.telvelor.wot.knowlege.activities.maps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.maps.adapters.MapSpinnerAdapter;
import com.telvelor.wot.knowlege.activities.maps.models.MapGameType;
import com.telvelor.wot.knowlege.activities.maps.models.MapInfo;
import com.telvelor.wot.knowlege.activities.maps.models.MapSpawnPoint;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;
import com.telvelor.wot.knowlege.libs.obb.ObbReader;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbCallback;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class OneMapActivity extends BaseActivity {
	private MapSpinnerAdapter gameTypeAdapter;
	private int mapId;
	private MapInfo map;
	/**
	 * Set in ImageDownloadCallback.onComplete and read in onActivityResult to delete the file.
	 * Only the most recent name is kept.
	 */
	private String tempFileName;
	private Picasso imageLoader;
	static Random random = new Random();
	/**
	 * Side of the square minimap in pixels. setupLayout computes it, and drawMinimapMarkers uses
	 * it for scaling, marker size and clamping.
	 */
	private int minimapSize;
	/**
	 * Index of the selected spinner item. It is saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	private int currentGameTypeIndex;
	
	/**
	 * Picks len characters at random from the 36 digits and uppercase letters. A length of 15
	 * gives the 15-character temporary file name.
	 */
	private String randomString( int len ){
	   StringBuilder sb = new StringBuilder( len );
	   for( int i = 0; i < len; i++ ) 
	      sb.append( "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt( random.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length()) ) );
	   return sb.toString();
	}
	
	/**
	 * Closes c if it is non-null. An IOException is printed and not rethrown, so the finally block
	 * below cannot throw.
	 */
	private static void closeQuietly(Closeable c){
		if(c == null)
			return;
		try{
			c.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the expansion file range of one image. When the load completes, that slice is streamed
	 * to a file and shown.
	 */
	class ImageDownloadCallback implements ObbCallback{
		private ObbRange fileInfo;
		
		public ImageDownloadCallback(ObbRange fi){
			fileInfo = fi;
		}

		@Override
		public void onComplete() {
			// Copy the image slice to a temporary file and open it in a viewer
			tempFileName = randomString(15);
			
	    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	        // The file lands in the root of external storage, for example root + "/map_temp_" +
	        // name + ".jpg".
	        path = path + "/map_temp_" + tempFileName + ".jpg";
			
			InputStream inputStream = null;
			OutputStream output = null;
			try{
				inputStream = ObbReader.readSlice(fileInfo, OneMapActivity.this);
				  output = new FileOutputStream(path);
				byte data[] = new byte[1024];
		        int count;

		        // Copies up to 1024 bytes per read until read returns -1 at the end of the slice.
		        while ((count = inputStream.read(data)) != -1) {
		                 output.write(data, 0, count);
		            }
		        
		        // Close streams
		        inputStream.close();
		        output.close();

				File file = new File(path);
				Intent galleryIntent;
				galleryIntent = new Intent();
				galleryIntent.setAction(android.content.Intent.ACTION_VIEW);
				galleryIntent.setDataAndType(Uri.fromFile(file), "image/*");
				// Request code 6789 is what onActivityResult checks to delete this file.
				startActivityForResult(galleryIntent, 6789);
			}
			catch(Exception e){
				// On any failure the stack trace is printed and no viewer is started. Both streams
				// are still closed in the finally block.
				e.printStackTrace();
			}
			finally{
				closeQuietly(inputStream);
				closeQuietly(output);
			}
		}		
	}
	
	/**
	 * Clears the old markers first, so switching game types never stacks markers. The round length
	 * is in seconds and is divided as integers, so 450 shows as 7 minutes. A value of -1 for
	 * capture or kill points hides that row and its label.
	 */
	public void showMapInfo(MapGameType gt){
		// Remove all the markers
		((RelativeLayout)findViewById(R.id.onemap_minimap_bases)).removeAllViews();
		
		// Show all required minimaps markers
		drawMinimapMarkers(gt.spawnPoints);
		
		// Show round length
		((TextView)findViewById(R.id.onemap_round_length)).setText(Integer.toString(gt.roundLength/60) + " " + getString(R.string.maps_minutes));
		((TextView)findViewById(R.id.onemap_players_count)).setText(Integer.toString(gt.playersCount));
		
		// Show points to capture
		if(gt.capturePoints != -1){
			findViewById(R.id.maps_fallout_points_cap).setVisibility(View.VISIBLE);
			findViewById(R.id.maps_fallout_points_cap_label).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.maps_fallout_points_cap)).setText(Integer.toString(gt.capturePoints));
		}
		else{
			findViewById(R.id.maps_fallout_points_cap).setVisibility(View.GONE);
			findViewById(R.id.maps_fallout_points_cap_label).setVisibility(View.GONE);
		}
		
		// Show points for killing an enemy
		if(gt.killPoints != -1){
			findViewById(R.id.maps_fallout_points_for_kill).setVisibility(View.VISIBLE);
			findViewById(R.id.maps_fallout_points_for_kill_label).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.maps_fallout_points_for_kill)).setText(Integer.toString(gt.killPoints));
		}
		else{
			findViewById(R.id.maps_fallout_points_for_kill).setVisibility(View.GONE);
			findViewById(R.id.maps_fallout_points_for_kill_label).setVisibility(View.GONE);			
		}
		
	}
	
	public void loadMinimap(String type){
		ObbCallback successCallback = null;
		// Any type other than the three cases leaves the callback null when it is passed to
		// ObbUtils.show.
		switch (type) {
			case "render":
				successCallback = new ImageDownloadCallback(map.renderChunk);
				break;
			case "heightmap":
				successCallback = new ImageDownloadCallback(map.heightmapChunk);
				break;
			case "resist":
				successCallback = new ImageDownloadCallback(map.resistChunk);
				break;
			default:
				break;
		}
				
		ObbUtils.show(this, successCallback);
	}
	
	/**
	 * Maps world coordinates onto the minimap using the bounds in map and the current minimapSize.
	 * One marker is added per spawn point whose type has a drawable.
	 */
	public void drawMinimapMarkers(ArrayList<MapSpawnPoint> spawnPoints){
		float realWidth = Math.abs(map.bottomLeftX) + Math.abs(map.upperRightX);
		float realHeight = Math.abs(map.bottomLeftY) + Math.abs(map.upperRightY);
		
		float scaleX = minimapSize / realWidth;
		float scaleY = minimapSize / realHeight;
		
		// The marker is 64 px at a 512 px minimap and scales with it. A 400 px minimap gives
		// 64*400/512 = 50 px.
		int markerSize = 64 * minimapSize / 512;
		
		// Spawn counters start at -1, so the first team1 spawn uses team1_spawn_0. The resource
		// counter starts at 0, so the first resource uses common_resource_1. Every spawn not on
		// team1 advances the team2 counter but keeps its own team name in the drawable name.
		int team1spawn = -1;
		int team2spawn = -1;
		int common_resource = 0;
		for(int i = 0; i < spawnPoints.size(); i++){
			Integer resourceId = null;
			switch (spawnPoints.get(i).type) {
				case "base":
					if(spawnPoints.get(i).team.equals("common"))
						resourceId = R.drawable.common_base;
					else
						resourceId = getResources().getIdentifier(spawnPoints.get(i).team + "_base", "drawable", getPackageName());
					break;
				case "spawn":
					if(spawnPoints.get(i).team.equals("team1")){
						team1spawn ++;
						resourceId = getResources().getIdentifier(spawnPoints.get(i).team + "_spawn_" + Integer.toString(team1spawn), "drawable", getPackageName());
					}
					else{
						team2spawn ++;
						resourceId = getResources().getIdentifier(spawnPoints.get(i).team + "_spawn_" + Integer.toString(team2spawn), "drawable", getPackageName());
					}
					break;
				case "flagspawn":
					resourceId = getResources().getIdentifier("common_flagspawn", "drawable", getPackageName());
					break;
				case "flagabsorp":
					if(spawnPoints.get(i).team.equals("team1"))
						resourceId = getResources().getIdentifier("team1_flagabsorp", "drawable", getPackageName());
					else
						resourceId = getResources().getIdentifier("team2_flagabsorp", "drawable", getPackageName());
					break;
				case "resource":
					common_resource ++;
					resourceId = getResources().getIdentifier("common_resource_" + Integer.toString(common_resource), "drawable", getPackageName());
					break;
				case "repair":
					resourceId = getResources().getIdentifier("common_repair", "drawable", getPackageName());
					break;
				default:
					break;
			}
			// This reduces to x + |bottomLeftX|, which shifts the left edge to 0. The Y line
			// reduces to |upperRightY| - y, which flips the axis so larger world Y is nearer the
			// top. With bounds of -500..500 and a 512 px minimap, scale is 0.512, so point (0,0)
			// maps to 256 px before centring.
			float markerRealX = spawnPoints.get(i).x + (Math.abs(map.bottomLeftX) + Math.abs(map.upperRightX))/2.0f - (Math.abs(map.upperRightX) - Math.abs(map.bottomLeftX))/2.0f; 
			float markerRealY = realHeight - spawnPoints.get(i).y - (Math.abs(map.bottomLeftY) + Math.abs(map.upperRightY))/2.0f - (Math.abs(map.bottomLeftY) - Math.abs(map.upperRightY))/2.0f;
			
			// Subtracting half the marker centres it on the point. Point (0,0) with a 64 px marker
			// lands at margin 224.
			int x = Math.round(markerRealX * scaleX) - markerSize / 2;
			int y = Math.round(markerRealY * scaleY) - markerSize / 2;
			
			// Only the right and bottom edges are clamped. A point at x = 500 maps to 480, and 480
			// + 64 exceeds 512, so it becomes 448.
			if (x + markerSize > minimapSize)
				x = minimapSize - markerSize;
			
			if (y + markerSize > minimapSize)
				y = minimapSize - markerSize;
			
			// resourceId stays null only for a type none of the cases match. Those points get no
			// marker.
			if(resourceId != null){
				ImageView img = new ImageView(this);
				img.setImageResource(resourceId);
				
				RelativeLayout.LayoutParams reqParams =  new RelativeLayout.LayoutParams(markerSize, markerSize);
				// Markers are placed by top and left margins inside the bases overlay, which is
				// sized to minimapSize.
				reqParams.setMargins(x, y, 0, 0);

				((RelativeLayout)findViewById(R.id.onemap_minimap_bases)).addView(img, reqParams);
			}
		}
	}
	
	/**
	 * Runs on every resume and resets the content view, which replaces the layout whose drawables
	 * onPause unbound. A screen narrower than 512 px plus 5 density units gets width minus 5
	 * density units. At 480 px wide with a density of 1.5, 480 < 519.5, so the size is
	 * round(472.5) = 473.
	 */
	public void setupLayout(){
		// Setup main layout
		setContentView(R.layout.activity_one_map_new);
		
		// Setup header
		setupToolbar(getText(R.string.maps_title), map.name, false);
		
		// Determine the size for minimap
		if (getDisplayMetrics2().widthPixels < (512 + 5 * getDensity()))
			minimapSize = Math.round(getDisplayMetrics2().widthPixels - 5 * getDisplayMetrics2().density);
		else
			minimapSize = 512;

		((TextView)findViewById(R.id.onemap_maps_size)).setText(map.size);
		
		// The camouflage label is found by resource name, "maps_camo_" plus the map's camouflage
		// kind.
		int camo_id = getResources().getIdentifier("maps_camo_" + map.camouflageKind, "string", getPackageName());
		((TextView)findViewById(R.id.onemap_camo_type)).setText(camo_id);
		
		((TextView)findViewById(R.id.onemap_descr)).setText(map.description);

		// Expand minimap to needed size
		// Maps frame
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.one_map_minimap_container).getLayoutParams();
		// The container, the marker overlay and the image all get the same square size, so marker
		// margins computed in minimapSize pixels line up with the picture.
		params.width = minimapSize;
		params.height = minimapSize;
		findViewById(R.id.one_map_minimap_container).setLayoutParams(params);

		// Maps bases
		params = (RelativeLayout.LayoutParams)findViewById(R.id.onemap_minimap_bases).getLayoutParams();
		params.width = minimapSize;
		params.height = minimapSize;
		findViewById(R.id.onemap_minimap_bases).setLayoutParams(params);

		// Maps image
		params = (RelativeLayout.LayoutParams)findViewById(R.id.onemap_minimap_image).getLayoutParams();
		params.width = minimapSize;
		params.height = minimapSize;
		findViewById(R.id.onemap_minimap_image).setLayoutParams(params);	

		// Show default map image
		imageLoader.load(map.minimapChunk.toUrl()).fit().into((ImageView)findViewById(R.id.onemap_minimap_image));
		
		// Setup gameTypes spinner
		gameTypeAdapter = new MapSpinnerAdapter(getBaseContext(), map.gameTypes);
		
		((Spinner)findViewById(R.id.gametypes_dropdown)).setAdapter(gameTypeAdapter);
		((Spinner)findViewById(R.id.gametypes_dropdown)).setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

		    // The position is stored so it survives recreation, and the panel is redrawn for the
		    // chosen game type.
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	currentGameTypeIndex = position;
		    	showMapInfo((MapGameType)gameTypeAdapter.getItem(position));
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {}});
		
		// Show selected game type
		((Spinner)findViewById(R.id.gametypes_dropdown)).setSelection(currentGameTypeIndex);

		// Show battle levels
		((TextView)findViewById(R.id.maps_battle_levels_label)).setText(getString(R.string.battlelevels) + ":");
		// With no battle levels, both the value and its label are hidden.
		if(map.battleLevels.size() == 0){
			findViewById(R.id.maps_battle_levels).setVisibility(View.GONE);
			findViewById(R.id.maps_battle_levels_label).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.maps_battle_levels).setVisibility(View.VISIBLE);
			findViewById(R.id.maps_battle_levels_label).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.maps_battle_levels)).setText(join(map.battleLevels, ", "));
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Only the viewer's request code deletes the temporary image. Other results go to the
		  // base class.
		  if (requestCode == 6789) {
		   try {
		    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/map_temp_" + tempFileName + ".jpg");
		    file.delete();
		   } catch (Exception e) {
		    e.printStackTrace();
		   }
		  } else
		   super.onActivityResult(requestCode, resultCode, data);
		 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Get map info
		Bundle extras = getIntent().getExtras();
		// If "map_id" is missing, getInt returns 0.
		mapId = extras.getInt("map_id");
		
		// Prepare map info
		map = new MapInfo(mapId,this);
		
	    // The request handler lets minimapChunk.toUrl() in setupLayout load straight from the
	    // expansion file.
	    imageLoader = new Picasso.Builder(getBaseContext()).addRequestHandler(new ObbRequestHandler(getBaseContext())).build();
	    
		resultCode = 1;
		
        // The saved index is reapplied to the spinner in setupLayout. A fresh start selects the
        // first game type.
        if(savedInstanceState != null) {
            // Restore the selected game type
            currentGameTypeIndex = savedInstanceState.getInt("current_gt_id");
        }
        else {
        	currentGameTypeIndex = 0;
        }
		
		GoogleAnalyticsTracker.trackScreen(this, "Maps One Map");
        
        FirebaseLogger.logViewItem(this, "maps", map.slug, Integer.toString(mapId));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.map_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {

	    	// Back button is pressed
            case android.R.id.home:
            	finish();
                break;
        	
	    	// The map name goes under "map_name", which MapVideosActivity reads for its toolbar
	    	// title.
	    	case R.id.map_videos:
        		GoogleAnalyticsTracker.trackEventDetailed(this, "maps", "videos", map.slug);

	    		Bundle b = new Bundle();
	    		b.putString("map_name", map.name);
	    		
	    		map.mapImageInfo.openActivity(this, MapVideosActivity.class, b);
	    		break;
	        // Each of the three image items loads its image only inside the purchase check's
	        // onFinished callback.
	        case R.id.render_open:
	     	    PurchaseManager.checkAndShowPurchase(this, new PurchaseManager.PurchaseCallback() {
					
					@Override
					public void onFinished() {
			    		GoogleAnalyticsTracker.trackScreen(OneMapActivity.this, "Maps One Map Render");
	    		        FirebaseLogger.logNavigation(OneMapActivity.this, "maps", "map_render", map.slug);
						loadMinimap("render");		
					}
				});
	        	break;
	        case R.id.resistance_open:
	     	    PurchaseManager.checkAndShowPurchase(this, new PurchaseManager.PurchaseCallback() {
					
					@Override
					public void onFinished() {
			    		GoogleAnalyticsTracker.trackScreen(OneMapActivity.this, "Maps One Map Resistance");
	    		        FirebaseLogger.logNavigation(OneMapActivity.this, "maps", "map_resistance", map.slug);
						loadMinimap("resist");		
					}
				});
	        	break;
	        case R.id.heightmap_open:
	     	    PurchaseManager.checkAndShowPurchase(this, new PurchaseManager.PurchaseCallback() {
					
					@Override
					public void onFinished() {
			    		GoogleAnalyticsTracker.trackScreen(OneMapActivity.this, "Maps One Map Heightmap");
	    		        FirebaseLogger.logNavigation(OneMapActivity.this, "maps", "map_heightmap", map.slug);
						loadMinimap("heightmap");		
					}
				});	        	
	    	  	break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    // Every handled item returns true, including home, which just finishes.
	    return true;
	}	
		
	@Override
	public void onPause() {
		super.onPause();
		
	    // Unbinds drawables from the root child view and then requests garbage collection. The
	    // next onResume rebuilds the layout through setupLayout.
	    View view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	    unbindDrawables(view);
	    System.gc();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setupLayout();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // The key matches the one read in onCreate.
	    outState.putInt("current_gt_id", currentGameTypeIndex);
	}
	
}
