/*
 * Contract for an object whose opacity, frame, material, texture and state can be set or reset,
 * and whose visibility can be queried.
 */
package com.d.geometry;

import com.threed.jpct.Object3D;
import com.threed.jpct.Texture;

public interface Entity {
    void reset();

    void setOpacity(float opacity);

    void setFrame(int value);

    void setMaterial(Object3D material);

    void setTexture(Texture texture);

    void setState(int index);

    boolean isVisible();
}
