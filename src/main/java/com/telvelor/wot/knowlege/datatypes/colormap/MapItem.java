/*
 * One legend row: name, rounded id, ramp color, swatch icon and visibility, with the color and
 * icon filled in by ColorCache.
 */
package com.telvelor.wot.knowlege.datatypes.colormap;

import android.graphics.Bitmap;

public class MapItem
{
    public Bitmap icon;

    public String name;
    public int    id;
    public int    color;
    public boolean selected;
    public boolean visible = true;

    public MapItem(String name, float id, boolean selected)
    {
        this.name = name;
        // Rounds to the nearest integer, so 2.5 becomes 3.
        this.id = Math.round(id);
        this.selected = selected;
    }
}
