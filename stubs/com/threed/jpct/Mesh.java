package com.threed.jpct;

import java.io.Serializable;

/**
 * Stand-in for jPCT-AE's Mesh (the 3D engine is not served by any registry): the triangles of one
 * object in object space. boxIndex, boxLastIndex and vertexCount are the slots that
 * com.d.geometry.BoundingBox writes its box corners into.
 */
public class Mesh implements Serializable {
    /** x, y, z of each vertex. */
    final float[] coords;
    /** Three vertex indices per triangle. */
    final int[] triangles;
    public int boxIndex, boxLastIndex, vertexCount;

    public Mesh(float[] coords, int[] triangles) {
        this.coords = coords;
        this.triangles = triangles;
        this.vertexCount = coords.length / 3;
    }

    public int getTriangleCount() {
        return triangles.length / 3;
    }

    /** {minX, maxX, minY, maxY, minZ, maxZ} in object space; all 0 for an empty mesh. */
    public float[] getBoundingBox() {
        float[] box = new float[6];
        for (int i = 0; i < coords.length; i++) {
            int axis = i % 3;
            if (i < 3 || coords[i] < box[axis * 2]) box[axis * 2] = coords[i];
            if (i < 3 || coords[i] > box[axis * 2 + 1]) box[axis * 2 + 1] = coords[i];
        }
        return box;
    }

    /** Vertex controllers are not kept; nothing to apply. */
    public void applyVertexController() {
    }

    SimpleVector vertex(int triangle, int corner) {
        int v = triangles[triangle * 3 + corner] * 3;
        return new SimpleVector(coords[v], coords[v + 1], coords[v + 2]);
    }
}
