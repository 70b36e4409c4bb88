package com.threed.jpct.util;

/**
 * Stand-in for jPCT-AE's util.MemoryHelper (the 3D engine is not served by any registry).
 */
public class MemoryHelper {
    public static void compact() {
        System.gc();
    }
}
