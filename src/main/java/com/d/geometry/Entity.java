package com.d.geometry;

/**
 * Display state: opacity, frame, material, texture, state and visibility.
 */
public interface Entity {
    void reset();

    void setOpacity(float opacity);

    void setFrame(int value);

    void setMaterial(Material material);

    void setTexture(Texture texture);

    void setState(int index);

    boolean isVisible();
}
