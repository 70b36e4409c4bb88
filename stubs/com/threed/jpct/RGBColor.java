package com.threed.jpct;

import java.io.Serializable;

/**
 * Stand-in for jPCT-AE's RGBColor (the 3D engine is not served by any registry). The three-value
 * form is opaque; getRGB leaves the alpha out, getARGB puts it in.
 */
public class RGBColor implements Serializable {
    private final int r, g, b, a;

    public RGBColor(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public RGBColor(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public int getRed() {
        return r;
    }

    public int getGreen() {
        return g;
    }

    public int getBlue() {
        return b;
    }

    public int getAlpha() {
        return a;
    }

    public int getRGB() {
        return (r << 16) | (g << 8) | b;
    }

    public int getARGB() {
        return (a << 24) | getRGB();
    }
}
