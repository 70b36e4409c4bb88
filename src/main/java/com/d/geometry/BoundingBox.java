/*
 * Copies each tracked point into flat per-axis arrays and derives an axis-aligned box around them.
 * It writes the box's eight corners into those same arrays, at a slot range reserved once in the
 * shared mesh. updateBounds is final and does all this work. Subclasses supply copyVertices; in
 * SpriteRenderer's subclass it fills the point array from stored corners, so updateBounds sees the
 * new corners only after that runs. A parallel secondPoints array is mirrored into its own x, y
 * and z arrays on the same pass.
 */
package com.d.geometry;

import com.threed.jpct.Mesh;
import com.threed.jpct.SimpleVector;

import java.io.Serializable;

public abstract class BoundingBox implements Updatable, Serializable {
    /**
     * Source points; updateBounds reads the first count entries, and subclasses fill the array
     * through getPoints.
     */
    private SimpleVector[] points;
    /**
     * Parallel to points; entry i is copied into secondX, secondY and secondZ alongside point i.
     */
    private SimpleVector[] secondPoints;
    /**
     * Per-axis copies of points; they must also hold eight slots starting at buffer.boxIndex for
     * the box corners.
     */
    private float[] vertexX, vertexY, vertexZ;
    private Mesh buffer;
    /**
     * Number of live points; zero makes updateBounds return without touching anything.
     */
    private int count;
    /**
     * Scratch coordinates; after updateBounds they hold the last point processed.
     */
    private float currentX;
    private float currentY;
    private float currentZ;
    private float[] secondX, secondY, secondZ;

    /**
     * Returns the live array, not a copy, so subclasses write into it directly.
     */
    public final SimpleVector[] getPoints() {
        return points;
    }

    @Override
    public final void updateBounds() {
        // With no points there is nothing to bound, and the mesh's box slots are neither reserved
        // nor rewritten.
        if (count == 0) return;
        // Seeding min and max from point 0 keeps the box tight; seeding with zero would pull the
        // origin into every box.
        currentX = points[0].x;
        currentY = points[0].y;
        currentZ = points[0].z;
        float minX = currentX;
        float maxX = currentX;
        float minY = currentY;
        float maxY = currentY;
        float minZ = currentZ;
        float maxZ = currentZ;

        SimpleVector vertex;
        SimpleVector second;
        SimpleVector[] points = this.points;
        SimpleVector[] secondPoints = this.secondPoints;
        float[] vertexX = this.vertexX;
        float[] vertexY = this.vertexY;
        float[] vertexZ = this.vertexZ;
        float[] secondX = this.secondX;
        float[] secondY = this.secondY;
        float[] secondZ = this.secondZ;
        final Mesh buffer = this.buffer;
        for (int i = 0; i < count; i++) {
            vertex = points[i];
            second = secondPoints[i];
            currentX = vertex.x;
            currentY = vertex.y;
            currentZ = vertex.z;
            vertexX[i] = currentX;
            vertexY[i] = currentY;
            vertexZ[i] = currentZ;
            secondX[i] = second.x;
            secondY[i] = second.y;
            secondZ[i] = second.z;

            // else-if is enough because min never exceeds max, so a value below min cannot also be
            // above max; x values 3, 1, 5 give min 1 and max 5.
            if (currentX < minX) {
                minX = currentX;
            } else if (currentX > maxX) {
                maxX = currentX;
            }
            if (currentY < minY) {
                minY = currentY;
            } else if (currentY > maxY) {
                maxY = currentY;
            }
            if (currentZ < minZ) {
                minZ = currentZ;
            } else if (currentZ > maxZ) {
                maxZ = currentZ;
            }
        }

        // A boxIndex of zero means no slots are reserved yet; the first call claims eight vertices
        // at the mesh's current end, and later calls reuse them. For example, vertexCount 40 gives
        // boxIndex 40, corners at 40 to 47, and vertexCount 48.
        if (buffer.boxIndex == 0) {
            buffer.boxIndex = buffer.vertexCount;
            buffer.boxLastIndex = count + 7;
            buffer.vertexCount += 8;
        }

        // the eight corners of the box, stored from the buffer's box index on
        int index = buffer.boxIndex;
        // The first four corners lie on the minY face and the last four on the maxY face, with x
        // and z varying within each face.
        vertexX[index] = minX;
        vertexY[index] = minY;
        vertexZ[index] = minZ;
        index++;
        vertexX[index] = minX;
        vertexY[index] = minY;
        vertexZ[index] = maxZ;
        index++;
        vertexX[index] = maxX;
        vertexY[index] = minY;
        vertexZ[index] = minZ;
        index++;
        vertexX[index] = maxX;
        vertexY[index] = minY;
        vertexZ[index] = maxZ;
        index++;
        vertexX[index] = maxX;
        vertexY[index] = maxY;
        vertexZ[index] = minZ;
        index++;
        vertexX[index] = maxX;
        vertexY[index] = maxY;
        vertexZ[index] = maxZ;
        index++;
        vertexX[index] = minX;
        vertexY[index] = maxY;
        vertexZ[index] = minZ;
        index++;
        vertexX[index] = minX;
        vertexY[index] = maxY;
        vertexZ[index] = maxZ;
    }
}
