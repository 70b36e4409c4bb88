/*
 * Tests the videos cache in two ways. In the first test, VideoUpdater schedules a sync alarm;
 * firing it applies a server-side list of add, edit, like and delete changes to CacheDatabase and
 * schedules the next sync. In the second test, hand-inserted rows feed MapVideosActivity, whose
 * list is checked against the language and map filters, item clicks, the channel filter dialog and
 * the channels dialog.
 */
package com.telvelor.wot.knowlege.api.videos;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.TestSupport;
import com.telvelor.wot.knowlege.activities.maps.MapVideosActivity;
import com.telvelor.wot.knowlege.api.Jobs11Fixture;
import com.telvelor.wot.knowlege.classes.database.CacheDatabase;
import com.telvelor.wot.knowlege.datatypes.videos.Video;
import com.telvelor.wot.knowlege.datatypes.videos.VideoList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static com.telvelor.wot.knowlege.api.Jobs11Fixture.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The videos cache: its background sync against the stand-in catalogue, and the video lists. */
@RunWith(RobolectricTestRunner.class)
public class VideosJobTest {
    @Rule
    public final Jobs11Fixture fx = new Jobs11Fixture();
    /**
     * Declared after fx, because its initialiser reads fx.context.
     */
    private final CacheDatabase cache = new CacheDatabase(fx.context);

    @Before
    public void english() {
        // commit() writes synchronously, so the English locale is in place before any sync or list
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(fx.context).edit().putString("def_locale", "en").commit();
        // The two channels are the entries the filter dialog offers and the first name the
        // channels dialog shows.
        Jobs11Fixture.exec(cache, "INSERT INTO videos_channels VALUES (1, 'Alpha'), (2, 'Beta')");
    }

    /** A catalogue change: action, video id, title, likes; tank 5 ussr on channel 1, in en (and de). */
    private static String change(int changed, String action, int id, String title, int likes) {
        // Single quotes become double ones in Jobs11Fixture.start. published is 1600000000 plus
        // the id, so a higher id is a later video; lang is the video's own language and langs the
        // extra ones.
        return "{'changed':" + changed + ",'a':'" + action + "','id':" + id + ",'channel_id':1,'video_type':'t',"
                + "'ingame_id':5,'ingame_nation':'ussr','video_id':'v" + id + "','timecode':'1m','title':'" + title
                + "','duration':'9:00','published':" + (1600000000 + id) + ",'likes':" + likes + ",'dislikes':1,"
                + "'lang':'en','langs':['de']}";
    }

    @Test
    public void firstRunSchedulesTheSyncWhichAppliesTheChangesAndReschedules() throws Exception {
        // Six changes, numbered 101 to 106: three adds, then an edit of video 1's title, a change
        // to video 2's likes and a delete of video 3.
        fx.start("{'video_changes':[" + change(101, "a", 1, "One", 1) + "," + change(102, "a", 2, "Two", 2) + ","
                + change(103, "a", 3, "Three", 3) + "," + change(104, "e", 1, "One b", 1) + ","
                + change(105, "l", 2, "", 20) + "," + change(106, "d", 3, "", 0) + "]}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) fx.context.getSystemService(Context.ALARM_SERVICE));
        VideoUpdater.scheduleFirstRunUpdate(fx.context);
        // Scheduling twice must still leave a single alarm, as the next assertion checks.
        VideoUpdater.scheduleFirstRunUpdate(fx.context);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // About two days ahead, with one minute of tolerance for the time taken since scheduling.
        assertEquals(2 * 24 * 3600 * 1000L, first.triggerAtTime - System.currentTimeMillis(), 60000);

        alarms.fireAlarm(first);
        // The sync runs off the main thread, so the test waits until an alarm is scheduled again.
        Jobs11Fixture.waitUntil(() -> alarms.getScheduledAlarms().size() == 1);

        // Video 3 is gone after the delete, video 1 has its edited title and video 2 has 20 likes.
        assertEquals("1 One b 1;2 Two 20;", rows(cache, "SELECT id, title, likes FROM videos ORDER BY id"));
        // The video's own language gets flag 1 and each entry of langs gets flag 0.
        assertEquals("1 de 0;1 en 1;2 de 0;2 en 1;", rows(cache, "SELECT * FROM videos_langs WHERE video_id < 3 ORDER BY video_id, lang"));
        // last_data keeps the changed number of the last change applied, 106, so the next sync can
        // start after it.
        assertEquals("106;", rows(cache, "SELECT * FROM last_data"));
        assertEquals(".api.videos.receivers.VideosUpdateReceiver", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getShortClassName());
    }

    @Test
    public void mapVideosListFilterAndPlay() throws Exception {
        // map 7: videos 1 (channel 1) and 2 (channel 2) in en, 3 only in de; video 4 is another map's
        for (int id = 1; id <= 4; id++) {
            // Video 2 gets channel 2 and the others channel 1; video 4 gets map 8 and the others
            // map 7, so video 4 falls outside the list for map 7.
            Jobs11Fixture.exec(cache, "INSERT INTO videos VALUES (" + id + ", " + (id == 2 ? 2 : 1) + ", 'm', "
                    + (id == 4 ? 8 : 7) + ", '', 'v" + id + "', '" + id + "m', 'Video " + id + "', '5:00', " + (1600000000 + id) + ", 0, 0)");
            Jobs11Fixture.exec(cache, "INSERT INTO videos_langs VALUES (" + id + ", '" + (id == 3 ? "de" : "en") + "', 1)");
        }
        Activity map = Robolectric.setupActivity(Activity.class);
        Bundle extras = new Bundle();
        extras.putString("map_name", "Prokhorovka");
        // openActivity starts MapVideosActivity from a plain activity; its started intent is then
        // replayed to build the real screen.
        new VideoList(fx.context, "m", 7, "").openActivity(map, MapVideosActivity.class, extras);
        MapVideosActivity videos = Robolectric.buildActivity(MapVideosActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        ListView list = (ListView) videos.findViewById(R.id.videos_container);
        // Only videos 1 and 2 remain: video 3 is German only and video 4 belongs to map 8. The
        // later-published video 2 comes first.
        assertEquals("Video 2, Video 1", ((Video) list.getAdapter().getItem(0)).title + ", " + ((Video) list.getAdapter().getItem(1)).title);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        // A click on position 1 (video 1) opens the watch URL built from its video id and its
        // timecode.
        assertEquals("https://www.youtube.com/watch?v=v1&t=1m", shadowOf(videos).getNextStartedActivity().getDataString());

        shadowOf(videos).clickMenuItem(R.id.tanks_filter);
        TestSupport.idle();
        AlertDialog channels = (AlertDialog) ShadowDialog.getLatestDialog();
        // Unticking the second channel entry and confirming leaves only channel 1's video.
        channels.getListView().performItemClick(null, 1, 1);
        channels.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Video 1", ((Video) list.getAdapter().getItem(0)).title);

        shadowOf(videos).clickMenuItem(R.id.for_video_makers);
        TestSupport.idle();
        // The channels dialog lists the channels inserted in english(), Alpha first.
        assertEquals("Alpha", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
    }
}
