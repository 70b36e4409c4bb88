/*
 * Serializable contract of two calls, prepare and draw, with no arguments or results.
 */
package com.d.geometry;

import java.io.Serializable;

public interface Renderable extends Serializable {
    void prepare();
    void draw();
}
