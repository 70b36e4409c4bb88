package com.threed.jpct;

/**
 * Stand-in for jPCT-AE's Config (the 3D engine is not served by any registry): the settings the
 * app sets.
 */
public class Config {
    public static int maxTextureLayers = 4;
}
