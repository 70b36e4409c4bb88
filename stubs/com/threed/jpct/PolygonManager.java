package com.threed.jpct;

/**
 * Stand-in for jPCT-AE's PolygonManager (the 3D engine is not served by any registry): per-triangle
 * texture ids and world-space normals of one object. Polygon ids are triangle indices.
 */
public class PolygonManager {
    private final Object3D object;

    PolygonManager(Object3D object) {
        this.object = object;
    }

    /** The unit normal of the triangle, (v1-v0)x(v2-v0), turned into world space. */
    public SimpleVector getTransformedNormal(int polyId) {
        Matrix w = object.getWorldTransformation();
        SimpleVector a = object.getMesh().vertex(polyId, 0), b = object.getMesh().vertex(polyId, 1),
                c = object.getMesh().vertex(polyId, 2);
        a.matMul(w);
        b.matMul(w);
        c.matMul(w);
        return b.calcSub(a).calcCross(c.calcSub(a)).normalize();
    }

    public int getPolygonTexture(int polyId) {
        return object.polygonTextures[polyId];
    }

    public void setPolygonTexture(int polyId, TextureInfo info) {
        object.polygonTextures[polyId] = info.getTextureID(0);
    }

    public int getMaxPolygonID() {
        return object.getMesh().getTriangleCount();
    }
}
