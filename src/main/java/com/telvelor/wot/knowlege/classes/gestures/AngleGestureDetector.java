/*
 * Tracks the angle of the line from pointer 0 to pointer 1. When the second finger goes down, the
 * detector records that angle and arms itself. Each later move hands the listener the wrapped
 * change since the last move. Lifting any finger, or a cancel, disarms it, even when more than two
 * fingers remain. The context argument is not stored.
 */
package com.telvelor.wot.knowlege.classes.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turning two fingers around each other: getAngleDelta() is the turn, in degrees (clockwise on
 * the screen positive), since the last report.
 */
public class AngleGestureDetector {
    public interface Listener {
        boolean onRotate(AngleGestureDetector detector);
    }

    private final Listener listener;
    private boolean active = false;
    private float lastAngle;
    private float angleDelta;

    public AngleGestureDetector(Context context, Listener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return active;
    }

    public float getAngleDelta() {
        return angleDelta;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger arms the detector; a third finger going down leaves the
                // reference angle as it is.
                if (event.getPointerCount() == 2) {
                    lastAngle = angle(event);
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    float now = angle(event);
                    angleDelta = now - lastAngle;
                    // Wraps the difference into -180..180, so crossing the atan2 seam is not read
                    // as a near-full turn: going from 170 to -170 gives -340, which wraps to 20.
                    if (angleDelta > 180) angleDelta -= 360;
                    if (angleDelta < -180) angleDelta += 360;
                    lastAngle = now;
                    // A move with no change is not reported, and that event returns whether the
                    // detector is armed.
                    if (angleDelta != 0) return listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
        }
        return active;
    }

    private static float angle(MotionEvent event) {
        // atan2 of the y difference over the x difference, in -180..180 degrees; screen y grows
        // downwards, so a clockwise turn raises it.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
