/*
 * Robolectric tests that drive Tank3DActivity through its models, module swaps, camouflage,
 * projections, colours and skin mode, using data from ThreeDFixture. Each test calls start, which
 * launches the activity with the fixture tank and an is_skin extra and hands its camoRenderer the
 * fixture surface. Scene checks run only after ThreeDFixture.frames has drawn. The controller
 * field is shared by start and the teardown, which pauses the activity and puts the static billing
 * state back to unpaid, because one test switches Pro on through that static state.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.modelcamo;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.ThreeDFixture;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Section 2: the tank's model with its modules, camouflage, projections and colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThreeDTank3DTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TankDetails tank;
    /**
     * Set by start. The teardown pauses it without a null check, so every test must call start,
     * and each one here does.
     */
    private ActivityController<Tank3DActivity> controller;

    /**
     * ThreeDFixture.install runs before each test and returns the TankDetails that start puts into
     * the intent.
     */
    @Before
    public void rows() throws Exception {
        tank = ThreeDFixture.install(context);
    }

    /**
     * Pauses the activity, calls answerPaidForTest with no SKU and clears the static isPro flag.
     * This undoes what aPaidCamouflagePickTexturesTheModel sets, so Pro does not carry into the
     * next test.
     */
    @After
    public void pauseAndUnpaid() {
        controller.pause();
        IabHelper.answerPaidForTest();
        PurchaseManager.isPro = false;
    }

    /**
     * setup() takes the activity through create, start and resume. The fixture surface is handed
     * to camoRenderer afterwards, from the created activity.
     */
    private Tank3DActivity start(boolean skin) {
        controller = Robolectric.buildActivity(Tank3DActivity.class,
                ThreeDFixture.intent(context, Tank3DActivity.class, tank).putExtra("is_skin", skin)).setup();
        Tank3DActivity activity = controller.get();
        ThreeDFixture.surface(activity, activity.camoRenderer);
        return activity;
    }

    /**
     * Opens the slot's dropdown, taps a row of modules_list, then renders frames so the caller can
     * read the swapped model arrays straight away.
     */
    private static void pick(Tank3DActivity activity, int slot, int position) {
        activity.findViewById(slot).performClick();
        ListView list = (ListView) activity.findViewById(R.id.modules_list);
        // only rows that fit the mounted gun and turret can be tapped
        assertTrue(list.getAdapter().isEnabled(position));
        list.performItemClick(null, position, 0);
        ThreeDFixture.frames(activity.camoRenderer);
    }

    @Test
    public void modelsAreLoadedPlacedAndSwappedWithTheModules() throws Exception {
        Tank3DActivity activity = start(false);
        // the text colour task, every 500 ms, sees the drawn scene and takes the loading dialog away
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.loadingDialog.isShowing());

        // Index 0 of each part array holds the model of the default module; the turret and gun
        // start as the b variants.
        assertEquals("hull_body", activity.hullModels[0].getName());
        assertEquals("chassis_body", activity.chassisModels[0].getName());
        assertEquals("turret_b", activity.turretModels[0].getName());
        assertEquals("gun_b", activity.gunModels[0].getName());
        // The part nodes sit at the fixture's offsets: the hull 0.25 down in y, the turret 0.25
        // forward in z and the gun 0.6 forward in z.
        assertEquals(-0.25f, activity.hullNode.getTranslation().y, 1e-6);
        assertEquals(0.25f, activity.turretNode.getTranslation().z, 1e-6);
        assertEquals(0.6f, activity.gunNode.getTranslation().z, 1e-6);

        // The gun is swapped first, while turret_b is still mounted, so gun row 0 must be enabled
        // for that turret.
        pick(activity, R.id.gun_container, 0);
        assertEquals("gun_a", activity.gunModels[0].getName());
        pick(activity, R.id.turret_container, 0);
        assertEquals("turret_a", activity.turretModels[0].getName());
        // The gun node moves from 0.6 to 0.4 when turret_a replaces turret_b, so the gun's offset
        // follows the mounted turret.
        assertEquals(0.4f, activity.gunNode.getTranslation().z, 1e-6);

        // the info dialogs of the dropdown rows
        activity.findViewById(R.id.turret_container).performClick();
        // The turret list is the open one here, so row 0 is the turret_a row.
        info(activity, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.gun_container).performClick();
        info(activity, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the row's view from the adapter with no recycled view and taps its info button, so
     * the row need not be laid out inside the ListView.
     */
    private static void info(Tank3DActivity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.modules_list);
        list.getAdapter().getView(row, null, list).findViewById(R.id.info_button).performClick();
    }

    /**
     * While unpaid, tapping the camouflage slot shows the offer with the purchase_pro_needed text
     * and leaves camo_list hidden.
     */
    @Test
    public void aPaidCamouflagePickTexturesTheModel() {
        Tank3DActivity activity = start(false);
        View camoSlot = activity.findViewById(R.id.camo_container);

        camoSlot.performClick();
        TextView offer = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.purchase_pro_needed), offer.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.camo_list).getVisibility());

        // After the billing answer includes SKU_PRO and PurchaseManager.setup runs again, the same
        // tap opens the list; the view tagged "0" is the first camouflage.
        IabHelper.answerPaidForTest(PurchaseManager.SKU_PRO);
        PurchaseManager.setup(activity, () -> { });
        camoSlot.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camo_list).getVisibility());
        ((ViewGroup) activity.findViewById(R.id.camos_container)).findViewWithTag("0").performClick();
        ThreeDFixture.frames(activity.camoRenderer);

        Object3D hull = activity.hullModels[0];
        // The hull has three texture layers. Layer 0 holds the fixture's model texture and layer 2
        // the camouflage, both read back from TextureManager by id.
        assertEquals(3, hull.getTextureInfo().getLayerCount());
        assertEquals(ThreeDFixture.TEXTURE, TextureManager.getInstance().getTextureByID(hull.getTextureInfo().getTextureID(0)).getBitmap().getPixel(1, 1));
        assertEquals(ThreeDFixture.CAMO, TextureManager.getInstance().getTextureByID(hull.getTextureInfo().getTextureID(2)).getBitmap().getPixel(1, 1));
        GLSLShader shader = hull.getShader();
        // the camouflage's tiling times the hull's mask bounds
        assertEquals(3f, shader.getUniform("mul_x"), 1e-6);
        assertEquals(6f, shader.getUniform("mul_y"), 1e-6);
        assertEquals(2f, shader.getUniform("add_x"), 1e-6);
        assertEquals(2f, shader.getUniform("add_y"), 1e-6);
        // guns carry no camouflage
        assertNull(activity.gunModels[0].getShader());
        // The gun keeps a single texture layer and has no shader.
        assertEquals(1, activity.gunModels[0].getTextureInfo().getLayerCount());
    }

    /**
     * Switching to the front and then the profile projection rotates tankNode; axis reads where
     * the model's y axis points after each switch.
     */
    @Test
    public void projectionsTurnTheTankAndColoursAreKept() {
        Tank3DActivity activity = start(false);
        shadowOf(activity).clickMenuItem(R.id.tank3d_front_projections);
        SimpleVector front = axis(activity);
        shadowOf(activity).clickMenuItem(R.id.tank3d_profile_projections);
        SimpleVector profile = axis(activity);
        // the model's y axis runs along the view in front, across it in profile
        assertEquals(1f, Math.abs(front.z), 1e-5);
        assertEquals(1f, Math.abs(profile.x), 1e-5);

        // The two preset items set the text and background colours. The own-colour picker then
        // opens, and OK writes the current values back unchanged.
        shadowOf(activity).clickMenuItem(R.id.text_change_action_1);
        shadowOf(activity).clickMenuItem(R.id.bg_change_action_2);
        // the own-colour picker opens on the current colour and keeps it on OK
        shadowOf(activity).clickMenuItem(R.id.bg_change_action);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Both presets survive OK: the text green stays 51, the background blue stays 153, and the
        // frame buffer's clear colour has red 153.
        assertEquals(51, PreferenceManager.getDefaultSharedPreferences(activity).getInt("3dtext_g", 0));
        assertEquals(153, PreferenceManager.getDefaultSharedPreferences(activity).getInt("3dbg_b", 0));
        assertEquals(153, activity.frameBuffer.getClearColor().getRed());
    }

    /**
     * Rotates the unit y vector by tankNode's rotation matrix. A z or x component of magnitude 1
     * shows which way the model's y axis lies.
     */
    private static SimpleVector axis(Tank3DActivity activity) {
        SimpleVector v = new SimpleVector(0, 1, 0);
        v.rotate(activity.tankNode.getRotationMatrix());
        return v;
    }

    /**
     * With is_skin set to true, the texture named hull_body_tex holds the fixture's skin bitmap.
     * The label view checked here is visible, the camouflage slot is hidden, and the legend menu
     * item opens a dialog.
     */
    @Test
    public void skinModeShowsTheSkinTexturesAndItsLegend() {
        Tank3DActivity activity = start(true);

        assertEquals(ThreeDFixture.SKIN, TextureManager.getInstance().getTexture("hull_body_tex").getBitmap().getPixel(1, 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.via_koreanrandom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.camo_container).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.legend_action);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
