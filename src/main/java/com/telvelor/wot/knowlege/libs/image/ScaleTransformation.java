/*
 * Lets Picasso apply BitmapScaler.scale with one fixed factor; key builds its string from factor,
 * so Picasso caches the results of different factors apart.
 */
package com.telvelor.wot.knowlege.libs.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for images drawn for a density of "factor" (see BitmapScaler).
 */
public class ScaleTransformation implements Transformation {
    private final Context context;
    private final float factor;

    public ScaleTransformation(Context context, float factor) {
        this.context = context;
        this.factor = factor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = BitmapScaler.scale(source, factor, context);
        // The source is recycled only when scale made a new bitmap; recycling a source that came
        // back unchanged would leave Picasso holding a dead bitmap.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "scale(" + factor + ")";
    }
}
