package com.threed.jpct;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for jPCT-AE's Texture (the 3D engine is not served by any registry). It keeps the
 * image it was made from (decoded with BitmapFactory) or the plain colour, and its size; nothing
 * is uploaded.
 */
public class Texture {
    private final int width, height;
    private final Bitmap bitmap;
    private final RGBColor color;
    private boolean mipmap = true;

    public Texture(InputStream in) {
        this(in, false);
    }

    public Texture(InputStream in, boolean useAlpha) {
        this(decode(in));
    }

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.color = null;
    }

    public Texture(int width, int height, RGBColor color) {
        this.bitmap = null;
        this.width = width;
        this.height = height;
        this.color = color;
    }

    private static Bitmap decode(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            Bitmap b = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            if (b == null) throw new RuntimeException("Texture: the stream holds no image");
            return b;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setMipmap(boolean mipmap) {
        this.mipmap = mipmap;
    }

    public boolean getMipmap() {
        return mipmap;
    }

    /** The bitmap it was made from, or null for a plain colour. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The plain colour it was made from, or null for an image. */
    public RGBColor getColor() {
        return color;
    }
}
