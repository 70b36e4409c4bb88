/*
 * Tests reading byte ranges of an OBB expansion file. TestSupport.obb writes the file, and
 * ObbReader.readSlice returns a stream over an offset and size. ObbRange.toUrl turns a range into
 * a URL that Picasso loads through ObbRequestHandler.
 */
package com.telvelor.wot.knowlege.libs.obb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Arrays;

import static com.telvelor.wot.knowlege.TestSupport.forget;
import static com.telvelor.wot.knowlege.TestSupport.obb;
import static com.telvelor.wot.knowlege.TestSupport.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Slices of a small expansion file written in the app's OBB folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreObbTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Without this reset, a test would still see the file opened by an earlier test.
     */
    @Before
    public void forgetOpenedObb() throws Exception {
        // BaseActivity keeps the file it opened for the whole process
        forget("obbFile");
    }

    @Test
    public void readSliceReturnsTheBytesAtOffsetAndSize() throws Exception {
        byte[] content = new byte[300];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        obb(content);

        InputStream in = ObbReader.readSlice(new ObbRange(100, 50), context);
        byte[] read = new byte[64];
        // A single read into a larger buffer stops at the slice end: 50 bytes, content[100..149].
        int count = in.read(read);

        assertEquals(50, count);
        assertArrayEquals(Arrays.copyOfRange(content, 100, 150), Arrays.copyOf(read, count));
    }

    @Test
    public void picassoServesASliceUrl() throws Exception {
        // The 7 leading bytes put the PNG at a non-zero offset; index 1 holds the PNG's offset and
        // size.
        int[] slice = obb(new byte[7], png(4, 3, Color.RED))[1];
        final String url = new ObbRange(slice[0], slice[1]).toUrl();
        // The handler is what lets Picasso resolve the slice URL.
        final Picasso picasso = new Picasso.Builder(context).addRequestHandler(new ObbRequestHandler(context)).build();

        // Picasso's synchronous get() may not run on the main thread
        final Bitmap[] loaded = new Bitmap[1];
        final Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                loaded[0] = picasso.load(url).get();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        // Waits up to 10 s. On timeout, loaded[0] is still null and the width check fails with a
        // NullPointerException.
        thread.join(10000);

        assertEquals(null, failure[0]);
        assertEquals(4, loaded[0].getWidth());
        assertEquals(3, loaded[0].getHeight());
        assertEquals(Color.RED, loaded[0].getPixel(1, 1));
    }
}
