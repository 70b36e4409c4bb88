/*
 * Decodes a bitmap from a stream, buffering the stream when needed and closing it afterward, and
 * periodically forces garbage collection through a shared static counter.
 */
package com.d.geometry.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BitmapLoader {
    private static int counter = 0;

    public static Bitmap decode(InputStream in) throws Exception {
        // Streams that are already buffered are used as they are; others get a 2048-byte buffer.
        if (!(in instanceof BufferedInputStream))
            in = new BufferedInputStream(in, 2048);
        maybeCollect();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // Closing in finally releases the stream even when decoding throws; decodeStream
            // returns null for undecodable data, and that null is passed back.
            in.close();
        }
        return bitmap;
    }

    /**
     * Forces a garbage collection on every tenth decode.
     */
    private static void maybeCollect() {
        counter++;
        if (counter >= 10) {
            System.gc();
            // Running finalizers between the two collections lets the second collection free
            // objects whose finalizers just ran.
            System.runFinalization();
            System.gc();
            counter = 0;
        }
    }
}
