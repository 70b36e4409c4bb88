package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.listeners;

/**
 * Told the angles, in degrees, whenever AngleController changes them.
 */
public interface AngleListener {
    void onAngles(float pitch, float hullAngle, float yaw);
}
