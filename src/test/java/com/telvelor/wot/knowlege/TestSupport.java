package com.telvelor.wot.knowlege;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvelor.wot.knowlege.activities.BaseActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test plumbing the Robolectric tests share: BaseActivity's singletons, the OBB file, PNGs, waiting. */
public class TestSupport {
    /** Sets these static fields of BaseActivity back to null (they outlive a test's application). */
    public static void forget(String... fields) throws Exception {
        for (String name : fields) {
            Field field = BaseActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A PNG of w x h in one colour. */
    public static byte[] png(int w, int h, int color) {
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Gives the device storage (no OBB folder before) and writes the expansion file from the slices in order; returns {offset, size} of each. */
    public static int[][] obb(byte[]... slices) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        app.getObbDir().mkdirs();
        int[][] ranges = new int[slices.length][];
        int offset = 0;
        try (FileOutputStream out = new FileOutputStream(new File(app.getObbDir(), "main.103." + app.getPackageName() + ".obb"))) {
            for (int i = 0; i < slices.length; i++) {
                out.write(slices[i]);
                ranges[i] = new int[]{offset, slices[i].length};
                offset += slices[i].length;
            }
        }
        return ranges;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Up to rounds times: idles the main looper moving its clock on by stepMs, checks condition, sleeps pauseMs; says whether it held. */
    public static boolean waitFor(BooleanSupplier condition, int rounds, long stepMs, long pauseMs) {
        for (int i = 0; i < rounds; i++) {
            // idleFor moves the clock too: Picasso's dispatcher batches its results by a delay
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(pauseMs);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }
}
