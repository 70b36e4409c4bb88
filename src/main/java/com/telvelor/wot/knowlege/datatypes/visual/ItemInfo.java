package com.telvelor.wot.knowlege.datatypes.visual;

import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;

/**
 * Serializing works only if the ObbRange fields are serializable or null.
 */
public class ItemInfo implements Serializable
{
    public String title;
    public String id;
    public boolean hidden;
    public float weight;
    public ObbRange primaryIcon;
    public ObbRange secondaryIcon;

    /**
     * Takes id before title, the reverse of the field order.
     */
    public ItemInfo(String id, String title, boolean hidden, float weight, ObbRange primaryIcon, ObbRange secondaryIcon)
    {
        this.title = title;
        this.id = id;
        this.hidden = hidden;
        this.weight = weight;
        this.primaryIcon = primaryIcon;
        this.secondaryIcon = secondaryIcon;
    }
}
