/*
 * Keeps a jPCT object drawn as a screen-aligned textured quad. Each render maps four screen edges,
 * plus an optional overlay point, into world space through the camera. It then offsets and rotates
 * them, and hands them to a bounding-box subclass that later copies them into its points. Texture
 * coordinates can optionally be recomputed from the texture size, and a border mode sets the
 * object's pivot, rotation and sort offset. release detaches the object from the world once, after
 * which render does nothing, and finalize calls release as a fallback.
 */
package com.d.geometry.texture;

import com.d.geometry.BoundingBox;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.io.Serializable;

/**
 * Draws a textured quad built from four projected corner vertices.
 */
public class SpriteRenderer implements Serializable {
    private static int count = 0;
    /**
     * Holds the latest corners; render passes new ones to setCorners on every call.
     */
    private VertexBox loader;
    private boolean needsTexCoords, released, drawBorder;
    /**
     * Depth passed to every reprojection, so all corners sit at one distance from the camera.
     */
    private float zoom;
    private int right, left, top, bottom, overlayX, overlayY;
    /**
     * Pixel bounds within the texture, divided by its size to give normalised coordinates; depth
     * is the sort offset used in border mode.
     */
    private float uScale, vScale, uMax, vMax, depth;
    /**
     * Reused to receive the camera position on each render.
     */
    private SimpleVector shadow;
    /**
     * Fill targets for the reprojections; corner1 is also reused as the border pivot.
     */
    private SimpleVector corner1, corner2, corner3, corner4;
    private SimpleVector overlay;
    private Matrix transform, clipTransform;
    private World engine;
    private Object3D material;

    /**
     * Synchronized and guarded by the flag, so a second call, including one from finalize, does
     * nothing; afterwards engine, material and loader are null.
     */
    public synchronized void release() {
        if (!released){
            released = true;
            engine.removeObject(material);
            material.setUserObject(null);
            engine = null;
            material = null;
            loader = null;
        }
    }

    public void render(FrameBuffer camera) {
        // Checking released first keeps render from using the nulled material and engine.
        if (released) return;
        // Hidden objects skip all the reprojection work.
        if (!material.getVisibility()) return;

        if (needsTexCoords) {
            PolygonManager shaderParams = material.getPolygonManager();
            int textureId = shaderParams.getPolygonTexture(0);
            Texture info = TextureManager.getInstance().getTextureByID(textureId);
            // Pixel bounds are divided by the texture's dimensions to get normalised values; for
            // example, 32 over 128 pixels gives 0.25.
            float v0 = vScale / info.getWidth();
            float u0 = uScale / info.getHeight();
            float v1 = uMax / info.getWidth();
            float u1 = vMax / info.getHeight();
            // The two triangles share the edge from (v0,u1) to (v1,u0) and together cover the
            // rectangle.
            shaderParams.setPolygonTexture(0, new TextureInfo(textureId, v0, u0, v0, u1, v1, u0));
            shaderParams.setPolygonTexture(1, new TextureInfo(textureId, v0, u1, v1, u1, v1, u0));
        }

        Camera state = engine.getCamera();
        // -999999999 in overlayX means there is no overlay vertex
        boolean overlaid = overlayX != -999999999;
        // Each edge pair is reprojected at depth zoom into world space: a is left-top, b
        // left-bottom, c right-bottom and d right-top.
        SimpleVector a2 = Interact2D.reproject2D3DWS(state, camera, left, top, zoom, corner1);
        SimpleVector b2 = Interact2D.reproject2D3DWS(state, camera, left, bottom, zoom, corner2);
        SimpleVector c2 = Interact2D.reproject2D3DWS(state, camera, right, bottom, zoom, corner3);
        SimpleVector d2 = Interact2D.reproject2D3DWS(state, camera, right, top, zoom, corner4);
        SimpleVector e2 = overlaid ? Interact2D.reproject2D3DWS(state, camera, overlayX, overlayY, zoom, overlay) : null;

        // Every corner is first shifted by the camera position, rotated by the camera's back
        // matrix, and then the combined matrix is applied.
        Matrix baseTransform = engine.getCamera().getBack();
        SimpleVector s = engine.getCamera().getPosition(shadow);
        s.matMul(baseTransform);
        a2.add(s);
        b2.add(s);
        c2.add(s);
        d2.add(s);
        // Cloning means multiplying by transform does not modify baseTransform.
        Matrix combined = baseTransform.cloneMatrix();
        combined.matMul(transform);
        a2.matMul(combined);
        b2.matMul(combined);
        c2.matMul(combined);
        d2.matMul(combined);

        if (overlaid) {
            e2.add(s);
            e2.matMul(combined);
        }
        // Corners go in as left-top, left-bottom, right-top, right-bottom, so c2 and d2 swap
        // places relative to their names.
        loader.setCorners(a2, b2, d2, c2);

        // Runs the mesh's registered vertex controller so the new corner positions can reach the
        // geometry.
        material.getMesh().applyVertexController();
        if (drawBorder) {
            if (clipTransform == null) material.getRotationMatrix().setIdentity();
            else material.getRotationMatrix().setTo(clipTransform);

            // corner1 is reused as the pivot vector; with no overlay the pivot is the quad's
            // centre, for example x values 0, 0, 2, 2 average to 1.
            SimpleVector border = corner1;
            if (!overlaid) {
                border.set(a2);
                border.add(b2);
                border.add(d2);
                border.add(c2);
                border.scalarMul(0.25f);
            } else {
                border.set(e2);
            }
            material.setRotationPivot(border);
            material.setRotationMatrix(combined);
            // depth shifts where the object falls when jPCT sorts objects for drawing.
            material.setSortOffset(depth);
        }
        // Marks the object as changed so the engine picks up the new state.
        material.touch();
    }

    @Override
    protected void finalize()             // Java finalizer to catch the missing call to release()
    {
        release();
    }

    /**
     * Stores four corner references and, in copyVertices, places them into the base class's point
     * array, which must hold at least four entries.
     */
    private static class VertexBox extends BoundingBox {
        private SimpleVector[] corners = new SimpleVector[4];

        public void setCorners(SimpleVector a, SimpleVector b, SimpleVector c, SimpleVector d) {
            corners[0] = a;
            corners[1] = b;
            corners[2] = c;
            corners[3] = d;
        }

        @Override
        public void copyVertices() {
            SimpleVector[] points = getPoints();
            for (int i = 0; i < 4; i++) {
                points[i] = corners[i];
            }
        }
    }
}
