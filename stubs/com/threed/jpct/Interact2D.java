package com.threed.jpct;

/**
 * Stand-in for jPCT-AE's Interact2D (the 3D engine is not served by any registry): screen points
 * to world-space directions through the Camera and FrameBuffer, and back.
 */
public class Interact2D {
    /** The world-space direction (not normalised, camera depth 1) from the camera through pixel (x, y). */
    public static SimpleVector reproject2D3DWS(Camera cam, FrameBuffer fb, int x, int y) {
        return reproject2D3DWS(cam, fb, x, y, 1f, null);
    }

    /** As above, scaled to camera depth z, into toFill when given. The camera position is not added. */
    public static SimpleVector reproject2D3DWS(Camera cam, FrameBuffer fb, int x, int y, float z, SimpleVector toFill) {
        float f = fb.getWidth() / cam.getFOV();
        Matrix back = cam.getBack();
        float cx = (x - fb.getWidth() / 2f) / f * z, cy = (y - fb.getHeight() / 2f) / f * z;
        SimpleVector d = new SimpleVector(back.get(0, 0) * cx + back.get(1, 0) * cy + back.get(2, 0) * z,
                back.get(0, 1) * cx + back.get(1, 1) * cy + back.get(2, 1) * z,
                back.get(0, 2) * cx + back.get(1, 2) * cy + back.get(2, 2) * z);
        if (toFill == null) return d;
        toFill.set(d);
        return toFill;
    }

    /** The pixel (x, y) a world point lands on; null when it lies behind the camera. */
    public static SimpleVector project3D2D(Camera cam, FrameBuffer fb, SimpleVector point) {
        SimpleVector p = new SimpleVector(point);
        p.matMul(cam.getProjectionMatrix(fb));
        if (p.z <= 0) return null;
        return new SimpleVector(p.x / p.z, p.y / p.z, p.z);
    }
}
