/*
 * Texture and material settings for one part; Java serialization also writes both ObbRange fields,
 * so each must be serializable or null.
 */
package com.telvelor.wot.knowlege.datatypes.visual;

import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;

public class ItemInfo implements Serializable
{
    public String textureName;
    public String materialName;
    public boolean camouflaged;
    public float weight;
    public ObbRange texture;
    public ObbRange textureHigh;

    public ItemInfo(String id, String title, boolean hidden, float weight, ObbRange primaryIcon, ObbRange secondaryIcon)
    {
        // The constructor's id goes to materialName and title to textureName, so argument order
        // differs from field order.
        this.textureName = title;
        this.materialName = id;
        this.camouflaged = hidden;
        this.weight = weight;
        this.texture = primaryIcon;
        this.textureHigh = secondaryIcon;
    }
}
