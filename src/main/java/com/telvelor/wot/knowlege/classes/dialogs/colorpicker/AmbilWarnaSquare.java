/*
 * Paints the hue's saturation/value square by multiplying two gradients. One runs from white at
 * the top to black at the bottom, the other from white at the left to the pure hue at the right.
 * setHue stores a new hue and requests a redraw, so the square follows it.
 */
package com.telvelor.wot.knowlege.classes.dialogs.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value square of ColorPickerDialog for the current hue: saturation grows to the
 * right, value grows upwards.
 */
public class AmbilWarnaSquare extends View {
    private final Paint paint = new Paint();
    /**
     * Hue, saturation and value for Color.HSVToColor. Saturation and value stay 1, so only index 0
     * changes, and the gradient's right end is the pure hue.
     */
    private final float[] color = {1f, 1f, 1f};

    public AmbilWarnaSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHue(float hue) {
        color[0] = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both shaders are rebuilt on each draw from the measured size and the current hue.
        Shader value = new LinearGradient(0, 0, 0, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0, 0, getMeasuredWidth(), 0, Color.WHITE, Color.HSVToColor(color),
                Shader.TileMode.CLAMP);
        // MULTIPLY keeps the top-left white, makes the bottom row black and leaves the top-right
        // the pure hue; halfway down, every colour is halved.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }
}
