/*
 * Runs the armour screen against the ThreeDFixture tank. Rows and an expansion file are installed,
 * the activity is set up with the tank's intent, and its collision renderer is driven by hand
 * through ThreeDFixture.surface and frames in place of a GL thread. The single test checks the
 * thickness colouring and its legend, the screen, gun and chassis toggles, and the scope's plate
 * text. Each change to the scene is followed by more frames before it is checked.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.ThreeDFixture;
import com.threed.jpct.TextureManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Section 9: the armour model coloured by thickness, its legend and toggles, and the scope. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThreeDCollisionTest {
    /**
     * The application context both installs the fixture and resolves the strings that the checks
     * compare against.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set inside the test, so the teardown can pause the same activity.
     */
    private ActivityController<Collision3DActivity> controller;

    /**
     * Pauses the activity the test set up, so it does not stay resumed after the test.
     */
    @After
    public void pause() {
        controller.pause();
    }

    @Test
    public void armourIsColouredByThicknessAndTheScopeShowsThePlates() throws Exception {
        // install writes the rows and returns tank 1 as TankDetails, and setup() takes the
        // activity through create, start and resume with that tank as its "tank" extra.
        controller = Robolectric.buildActivity(Collision3DActivity.class,
                ThreeDFixture.intent(context, Collision3DActivity.class, ThreeDFixture.install(context))).setup();
        Collision3DActivity activity = controller.get();
        // Creates the surface at the screen's size and draws three frames, so the models and their
        // thickness textures exist before anything is read.
        ThreeDFixture.surface(activity, activity.collisionRenderer);

        // each plate's texture carries its thickness; the legend colours run from the thickest
        assertEquals(100, TextureManager.getInstance().getTexture("hull_front").getColor().getGreen());
        shadowOf(activity).clickMenuItem(R.id.legend_action);
        Dialog legend = ShadowDialog.getLatestDialog();
        ViewGroup column = (ViewGroup) legend.findViewById(R.id.legend_armors_container);
        TextView thickest = (TextView) column.getChildAt(0).findViewById(R.id.one_legend_item_value);
        // 150 mm is turret B's front in the fixture, the thickest plate, so it heads the legend.
        assertEquals("150 " + context.getString(R.string.info_mm), thickest.getText().toString());
        assertEquals(Color.RED, thickest.getCurrentTextColor());
        // 100 mm left out of the legend turns white
        column.getChildAt(1).findViewById(R.id.one_legend_item_color).performClick();
        // Tapping the 100 mm colour takes that row out of the legend, and Apply hands the change
        // to the renderer.
        legend.findViewById(R.id.apply).performClick();
        // The renderer re-colours only while drawing, so frames must run before the texture is
        // read.
        ThreeDFixture.frames(activity.collisionRenderer);
        // With 100 mm left out of the legend, the hull front's texture turns plain white.
        assertEquals(0xffffff, TextureManager.getInstance().getTexture("hull_front").getColor().getRGB());

        activity.findViewById(R.id.ekran_button).performClick();
        activity.findViewById(R.id.gun_button).performClick();
        activity.findViewById(R.id.chassis_button).performClick();
        // hullModels[1] is the screen model, and hiding screens leaves hullModels[0], the hull
        // front, shown.
        assertEquals("hull_screen", activity.hullModels[1].getName());
        assertFalse(activity.hullModels[1].getVisibility());
        assertTrue(activity.hullModels[0].getVisibility());
        assertFalse(activity.gunModels[0].getVisibility());
        assertFalse(activity.chassisModels[0].getVisibility());

        // the scope starts on the middle of the tank: the screen, then the hull behind it
        shadowOf(activity).clickMenuItem(R.id.go_aiming_mode_action);
        ThreeDFixture.frames(activity.collisionRenderer);
        // armorText waits for the shot timer to take this frame's hits and post their text.
        String text = ThreeDFixture.armorText(activity);
        // One line per plate along the ray: the 10 mm screen first, then the 100 mm hull front
        // behind it.
        assertTrue(text, text.startsWith("10 mm, ") && text.contains("\n100 mm, "));
        // dragged into the corner it finds no plate
        ThreeDFixture.drag(activity.findViewById(R.id.scope_touch), -1000, -1000);
        ThreeDFixture.frames(activity.collisionRenderer);
        // Dragged 1000 pixels up and left, the scope's ray meets no plate, so the text is empty.
        assertEquals("", ThreeDFixture.armorText(activity));
    }
}
