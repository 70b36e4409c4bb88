/*
 * Downloads a list of cache files to a folder on external storage, behind a full-screen progress
 * dialog that Back cannot close. onPreExecute locks the orientation and builds the dialog, with an
 * optional ad banner on its own looper thread. doInBackground resumes partial files with HTTP
 * Range requests, retries after pauses and republishes one shared CacheLoadingProgress.
 * onPostExecute or onCancelled then dismisses the dialog and releases the lock. On success, each
 * file of the expected size has its version saved to shared preferences, and LoadingDone runs only
 * if all of them matched.
 */
package com.telvelor.wot.knowlege.cacheloader.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.__BuildConfig;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class CacheTask extends AsyncTask<Vector<CacheItem>, CacheLoadingProgress, ResultType> {
	
	/**
	 * Held weakly so the task does not keep the activity alive; the callbacks call get() on it.
	 */
	WeakReference<Activity> activity;
	private Dialog dialog;
	/**
	 * Set by the ad thread and read by the dismiss listener on the UI thread, hence volatile.
	 */
	private volatile Looper adLooper;
	int popytka;
	LoadingDone donelistner;
	int last_tab;
	
	/**
	 * Stored in ResultType.status; onPostExecute treats any value but STATUS_OK as a failure.
	 */
	private final static int STATUS_OK = 1;
	private final static int STATUS_ERROR = 2;
	private final static int STATUS_CANCELED = 3;
	private final static int STATUS_NO_SDCARD = 4;
	
	/**
	 * Runs instead of onPostExecute after cancellation; dismissing the dialog also quits the ad
	 * looper.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		activity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * The same progress instance is published every time, so the dialog shows the values it holds
	 * when this runs.
	 */
	@Override
	protected void onProgressUpdate(CacheLoadingProgress... values) {
		if (dialog.isShowing()) {
			((ProgressBar) dialog.findViewById(R.id.progress)).setMax((int) values[0].total_bytes);
			((ProgressBar) dialog.findViewById(R.id.progress)).setProgress((int) values[0].current_bytes);
			((TextView)dialog.findViewById(R.id.current_file)).setText(Integer.toString(values[0].current_file));
			((TextView)dialog.findViewById(R.id.all_count)).setText(Integer.toString(values[0].total_files));
			// The pause message outranks the retry count, which shows from the second attempt on;
			// for example, tryies 3 appends " 3" to the error_count text.
			if (values[0].paused){
				dialog.findViewById(R.id.progress_error).setVisibility(View.VISIBLE);
				((TextView)dialog.findViewById(R.id.progress_error)).setText(activity.get().getString(R.string.error_pause));
			}else if (values[0].tryies > 1){
				dialog.findViewById(R.id.progress_error).setVisibility(View.VISIBLE);
				((TextView)dialog.findViewById(R.id.progress_error)).setText(activity.get().getString(R.string.error_count) + " " + Integer.toString(values[0].tryies));
			}
			
			
		}
	}

	@Override
	protected void onPostExecute(ResultType params) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		activity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Null comes only from doInBackground when storage is not mounted.
		if (params == null){
			//no sdcard
			new AlertDialog.Builder(activity.get())
			.setMessage(R.string.models_downloading_error_nosdcard_title)
			.setTitle(R.string.models_downloading_error_title)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
			return;
		}
		boolean all_right = true;
		//check file sizes
		if (params.status == STATUS_OK){
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.get());
			// A file whose length matches filesize stores its version as slug + "_version" even
			// when another file fails; slug "maps" with version 4 gives maps_version = 4.
			for (int n = 0; n < params.items.size(); n++){
				CacheItem item = params.items.get(n);
				// Built from the same preference and path as the folder doInBackground writes to.
				File f = new File(Environment.getExternalStorageDirectory(), sharedPreferences.getString("android_folder", "android") + "/WoTKnowlegeDB/" + item.filename);
				if (f.exists()){
					if (f.length() == item.filesize){
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt(item.slug + "_version", item.version);
						editor.commit();
					}else{
						all_right = false;
					}
				}else{
					all_right = false;
				}
			}
		}else{
			all_right = false;
		}
		// LoadingDone runs only if the status was OK and every file passed the size check; a null
		// listener is skipped.
		if (!all_right) {
			new AlertDialog.Builder(activity.get())
			.setMessage(R.string.models_downloading_error_text)
			.setTitle(R.string.models_downloading_error_title)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		}else{
				if (donelistner!=null){
					donelistner.run();
				}
		}
	}

	@Override
	protected void onPreExecute() {
		// Pinning the current orientation keeps a rotation from recreating the activity during the
		// download; both end callbacks release it.
		mLockScreenRotation();
		dialog = new Dialog(activity.get(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (adLooper != null) adLooper.quit();
			}
		});
		RelativeLayout dg_content = (RelativeLayout) LayoutInflater.from(activity.get()).inflate(R.layout.custom_dialog, null);
		((ImageView)dg_content.findViewById(R.id.dialog_close)).setImageResource(R.drawable.corner_tr_no_close);
		((TextView)dg_content.findViewById(R.id.dialog_title)).setText(R.string.models_downloading_progress_dialog_title);
		RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(activity.get()).inflate(R.layout.downloading_progress, null);
		// cancel(false) does not interrupt the worker; doInBackground checks the flag after each
		// chunk and before each attempt.
		dialog_view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Button)dialog.findViewById(R.id.cancel)).setText(R.string.disconnecting);
					CacheTask.this.cancel(false);
				}
			});
		// The banner is added only if the donate check returns false and the build flag enables
		// ads.
		if (!_ActivityLayout.checkDonateInstall(activity.get()) && __BuildConfig.show_ads){
			dialog_view.findViewById(R.id.adViewParent).setVisibility(View.VISIBLE);
			//add ad
			final AdView adView = new AdView(activity.get(), AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			adView.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			((RelativeLayout)dialog_view.findViewById(R.id.adViewParent)).addView(adView, params);
			// The ad thread prepares its own Looper and keeps looping until the dismiss listener
			// quits it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					adLooper = Looper.myLooper();
					adView.loadAd(new AdRequest());
					Looper.loop();
				}
			}).start();
			//ad ends
		}
		((RelativeLayout)dg_content.findViewById(R.id.dialog_content)).addView(dialog_view);
		dialog.setContentView(dg_content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.show();
	}

	/**
	 * Reads only params[0]. Returns null when storage is not mounted, an ERROR or CANCELED status
	 * on early exit, and STATUS_OK once every item is complete.
	 */
	@Override
	protected ResultType doInBackground(Vector<CacheItem>... params) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.get());
			CacheLoadingProgress progress = new CacheLoadingProgress();
			progress.tryies = 1;
			progress.paused = false;
			ResultType result = new ResultType(params[0]);
			//check sdcard
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// A newly created folder gets a .nomedia file so media scanners skip it; a failure
				// to create that file is ignored.
				File cacheDir = new File(Environment.getExternalStorageDirectory(), sharedPreferences.getString("android_folder", "android") + "/WoTKnowlegeDB");
				if (cacheDir.exists() == false) {
					cacheDir.mkdirs();
					try{
						new File(cacheDir.getPath(),".nomedia").createNewFile();
					}catch (Exception e) {}
				}
				// Byte counts are per file, so the progress bar restarts for each item.
				progress.total_files = params[0].size();
				for (int n = 0; n < params[0].size(); n++) {
					CacheItem item = params[0].get(n);
					progress.total_bytes = item.filesize;
					progress.current_file = n + 1;
					//decide to add or create
					boolean add = false, temp_to_append;
					// first stays true until the connection opens and the output file exists; a
					// failure before that ends the task, and a later one is retried.
					boolean first = true;
					boolean finished = false;
					long current_size;
					// Each pass re-reads the file length, so a retry resumes from whatever the
					// failed attempt wrote.
					while (first || !finished) {
						//cancel check
						if (this.isCancelled()){ result.status = STATUS_CANCELED; return result; }
						current_size = 0;
						temp_to_append = false;
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							//check for partial file
							File temp_to_append_check = new File(cacheDir, item.filename);
							// An existing file of the expected length is kept as it is. Any other
							// existing file is treated as partial, and the download resumes from
							// its current length.
							if (temp_to_append_check.exists()) {
								temp_to_append = true;
								current_size = temp_to_append_check.length();
								add = true;
								if (current_size == item.filesize) { first = false; finished = true; continue; }
							}
							progress.current_bytes = current_size;
							publishProgress(progress);
							
							
							
							URL url = new URL(item.loadUrl);
							URLConnection ucon = url.openConnection();
							ucon.setConnectTimeout(30000);
							ucon.setReadTimeout(30000);
							if (temp_to_append){
								// For example, 40960 bytes on disk requests "bytes=40960-", which
								// starts at the first missing byte.
								ucon.addRequestProperty("Range", "bytes=" + Long.toString(current_size) + "-");
							}
							is = ucon.getInputStream();
							// Other codes, such as 206 Partial Content, keep append mode and the
							// carried-over byte count.
							if (temp_to_append && ucon instanceof HttpURLConnection && ((HttpURLConnection) ucon).getResponseCode() == HttpURLConnection.HTTP_OK) {
								// The server sent the whole file, so it replaces the partial one.
								add = false;
								progress.current_bytes = 0;
							}
							// create output streams
							fos = new FileOutputStream(new File(cacheDir, item.filename), add);
							// Progress is published after each read of up to 1024 bytes.
							byte[] data = new byte[1024];
							first = false;
							// Read bytes to the Buffer until there is nothing more to read(-1).
							while (true){ 
								int count = is.read(data);
								if (count == -1){
									break;
								}
								progress.current_bytes += count;
								publishProgress(progress);
								fos.write(data, 0, count);
								// Returning here leaves the partial file on disk for a later run
								// to resume.
								if (this.isCancelled()){ result.status = STATUS_CANCELED; return result; }
							}
							is.close();
							fos.close();
							finished = true;
						}catch (Exception e){
							//check if is first
							if (first){
								result.status = STATUS_ERROR;
								return result;
							}else{
								// tryies is shared across items and never reset, so the whole run
								// allows four retries; the fifth failure after a connection has
								// opened returns STATUS_ERROR.
								progress.tryies++;
								if (progress.tryies > 5){
									result.status = STATUS_ERROR;
									return result;
								}else{
									//wait for some time
									progress.paused = true;
									publishProgress(progress);
									try {
										Thread.sleep(10000);
									} catch (Exception e1) {}
									progress.paused = false;
									publishProgress(progress);
								}
							}
						}finally{
							// Runs on every exit from an attempt, including the early returns and
							// the continue for a complete file.
							try { if (is != null) is.close(); } catch (Exception e2) {}
							try { if (fos != null) fos.close(); } catch (Exception e2) {}
						}
					}
				}
			}else{
				//the no sdcard message is shown on the UI thread in onPostExecute
				return null;
			}
			result.status = STATUS_OK;
			return result;
		}
	
	
	/**
	 * Any other orientation value leaves the requested orientation unchanged.
	 */
	private void mLockScreenRotation() {
        // Stop the screen orientation changing during an event
        switch (activity.get().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                activity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                activity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }
	
	/**
	 * Execute with one Vector of items; done may be null.
	 */
	public CacheTask(Activity act, LoadingDone done){
		this.activity = new WeakReference<Activity>(act);
		donelistner = done;
		popytka = 1;
	}

}
