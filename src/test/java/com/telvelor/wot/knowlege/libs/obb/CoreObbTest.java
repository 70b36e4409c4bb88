package com.telvelor.wot.knowlege.libs.obb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Slices of a small expansion file written in the app's OBB folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreObbTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetOpenedObb() throws Exception {
        // BaseActivity keeps the file it opened for the whole process
        Field obbFile = BaseActivity.class.getDeclaredField("obbFile");
        obbFile.setAccessible(true);
        obbFile.set(null, null);
    }

    private void writeObb(byte[] content) throws Exception {
        // Robolectric has no shared storage, hence no OBB folder, until one is added
        ShadowEnvironment.addExternalDir("sdcard");
        context.getObbDir().mkdirs();
        File file = new File(context.getObbDir(), "main.103." + context.getPackageName() + ".obb");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    @Test
    public void readSliceReturnsTheBytesAtOffsetAndSize() throws Exception {
        byte[] content = new byte[300];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        writeObb(content);

        InputStream in = ObbReader.readSlice(new ObbRange(100, 50), context);
        byte[] read = new byte[64];
        int count = in.read(read);

        assertEquals(50, count);
        assertArrayEquals(Arrays.copyOfRange(content, 100, 150), Arrays.copyOf(read, count));
    }

    @Test
    public void picassoServesASliceUrl() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[7]);
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        writeObb(png.toByteArray());
        final String url = new ObbRange(7, png.size() - 7).toUrl();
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
        thread.join(10000);

        assertEquals(null, failure[0]);
        assertEquals(4, loaded[0].getWidth());
        assertEquals(3, loaded[0].getHeight());
        assertEquals(Color.RED, loaded[0].getPixel(1, 1));
    }
}
