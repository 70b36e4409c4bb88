package com.telvelor.wot.knowlege.libs.obb;

import android.content.Context;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads byte slices of the shared expansion file.
 */
public class ObbReader {
    /**
     * The size bytes at the range's offset; a missing file or a short read throws.
     */
    public static InputStream readSlice(ObbRange range, Context context) {
        byte[] bytes = new byte[range.size];
        try {
            RandomAccessFile file = BaseActivity.getObbFile(context);
            // The file is shared by the whole process, so seek and read must not interleave
            synchronized (file) {
                file.seek(range.offset);
                file.readFully(bytes);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + range.toUrl(), e);
        }
        return new ByteArrayInputStream(bytes);
    }
}
