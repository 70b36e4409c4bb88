/*
 * Shows the details of one map. onCreate reads map_id from the intent. Each onResume rebuilds the
 * whole screen through setViewData, which loads the Map, sizes the minimap to the screen, creates
 * one button per battle type and selects the first. setGameType restyles the buttons and redraws
 * the base and spawn icons through addPoints. OpenHiRes copies the map's full image out of the
 * "maps" zip cache into a temp file and opens it in an external viewer; onActivityResult deletes
 * that file. onPause drops the buttons, so onResume must recreate them and reset the selection
 * before anything else runs.
 */
package com.telvelor.wot.knowlege;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.cacheloader.CacheLoader;
import com.telvelor.wot.knowlege.cacheloader.classes.LoadingDone;
import com.telvelor.wot.knowlege.datatypes.maps.Map;
import com.telvelor.wot.knowlege.datatypes.maps.MapPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipFile;

/*
    OneMapActivity -  активность одной карты
*/

public class OneMapActivity extends _ActivityLayout {
	
	/**
	 * Built in setViewData from map_id, so it is null until the first onResume.
	 */
	private Map map;				// Карта
	private int map_id;
	private DisplayMetrics metrics;	// Параметры экрана смартфона
	/**
	 * Side length of the square minimap in pixels, never above 512; setViewData sets it before
	 * addPoints uses it.
	 */
	private int minimap_size;		// Размер миникартинки с минимапой
	/**
	 * Index in this vector matches the index in map.battle_types; recreated in onResume and set to
	 * null in onPause.
	 */
	private Vector<RelativeLayout> gt_buttons = new Vector<RelativeLayout>(); // Кнопки для игровых режимов
	/**
	 * A value of -1 means no mode is selected yet, so setGameType has no previous button to switch
	 * off.
	 */
	private int current_gt = -1;	// Текущий номер GameType 
	/**
	 * Fixed once per activity instance, so writing the temp image and deleting it use the same
	 * file name.
	 */
	final String acache = randomString(15); 
	
										
	// Рандом значений
	
	static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	static Random rnd = new Random();
	/**
	 * Builds len characters, each drawn from AB with the shared static rnd.
	 */
	String randomString( int len ) 
    {
       StringBuilder sb = new StringBuilder( len );
       for( int i = 0; i < len; i++ ) 
          sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
       return sb.toString();
    }

	
	/* Обработчик закрытия картинки, тут удаляем временный файл картинки */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 6789 is the request code used in OpenHiRes, so only a return from that image viewer
		// removes the file.
		if (requestCode == 6789) {
			
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			try {
				// Must build the same path as outfile_path in OpenHiRes: same preference key, same
				// default and same acache suffix; any failure is ignored.
				File f = new File(
						Environment.getExternalStorageDirectory() + "/"
								+ pref.getString("android_folder", "android")
								+ "/WoTKnowlegeDB/map_temp_"+acache+".jpg");
				f.delete();
			} catch (Exception ex) {
			}
		}
	}
	
	
	
	/* Клик на кнопку Тактическая карта */
	public void OpenHiRes(View v) {
		// The extraction runs inside the callback, after CacheLoader has made the "maps" cache
		// available.
		CacheLoader.CheckAndLoad("maps", this, new LoadingDone() {
			@Override
			public void run() {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(OneMapActivity.this);
				String zip_file_name = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ pref.getString("android_folder", "android")
						+ "/WoTKnowlegeDB/"
						+ CacheLoader.caches.get("maps").filename;
				try {
					// The zip, entry stream and output file are closed in nested finally blocks,
					// inner first, so each closes even when the copy fails.
					ZipFile zip = new ZipFile(zip_file_name);
					String outfile_path = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ pref.getString("android_folder", "android")
							+ "/WoTKnowlegeDB/map_temp_" +
							acache +".jpg";
					try {
						// The zip entry is named after the map slug plus ".jpg".
						InputStream zis = zip.getInputStream(zip
								.getEntry(map.map_slug + ".jpg"));
						try {
							FileOutputStream out = new FileOutputStream(outfile_path);
							try {
								byte[] data = new byte[1024];
								int bytesRead = 0;
								// Copies in 1024-byte chunks until read returns -1 at end of
								// stream.
								while ((bytesRead = zis.read(data)) != -1) {
									out.write(data, 0, bytesRead);
								}
							} finally {
								out.close();
							}
						} finally {
							zis.close();
						}
					} finally {
						zip.close();
					}
					// The viewer is opened only after the copy finished, with a file URI and a
					// wildcard image type.
					File f = new File(outfile_path);
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f), "image/*");
					startActivityForResult(intent, 6789);
				} catch (Exception ex) {
					// A missing zip or entry, or a write error, is only logged, and no viewer
					// starts.
					ex.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 *  Добавляем на миникарту иконки спавнов и баз
	 * 
	 * @param points
	 */
	public void addPoints(Vector<MapPoint> points) {
		// Span of the game area is the sum of absolute bounds, e.g. bottomLeftX -500 and
		// upperRightX 500 give 1000.
		float real_game_width = Math.abs(map.bottomLeftX)
				+ Math.abs(map.upperRightX);
		float real_game_height = Math.abs(map.bottomLeftY)
				+ Math.abs(map.upperRightY);
		// Pixels per game unit; a 512 px minimap over a width of 1000 gives 0.512.
		float coof_x = minimap_size / real_game_width;
		float coof_y = minimap_size / real_game_height;
		int image_id;
		
		// Each team counts its own spawns, and the counter is raised before lookup, so a team's
		// first spawn uses "<team>_spawn_0", its second "_1", in the order of points.
		int team1_last_spawn = -1;
		int team2_last_spawn = -1;
		
		// Icon size scales as 64 px per 512 px of minimap: 512 gives 64, 400 gives 50 (integer
		// division).
		int point_image_size = minimap_size*64/512;
		
		for (int n=0;n<points.size();n++) {
			// A base of team "common" uses a fixed drawable, other bases "<team>_base"; every
			// other type is a spawn, and any team other than team1 uses the second counter.
			if (points.get(n).type.equals("base")) {
				if (points.get(n).team.equals("common")) {
					image_id = R.drawable.common_base;
				} else {
					image_id = getResources().getIdentifier(points.get(n).team + "_base", "drawable", getPackageName());
				}
			}else {
				if (points.get(n).team.equals("team1")) {
					team1_last_spawn++;
					image_id = getResources().getIdentifier(points.get(n).team + "_spawn_" + Integer.toString(team1_last_spawn), "drawable", getPackageName());
				}else {
					team2_last_spawn++;
					image_id = getResources().getIdentifier(points.get(n).team + "_spawn_" + Integer.toString(team2_last_spawn), "drawable", getPackageName());
				}
			}
			
			// Перевод игровых координат в координаты от левого верхнего угла карты
			float game_x = points.get(n).x+(Math.abs(map.bottomLeftX)+Math.abs(map.upperRightX))/2.0F-(Math.abs(map.upperRightX)-Math.abs(map.bottomLeftX))/2.0F;
			// The y axis is flipped because screen y grows downward. With bounds -500..500, y=200
			// gives 1000-200-500-0=300 units from the top, and x=0 gives 0+500-0=500, the centre.
			float game_y = real_game_height-points.get(n).y-(Math.abs(map.bottomLeftY)+Math.abs(map.upperRightY))/2.0F-(Math.abs(map.bottomLeftY)-Math.abs(map.upperRightY))/2.0F;
			
			// Subtracting half the icon size centres the icon on the point; game_x 500 at 0.512
			// gives 256, minus 32 gives 224.
			int my_x = Math.round(game_x * coof_x)-(point_image_size/2);
			int my_y = Math.round(game_y * coof_y)-(point_image_size/2);
			
			// Only the right and bottom edges are clamped; negative offsets are kept.
			if (my_x+point_image_size>minimap_size) {
				my_x = minimap_size-point_image_size;
			}
			
			if (my_y+point_image_size>minimap_size) {
				my_y = minimap_size-point_image_size;
			}
			
			
			// Each icon is placed in the bases layer by its top-left margins.
			ImageView tmp = new ImageView(this);
			tmp.setImageResource(image_id);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					point_image_size, point_image_size);
			
			params.setMargins(my_x, my_y, 0, 0);
						
			((RelativeLayout)findViewById(R.id.onemap_minimap_bases)).addView(tmp,params);
		}
		
	}
	/**
	 * Задаем тактический режим карты
	 * 
	 */
	public void setGameType(int index) {
		// Switch the previously selected button to its off look before highlighting the new one.
		if (current_gt!=-1) {
			int resId = getResources().getIdentifier("bm_"+map.battle_types.get(current_gt).slug+"_off", "drawable", getPackageName());
			((ImageView)gt_buttons.get(current_gt).findViewById(R.id.bt_image)).setImageResource(resId);
			((TextView)gt_buttons.get(current_gt).findViewById(R.id.bt_name)).setTextColor(Color.parseColor("#908f89"));
			gt_buttons.get(current_gt).setBackgroundResource(R.drawable.map_fight_mode_off);
		};
		// The active icon is "bm_<slug>", while the idle one adds "_off".
		int resId = getResources().getIdentifier("bm_"+map.battle_types.get(index).slug, "drawable", getPackageName());

		((ImageView)gt_buttons.get(index).findViewById(R.id.bt_image)).setImageResource(resId);
		
		((TextView)gt_buttons.get(index).findViewById(R.id.bt_name)).setTextColor(Color.parseColor("#b2ad93"));;
		gt_buttons.get(index).setBackgroundResource(R.drawable.map_fight_mode);
		
		((TextView)findViewById(R.id.onemap_round_length)).setText(Integer.toString(map.battle_types.get(index).roundLength/60)+" "+getString(R.string.maps_minutes));
		// Stored after restyling, so the next call knows which button to switch off.
		current_gt = index;
		
		((RelativeLayout) findViewById(R.id.onemap_minimap_bases)).removeAllViews();
		// Icons of the previous mode are removed first, so they don't pile up.
		addPoints(map.battle_types.get(index).points);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void setViewData() {
		setContentView(R.layout.activity_one_map);
		
		// The map is reloaded from map_id on every resume.
		map = new Map(map_id, this);
	
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.maps_title);
		actionBar.setSubtitle(map.name);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		((TextView)findViewById(R.id.onemap_maps_size)).setText(map.size);
		
		((TextView)findViewById(R.id.onemap_players_count)).setText(Integer.toString(map.maxPlayersInTeam));
		
		// The camouflage label is a string resource looked up by the name "maps_camo_<camo_type>".
		int resid = getResources().getIdentifier("maps_camo_"+ map.camo_type, "string", getPackageName());
		
		((TextView)findViewById(R.id.onemap_camo_type)).setText(resid);
		
		((TextView)findViewById(R.id.onemap_descr)).setText(map.descr);
		
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Если экран слишком маленький, то подгоняем размеры под экран смартфона
		
		if (metrics.widthPixels < 512 + (metrics.density*5)) {
			// On narrow screens the minimap is the width minus 5 dp: width 480 at density 1.5
			// gives 480 < 519.5, so round(472.5) = 473.
			minimap_size = Math.round(metrics.widthPixels - (metrics.density*5));			
		}else {
			minimap_size = 512;
		}
		
		// The container, the bases layer and the image all get the same square size, so icon
		// margins line up with the picture.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.one_map_minimap_container))
				.getLayoutParams();
		
		params.width = minimap_size;
		params.height = minimap_size;
		((RelativeLayout) findViewById(R.id.one_map_minimap_container))
				.setLayoutParams(params);
		
		params = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.onemap_minimap_bases))
				.getLayoutParams();
		
		params.width = minimap_size;
		params.height = minimap_size;
		((RelativeLayout) findViewById(R.id.onemap_minimap_bases))
				.setLayoutParams(params);
		
		params = (RelativeLayout.LayoutParams) ((ImageView) findViewById(R.id.onemap_minimap_image))
				.getLayoutParams();
		
		params.width = minimap_size;
		params.height = minimap_size;
		((ImageView) findViewById(R.id.onemap_minimap_image))
				.setLayoutParams(params);
		
			// If the minimap bitmap fails to load, the image stays empty without notice.
			try {
				((ImageView)findViewById(R.id.onemap_minimap_image)).setImageBitmap(getBitmapFromAsset(map.minimap,this));
			} catch (IOException e) {
			}
		// Добавление кнопок
		
		for (int n=0;n<map.battle_types.size();n++) {
			// Inflated without a parent; the layout params come with addView below.
			RelativeLayout tmp = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.onemap_battletype_button, null);
			
			int resId = getResources().getIdentifier("bm_"+map.battle_types.get(n).slug+"_off", "drawable", getPackageName());
			((ImageView)tmp.findViewById(R.id.bt_image)).setImageResource(resId);
			// The tag holds the index that the click handler passes to setGameType.
			tmp.setTag(n);
			tmp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setGameType((Integer)((RelativeLayout)v).getTag());
				}
			});
			((TextView)tmp.findViewById(R.id.bt_name)).setText(map.battle_types.get(n).name);
			gt_buttons.add(tmp);
			
			// Buttons are 157 by 46 dp, converted to pixels.
			android.widget.LinearLayout.LayoutParams buttonparams = new android.widget.LinearLayout.LayoutParams(Math.round(157*metrics.density), Math.round(46*metrics.density));
			
			((LinearLayout)findViewById(R.id.onemap_gt_container)).addView(gt_buttons.lastElement(), buttonparams);
		}
		
		// Selects the first battle type, so it needs at least one entry in battle_types.
		setGameType(0);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extras must contain map_id, which setViewData reads on each resume.
		map_id = getIntent().getExtras().getInt("map_id");
		
		_ACTIVITY_ID = 1;

		
	}
	
	@Override
	public void onPause() {
    	super.onPause();
    	// Frees the drawables under the root content view; gt_buttons is dropped because
    	// setViewData builds new ones.
    	unbindDrawables(((ViewGroup) findViewById(android.R.id.content))
    			.getChildAt(0));
    	gt_buttons = null;
    	System.gc();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Reset so that setGameType(0) does not try to restyle a button from the discarded list.
		current_gt = -1;
		gt_buttons = new Vector<RelativeLayout>();
		setViewData();
		
	}
}
