package com.threed.jpct;

/**
 * Stand-in for jPCT-AE's Primitives (the 3D engine is not served by any registry).
 */
public class Primitives {
    /** A cube of half edge length scale (12 triangles); scale 0 gives an empty pivot node. */
    public static Object3D getCube(float scale) {
        float s = scale;
        float[] c = {-s, -s, -s, s, -s, -s, s, s, -s, -s, s, -s, -s, -s, s, s, -s, s, s, s, s, -s, s, s};
        int[] t = {0, 2, 1, 0, 3, 2, 4, 5, 6, 4, 6, 7, 0, 1, 5, 0, 5, 4,
                3, 6, 2, 3, 7, 6, 0, 4, 7, 0, 7, 3, 1, 2, 6, 1, 6, 5};
        return new Object3D(new Mesh(c, t), null);
    }
}
