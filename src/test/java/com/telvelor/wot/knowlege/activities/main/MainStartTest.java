/*
 * Launches the main activity the way the launcher does, with a main-activity intent aimed at it,
 * and checks that it stays open and shows six tile titles in upper case.
 */
package com.telvelor.wot.knowlege.activities.main;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    @Test
    public void launcherStartShowsTheSixTiles() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = Intent.makeMainActivity(new ComponentName(app, MainActivity.class));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the tasks posted to the main looper during setup, so the checks below see the
        // activity after its deferred start-up work rather than partway through the launch.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        // The two arrays pair up by index, so tiles[i] must read titles[i]; reordering one array
        // without the other breaks the test.
        int[] tiles = {R.id.tankopedia_upper_case, R.id.maps_title_uppercase, R.id.avards_uppercase,
                R.id.tankman_main_skills_title_uppercase, R.id.forts_title_uppercase, R.id.lbz_button_uppercase};
        String[] titles = {"TANKOPEDIA", "MAPS", "AWARDS", "CREW SKILLS", "STRONGHOLDS", "PERSONAL MISSIONS"};
        for (int i = 0; i < tiles.length; i++)
            assertEquals(titles[i], ((TextView) activity.findViewById(tiles[i])).getText().toString());
    }
}
