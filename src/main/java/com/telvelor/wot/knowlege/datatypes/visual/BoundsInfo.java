package com.telvelor.wot.knowlege.datatypes.visual;

import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;

/**
 * The camouflage mask placement of one part: UV scale (mulX, mulY) and offset (addX, addY), and
 * the mask texture. Serializing needs maskTexture to be serializable or null.
 */
public class BoundsInfo implements Serializable
{
    public float mulX;
    public float mulY;
    public float addX;
    public float addY;

    public String maskName;
    public ObbRange maskTexture;

    /**
     * The four edges come first, then icon before label.
     */
    public BoundsInfo(float left, float top, float right, float bottom, ObbRange icon, String label)
    {
        this.mulX = left;
        this.mulY = top;
        this.addX = right;
        this.addY = bottom;

        this.maskTexture = icon;
        this.maskName = label;
    }
}
