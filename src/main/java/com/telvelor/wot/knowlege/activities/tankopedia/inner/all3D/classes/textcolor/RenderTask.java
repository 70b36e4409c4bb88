/*
 * Timer task that reads the pressed-button flags of the 3D activity on each tick and applies them
 * to its tank, gun and turret nodes. The activity is held weakly, so a closed screen can be
 * collected, and a tick does nothing once it is gone or while any node is missing. Gun buttons go
 * to rotateGun and rotateTurret. Rotation buttons turn the tank node about its axes, then the hull
 * angle is refreshed. Scale and translation follow, and any change in the tick is reported once at
 * the end.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.textcolor;

import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.AbstractTank3DActivity;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Runs every 10 ms and applies the held joystick buttons: half a degree of turn, 0.005 of scale
 * or 0.01 of movement per tick, with the same signs as the matching drag gestures.
 */
public class RenderTask extends TimerTask {
    /**
     * The step is pi/360 radians. Opposite buttons held together cancel out, since both steps are
     * applied in the same tick.
     */
    private static final float STEP = 0.008726646f;
    private static final float SCALE_STEP = 0.005f;
    private static final float MOVE_STEP = 0.01f;

    private final WeakReference<AbstractTank3DActivity> activityRef;

    public RenderTask(AbstractTank3DActivity activity) {
        activityRef = new WeakReference<AbstractTank3DActivity>(activity);
    }

    @Override
    public void run() {
        AbstractTank3DActivity activity = activityRef.get();
        // Until all three nodes exist, pressed buttons are ignored for that tick.
        if (activity == null || activity.tankNode == null || activity.gunNode == null || activity.turretNode == null) return;
        boolean changed = activity.gunLeftPressed || activity.gunRightPressed || activity.gunUpPressed || activity.gunDownPressed;

        if (activity.gunLeftPressed) activity.rotateGun(STEP);
        if (activity.gunRightPressed) activity.rotateGun(-STEP);
        if (activity.gunUpPressed) activity.rotateTurret(-STEP);
        if (activity.gunDownPressed) activity.rotateTurret(STEP);

        if (activity.rotateUpPressed || activity.rotateDownPressed || activity.rotateLeftPressed || activity.rotateRightPressed
                || activity.rotateLeft2Pressed || activity.rotateRight2Pressed) {
            if (activity.rotateUpPressed) activity.tankNode.rotateX(STEP);
            if (activity.rotateDownPressed) activity.tankNode.rotateX(-STEP);
            if (activity.rotateLeftPressed) activity.tankNode.rotateY(STEP);
            if (activity.rotateRightPressed) activity.tankNode.rotateY(-STEP);
            if (activity.rotateLeft2Pressed) activity.tankNode.rotateZ(STEP);
            if (activity.rotateRight2Pressed) activity.tankNode.rotateZ(-STEP);
            // The hull angle is recomputed once from the full rotation matrix, after all axis
            // turns, so the listener gets one combined value per tick.
            if (activity.angleController != null) activity.angleController.setTransform(activity.tankNode.getRotationMatrix());
            changed = true;
        }

        if (activity.scaleUpPressed || activity.scaleDownPressed) {
            activity.currentScale += activity.scaleUpPressed ? SCALE_STEP : -SCALE_STEP;
            // The result is clamped to [minScale, maxScale]. With maxScale 2.0 and currentScale
            // 1.998, one up tick gives 2.003, which is stored as 2.0.
            activity.currentScale = Math.max(activity.minScale, Math.min(activity.currentScale, activity.maxScale));
            activity.tankNode.setScale(activity.currentScale);
            changed = true;
        }

        if (activity.moveUpPressed || activity.moveDownPressed || activity.moveLeftPressed || activity.moveRightPressed) {
            // Right and down are positive. Holding left and right together gives 0.01 - 0.01 = 0
            // on x.
            activity.tankNode.translate((activity.moveRightPressed ? MOVE_STEP : 0) - (activity.moveLeftPressed ? MOVE_STEP : 0),
                    (activity.moveDownPressed ? MOVE_STEP : 0) - (activity.moveUpPressed ? MOVE_STEP : 0), 0);
            changed = true;
        }

        if (changed) activity.finishWithResult();
    }
}
