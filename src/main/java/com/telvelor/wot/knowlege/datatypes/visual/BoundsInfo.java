package com.telvelor.wot.knowlege.datatypes.visual;

import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;

/**
 * Serializing needs the icon to be serializable or null.
 */
public class BoundsInfo implements Serializable
{
    public float left;
    public float top;
    public float right;
    public float bottom;

    public String label;
    public ObbRange icon;

    /**
     * The four edges come first, then icon before label.
     */
    public BoundsInfo(float left, float top, float right, float bottom, ObbRange icon, String label)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.icon = icon;
        this.label = label;
    }
}
