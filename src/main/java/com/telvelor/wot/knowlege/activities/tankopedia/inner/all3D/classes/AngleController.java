package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes;

import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.listeners.AngleListener;
import com.threed.jpct.Matrix;

/**
 * Holds the angles shown by the 3D screens, in degrees: the gun's pitch and yaw and the hull's
 * turn, which setTransform reads from the tank's rotation matrix the way the rotation reset does.
 * Every change is reported to the listener as (gun pitch, hull turn, gun yaw).
 */
public class AngleController {
    private final AngleListener listener;
    private float pitch, hullAngle, yaw;

    public AngleController(AngleListener listener) {
        this.listener = listener;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        notifyListener();
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
        notifyListener();
    }

    public void setTransform(Matrix m) {
        double sing = -m.get(2, 0);
        double cosg = Math.sqrt(m.get(2, 1) * m.get(2, 1) + m.get(2, 2) * m.get(2, 2));
        hullAngle = (float) Math.toDegrees(Math.atan2(sing, cosg));
        notifyListener();
    }

    private void notifyListener() {
        listener.onAngles(pitch, hullAngle, yaw);
    }
}
