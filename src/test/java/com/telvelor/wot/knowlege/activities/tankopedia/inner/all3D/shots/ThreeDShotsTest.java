/*
 * Robolectric tests for Shots3DActivity, which sets a shooter tank against the target tank from
 * ThreeDFixture. The shooter is read from the fire_tank_id preference, or picked in a nation and
 * type dialog that also writes that preference. The swap menu item restarts the section with the
 * two tanks exchanged. Every activity built goes into started, so the teardown can pause each one
 * and restore the unpaid billing state.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.shots;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.ThreeDFixture;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Section 10: the shooting tank, its gun, shell and distance, and a shot at the target. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThreeDShotsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * One test builds three activities in turn, so every controller is kept for the teardown.
     */
    private final List<ActivityController<Shots3DActivity>> started = new ArrayList<>();
    private TankDetails target;

    @Before
    public void rows() throws Exception {
        target = ThreeDFixture.install(context);
    }

    @After
    public void pauseAndUnpaid() {
        for (ActivityController<Shots3DActivity> c : started) c.pause();
        IabHelper.answerPaidForTest();
        PurchaseManager.isPro = false;
    }

    /**
     * Builds the activity and sets it up, records its controller and returns the activity.
     */
    private Shots3DActivity start(Intent intent) {
        started.add(Robolectric.buildActivity(Shots3DActivity.class, intent).setup());
        return started.get(started.size() - 1).get();
    }

    @Test
    public void theShooterComesFromThePickerThePrefsOrTheSwap() {
        // No fire_tank_id has been stored yet in this test, so the first activity has no shooter.
        Shots3DActivity picker = start(ThreeDFixture.intent(context, Shots3DActivity.class, target));
        assertNull(picker.fireTank);
        // with no shooter yet, its gun slot opens no list
        picker.findViewById(R.id.shot_gun_container).performClick();
        assertEquals(View.GONE, picker.findViewById(R.id.modules_list_container).getVisibility());
        picker.findViewById(R.id.tank_shot_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Filtering the picker to ussr heavy tanks leaves one row: the fixture tank with id 2,
        // named Shooter. Picking it also stores 2 in fire_tank_id.
        dialog.findViewById(R.id.shots_nation_ussr).performClick();
        dialog.findViewById(R.id.shots_type_heavyTank).performClick();
        ListView tanks = (ListView) dialog.findViewById(R.id.shot_tanks_list);
        assertEquals(1, tanks.getAdapter().getCount());
        tanks.performItemClick(null, 0, 0);
        assertEquals("Shooter", picker.fireTank.name);
        assertEquals(2, prefs.getInt("fire_tank_id", 0));

        // A fresh activity built from the same intent reads its shooter from the preference.
        Shots3DActivity fromPrefs = start(ThreeDFixture.intent(context, Shots3DActivity.class, target));
        assertEquals(2, fromPrefs.fireTank.tankId);
        // the swap reopens the section on the shooter, the target now shooting
        shadowOf(fromPrefs).clickMenuItem(R.id.swap_action);
        // The swap finishes this activity and starts the next one. Starting that intent gives
        // target 2 and shooter 1, and the preference follows the new shooter.
        assertTrue(fromPrefs.isFinishing());
        Shots3DActivity swapped = start(shadowOf(fromPrefs).getNextStartedActivity());
        assertEquals(2, swapped.tankData.tankId);
        assertEquals(1, swapped.fireTank.tankId);
        assertEquals(1, prefs.getInt("fire_tank_id", 0));
    }

    @Test
    public void aPaidAimedShotShowsThePenetration() throws Exception {
        // The shooter is put in the preference before the activity starts, so the picker is never
        // needed.
        prefs.edit().putInt("fire_tank_id", 2).commit();
        Shots3DActivity activity = start(ThreeDFixture.intent(context, Shots3DActivity.class, target));
        ThreeDFixture.surface(activity, activity.shotsRenderer);

        // Shell row 1 is the high-explosive shell, and its index goes to fire_selected_shell. Row
        // 0 is picked again before the distance is set, so the penetration figure comes from shell
        // 0.
        activity.findViewById(R.id.shot_shell_container).performClick();
        ((ListView) activity.findViewById(R.id.modules_list)).performItemClick(null, 1, 0);
        assertEquals("HIGH_EXPLOSIVE", activity.shellType);
        assertEquals(1, prefs.getInt("fire_selected_shell", 0));
        activity.findViewById(R.id.shot_shell_container).performClick();
        ((ListView) activity.findViewById(R.id.modules_list)).performItemClick(null, 0, 0);
        ((SeekBar) activity.findViewById(R.id.distance)).setProgress(300);
        // 150 mm at 100 m and 110 mm at 500 m give 130 mm at 300 m
        assertEquals(130f, activity.piercingAtDistance, 1e-3);
        // The chosen distance also reaches the tracker shader as its input_distance uniform.
        assertEquals(300f, activity.tracker.getUniform("input_distance"), 0);

        // While unpaid, the aiming menu item leaves aimingMode off. After the Pro answer and
        // setup, the same item is used again and frames are drawn before the armour text is read.
        shadowOf(activity).clickMenuItem(R.id.go_aiming_mode_action);
        assertFalse(activity.aimingMode);
        IabHelper.answerPaidForTest(PurchaseManager.SKU_PRO);
        PurchaseManager.setup(activity, () -> { });
        shadowOf(activity).clickMenuItem(R.id.go_aiming_mode_action);
        ThreeDFixture.frames(activity.shotsRenderer);
        // the screen first, then the hull behind it, at its own slope, with the power the screen
        // and the gap left
        assertEquals("10 mm, 41\u00B0 = 10 mm - penetrated 100%\n100 mm, 41\u00B0 = 126 mm - main armour hit 35%\nPenetration chance: 35%",
                ThreeDFixture.armorText(activity));
    }
}
