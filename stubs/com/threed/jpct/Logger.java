package com.threed.jpct;

/**
 * Stand-in for jPCT-AE's Logger (the 3D engine is not served by any registry): keeps the level.
 */
public class Logger {
    private static int level;

    public static void setLogLevel(int level) {
        Logger.level = level;
    }

    public static int getLogLevel() {
        return level;
    }
}
