package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for jPCT-AE's TextureInfo (the 3D engine is not served by any registry): the texture
 * ids of the layers of a polygon or object (with their blend modes) and optional uv coordinates.
 */
public class TextureInfo {
    private final List<int[]> layers = new ArrayList<>();
    private final float[] uv;

    public TextureInfo(int texId) {
        layers.add(new int[]{texId, 0});
        uv = null;
    }

    public TextureInfo(int texId, float u0, float v0, float u1, float v1, float u2, float v2) {
        layers.add(new int[]{texId, 0});
        uv = new float[]{u0, v0, u1, v1, u2, v2};
    }

    public void add(int texId, int mode) {
        layers.add(new int[]{texId, mode});
    }

    public int getLayerCount() {
        return layers.size();
    }

    public int getTextureID(int layer) {
        return layers.get(layer)[0];
    }

    public int getMode(int layer) {
        return layers.get(layer)[1];
    }

    public float[] getUV() {
        return uv;
    }
}
