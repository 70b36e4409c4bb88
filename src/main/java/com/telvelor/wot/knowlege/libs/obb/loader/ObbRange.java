package com.telvelor.wot.knowlege.libs.obb.loader;

import java.io.Serializable;

/**
 * A byte slice of the expansion file: size bytes starting at offset.
 */
public class ObbRange implements Serializable {
    public static final String SCHEME = "obb";

    public int offset;
    public int size;

    public ObbRange(int offset, int size) {
        this.offset = offset;
        this.size = size;
    }

    /**
     * The image URL ObbRequestHandler serves: obb://slice/OFFSET/SIZE.
     */
    public String toUrl() {
        return SCHEME + "://slice/" + offset + "/" + size;
    }
}
