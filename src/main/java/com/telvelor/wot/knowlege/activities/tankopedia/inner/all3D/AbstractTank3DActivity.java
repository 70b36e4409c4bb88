/*
 * Shows a tank model in an interactive 3D view and lets the user turn, move and zoom it and aim
 * its gun through touch gestures, an on-screen joystick and menu actions. onCreate picks the
 * turret and gun indices from saved state, intent extras or tankData. onResume reloads the saved
 * colours, starts the render (10 ms) and text-colour (500 ms) timers, plus a 50 ms shot timer for
 * Shots3DActivity and Collision3DActivity, and builds the gesture detectors; onPause cancels them
 * and drops the models. Gestures, the joystick reset and the menu change tankNode, gunNode and
 * turretNode directly and report angles to angleController. Many of these paths end in
 * finishWithResult, which through setRenderPaused either requests a new shot in aiming mode or
 * clears the armour text and schedules delayedHideTask.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankBaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.AngleController;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.CheckableImageView;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.Common3DControls;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.VerticalRange;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.listeners.AngleListener;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.textcolor.DelayedHideTask;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.textcolor.RenderTask;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.textcolor.ShotTask;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.textcolor.TextColorTask;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.Collision3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShellShot;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.shots.Shots3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.skills.SkillSelectionListener;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.gestures.AngleGestureDetector;
import com.telvelor.wot.knowlege.classes.gestures.LateralGestureDetector;
import com.telvelor.wot.knowlege.classes.gestures.VerticalGestureDetector;
import com.telvelor.wot.knowlege.classes.dialogs.LoadingDialog;
import com.telvelor.wot.knowlege.classes.dialogs.colorpicker.ColorPickerDialog;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

import java.util.ArrayList;
import java.util.Timer;

public abstract class AbstractTank3DActivity extends TankBaseActivity {

    /**
     * GL view whose onPause is called from this class's onPause, after which the field is set to
     * null; it must be assigned before the activity is paused.
     */
    public GLSurfaceView glView;
    /**
     * Created lazily by showLoading and reused across resumes; dismissLoading assumes showLoading
     * has already run.
     */
    public LoadingDialog loadingDialog = null;
    /**
     * turretIndex indexes tankData.turrets, and gunIndex is used with that turret's guns list in
     * the yaw and elevation checks; dropdownGunIndex is matched against tankData.guns. All three
     * are written by onSaveInstanceState and read back in onCreate.
     */
    public Integer turretIndex = 0;
    public Integer gunIndex = 0;
    public Integer dropdownGunIndex = 0;

    public int pendingState;


    /**
     * Model arrays walked by computeCameraDistance and nulled in onPause; a null chassisModels
     * makes onTouchEvent ignore touches.
     */
    public Object3D[] hullModels = null;
    public Object3D[] turretModels = null;
    public Object3D[] gunModels = null;
    public Object3D[] chassisModels = null;

    public RelativeLayout rootLayout;

    public Object3D sideModel = null;
    public Object3D frontModel = null;

    /**
     * gunNode carries the yaw (rotateZ) and turretNode the pitch (rotateX); both angles are read
     * back from their rotation matrices with atan2 instead of being stored.
     */
    public Object3D chassisNode = null;
    public Object3D hullNode = null;
    public Object3D gunNode = null;
    public Object3D turretNode = null;

    public World world = null;
    public FrameBuffer frameBuffer = null;
    /**
     * Root node of the whole tank: it holds the overall rotation, the scale and the
     * camera-distance translation.
     */
    public Object3D tankNode = null;
    /**
     * currentScale is held between minScale and maxScale by the pinch gesture and set back to
     * defaultScale by the joystick reset; onCreate overwrites all four depending on tankType.
     */
    public float currentScale = 1f;
    public float defaultScale = 1f;
    public boolean ready = false;
    /**
     * Null until computeCameraDistance runs; after that it blocks any further recomputation.
     */
    public Float cameraDistance = null;
    public float minScale = 0.5f;
    public float maxScale = 2.5f;

    /**
     * Reloaded from shared preferences in each onResume, with black as the default background and
     * white as the default text colour.
     */
    public RGBColor backgroundColor;
    public RGBColor textColor;

    public SkillSelectionListener tankPanel;

    /**
     * Created in onResume and cancelled in onPause; shotTimer exists only for the Shots3DActivity
     * and Collision3DActivity subclasses.
     */
    private Timer renderTimer;
    private Timer updateTimer;
    private Timer shotTimer;

    private ScaleGestureDetector scaleDetector;
    private AngleGestureDetector angleGestureDetector;
    private LateralGestureDetector lateralGestureDetector;
    private VerticalGestureDetector verticalGestureDetector;


    /**
     * Last position of the active pointer, used to compute one-finger drag deltas; activePointerId
     * is -1 while no pointer is tracked.
     */
    private float lastTouchX;
    private float lastTouchY;
    private int activePointerId = -1;
    /**
     * Pointer count of the previous touch event, because it is written after the switch in
     * onTouchEvent; the one-finger rotation test therefore looks at the earlier event.
     */
    public int touchPointerCount = 0;
    public boolean touchLocked = false;
    /**
     * Created in addControls, so every use checks it for null in case the controls were never
     * added.
     */
    public AngleController angleController;
    /**
     * Replaced by an empty list in each onResume.
     */
    public ArrayList<ShellShot> shots = new ArrayList<>();
    /**
     * Set by the renderers when a shot has filled shots; ShotTask turns them into the armour text.
     */
    public volatile boolean shotsUpdated = false;
    /**
     * Set by the renderers when a (re)loaded scene has been drawn; TextColorTask then refreshes
     * the labels.
     */
    public volatile boolean textColorPending = false;


    /**
     * Current joystick mode: one of "gun", "rot", "rot2", "mov" or "scale", matching the tags of
     * the mode buttons. setDirectionPressed and the reset button both dispatch on it.
     */
    private String controlMode = "gun";
    /**
     * Hold state of each joystick direction, set on press and cleared on release or cancel by
     * setDirectionPressed.
     */
    public boolean gunLeftPressed = false;
    public boolean gunRightPressed = false;
    public boolean scaleUpPressed = false;
    public boolean scaleDownPressed = false;
    public boolean rotateLeftPressed = false;
    public boolean rotateRightPressed = false;
    public boolean rotateUpPressed = false;
    public boolean rotateDownPressed = false;
    public boolean gunUpPressed = false;
    public boolean gunDownPressed = false;
    public boolean moveDownPressed = false;
    public boolean moveUpPressed = false;
    public boolean moveRightPressed = false;
    public boolean moveLeftPressed = false;
    public boolean rotateLeft2Pressed = false;
    public boolean rotateRight2Pressed = false;
    public boolean dragPressed = false;

    /**
     * Posts delayedHideTask; it is replaced by a new Handler in onResume for the shot subclasses.
     */
    Handler handler = new Handler();
    private DelayedHideTask delayedHideTask = new DelayedHideTask(this);
    /**
     * Latest angles from angleController, shown in the angle text.
     */
    private float angleX;
    private float angleY;
    private float angleZ;
    /**
     * Built in onResume and run once by dismissLoading; it nulls itself so later dismissals skip
     * it.
     */
    private Runnable hideControlsTask;

    // Widens the range by the Z extent of each model's bounding box, shifted by offset.
    private VerticalRange expandBounds(VerticalRange range, Object3D[] models, float offset) {

        // getBoundingBox returns minX, maxX, minY, maxY, minZ, maxZ, so indices 4 and 5 are the Z
        // extent. Example: a box from -0.5 to 1.2 with offset 0.3 spans -0.2 to 1.5, and a range
        // of -1 to 1 widens to -1 to 1.5. The range is changed in place and also returned; an
        // empty array leaves it unchanged.
        float[] boundBox;
        for (Object3D model : models) {
            boundBox = model.getMesh().getBoundingBox();
            if (boundBox[4] + offset < range.min) {
                range.min = boundBox[4] + offset;
            }
            if (boundBox[5] + offset > range.max) {
                range.max = boundBox[5] + offset;
            }
        }
        return range;
    }

    /**
     * Maps the direction tag to an index and the index to the flag of the current mode. "scale"
     * takes only up and down, and "rot2" only left and right; any other direction keeps the index
     * at -1 and sets nothing. Example: mode "mov" with "right" gives 3, which sets
     * moveRightPressed.
     */
    private void setDirectionPressed(boolean pressed, String direction) {
        int directionIndex = -1;
        switch (controlMode) {
            case "rot":
                switch (direction) {
                    case "left": directionIndex = 2; break;
                    case "right": directionIndex = 3; break;
                    case "up": directionIndex = 0; break;
                    case "down": directionIndex = 1; break;
                }
                switch (directionIndex) {
                    case 0: rotateUpPressed = pressed; break;
                    case 1: rotateDownPressed = pressed; break;
                    case 2: rotateLeftPressed = pressed; break;
                    case 3: rotateRightPressed = pressed; break;
                }
                break;
            case "gun":
                switch (direction) {
                    case "left": directionIndex = 2; break;
                    case "right": directionIndex = 3; break;
                    case "up": directionIndex = 0; break;
                    case "down": directionIndex = 1; break;
                }
                switch (directionIndex) {
                    case 0: gunUpPressed = pressed; break;
                    case 1: gunDownPressed = pressed; break;
                    case 2: gunLeftPressed = pressed; break;
                    case 3: gunRightPressed = pressed; break;
                }
                break;
            case "scale":
                switch (direction) {
                    case "up": directionIndex = 0; break;
                    case "down": directionIndex = 1; break;
                }
                switch (directionIndex) {
                    case 0: scaleUpPressed = pressed; break;
                    case 1: scaleDownPressed = pressed; break;
                }
                break;
            case "mov":
                switch (direction) {
                    case "left": directionIndex = 2; break;
                    case "right": directionIndex = 3; break;
                    case "up": directionIndex = 0; break;
                    case "down": directionIndex = 1; break;
                }
                switch (directionIndex) {
                    case 1: moveDownPressed = pressed; break;
                    case 0: moveUpPressed = pressed; break;
                    case 3: moveRightPressed = pressed; break;
                    case 2: moveLeftPressed = pressed; break;
                }
                break;
            case "rot2":
                switch (direction) {
                    case "left": directionIndex = 0; break;
                    case "right": directionIndex = 1; break;
                }
                switch (directionIndex) {
                    case 0: rotateLeft2Pressed = pressed; break;
                    case 1: rotateRight2Pressed = pressed; break;
                }
                break;
        }
    }


    /**
     * When not paused and a subclass is in aiming mode, a flag on its renderer asks for the shot
     * to be computed again. When paused, the armour text is cleared and delayedHideTask is
     * reposted 300 ms later.
     */
    public void setRenderPaused(boolean paused) {
        if (!paused) {
            if (this instanceof Collision3DActivity && ((Collision3DActivity) this).aimingMode) {
                ((Collision3DActivity) this).collisionRenderer.shotPending = true;
            }
            if (this instanceof Shots3DActivity && ((Shots3DActivity) this).aimingMode) {
                ((Shots3DActivity) this).shotsRenderer.shotRequested = true;
            }
        } else {

            try {
                // Any queued run is removed first, so a burst of calls keeps pushing the task back
                // and only the last post runs.
                handler.removeCallbacks(delayedHideTask);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (findViewById(R.id.armors_text) != null)
                (((TextView) findViewById(R.id.armors_text))).setText("");

            handler.postDelayed(delayedHideTask, 300);
        }
    }

    /**
     * Pulls the turret pitch back inside the gun's elevation limits for the given yaw (in
     * degrees), which rotateGun passes after each yaw step. The pitch is -atan2(m21, m22) in
     * radians and is compared with the radian limits, while angleController gets degrees.
     */
    public void clampElevation(float yaw) {
        Matrix turretRotation = turretNode.getRotationMatrix();
        float angleY = -(float) Math.atan2(turretRotation.get(2, 1), turretRotation.get(2, 2));

        float pitchDegrees = (float) Math.toDegrees(angleY);

        // Adds 360 once, so a yaw between -360 and 0 lands in 0 to 360; for example -90 becomes
        // 270, or 4.712 rad, for the limit lookup.
        if (yaw < 0) yaw += 360; // normalize
        float worldAngle = (float) Math.toRadians(yaw);

        // A pitch of zero or more is checked against the upper limit, a negative one against the
        // lower limit.
        if (pitchDegrees >= 0) {
            float maxY = tankData.turrets.get(turretIndex).guns.get(gunIndex).elevation
                    .maxAngle(worldAngle);
            if (angleY > maxY) {
                // The node is reset with clearRotation() and then gets the limit angle with the opposite sign,
                // because the pitch read above is the negated atan2 value.
                turretNode.clearRotation();
                turretNode.rotateX(-maxY);

                if (angleController != null) angleController.setPitch((float) Math.toDegrees(maxY));
            }
        } else {
            float minY = tankData.turrets.get(turretIndex).guns.get(gunIndex).elevation
                    .minAngle(worldAngle);
            if (angleY < minY) {
                // As on the upper side, clearRotation discards any other rotation on turretNode
                // before the limit is applied.
                turretNode.clearRotation();
                turretNode.rotateX(-minY);

                if (angleController != null) angleController.setPitch((float) Math.toDegrees(minY));
            }

        }

    }

    /**
     * Builds the joystick panel and the angle text and adds both to rootLayout; it also creates
     * angleController, so the null checks elsewhere cover calls made before this method runs.
     */
    protected void addControls(final RelativeLayout rootLayout) {

        final Common3DControls controls = (Common3DControls) LayoutInflater.from(this).inflate(R.layout.common3dcontrols, null);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Panel is pinned to the bottom left with a 10 dp bottom margin, converted to pixels by
        // the screen density.
        lp.setMargins(0, 0, 0, Math.round(10 * getDensity()));

        // Each arrow view's String tag names its direction. The press starts on ACTION_DOWN and
        // ends on ACTION_UP or ACTION_CANCEL, so a cancelled gesture does not leave a flag set;
        // returning true keeps the rest of the gesture coming to this view.
        View.OnTouchListener joyMotionListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String direction = (String) v.getTag();
                final int action = event.getAction();
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    setDirectionPressed(true, direction);
                }
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                        || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
                    setDirectionPressed(false, direction);
                }

                return true;
            }
        };

        // Resets only what the current mode controls.
        View.OnClickListener resetClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(controlMode) {
                    case "gun":
                        // Gun mode clears both yaw and pitch and reports zero angles.
                        gunNode.clearRotation();
                        turretNode.clearRotation();
                        if (angleController != null) {
                            angleController.setYaw(0);
                            angleController.setPitch(0);
                        }
                        break;
                    case "rot":
                        // Reads gamma from matrix row 2: sin is -m20 and cos is sqrt(m21² + m22²),
                        // so gamma lies between -PI/2 and PI/2. Example: m20 = -0.5 and m21² +
                        // m22² = 0.75 give atan2(0.5, 0.866), about 0.524 rad (30°).
                        Matrix trans = tankNode.getRotationMatrix();
                        double sing = -trans.get(2, 0);
                        double cosg = Math.sqrt(trans.get(2, 1) * trans.get(2, 1) + trans.get(2, 2) * trans.get(2, 2));
                        float gamma = (float) Math.atan2(sing, cosg);
                        // "rot" restores the front base pose (the same rotations as the front
                        // projection menu item) and then applies gamma again about Z.
                        tankNode.clearRotation();
                        tankNode.rotateX(-(float) Math.PI / 2);
                        tankNode.rotateY(-(float) Math.PI);
                        tankNode.rotateZ(gamma);
                        if (angleController != null) angleController.setTransform(tankNode.getRotationMatrix());
                        break;
                    case "rot2":
                        trans = tankNode.getRotationMatrix();
                        sing = -trans.get(2, 0);
                        cosg = Math.sqrt(trans.get(2, 1) * trans.get(2, 1) + trans.get(2, 2) * trans.get(2, 2));
                        gamma = (float) Math.atan2(sing, cosg);
                        // "rot2" removes only that gamma and keeps the rest of the rotation.
                        tankNode.rotateZ(-gamma);
                        if (angleController != null) angleController.setTransform(tankNode.getRotationMatrix());
                        break;
                    case "mov":
                        tankNode.clearTranslation();
                        finishWithResult();
                        break;
                    case "scale":
                        currentScale = defaultScale;
                        tankNode.setScale(currentScale);
                        finishWithResult();
                        break;
                    default:
                            break;
                }

            }
        };

        controls.findViewById(R.id.joy_down).setOnTouchListener(joyMotionListener);
        controls.findViewById(R.id.joy_up).setOnTouchListener(joyMotionListener);
        controls.findViewById(R.id.joy_left).setOnTouchListener(joyMotionListener);
        controls.findViewById(R.id.joy_right).setOnTouchListener(joyMotionListener);
        controls.findViewById(R.id.joy_reset).setOnClickListener(resetClickListener);

        // Every view in this list needs a String tag equal to its mode name, because the click
        // listener compares tags.
        final Integer[] controlIds = {R.id.control_3d_mov, R.id.control_3d_gun, R.id.control_3d_rot,R.id.control_3d_rot2,  R.id.control_3d_scale};

        View.OnClickListener controlTypeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked button's tag becomes the mode; that button is checked, the others
                // are unchecked, and the choice is logged as an analytics event.
                String type = (String) v.getTag();
                for (Integer id : controlIds) {
                    if (!controls.findViewById(id).getTag().equals(type)) {
                        ((CheckableImageView) controls.findViewById(id)).setChecked(false);
                    } else {
                        GoogleAnalyticsTracker.trackEvent(AbstractTank3DActivity.this, "3D Controls Mode", type);
                        ((CheckableImageView) controls.findViewById(id)).setChecked(true);
                    }
                }
                // Hides the arrows the new mode ignores: up and down for "rot2", left and right
                // for "scale", matching what setDirectionPressed handles.
                controls.findViewById(R.id.joy_down).setVisibility(type.equals("rot2") ? View.INVISIBLE : View.VISIBLE);
                controls.findViewById(R.id.joy_up).setVisibility(type.equals("rot2") ? View.INVISIBLE : View.VISIBLE);
                controls.findViewById(R.id.joy_right).setVisibility(type.equals("scale") ? View.INVISIBLE : View.VISIBLE);
                controls.findViewById(R.id.joy_left).setVisibility(type.equals("scale") ? View.INVISIBLE : View.VISIBLE);

                controlMode = type;
            }
        };

        for (Integer controlId : controlIds) {
            controls.findViewById(controlId).setOnClickListener(controlTypeListener);
        }

        // The first listener toggles both ways and logs the mode only when expanding; the second
        // one only expands. isExpanded is read before toggle, so it gives the state before the
        // change.
        controls.setOnToggleListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controls.isExpanded()) {
                    GoogleAnalyticsTracker.trackEvent(AbstractTank3DActivity.this, "3D Controls Mode", controlMode);
                }
                controls.toggle();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controls.isExpanded()) {
                    GoogleAnalyticsTracker.trackEvent(AbstractTank3DActivity.this, "3D Controls Mode", controlMode);
                    controls.toggle();
                }
            }
        });


        // Each call to addControls starts in gun mode.
        controlMode = "gun";

        // ANGLES TEXT

        final TextView anglesTextLayout = (TextView) LayoutInflater.from(this).inflate(R.layout.common_3d_angles_text, null);

        // Shows the three angles rounded to whole degrees, for example 12.6, -3.2 and 45.0 as "13°
        // / -3° / 45°".
        final Runnable updateAnglesTask = new Runnable() {
            @Override
            public void run() {
                if (rootLayout.findViewById(R.id.angle_text) != null)
                    ((TextView) rootLayout.findViewById(R.id.angle_text)).setText(Integer.toString(Math.round(angleX)) + "\u00B0" + " / " + Integer.toString(Math.round(angleY)) + "\u00B0" + " / " + Integer.toString(Math.round(angleZ)) + "\u00B0");
            }
        };

        // onAngles stores pitch, pitch2 and yaw and updates the text through runOnUiThread, which
        // keeps the TextView change on the UI thread whichever thread calls onAngles.
        angleController = new AngleController(new AngleListener() {
            @Override
            public void onAngles(float pitch, float pitch2, float yaw) {
                angleX = pitch;
                angleY = pitch2;
                angleZ = yaw;

                runOnUiThread(updateAnglesTask);

                finishWithResult();
            }
        });

        // The angle text is centred horizontally with a 3 dp bottom margin.
        RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rllp2.bottomMargin = Math.round(3 * getDensity());
        rllp2.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Without a tank_shot_gradient view the text sits at the bottom of rootLayout; otherwise
        // it goes inside gl_content, directly above the gradient.
        if (rootLayout.findViewById(R.id.tank_shot_gradient) == null) {
            rllp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(anglesTextLayout, rllp2);
        } else {
            rllp2.addRule(RelativeLayout.ABOVE, R.id.tank_shot_gradient);
            ((RelativeLayout)rootLayout.findViewById(R.id.gl_content)).addView(anglesTextLayout, rllp2);
        }


        // The controls are added after the angle text, so they are drawn over it where the two
        // overlap.
        rootLayout.addView(controls, lp);

    }

    /**
     * Tilts the turret by val radians only when the resulting pitch stays within the elevation
     * limits at the current gun yaw. A step past a limit is dropped whole, where clampElevation
     * would snap to the limit.
     */
    public void rotateTurret(float val) {
        Matrix turretRotation = turretNode.getRotationMatrix();
        // The new pitch is -(atan2 + val), in line with the -atan2 pitch reading. Example: a
        // current pitch of 5° and val of -2° (in radians) give -(-5° - 2°) = 7°; with an upper
        // limit of 6° at that yaw the step is ignored.
        float newPitch = -((float) Math.atan2(turretRotation.get(2, 1), turretRotation.get(2, 2)) + val);
        float angle =  (float) Math.toDegrees(newPitch);
        Matrix gunRotation = gunNode.getRotationMatrix();
        // Gun yaw in degrees from atan2(m10, m00), shifted into 0 to 360 and converted to radians
        // for the limit lookup.
        float gunYaw =  (float) Math.toDegrees(Math.atan2(gunRotation.get(1, 0), gunRotation.get(0, 0)));

        if (gunYaw > 360) gunYaw -= 360;
        if (gunYaw < -360) gunYaw += 360;

        float worldAngle = (float) Math.toRadians(gunYaw < 0 ? gunYaw + 360 : gunYaw);


        if (angle >= 0) {
            // The limits come back in radians and are converted to degrees to match angle.
            float maxY = (float) Math.toDegrees(tankData.turrets.get(turretIndex).guns.get(gunIndex).elevation
                    .maxAngle(worldAngle));
            if (angle > maxY) {
                return;
            }
        } else {
            float minY = (float) Math.toDegrees(tankData.turrets.get(turretIndex).guns.get(gunIndex).elevation
                    .minAngle(worldAngle));
            if (angle < minY) {
                return;
            }
        }
        turretNode.rotateX(val);
        if (angleController != null) angleController.setPitch(angle);
    }

    /**
     * Returns true for handled items and false for any other id, which onOptionsItemSelected
     * passes on unchanged.
     */
    protected boolean handleMenuItem(int itemId) {
        boolean result = true;
        switch (itemId) {
            case android.R.id.home: {
                finish();
                break;
            }
            // The front and profile views differ only in the rotateY() angle, -PI against -PI/2.
            // currentScale is applied again after the reset so the zoom is kept.
            case R.id.tank3d_front_projections:
                GoogleAnalyticsTracker.trackEvent(this, "3D", "Front Projection");
                tankNode.clearRotation();
                tankNode.rotateX(-(float) Math.PI / 2);
                tankNode.rotateY(-(float) Math.PI);
                tankNode.setScale(currentScale);
                if (angleController != null) angleController.setTransform(tankNode.getRotationMatrix());
                break;
            case R.id.tank3d_profile_projections:
                GoogleAnalyticsTracker.trackEvent(this, "3D", "Profile Projection");
                tankNode.clearRotation();
                tankNode.rotateX(-(float) Math.PI / 2);
                tankNode.rotateY(-(float) Math.PI / 2);
                tankNode.setScale(currentScale);
                if (angleController != null) angleController.setTransform(tankNode.getRotationMatrix());
                break;
            case R.id.text_change_action_0: {
                // The text presets pass fixed RGB values; the custom choice opens a picker that
                // starts from the current textColor and applies the colour only on OK.
                GoogleAnalyticsTracker.trackEventDetailed(this, "3D", "Change TEXT", "Black");
                applyTextColor(Color.rgb(0, 0, 0));
                break;
            }
            case R.id.text_change_action_1: {
                GoogleAnalyticsTracker.trackEventDetailed(this, "3D", "Change TEXT", "Light grey");
                applyTextColor(Color.rgb(51, 51, 51));
                break;
            }
            case R.id.text_change_action_2: {
                GoogleAnalyticsTracker.trackEventDetailed(this, "3D", "Change TEXT", "Dark gray");
                applyTextColor(Color.rgb(153, 153, 153));
                break;
            }
            case R.id.text_change_action: {
                GoogleAnalyticsTracker.trackEventDetailed(this, "3D", "Change TEXT", "Own");
                ColorPickerDialog dialog = new ColorPickerDialog(this, Color.rgb(textColor.getRed(), textColor.getGreen(), textColor.getBlue()),
                        new ColorPickerDialog.ColorPickerListener() {
                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                applyTextColor(color);
                            }
                        });
                dialog.show();
                break;
            }

            case R.id.bg_change_action_0: {
                // The background presets and picker work like the text ones but go through
                // applyBackgroundColor.
                GoogleAnalyticsTracker.trackEventDetailed(this, "3D", "Change BG", "Black");
                applyBackgroundColor(Color.rgb(0, 0, 0));
                break;
            }
            case R.id.bg_change_action_1: {
                GoogleAnalyticsTracker.trackEventDetailed(this, "3D", "Change BG", "Light grey");
                applyBackgroundColor(Color.rgb(51, 51, 51));
                break;
            }
            case R.id.bg_change_action_2: {
                GoogleAnalyticsTracker.trackEventDetailed(this, "3D", "Change BG", "Dark gray");
                applyBackgroundColor(Color.rgb(153, 153, 153));
                break;
            }
            case R.id.bg_change_action: {
                GoogleAnalyticsTracker.trackEventDetailed(this, "3D", "Change BG", "Own");
                ColorPickerDialog dialog = new ColorPickerDialog(this, Color.rgb(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue()),
                        new ColorPickerDialog.ColorPickerListener() {
                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                applyBackgroundColor(color);
                            }
                        });
                dialog.show();
                break;
            }
            default: {
                result = false;
            }
        }

        return result;
    }

    /**
     * Turns the gun by angleInRad when the new yaw stays within yawLimits, then lets
     * clampElevation fix the pitch, since the elevation limits depend on yaw.
     */
    public void rotateGun(float angleInRad) {
        Matrix gunRotation = gunNode.getRotationMatrix();
        // The new yaw is the current atan2(m10, m00) plus the step, in degrees, folded into
        // roughly -180 to 180.
        float angle = (float) Math.toDegrees((float) Math.atan2(gunRotation.get(1, 0), gunRotation.get(0, 0)) + angleInRad);

        if (angle > 360) angle -= 360;
        if (angle < -360) angle += 360;
        if (angle > 180) angle -= 360;

        float min = tankData.turrets.get(turretIndex).guns.get(gunIndex).yawLimits.min;
        float max = tankData.turrets.get(turretIndex).guns.get(gunIndex).yawLimits.max;

        // The negative side is checked against min and the positive side against max; a limit of
        // exactly -180 or 180 leaves that side unlimited. Example: with limits of -30 and 30 and a
        // current yaw of 29°, a +2° step gives 31° and is ignored.
        if (angle < 0) {
            if (!(angle < min) || min == -180) {
                gunNode.rotateZ(angleInRad);
                if (angleController != null) angleController.setYaw(angle);
                clampElevation(angle);
            }
        } else {
            if (!(angle > max) || max == 180) {
                gunNode.rotateZ(angleInRad);
                if (angleController != null) angleController.setYaw(angle);
                clampElevation(angle);
            }
        }

    }

    /**
     * Stores the colour as textColor and in the 3dtext_r/g/b preferences that onResume reads back,
     * then recolours the angle and armour text if they are shown; alpha is dropped.
     */
    protected void applyTextColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        textColor = new RGBColor(r, g, b);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("3dtext_r", r);
        editor.putInt("3dtext_g", g);
        editor.putInt("3dtext_b", b);
        // apply() writes the preferences in the background without blocking the caller.
        editor.apply();

        if (findViewById(R.id.angle_text) != null)
            ((TextView) findViewById(R.id.angle_text)).setTextColor(color);

        if (findViewById(R.id.armors_text) != null)
            ((TextView) findViewById(R.id.armors_text)).setTextColor(color);
    }

    /**
     * Like applyTextColor, but with the 3dbg_r/g/b keys, an immediate clear of frameBuffer, which
     * must already exist, and a new highlight on the armour text.
     */
    protected void applyBackgroundColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        backgroundColor = new RGBColor(r, g, b);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("3dbg_r", r);
        editor.putInt("3dbg_g", g);
        editor.putInt("3dbg_b", b);
        editor.apply();
        frameBuffer.clear(backgroundColor);

        // Highlight the armor text with the new background colour.
        if (findViewById(R.id.armors_text) != null) {
            Integer cl = (backgroundColor.getRGB() - 0x1000000);
            // The text is rebuilt from its plain string, so one background span covers all of it.
            Spannable spannable = new SpannableString(((TextView) findViewById(R.id.armors_text)).getText().toString());
            spannable.setSpan(new BackgroundColorSpan(cl), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.armors_text)).setText(spannable);
        }



    }

    /**
     * In a Shots3DActivity whose shellType is "HIGH_EXPLOSIVE" this pauses, which clears the
     * armour text and schedules the hide; in every other case it unpauses, which asks for a new
     * shot in aiming mode. shellType must not be null there.
     */
    public void finishWithResult() {
        if (this instanceof Shots3DActivity && ((Shots3DActivity)this).shellType.equals("HIGH_EXPLOSIVE")) {
            setRenderPaused(true);
        } else {
            setRenderPaused(false);
        }
    }

    /**
     * Runs only once, while cameraDistance is still null. It takes the midpoint of the combined
     * range of hull, track, turret and gun models, each shifted by its mount offset. For example,
     * a min of -1 and a max of 3 give 1. The model arrays and tankData.chassis must not be empty at
     * this point.
     */
    public void computeCameraDistance() {
        if (cameraDistance == null) {
            VerticalRange fullBound = new VerticalRange();

            // Each part is shifted by its own mount offset: the hull by the first chassis's
            // hullOffsetZ, the tracks by 0, the turret by turretOffsetZ and the gun by the
            // selected turret's gunOffsetY.
            fullBound = expandBounds(fullBound, hullModels, tankData.chassis.get(0).hullOffsetZ);
            fullBound = expandBounds(fullBound, chassisModels, 0);
            fullBound = expandBounds(fullBound, turretModels, tankData.turretOffsetZ);
            fullBound = expandBounds(fullBound, gunModels, tankData.turrets.get(turretIndex).gunOffsetY);


            float b = fullBound.max;
            float a = fullBound.min;

            cameraDistance = (a + b) / 2;

            // translate adds to the node's current translation along Z.
            tankNode.translate(new SimpleVector(0, 0, cameraDistance));
        }
    }

    /**
     * Called by the renderers on the GL thread once the models of a new scene are in place.
     */
    public void onModelsLoaded() {
        computeCameraDistance();
    }

    /**
     * Called by TextColorTask after the renderer has drawn a (re)loaded scene: the loading dialog
     * shown for the load is dismissed on the UI thread.
     */
    public void refreshLabels() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    /**
     * Must run after showLoading has created the dialog. It shows the controls through
     * hideControlsTask the first time after a resume and calls unlockOrientation, which pairs with
     * the applyOrientation call in showLoading.
     */
    public void dismissLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (hideControlsTask != null) {
            runOnUiThread(hideControlsTask);
        }

        BaseActivity.unlockOrientation(this);
    }

    /**
     * applyOrientation comes before the dialog is shown, and dismissLoading pairs it with
     * unlockOrientation.
     */
    protected void showLoading() {
        BaseActivity.applyOrientation(this);
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loadingDialog.showLoading();
    }


    /**
     * The "tank" extra must be present, and turrets must not be empty. The default gun is the
     * gun in tankData.guns whose name matches the top turret's last gun, and a non-zero
     * topGunId overrides that. If neither matches, the last gun is used, or -1 when guns is
     * empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tankData = (TankDetails) getIntent().getExtras().getSerializable("tank");

        // Defaults are the last turret, the last gun of that turret and the last entry in
        // tankData.guns.
        int topTurretIndex = tankData.turrets.size() - 1;
        int topGunIndexAlt = tankData.guns.size() - 1;
        int topGunIndex = tankData.turrets.get(topTurretIndex).guns.size() - 1;

        String gunName = tankData.turrets.get(topTurretIndex).guns.get(topGunIndex).name;

        // Find alt gun with same name.

        for (int i = 0; i < tankData.guns.size(); i++) {
            if (tankData.guns.get(i).name.equals(gunName)) {
                topGunIndexAlt = i;
                break;
            }
        }

        // A non-zero topGunId replaces the name match whenever a gun with that id exists.
        if (tankData.topGunId != 0) {
            for (int i = 0; i < tankData.guns.size(); i++) {
                if (tankData.guns.get(i).id == tankData.topGunId) {
                    topGunIndexAlt = i;
                    break;
                }
            }
        }

        // Saved state comes first, then the intent extras, then the defaults computed above.
        if (savedInstanceState != null) {
            gunIndex = savedInstanceState.getInt("selected_gun", topGunIndexAlt);
            dropdownGunIndex = savedInstanceState.getInt("selected_gun_for_dropdown", topGunIndexAlt);
            turretIndex = savedInstanceState.getInt("selected_turret", topTurretIndex);
        } else {
            gunIndex = getIntent().getExtras().getInt("selected_gun", topGunIndexAlt);
            turretIndex = getIntent().getExtras().getInt("selected_turret", topTurretIndex);
            dropdownGunIndex = getIntent().getExtras().getInt("selected_gun_for_dropdown", topGunIndexAlt);
            // Another tank section passes the gun by its place in the passed turret's list.
            if (getIntent().getExtras().containsKey("selected_gun") && !getIntent().getExtras().containsKey("selected_gun_for_dropdown")) {
                // Here gunIndex is used as a position in the passed turret's guns list, and its
                // name finds the matching entry in tankData.guns.
                String passedGunName = tankData.turrets.get(turretIndex).guns.get(gunIndex).name;
                for (int i = 0; i < tankData.guns.size(); i++) {
                    if (tankData.guns.get(i).name.equals(passedGunName)) {
                        dropdownGunIndex = i;
                        break;
                    }
                }
            }
        }

        // Light tanks start larger and get a zoom range of 1 to 3 instead of 0.5 to 2.5.
        if (tankData.tankType.equals("lightTank")) {
            currentScale = 1.5f;
            defaultScale = 1.5f;
            minScale = 1f;
            maxScale = 3f;
        } else {
            currentScale = 1f;
            defaultScale = 1f;
            minScale = 0.5f;
            maxScale = 2.5f;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tankopedia_3d_layout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item.getItemId());
    }

    /**
     * Pauses the GL view and drops the models and nodes; with chassisModels null, onTouchEvent
     * ignores touches until the models are loaded again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();

        turretModels = null;
        gunModels = null;
        chassisModels = null;
        hullModels = null;

        tankNode = null;
        turretNode = null;
        gunNode = null;

        sideModel = null;
        frontModel = null;
        glView = null;


        // Unbinds the drawables of the first child of the content view.
        unbindDrawables(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));

        // cancel stops future runs and purge removes the cancelled tasks from each timer's queue.
        renderTimer.cancel();
        renderTimer.purge();

        updateTimer.cancel();
        updateTimer.purge();

        // Same subclass test as in onResume, since shotTimer is created only for these two
        // activities.
        if (this instanceof Shots3DActivity || this instanceof Collision3DActivity) {
            shotTimer.cancel();
            shotTimer.purge();

            try {
                handler.removeCallbacks(delayedHideTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Asks the runtime for a garbage collection after the large model arrays are released.
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume starts with an empty shot list and shows the loading dialog until
        // refreshLabels dismisses it.
        shots = new ArrayList<>();

        showLoading();

        hideControlsTask = new Runnable() {
            @Override
            public void run() {


                // The controls are made visible only when their view exists.
                if (findViewById(R.id.common_3d_controls) != null) {
                    findViewById(R.id.common_3d_controls).setVisibility(View.VISIBLE);
                    findViewById(R.id.common_3d_controls).invalidate();
                }
                hideControlsTask = null;
            }
        };

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Background colour defaults to 0, 0, 0 and text colour to 255, 255, 255 when no choice
        // has been saved.
        int r = prefs.getInt("3dbg_r", 0);
        int g = prefs.getInt("3dbg_g", 0);
        int b = prefs.getInt("3dbg_b", 0);

        backgroundColor = new RGBColor(r, g, b);

        int r2 = prefs.getInt("3dtext_r", 255);
        int g2 = prefs.getInt("3dtext_g", 255);
        int b2 = prefs.getInt("3dtext_b", 255);

        textColor = new RGBColor(r2, g2, b2);

        // Timers are recreated on every resume because onPause cancelled the old ones, and a
        // cancelled Timer cannot be scheduled again.
        renderTimer = new Timer();
        renderTimer.schedule(new RenderTask(this), 0, 10);

        updateTimer = new Timer();
        updateTimer.schedule(new TextColorTask(this), 0, 500);

        if (this instanceof Shots3DActivity || this instanceof Collision3DActivity) {
            shotTimer = new Timer();
            shotTimer.schedule(new ShotTask(this), 0, 50);

            // A new Handler; onPause already removed delayedHideTask from the old one.
            handler = new Handler();
        }

        // Initialize gesturing
        scaleDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The pinch factor multiplies the scale, which is then clamped. Example:
                        // 2.4 × 1.1 = 2.64 is held at 2.5 for a non-light tank.
                        currentScale *= detector.getScaleFactor();

                        // Don't let the object get too small or too large.
                        currentScale = Math.max(minScale, Math.min(currentScale, maxScale));

                        tankNode.setScale(currentScale);

                        finishWithResult();

                        return true;
                    }
                });
        angleGestureDetector = new AngleGestureDetector(this, new AngleGestureDetector.Listener() {
            @Override
            public boolean onRotate(AngleGestureDetector detector) {
                // Turns the twist delta from degrees to radians and spins the whole tank about Z;
                // angleController is not updated on this path.
                float angle = detector.getAngleDelta();

                tankNode.rotateZ((float) (Math.PI * angle / 180));

                finishWithResult();

                return true;
            }
        });
        lateralGestureDetector = new LateralGestureDetector(this, new LateralGestureDetector.Listener() {
            @Override
            public boolean onDragStart(LateralGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onDrag(LateralGestureDetector detector) {
                // Pixels are divided by density to get dp, and each dp is taken as one degree,
                // negated. Example: a 30 px drag at density 2 gives -15, about -0.262 rad, for
                // rotateGun.
                float delta = -detector.getDelta() / getDensity();
                float angle = (float) (Math.PI * delta / 180);

                rotateGun(angle);
                return true;
            }

            @Override
            public void onDragEnd(LateralGestureDetector detector) {

            }
        });

        verticalGestureDetector = new VerticalGestureDetector(this, new VerticalGestureDetector.Listener() {
            @Override
            public boolean onDragStart(VerticalGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onDrag(VerticalGestureDetector detector) {
                // Same dp conversion, but divided by -180, so the sign is flipped relative to the
                // lateral drag. Example: a 20 px drag at density 2 gives -10 and then +0.1745 rad
                // for rotateTurret.
                float delta = -detector.getDelta() / getDensity();
                float angle = (float) (Math.PI * delta / -180);

                rotateTurret(angle);
                return true;
            }

            @Override
            public void onDragEnd(VerticalGestureDetector detector) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match the ones onCreate reads from saved state.
        outState.putInt("selected_gun", gunIndex);
        outState.putInt("selected_gun_for_dropdown", dropdownGunIndex);
        outState.putInt("selected_turret", turretIndex);

    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until the models are loaded. chassisModels is null again after
        // onPause.
        if (chassisModels == null) {
            return super.onTouchEvent(event);
        }

        // All four detectors see every event before the single-pointer handling below, so their
        // isInProgress and isActive state is current when ACTION_MOVE checks it.
        angleGestureDetector.handleTouch(event);
        scaleDetector.onTouchEvent(event);
        lateralGestureDetector.handleTouch(event);
        verticalGestureDetector.handleTouch(event);

        // rotation

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();

                lastTouchX = x;
                lastTouchY = y;

                // The first finger down becomes the tracked pointer.
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Find the index of the active pointer and fetch its position.
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float currentX = event.getX(pointerIndex);
                final float currentY = event.getY(pointerIndex);

                // One-finger rotation is skipped while a pinch or twist is running, and the last
                // position is updated only in this branch.
                if (!scaleDetector.isInProgress() && !angleGestureDetector.isActive()) {
                    final float dx = currentX - lastTouchX;
                    final float dy = currentY - lastTouchY;

                    // One finger rotates the whole tank around two axes. 100 dp of drag passes -1
                    // to rotateY() or rotateX().
                    if (touchPointerCount == 1) {
                        tankNode.rotateY(dx / -100 / getDensity());

                        tankNode.rotateX(dy / -100 / getDensity());
                        // angleController gets the new rotation, and finishWithResult runs after
                        // each move step.
                        if (angleController != null) angleController.setTransform(tankNode.getRotationMatrix());
                        finishWithResult();
                    }

                    lastTouchX = currentX;
                    lastTouchY = currentY;
                }


                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Extract the index of the pointer that left the touch sensor
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        // Recorded after the switch, so the next ACTION_MOVE uses this count.
        touchPointerCount = event.getPointerCount();

        try {
            // Each touch event holds the calling thread for 15 ms before it returns, which spaces
            // out how often the handlers above run.
            Thread.sleep(15);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onTouchEvent(event);
    }


}
