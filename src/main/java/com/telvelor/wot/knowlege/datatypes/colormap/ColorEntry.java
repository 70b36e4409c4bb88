/*
 * Pairs a part id with its swatch and a jPCT color that encodes the id in red and green and marks
 * alternate parts with blue 128.
 */
package com.telvelor.wot.knowlege.datatypes.colormap;

import android.graphics.Bitmap;

import com.threed.jpct.RGBColor;

public class ColorEntry
{
    public Bitmap bitmap;
    public RGBColor color;

    public int    id;
    public boolean alt;

    public ColorEntry(Bitmap bitmap, int id, boolean alt)
    {
        this.bitmap = bitmap;
        this.id = id;
        this.alt = alt;

        // For id 300 this gives red 1, green 45, and blue 255 unless alternate.
        color = new RGBColor(id / 255, id % 255, alt ? 128 : 255, 0);
    }
}
