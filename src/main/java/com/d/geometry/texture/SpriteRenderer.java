package com.d.geometry.texture;

import com.d.geometry.BoundingBox;
import com.d.geometry.Camera;
import com.d.geometry.Engine;
import com.d.geometry.Material;
import com.d.geometry.RenderState;
import com.d.geometry.ShaderParams;
import com.d.geometry.TexCoords;
import com.d.geometry.TextureInfo;
import com.d.geometry.TextureManager;
import com.d.geometry.Transform;
import com.d.geometry.Vertex;
import com.d.geometry.VertexFactory;

import java.io.Serializable;

/**
 * Draws a textured quad built from four projected corner vertices.
 */
public class SpriteRenderer implements Serializable {
    private static int count = 0;
    private VertexBox loader;
    private boolean needsTexCoords, released, drawBorder;
    private float zoom;
    private int right, left, top, bottom, overlayX, overlayY;
    private float uScale, vScale, uMax, vMax, depth;
    private Vertex shadow;
    private Vertex corner1, corner2, corner3, corner4;
    private Vertex overlay;
    private Transform transform, clipTransform;
    private Engine engine;
    private Material material;

    /**
     * Synchronized and guarded by the flag, so an explicit call and the finalizer unload the
     * material only once.
     */
    public synchronized void release() {
        if (!released){
            released = true;
            engine.unload(material);
            material.setUserData(null);
            engine = null;
            material = null;
            loader = null;
        }
    }

    public void render(Camera camera) {
        if (!material.isReady()) return;
        if (released) return;

        if (needsTexCoords) {
            ShaderParams shaderParams = material.getShaderParams();
            int textureId = shaderParams.getTexture(0);
            TextureInfo info = TextureManager.getInstance().getInfo(textureId);
            // Texture coordinates are scaled by texture size. For example, vScale 64 on a 256-wide
            // texture gives 0.25.
            float v0 = vScale / info.getWidth();
            float u0 = uScale / info.getHeight();
            float v1 = uMax / info.getWidth();
            float u1 = vMax / info.getHeight();
            // Two triangles cover the quad and share the edge between (v0,u1) and (v1,u0).
            shaderParams.setTexCoords(0, new TexCoords(textureId, v0, u0, v0, u1, v1, u0));
            shaderParams.setTexCoords(1, new TexCoords(textureId, v0, u1, v1, u1, v1, u0));
        }

        RenderState state = engine.getRenderState();
        // -999999999 in overlayX means there is no overlay vertex
        boolean overlaid = overlayX != -999999999;
        Vertex a2 = VertexFactory.create(state, camera, left, top, zoom, corner1);
        Vertex b2 = VertexFactory.create(state, camera, left, bottom, zoom, corner2);
        Vertex c2 = VertexFactory.create(state, camera, right, bottom, zoom, corner3);
        Vertex d2 = VertexFactory.create(state, camera, right, top, zoom, corner4);
        // Without an overlay e2 stays null, and every later use is guarded by overlaid.
        Vertex e2 = overlaid ? VertexFactory.create(state, camera, overlayX, overlayY, zoom, overlay) : null;

        Transform baseTransform = engine.getRenderState().getTransform();
        // Each corner is offset by the shadow vertex, which keeps the base transform while the
        // corners take the combined one.
        Vertex s = engine.getRenderState().newVertex(shadow);
        s.setTransform(baseTransform);
        a2.add(s);
        b2.add(s);
        c2.add(s);
        d2.add(s);
        Transform combined = baseTransform.combine(transform);
        a2.setTransform(combined);
        b2.setTransform(combined);
        c2.setTransform(combined);
        d2.setTransform(combined);

        if (overlaid) {
            e2.add(s);
            e2.setTransform(combined);
        }
        // The corners are passed left-top, left-bottom, right-top, right-bottom, not in drawing
        // order around the quad.
        loader.setCorners(a2, b2, d2, c2);

        material.getPass().apply();
        if (drawBorder) {
            if (clipTransform == null) material.getClip().reset();
            else material.getClip().setTransform(clipTransform);

            // corner1 is reused as scratch and is overwritten here.
            Vertex border = corner1;
            if (!overlaid) {
                // Without an overlay, the border vertex is the sum of the four corners at quarter
                // alpha.
                border.copyFrom(a2);
                border.add(b2);
                border.add(d2);
                border.add(c2);
                border.setAlpha(0.25f);
            } else {
                border.copyFrom(e2);
            }
            material.addVertex(border);
            material.setMatrix(combined.getMatrix(), depth);
        }
        // Flush runs on every ready render, even when no border vertex was added.
        material.flush();
    }

    @Override
    protected void finalize()             // Java finalizer to catch the missing call to release()
    {
        release();
    }

    /**
     * Holds the four latest projected corners. copyVertices places them in the first four points,
     * so both arrays need at least four slots.
     */
    private static class VertexBox extends BoundingBox {
        private Vertex[] corners;

        public void setCorners(Vertex a, Vertex b, Vertex c, Vertex d) {
            corners[0] = a;
            corners[1] = b;
            corners[2] = c;
            corners[3] = d;
        }

        @Override
        public void copyVertices() {
            Vertex[] points = getPoints();
            for (int i = 0; i < 4; i++) {
                points[i] = corners[i];
            }
        }
    }
}
