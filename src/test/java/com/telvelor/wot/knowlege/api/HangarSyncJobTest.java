/*
 * Exercises the background hangar and missions sync from start to finish.
 * DataUpdater.updateIfStale and direct broadcasts wake HangarUpdateReceiver, which reads from the
 * fixture's local server and fills the hangar and quests tables. The shadow alarm manager shows
 * when the next sync is due. One test checks the first one-hour wake and the twelve-hour wait
 * after a sync; the other checks token prolonging and the clearing of an expired sign-in.
 */
package com.telvelor.wot.knowlege.api;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.telvelor.wot.knowlege.api.receivers.HangarUpdateReceiver;
import com.telvelor.wot.knowlege.auth.AuthData;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.telvelor.wot.knowlege.api.Jobs11Fixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The background hangar and missions sync: DataUpdater's alarms and HangarUpdateReceiver. */
@RunWith(RobolectricTestRunner.class)
public class HangarSyncJobTest {
    /**
     * HOUR is in milliseconds, the unit of alarm times, while DAY is in seconds, the unit of
     * signIn and expires_at.
     */
    private static final long HOUR = 3600 * 1000L, DAY = 24 * 3600;

    @Rule
    public final Jobs11Fixture fx = new Jobs11Fixture();
    /**
     * Declared after fx, so fx.context is already set when these initialisers run; moved above the
     * rule field, they would read a null fx.
     */
    private final HangarDbHelper hangar = new HangarDbHelper(fx.context);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) fx.context.getSystemService(Context.ALARM_SERVICE));

    /** The next alarm's delay from now in whole hours, and the receiver it wakes. */
    private String nextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Rounding hides the time spent since scheduling: an alarm set 12 h ahead and read 10 ms
        // later gives 43 199 990 / 3 600 000 ≈ 11.99999, shown as 12.
        return Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / (double) HOUR) + " h "
                + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName();
    }

    @Test
    public void staleDataWakesTheReceiverWhichSyncsAndWaitsTwelveHours() throws Exception {
        fx.start("{" + Jobs11Fixture.ACCOUNT + "}");
        fx.signIn(30 * DAY);

        DataUpdater.updateIfStale(fx.context);
        assertEquals("1 h .api.receivers.HangarUpdateReceiver", nextAlarm());
        // The receiver's work finishes on other threads, so the test waits for quests rows before
        // reading either table.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Jobs11Fixture.waitUntil(() -> !rows(hangar, "SELECT * FROM quests").isEmpty());

        assertEquals("5 ussr;17 germany;", rows(hangar, "SELECT * FROM hangar ORDER BY tank_ingame_id"));
        assertEquals("1 11 1 0;1 12 6 0;1 13 0 0;", rows(hangar, "SELECT * FROM quests ORDER BY quest_id"));
        assertEquals("12 h .api.receivers.HangarUpdateReceiver", nextAlarm());
        // A second call right after a sync keeps the twelve-hour alarm rather than pulling it back
        // to one hour.
        DataUpdater.updateIfStale(fx.context);
        assertEquals("12 h .api.receivers.HangarUpdateReceiver", nextAlarm());
    }

    @Test
    public void nearExpiryTokenIsProlongedAndExpiredOneClearedWithARetryInAnHour() throws Exception {
        fx.start("{" + Jobs11Fixture.ACCOUNT + "}");
        fx.signIn(3 * DAY);

        fx.context.sendBroadcast(new Intent(fx.context, HangarUpdateReceiver.class));
        Jobs11Fixture.waitUntil(() -> !rows(hangar, "SELECT * FROM quests").isEmpty());
        // The server's prolong answer replaces the token and sets the expiry to 1900000000 + 14 ×
        // 86 400 = 1901209600 seconds.
        assertEquals("t1p " + (1900000000 + 14 * DAY), new AuthData(fx.context).accessToken + " " + new AuthData(fx.context).expiresAt);
        assertEquals("5 ussr;17 germany;", rows(hangar, "SELECT * FROM hangar ORDER BY tank_ingame_id"));

        fx.signIn(-DAY);
        fx.context.sendBroadcast(new Intent(fx.context, HangarUpdateReceiver.class));
        Jobs11Fixture.waitUntil(() -> !new AuthData(fx.context).authorized);
        assertFalse(new AuthData(fx.context).authorized);
        assertEquals("1 h .api.receivers.HangarUpdateReceiver", nextAlarm());
        // The server's account still holds the prolonged token, so clearing an expired sign-in
        // leaves it untouched.
        assertEquals("t1p", fx.data.getJSONObject("account").getString("access_token"));
    }
}
