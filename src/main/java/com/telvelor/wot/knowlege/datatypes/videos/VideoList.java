package com.telvelor.wot.knowlege.datatypes.videos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.classes.database.CacheDatabase;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The videos of one tank (kind "t") or map (kind "m") from the videos cache, in the user's language
 * (def_locale), newest first, without the channels the user has hidden. The hidden channel ids are
 * kept comma separated in the preference video_channels_filter.
 */
public class VideoList implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String FILTER_KEY = "video_channels_filter";

	public String kind;
	public int ingameId;
	public String ingameNation;
	public ArrayList<Video> videos = new ArrayList<Video>();

	public VideoList(Context context, String kind, int ingameId, String ingameNation) {
		this.kind = kind;
		this.ingameId = ingameId;
		this.ingameNation = ingameNation;
	}

	public void loadVideos(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		ArrayList<String> hidden = hiddenChannels(preferences);
		videos = new ArrayList<Video>();
		SQLiteDatabase db = new CacheDatabase(activity).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT v.*, c.title AS channel_title FROM videos v"
				+ " JOIN videos_langs l ON (l.video_id = v.id)"
				+ " LEFT JOIN videos_channels c ON (c.id = v.channel_id)"
				+ " WHERE v.video_type = ? AND v.ingame_id = ? AND v.ingame_nation = ? AND l.lang = ?"
				+ " GROUP BY v.id ORDER BY v.published DESC",
				new String[] { kind, Integer.toString(ingameId), ingameNation, preferences.getString("def_locale", "") });
		while (cursor.moveToNext()) {
			if (hidden.contains(Integer.toString(cursor.getInt(cursor.getColumnIndex("channel_id"))))) {
				continue;
			}
			Video video = new Video();
			video.id = cursor.getInt(cursor.getColumnIndex("id"));
			video.channelId = cursor.getInt(cursor.getColumnIndex("channel_id"));
			video.channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));
			video.title = cursor.getString(cursor.getColumnIndex("title"));
			video.duration = cursor.getString(cursor.getColumnIndex("duration"));
			// published is a unix time in seconds.
			video.publishedDate = DateFormat.getDateInstance().format(new Date(cursor.getLong(cursor.getColumnIndex("published")) * 1000L));
			video.likes = cursor.getInt(cursor.getColumnIndex("likes"));
			video.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
			video.videoId = cursor.getString(cursor.getColumnIndex("video_id"));
			video.timecode = cursor.getString(cursor.getColumnIndex("timecode"));
			videos.add(video);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Opens the video at position in the YouTube app or the browser, starting at its time code.
	 */
	public void playVideo(int position, Activity activity) {
		Video video = videos.get(position);
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.youtube.com/watch?v=" + video.videoId + "&t=" + video.timecode)));
	}

	/**
	 * Loads the videos and starts cls with extras plus this list as the extra "videos".
	 */
	public void openActivity(Activity activity, Class<?> cls, Bundle extras) {
		loadVideos(activity);
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("videos", this);
		activity.startActivity(intent);
	}

	/**
	 * The channel filter of a video list; listener is told when the user confirmed a change.
	 */
	public static void showTanksFilter(Activity activity, ChangeListener listener) {
		showChannelsDialog(activity, listener);
	}

	/**
	 * The list of video makers (channels), each shown or hidden in the video lists. Both callers'
	 * flags (false, or null from the settings) open the same dialog.
	 */
	public static void showVideoMakersDialog(Activity activity, Boolean flag) {
		showChannelsDialog(activity, null);
	}

	private static ArrayList<String> hiddenChannels(SharedPreferences preferences) {
		String value = preferences.getString(FILTER_KEY, "");
		return value.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split(",")));
	}

	private static void showChannelsDialog(final Activity activity, final ChangeListener listener) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		final ArrayList<String> hidden = hiddenChannels(preferences);
		final ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();
		SQLiteDatabase db = new CacheDatabase(activity).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id, title FROM videos_channels ORDER BY title ASC", null);
		while (cursor.moveToNext()) {
			ids.add(Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))));
			titles.add(cursor.getString(cursor.getColumnIndex("title")));
		}
		cursor.close();
		db.close();
		final boolean[] shown = new boolean[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			shown[i] = !hidden.contains(ids.get(i));
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.video_channels_title)
				.setMultiChoiceItems(titles.toArray(new String[titles.size()]), shown, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						shown[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<String> newHidden = new ArrayList<String>();
						for (int i = 0; i < ids.size(); i++) {
							if (!shown[i]) {
								newHidden.add(ids.get(i));
							}
						}
						preferences.edit().putString(FILTER_KEY, android.text.TextUtils.join(",", newHidden)).apply();
						if (listener != null) {
							listener.onChanged();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
