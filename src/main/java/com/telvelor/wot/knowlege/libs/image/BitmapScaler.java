package com.telvelor.wot.knowlege.libs.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Images drawn for a screen density of "factor" are shown at the device density, but never
 * scaled up past their drawn size.
 */
public class BitmapScaler {
    /**
     * The device density, at most max: 2.0 turns a 52 dp box into 104 px.
     */
    public static float clampDensity(float max, Context context) {
        return Math.min(context.getResources().getDisplayMetrics().density, max);
    }

    /**
     * The bitmap scaled by clampDensity(factor) / factor.
     */
    public static Bitmap scale(Bitmap source, float factor, Context context) {
        float scale = clampDensity(factor, context) / factor;
        if (scale == 1.0f) {
            return source;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Decodes the drawable at its own pixel size, then scales it as scale() does.
     */
    public static Bitmap loadScaledBitmap(int drawableRes, float factor, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        return scale(source, factor, context);
    }
}
