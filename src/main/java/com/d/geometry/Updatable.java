/*
 * Two-call contract; BoundingBox implements updateBounds and leaves copyVertices to its
 * subclasses.
 */
package com.d.geometry;

public interface Updatable {
    void updateBounds();
    void copyVertices();
}
