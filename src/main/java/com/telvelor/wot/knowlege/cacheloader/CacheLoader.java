/*
 * Checks whether the downloadable data files named in caches are present and complete on external
 * storage, and offers to download any that are not. Each public CheckAndLoad builds a list of
 * cache keys and passes it to the private CheckAndLoad. That method runs CheckExists for each key
 * and either opens a checkbox dialog for the missing items or runs loading_done at once. Files
 * live under external storage at the android_folder preference (default "android") plus
 * /WoTKnowlegeDB/. A "<key>_version" preference records which version has been accepted, and the
 * file of an older recorded version is deleted when it changes. Pressing Close, Cancel or a
 * successful OK writes a flag keyed by the app's version name.
 */
package com.telvelor.wot.knowlege.cacheloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.cacheloader.classes.CacheItem;
import com.telvelor.wot.knowlege.cacheloader.classes.CacheTask;
import com.telvelor.wot.knowlege.cacheloader.classes.LoadingDone;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CacheLoader {

	/**
	 * These keys index caches, prefix the "<key>_version" preference and complete the cache_title_
	 * string resource names used in the dialog.
	 */
	public final static String _TANKS_CACHE = "models";
	public final static String _MAPS_CACHE = "maps";

	final static public String urlBase = "http://files.example/wot/";
	/**
	 * A double-brace anonymous subclass fills the map once, when the class is loaded.
	 */
	final static public HashMap<String, CacheItem> caches = new HashMap<String, CacheItem>() {
		{
			put(_TANKS_CACHE, new CacheItem("%version%.jpg", 15, 115356792L,
					urlBase + "%version%.jpg", _TANKS_CACHE));
			put(_MAPS_CACHE, new CacheItem("maps_%version%.jpg", 3, 24974294L,
					urlBase + "maps_%version%.jpg", _MAPS_CACHE));
		}
	};

	private static void StartLoading(Activity activity, Vector<CacheItem> items, LoadingDone loading_done) {
		CacheTask ctask = new CacheTask(activity, loading_done);
		ctask.execute(items);
	}

	/**
	 * The flag key includes versionName, so each app version gets its own key; if the package
	 * lookup fails, the key falls back to need_show_loaddialog_unknown.
	 */
	private static void ClosingDialogPrefs(Activity activity) {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);
		String current_version = "unknown";

		try {
			PackageInfo pInfo;
			pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			current_version = pInfo.versionName;
		} catch (Exception e) {
		}

		SharedPreferences.Editor settings_editor = settings.edit();
		settings_editor.putBoolean("need_show_loaddialog_" + current_version,
				false);
		settings_editor.commit();
	}

	private static void ShowLoadDialog(final Activity activity,
			Vector<CacheItem> items, final LoadingDone loading_done) {

		final Dialog dg = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		RelativeLayout dg_content = (RelativeLayout) LayoutInflater.from(
				activity).inflate(R.layout.custom_dialog, null);

		// Close and Cancel both record the flag and dismiss the dialog without starting a download
		// and without calling loading_done.
		dg_content.findViewById(R.id.dialog_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClosingDialogPrefs(activity);
						dg.dismiss();
					}
				});

		ScrollView dg_view = (ScrollView) LayoutInflater.from(activity)
				.inflate(R.layout.cacheload_dialog, null);

		dg_view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClosingDialogPrefs(activity);
						dg.dismiss();
					}
				});

		dg_view.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each row's checkbox carries its CacheItem as a tag, set when the row was
						// built, so the checked tags form the download list.
						LinearLayout items = (LinearLayout) dg
								.findViewById(R.id.cache_items);
						Vector<CacheItem> tmp = new Vector<CacheItem>();

						for (int n = 0; n < items.getChildCount(); n++) {
							if (((CheckBox) items.getChildAt(n).findViewById(
									R.id.checkbox)).isChecked()) {
								tmp.add((CacheItem) items.getChildAt(n)
										.findViewById(R.id.checkbox).getTag());
							}
						}

						// With nothing checked, a toast is shown and the dialog stays open.
						if (tmp.size() == 0) {
							Toast.makeText(activity, R.string.cache_noselect,
									Toast.LENGTH_SHORT).show();
						} else {
							dg.dismiss();
							ClosingDialogPrefs(activity);
							StartLoading(activity, tmp, loading_done);
						}
					}
				});

		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(activity);

		// This path only fills the explanatory text; it matches the folder that CheckExists
		// inspects.
		File tmp_f = new File(Environment.getExternalStorageDirectory(),
				sharedPreferences.getString("android_folder", "android")
						+ "/WoTKnowlegeDB/");
		String txt = activity.getString(R.string.cache_text_3).replace(
				"%path", tmp_f.getAbsolutePath());
		((TextView) dg_view.findViewById(R.id.cache_text_3)).setText(Html
				.fromHtml(txt));

		// Each row takes its label from the resource cache_title_<slug>, which must exist. The
		// size is shown in MB, so a filesize of 5242880 bytes displays as 5.00.
		for (int n = 0; n < items.size(); n++) {
			RelativeLayout tmp = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.cacheload_item, null);
			int id = activity.getResources().getIdentifier(
					"cache_title_" + items.get(n).slug, "string",
					activity.getPackageName());
			((TextView) tmp.findViewById(R.id.label))
					.setText(activity.getString(id));
			((TextView) tmp.findViewById(R.id.url)).setText(items.get(n).loadUrl);
			((TextView) tmp.findViewById(R.id.size)).setText(
					String.format("%.2f",
							items.get(n).filesize / (1024 * 1024f))
							+ " "
							+ activity.getString(R.string.cache_mb));
			tmp.findViewById(R.id.checkbox).setTag(items.get(n));
			((LinearLayout) dg_view.findViewById(R.id.cache_items))
					.addView(tmp);
		}

		((RelativeLayout) dg_content.findViewById(R.id.dialog_content))
				.addView(dg_view);
		dg.setContentView(dg_content);
		dg.show();
	}

	private static void CheckAndLoad(Vector<String> types, Activity activity,
			LoadingDone loading_done) {
		Vector<CacheItem> tmp = new Vector<CacheItem>();
		for (int n = 0; n < types.size(); n++) {
			if (!CheckExists(activity, types.get(n))) {
				tmp.add(caches.get(types.get(n)));
			}
		}

		// When nothing is missing, the callback runs synchronously on the caller's thread; a null
		// callback is allowed.
		if (tmp.size() != 0)
			ShowLoadDialog(activity, tmp, loading_done);
		else
			if (loading_done!=null) loading_done.run();
	}

	public static void CheckAndLoad(Activity activity, LoadingDone loading_done) {
		Vector<String> tmp = new Vector<String>();

		// HashMap key order is unspecified, so the order of the dialog rows is not fixed.
		Iterator<String> iter = caches.keySet().iterator();
		while (iter.hasNext()) {
			tmp.add(iter.next());
		}

		CheckAndLoad(tmp, activity,loading_done);
	}

	/**
	 * type must be a key of caches, because CheckExists uses the CacheItem looked up with it.
	 */
	public static void CheckAndLoad(String type, Activity activity, LoadingDone loading_done) {
		Vector<String> tmp = new Vector<String>();

		tmp.add(type);

		CheckAndLoad(tmp, activity,loading_done);
	}

	/**
	 * Builds the old file name by replacing %version% in item.fileMask with the number, so 14
	 * turns x_%version%.jpg into x_14.jpg. Any exception is swallowed, so a failed delete never
	 * blocks the check.
	 */
	private static void deletePrev(String type, int version_to_delete,
			Activity activity) {
		try {
			CacheItem item = caches.get(type);
			final SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(activity);
			String f_path = sharedPreferences.getString("android_folder",
					"android")
					+ "/WoTKnowlegeDB/"
					+ item.fileMask.replace("%version%",
							Integer.toString(version_to_delete));
			File f = new File(Environment.getExternalStorageDirectory(), f_path);
			if (f.exists())
				f.delete();
		} catch (Exception e) {
		}
	}

	private static boolean CheckExists(Activity activity, String type) {
		boolean result = true;

		CacheItem item = caches.get(type);

		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(activity);

		// A value of 0 means no version has been recorded yet, and in that case nothing is
		// deleted.
		int exists_version = sharedPreferences.getInt(type + "_version", 0);

		// Stored version differs: drop the old file and accept the new one only if it is complete
		if (exists_version != item.version) {
			if (exists_version != 0) {
				deletePrev(type, exists_version, activity);
			}

			File f = new File(Environment.getExternalStorageDirectory(),
					sharedPreferences.getString("android_folder", "android")
							+ "/WoTKnowlegeDB/" + item.filename);
			// The new file is accepted only at its exact expected byte size. Recording the version
			// then sends later checks to the else branch. A partial download stays unrecorded and
			// is reported as missing.
			if (!f.exists() || f.length() != item.filesize) {
				result = false;
			} else {
				SharedPreferences.Editor settings_editor = sharedPreferences
						.edit();
				settings_editor.putInt(type + "_version", item.version);
				settings_editor.commit();
			}

		} else {
			// Even when the versions match, existence and size are checked on every call, so a
			// file that was removed or truncated later is offered again.
			File f = new File(Environment.getExternalStorageDirectory(),
					sharedPreferences.getString("android_folder", "android")
							+ "/WoTKnowlegeDB/" + item.filename);
			if (!f.exists()) {
				result = false;
			} else if (f.length() != item.filesize) {
				result = false;
			}

		}

		return result;
	}
}
