/*
 * Main menu screen. Each onResume rebuilds the layout through setViewData, which sizes the menu
 * rows to the screen height in dp and may add a banner ad that loads on its own Looper thread. It
 * then checks the result of extracting the database. A non-empty extraction log opens a
 * full-screen error dialog that can email the log with device details. Otherwise the screen asks
 * for a language on first run, or may show a rating prompt and then run the cache check. The go*
 * methods are button handlers that open other screens, and onPause releases the layout's drawables
 * and stops the ad thread's Looper.
 */
package com.telvelor.wot.knowlege;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvelor.wot.knowlege.cacheloader.CacheLoader;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class MainScreenActivity extends _ActivityLayout  {

	/**
	 * Created in setViewData only when an ad is shown; between the ad thread and the main thread
	 * it is shared without locking.
	 */
	private AdView adView;
	/**
	 * Set by the ad thread once its Looper is prepared and read and cleared by onPause on the main
	 * thread, which is why it is volatile; it is null before that thread reaches Looper.myLooper
	 * and after onPause quits it.
	 */
	private volatile Looper adLooper;
	
	@Override
	public void onStart() {
		super.onStart();
		// Logged on every start, not only on first launch, tagged with the build-time run_from
		// value.
		Map<String,String> params = new HashMap<String,String>();
		params.put("place", __BuildConfig.run_from);
		FlurryAgent.logEvent("RunFrom", params);
	}
	
	public void goAssistant(View v) {
		try{
	    	// Opens the companion app through its launcher intent; any exception on this path
	    	// falls back to opening its store page.
	    	Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("ru.worldoftanks.mobile");
	    	startActivity(LaunchIntent);
		}
		catch(Exception e) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.worldoftanks.mobile"));
			startActivity(browserIntent);
		}
	}
	
	public void goAbout(View v) {
				FlurryAgent.logEvent("OpenAbout");
               	Intent intent = new Intent(this, AboutActivity.class);
            	startActivity(intent);
	} 
	
	public void ShowChangeLanguage(View v) {
		// Opened from a button, so the picker gets a working close control and can be cancelled.
		showLocaleString(true);
	}
	
	public void goTanks(View v) {
            Intent intent = new Intent(this, TanksMainActivity.class);
            startActivity(intent);                	
	}
	
	public void goSkills(View v) {
		startActivity(new Intent(this, SkillsActivity.class));
	}
	
	public void goMaps(View v) {
		startActivity(new Intent(this, MapsActivity.class));
	}

	
	public void goAvards(View v) {
		startActivity(new Intent(this, AvardsActivity.class));
	}
	
	/**
	 * Runs from onResume each time, so the layout, the ad and the dialogs below are rebuilt on
	 * every return to this screen. Heights h1 and h2 are in dp and decide which parts fit.
	 */
	public void setViewData() {
		//Проверяем размеры
		final DisplayMetrics metrics = new DisplayMetrics();
		// heightPixels divided by density gives the screen height in dp, which is compared with h1
		// and h2 below.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
		//определяем плотность
		final float density = getResources().getDisplayMetrics().density;
		
		setContentView(R.layout.activity_main_screen);
		// When ads are enabled at build time, 100 dp is reserved for the banner and added to both
		// thresholds; show_ads can still be turned off below on short screens.
		int banner_height=0;
		boolean show_ads = __BuildConfig.show_ads;
		if(__BuildConfig.show_ads) {
			banner_height=100;
		}
		
		int h1,h2;
        // For example, portrait with ads: below 450+100=550 dp the logo and ad are hidden, and the
        // extra 40 dp row margins apply only from 700+100=800 dp.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
        	h1 = 450;
        	h2 = 700;
        }
        else {
        	h1 = 315;
        	h2 = 565;
        }
        
		// With the assistant button gone, the rows around it are cut to a fixed 70 dp (140 px at
		// density 2.0). assistant_layout_2 exists only in some layout variants, hence its null
		// check.
		if(!__BuildConfig.show_assistant_button) {
			findViewById(R.id.AssistantButton).setVisibility(View.GONE);
			LinearLayout.LayoutParams linLayoutParam = 
					(LinearLayout.LayoutParams)((LinearLayout)findViewById(R.id.assistant_layout)).getLayoutParams();
			linLayoutParam.height = Math.round(70*density);
			((LinearLayout)findViewById(R.id.assistant_layout)).setLayoutParams(linLayoutParam);
			if(findViewById(R.id.assistant_layout_2)!=null) {
				linLayoutParam = 
						(LinearLayout.LayoutParams)((LinearLayout)findViewById(R.id.assistant_layout_2)).getLayoutParams();
				linLayoutParam.height = Math.round(70*density);
				((LinearLayout)findViewById(R.id.assistant_layout_2)).setLayoutParams(linLayoutParam);
			}
			
			RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams)((LinearLayout)findViewById(R.id.icons3)).getLayoutParams();
			param.height = Math.round(70*density);
			((LinearLayout)findViewById(R.id.icons3)).setLayoutParams(param);
		}
		
		// On screens too short for the ad, its container is hidden and show_ads is cleared, so no
		// AdView or loader thread is created.
		if((metrics.heightPixels / density)<(h1+banner_height)) {
			findViewById(R.id.WoTLogo).setVisibility(View.GONE);
			findViewById(R.id.adViewParent).setVisibility(View.GONE);
			show_ads = false;
		}
		
		//стилизуем тулбар
		show_action_bar_default = false;
		
		// Only screens at least h2+banner_height dp tall get a 40 dp top margin on each icon row
		// and divider. Only there does the logo stay visible, since both other height ranges hide
		// it.
		if((metrics.heightPixels / density)>=(h2+banner_height)) {
	        RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams)((LinearLayout)findViewById(R.id.icons1)).getLayoutParams();
	        param.setMargins(0, Math.round(40*density), 0, 0);
	        ((LinearLayout)findViewById(R.id.icons1)).setLayoutParams(param);
			
			param =  (RelativeLayout.LayoutParams)((ImageView)findViewById(R.id.line2)).getLayoutParams();
			param.setMargins(0, Math.round(40*density), 0, 0);
			((ImageView)findViewById(R.id.line2)).setLayoutParams(param);
			
			param =  (RelativeLayout.LayoutParams)((LinearLayout)findViewById(R.id.icons2)).getLayoutParams();
			param.setMargins(0, Math.round(40*density), 0, 0); // substitute parameters for left, top, right, bottom
	        ((LinearLayout)findViewById(R.id.icons2)).setLayoutParams(param);
			
			param =  (RelativeLayout.LayoutParams)((ImageView)findViewById(R.id.line3)).getLayoutParams();
			param.setMargins(0, Math.round(40*density), 0, 0);
			((ImageView)findViewById(R.id.line3)).setLayoutParams(param);
			
			param = (RelativeLayout.LayoutParams)((LinearLayout)findViewById(R.id.icons3)).getLayoutParams();
			param.setMargins(0, Math.round(40*density), 0, 0);
	        ((LinearLayout)findViewById(R.id.icons3)).setLayoutParams(param);
			
			param =  (RelativeLayout.LayoutParams)((ImageView)findViewById(R.id.line4)).getLayoutParams();
			param.setMargins(0, Math.round(40*density), 0, 0);
			findViewById(R.id.line4).setLayoutParams(param);
		}
		else {
			findViewById(R.id.WoTLogo).setVisibility(View.GONE);
		}
        if(show_ads) {
        	// The banner is skipped whenever checkDonateInstall returns true.
        	if(!checkDonateInstall(MainScreenActivity.this)) {
             // Create the adView
            	adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
 
				adView.setBackgroundColor(Color.WHITE);
            	
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				((RelativeLayout)findViewById(R.id.adViewParent)).addView(adView, params);
		        
		        // loadAd runs on its own thread with a prepared Looper. Looper.loop() blocks, so
		        // the thread keeps running until onPause quits its Looper. Because this method runs
		        // on every resume, each resume that shows an ad starts a new thread.
		        final Thread thread1 = new Thread(new Runnable() {
					@Override
					public void run() {
						 Looper.prepare();
						 adLooper = Looper.myLooper();
						 adView.loadAd(new AdRequest());
						 Looper.loop();
					}});
		        thread1.start();
        	}
        }
        
        //проверяем, нужно ли выбрать базу
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean one_dialog_present = false;
		// An empty log means extraction succeeded. Any other text opens the error dialog, and the
		// locale, rating and cache steps are skipped for this resume.
		final String log = DbProvider.extractDatabase(getApplicationContext(), this);
		if(!log.equals("")) {
			  final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				LayoutInflater inflater = LayoutInflater.from(this);
	   	        final RelativeLayout dg_content = (RelativeLayout)inflater.inflate(R.layout.custom_dialog, null);
	   			((TextView)dg_content.findViewById(R.id.dialog_title)).setText(R.string.error);
	   			// Both the close icon and OK end the activity as well as the dialog.
	   			dg_content.findViewById(R.id.dialog_close).setOnClickListener(new OnClickListener() {
	   			    @Override public void onClick(View view) {
	   			    	dialog.dismiss();
	   			    	finish();
	   	            }
	   	        });
	   			ScrollView dialog_view = (ScrollView)inflater.inflate(R.layout.copy_error_dialog, null);
	   			((RelativeLayout)dg_content.findViewById(R.id.dialog_content)).addView(dialog_view);
	   	        dialog_view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
	   	            @Override public void onClick(View view) {
	   	            	dialog.dismiss();
	   	            	finish();
	   	            }
	   	        });
	   	        // The mail body is the extraction log, a separator and then build properties. Each
	   	        // property sits in its own try so one failure does not drop the rest, and
	   	        // Uri.encode keeps the newlines intact inside the mailto query.
	   	        dialog_view.findViewById(R.id.send).setOnClickListener(new OnClickListener() {
	   	            @Override public void onClick(View view) {
	   	            	dialog.dismiss();
                        final Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                        String tmp = log;
	   	            	tmp += "\n\n-----------\n\n";
	   	            	try {
	   	            		tmp +="android.os.Build.BRAND = "+android.os.Build.BRAND+"\n";
	   	            	}
	   	            	catch(Exception e) {}
	   	            	try {
	   	            		tmp +="android.os.Build.MODEL = "+android.os.Build.MODEL+"\n";
	   	            	}
	   	            	catch(Exception e) {}
	   	            	try {
	   	            		tmp +="android.os.Build.MANUFACTURER = "+android.os.Build.MANUFACTURER+"\n";
	   	            	}
	   	            	catch(Exception e) {}
	   	            	try {
	   	            		tmp +="android.os.Build.PRODUCT = "+android.os.Build.PRODUCT+"\n";
	   	            	}
	   	            	catch(Exception e) {}
	   	            	try {
	   	            		tmp +="android.os.Build.DEVICE = "+android.os.Build.DEVICE+"\n";
	   	            	}
	   	            	catch(Exception e) {}
	   	            	try {
	   	            		tmp +="android.os.Build.CPU_ABI = "+android.os.Build.CPU_ABI+"\n";
	   	            	}
	   	            	catch(Exception e) {}
	   	            	try {
	   	            		tmp +="android.os.Build.VERSION.CODENAME = "+android.os.Build.VERSION.CODENAME+"\n";
	   	            	}
	   	            	catch(Exception e) {}
	   	            	try {
	   	            		tmp +="android.os.Build.VERSION.SDK_INT = "+Integer.toString(android.os.Build.VERSION.SDK_INT)+"\n";
	   	            	}
	   	            	catch(Exception e) {}
	   	        		String uriText =
	   	        				  "mailto:" + Uri.encode("feedback@mail.example") + 
	   	        				  "?subject=" + Uri.encode("Extract bug report.") +
	   	        				  "&body=" + Uri.encode(tmp);
	   	        		Uri uri = Uri.parse(uriText);

	   	        		intent.setData(uri);
                        startActivity(Intent.createChooser(intent, "Send Email"));
                        finish();

	   	            }
	   	        });
	   	        // The content view and the window are both set to MATCH_PARENT, so the translucent
	   	        // dialog covers the whole screen.
	   	        dialog.setContentView(dg_content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	   	        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	   	        dialog.show();
		}
        else {
        	// An empty def_locale means no language was ever chosen. The picker opens without a
        	// close option, and nothing else runs until a choice restarts the activity.
        	if(sharedPreferences.getString("def_locale", "").equals("")) {       		
        		showLocaleString(false);
        	}
        	else {
        		DbProvider.tryTruncateCompare(this);
        		
        			//пробуем показать запрос оценки
        			if(sharedPreferences.getBoolean("can_show_market", true) && __BuildConfig.show_popup_rate
        					&& !one_dialog_present) {
        					// The prompt appears when run_count is a nonzero multiple of 10 (10,
        					// 20, 30...). The counter is read before it is incremented below, so
        					// the first prompt comes on the eleventh counted resume. Counting
        					// stops once can_show_market is false.
        					if(sharedPreferences.getInt("run_count", 0)!=0 &&
        							sharedPreferences.getInt("run_count", 0)%10==0) {
        						// Marks that a dialog is already on screen, which keeps the cache
        						// check below from opening a second one during the same resume.
        						one_dialog_present = true;
        						final Dialog dg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        						LayoutInflater inflater = LayoutInflater.from(this);
        						RelativeLayout dg_content = (RelativeLayout)inflater.inflate(R.layout.custom_dialog, null);
        						RelativeLayout dg_view = (RelativeLayout)inflater.inflate(R.layout.vote_try_dialog, null);
        						((Button)dg_view.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
            							@Override
        	    						public void onClick(View v) {
            								//переходим на маркет и выключаем возможность показа
            								final String appName = getPackageName();
            								dg.dismiss();
                							Map<String,String> params = new HashMap<String,String>();
                							params.put("value","OK");
                							FlurryAgent.logEvent("Rate", params);
            								final SharedPreferences.Editor editor = sharedPreferences.edit();
            								editor.putBoolean("can_show_market", false);
            								editor.commit();
            								try {
            									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appName)));
            								} catch (ActivityNotFoundException anfe) {
            									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appName)));
            								}
        	    						}
        						});
        						((Button)dg_view.findViewById(R.id.wait)).setOnClickListener(new OnClickListener() {
        							// Wait only dismisses, without logging or changing
        							// preferences, so the prompt returns at the next multiple of
        							// 10.
        							@Override
        	    						public void onClick(View v) {
        								dg.dismiss();
        	    						}
        						});
            	       			((ImageView)dg_content.findViewById(R.id.dialog_close)).setOnClickListener(new OnClickListener() {
            	   			    	// Closing logs LATER but leaves can_show_market set, so like
            	   			    	// Wait it comes back at the next multiple of 10.
            	   			    	@Override
                						public void onClick(View v) {
                	   			    		Map<String,String> params = new HashMap<String,String>();
                	   			    		params.put("value","LATER");
                	   			    		FlurryAgent.logEvent("Rate", params); 
                	   			    		dg.dismiss();
            	   	            	}
            	    	        });
            				    ((Button)dg_view.findViewById(R.id.never)).setOnClickListener(new OnClickListener() {
                						@Override
                						public void onClick(View v) {
                							// Never turns the prompt off without opening the
                							// store.
                							final SharedPreferences.Editor editor = sharedPreferences.edit();
                							editor.putBoolean("can_show_market", false);
                							editor.commit();
                					    	final Map<String,String> params = new HashMap<String,String>();
                					    	params.put("value","NEVER");
                					    	FlurryAgent.logEvent("Rate", params); 
                		 					dg.dismiss();            							
                						}
                				});
        						((RelativeLayout)dg_content.findViewById(R.id.dialog_content)).addView(dg_view);
        						dg.setContentView(dg_content);
        						dg.show();
        					}
        				final SharedPreferences.Editor editor = sharedPreferences.edit();
        				// Incremented only inside this branch, so it counts resumes that pass the
        				// rating conditions, whether or not the prompt was shown.
        				editor.putInt("run_count", sharedPreferences.getInt("run_count", 0)+1);
        				editor.commit();
        			}
			 
        			// If the package lookup fails, the version stays "unknown" and the flag key
        			// becomes need_show_loaddialog_unknown.
        			String current_version="unknown";
        			try {
        			    PackageInfo pInfo;
        			    	pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        				    current_version = pInfo.versionName;
        			} catch (Exception e) {}
        			
        			// The per-version flag defaults to true and is not written in this class. The
        			// cache check runs only on resumes without a rating prompt.
        			if(!one_dialog_present && sharedPreferences.getBoolean("need_show_loaddialog_"+current_version,true)) {
        				CacheLoader.CheckAndLoad(this, null);
        			}
        		}
        	}		
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		// Hidden once at creation, and setViewData also clears show_action_bar_default.
		getSupportActionBar().hide();
	}

    @Override
	public void onPause() {
		super.onPause();
		// The root of the current layout is handed to unbindDrawables, since the next onResume
		// inflates a new layout anyway.
		unbindDrawables(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
		if(adLooper != null) {
			// Quitting makes Looper.loop return so the ad thread's run ends. Clearing the field
			// stops a later pause from quitting the same Looper again.
			adLooper.quit();
			adLooper = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setViewData();
	}

	/**
	 * Builds the language picker from every row of the langs table. Names are shown, and the
	 * parallel lang values are what get stored. When can_close is false, the close icon and the
	 * back key both do nothing.
	 */
	public void showLocaleString(boolean can_close) {
		final Dialog dg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		LayoutInflater inflater = LayoutInflater.from(this);
    	RelativeLayout dg_content = (RelativeLayout)inflater.inflate(R.layout.custom_dialog, null);
    	LinearLayout dg_view = (LinearLayout)inflater.inflate(R.layout.locale_change_dialog, null);
    	
    	DbProvider provider = new DbProvider(this);
    	SQLiteDatabase db = provider.getRedableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * from langs", null);
    	// Both arrays are sized from the row count and filled in cursor order, so index n ties a
    	// shown name to its lang value.
    	final String [] names = new String[cursor.getCount()];
    	final String [] values = new String[cursor.getCount()];
    	int n=0;
    	while(cursor.moveToNext()) {
    		names[n] = cursor.getString(cursor.getColumnIndex("name"));
    		values[n] = cursor.getString(cursor.getColumnIndex("lang"));
    		n++;
    	}
    	cursor.close();
    	db.close();
    	
        OnClickListener clc = new OnClickListener() {

  		  public void onClick(View v) {
  		    // The tag set on each row below is the row's index into names and values.
  		    Integer tag = (Integer) v.getTag();
  		    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainScreenActivity.this);
  		    SharedPreferences.Editor editor = sharedPreferences.edit();
  		    // The same lang value is stored as both the UI locale and the database choice.
  		    editor.putString("def_locale", values[tag]);
  		    editor.putString("def_base", values[tag]);
  		    editor.commit();
  		    // Restarting this activity makes setViewData run again with the new locale, and finish
  		    // removes the old instance from the back stack.
  		    DbProvider.clearDir(getApplicationContext());
  		    Intent intent = new Intent(MainScreenActivity.this, MainScreenActivity.class);
  		    startActivity(intent);
  		    dg.dismiss();
  		    finish();
  		    	
  		  }
  		};
    	
    	for(int i=0;i<names.length;i++) {
    		RelativeLayout tmp = (RelativeLayout)inflater.inflate(R.layout.locale_item, null);
    		((TextView)tmp.findViewById(R.id.name)).setText(names[i]);
    		// Storing the index as the tag lets one shared listener serve every row.
    		tmp.setTag(i);
    		tmp.setOnClickListener(clc);
    		dg_view.addView(tmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    	}
    	    	
		((TextView)dg_content.findViewById(R.id.dialog_title)).setText(R.string.main_locale_title);
        if(can_close) {
        	dg_content.findViewById(R.id.dialog_close).setOnClickListener(new OnClickListener() {
    		    @Override public void onClick(View view) {
    		    	dg.dismiss();
                }
        	});
        }
        else {
        	((ImageView)dg_content.findViewById(R.id.dialog_close)).setImageResource(R.drawable.corner_tr_no_close);
        }
        ((RelativeLayout)dg_content.findViewById(R.id.dialog_content)).addView(dg_view,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        dg.setContentView(dg_content);
        dg.setCancelable(can_close);
        dg.show();
	}

}
