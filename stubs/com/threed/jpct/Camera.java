package com.threed.jpct;

/**
 * Stand-in for jPCT-AE's Camera (the 3D engine is not served by any registry). It starts at the
 * origin looking along +z with +y down on the screen; getBack() holds its right, down and forward
 * axes as rows. fov is the screen width seen at distance 1.
 */
public class Camera {
    public static final int CAMERA_MOVEIN = 1;
    public static final int CAMERA_MOVEOUT = 2;

    private final SimpleVector position = new SimpleVector();
    private final Matrix back = new Matrix();
    private float fov = 1.25f;

    public void moveCamera(int mode, float distance) {
        SimpleVector d = getDirection();
        d.scalarMul(mode == CAMERA_MOVEOUT ? -distance : mode == CAMERA_MOVEIN ? distance : 0);
        position.add(d);
    }

    public void lookAt(SimpleVector target) {
        SimpleVector f = target.calcSub(position).normalize();
        if (f.length() == 0) return;
        SimpleVector r = new SimpleVector(0, 1, 0).calcCross(f);
        r = r.length() < 1e-6f ? new SimpleVector(1, 0, 0) : r.normalize();
        SimpleVector u = f.calcCross(r);
        SimpleVector[] rows = {r, u, f};
        for (int i = 0; i < 3; i++) {
            back.set(i, 0, rows[i].x);
            back.set(i, 1, rows[i].y);
            back.set(i, 2, rows[i].z);
        }
    }

    public SimpleVector getPosition() {
        return new SimpleVector(position);
    }

    public SimpleVector getPosition(SimpleVector toFill) {
        toFill.set(position);
        return toFill;
    }

    public void setPosition(SimpleVector p) {
        position.set(p);
    }

    public SimpleVector getDirection() {
        return new SimpleVector(back.get(2, 0), back.get(2, 1), back.get(2, 2));
    }

    public Matrix getBack() {
        return back.cloneMatrix();
    }

    public float getFOV() {
        return fov;
    }

    public void setFOV(float fov) {
        this.fov = fov;
    }

    /** World point to (sx*z, sy*z, z) with z the depth and (sx, sy) the pixel on fb. */
    public Matrix getProjectionMatrix(FrameBuffer fb) {
        Matrix view = new Matrix();
        SimpleVector p = getPosition();
        p.rotate(back);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) view.set(r, c, back.get(r, c));
        }
        view.translate(-p.x, -p.y, -p.z);
        Matrix k = new Matrix();
        float f = fb.getWidth() / fov;
        k.set(0, 0, f);
        k.set(0, 2, fb.getWidth() / 2f);
        k.set(1, 1, f);
        k.set(1, 2, fb.getHeight() / 2f);
        view.matMul(k);
        return view;
    }
}
