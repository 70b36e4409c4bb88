package com.telvelor.wot.knowlege.libs.obb.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens the main expansion file main.VERSION.PACKAGE.obb in the app's OBB folder.
 */
public class ObbLoader {
    public static RandomAccessFile open(Context context, int version) throws IOException {
        File file = new File(context.getObbDir(), "main." + version + "." + context.getPackageName() + ".obb");
        return new RandomAccessFile(file, "r");
    }
}
