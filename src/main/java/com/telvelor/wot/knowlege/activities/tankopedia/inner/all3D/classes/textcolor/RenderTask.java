package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.textcolor;

import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.AbstractTank3DActivity;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Runs every 10 ms and applies the held joystick buttons: half a degree of turn, 0.005 of scale
 * or 0.01 of movement per tick, with the same signs as the matching drag gestures.
 */
public class RenderTask extends TimerTask {
    private static final float STEP = 0.008726646f;
    private static final float SCALE_STEP = 0.005f;
    private static final float MOVE_STEP = 0.01f;

    private final WeakReference<AbstractTank3DActivity> activityRef;

    public RenderTask(AbstractTank3DActivity activity) {
        activityRef = new WeakReference<AbstractTank3DActivity>(activity);
    }

    @Override
    public void run() {
        AbstractTank3DActivity a = activityRef.get();
        if (a == null || a.tankNode == null || a.gunNode == null || a.turretNode == null) return;
        boolean changed = a.gunLeftPressed || a.gunRightPressed || a.gunUpPressed || a.gunDownPressed;

        if (a.gunLeftPressed) a.rotateGun(STEP);
        if (a.gunRightPressed) a.rotateGun(-STEP);
        if (a.gunUpPressed) a.rotateTurret(-STEP);
        if (a.gunDownPressed) a.rotateTurret(STEP);

        if (a.rotateUpPressed || a.rotateDownPressed || a.rotateLeftPressed || a.rotateRightPressed
                || a.rotateLeft2Pressed || a.rotateRight2Pressed) {
            if (a.rotateUpPressed) a.tankNode.rotateX(STEP);
            if (a.rotateDownPressed) a.tankNode.rotateX(-STEP);
            if (a.rotateLeftPressed) a.tankNode.rotateY(STEP);
            if (a.rotateRightPressed) a.tankNode.rotateY(-STEP);
            if (a.rotateLeft2Pressed) a.tankNode.rotateZ(STEP);
            if (a.rotateRight2Pressed) a.tankNode.rotateZ(-STEP);
            if (a.angleController != null) a.angleController.setTransform(a.tankNode.getRotationMatrix());
            changed = true;
        }

        if (a.scaleUpPressed || a.scaleDownPressed) {
            a.currentScale += a.scaleUpPressed ? SCALE_STEP : -SCALE_STEP;
            a.currentScale = Math.max(a.minScale, Math.min(a.currentScale, a.maxScale));
            a.tankNode.setScale(a.currentScale);
            changed = true;
        }

        if (a.moveUpPressed || a.moveDownPressed || a.moveLeftPressed || a.moveRightPressed) {
            a.tankNode.translate((a.moveRightPressed ? MOVE_STEP : 0) - (a.moveLeftPressed ? MOVE_STEP : 0),
                    (a.moveDownPressed ? MOVE_STEP : 0) - (a.moveUpPressed ? MOVE_STEP : 0), 0);
            changed = true;
        }

        if (changed) a.finishWithResult();
    }
}
