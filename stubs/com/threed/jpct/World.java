package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for jPCT-AE's World (the 3D engine is not served by any registry). It draws nothing;
 * it keeps its objects, camera and ambient light and answers checkCollision over the triangles
 * of its visible objects in collision mode COLLISION_CHECK_OTHERS.
 */
public class World {
    private final List<Object3D> objects = new ArrayList<>();
    private final Camera camera = new Camera();
    private int[] ambientLight = {0, 0, 0};
    private int frames;

    public void setAmbientLight(int r, int g, int b) {
        ambientLight = new int[]{r, g, b};
    }

    public int[] getAmbientLight() {
        return ambientLight.clone();
    }

    public Camera getCamera() {
        return camera;
    }

    public int addObject(Object3D o) {
        if (!objects.contains(o)) objects.add(o);
        return o.getID();
    }

    public void addObjects(Object3D[] objs) {
        for (Object3D o : objs) addObject(o);
    }

    public void removeObject(Object3D o) {
        objects.remove(o);
    }

    public Object3D getObjectByName(String name) {
        for (Object3D o : objects) if (o.getName().equals(name)) return o;
        return null;
    }

    public int getSize() {
        return objects.size();
    }

    public void buildAllObjects() {
        for (Object3D o : objects) o.build();
    }

    public void renderScene(FrameBuffer fb) {
        frames++;
    }

    public void draw(FrameBuffer fb) {
    }

    /**
     * Casts a ray from org along dir for at most step times dir's length. The nearest triangle
     * hit (either side) decides: that object's collision listeners get the polygon and the first
     * contact point, and its id is returned; Object3D.NO_OBJECT when nothing is hit.
     */
    public int checkCollision(SimpleVector org, SimpleVector dir, float step) {
        Object3D hitObject = null;
        int hitPoly = -1;
        float best = step;
        for (Object3D o : new ArrayList<>(objects)) {
            if ((o.getCollisionMode() & Object3D.COLLISION_CHECK_OTHERS) == 0 || !o.getVisibility()) continue;
            Matrix w = o.getWorldTransformation();
            Mesh mesh = o.getMesh();
            for (int t = 0; t < mesh.getTriangleCount(); t++) {
                SimpleVector a = mesh.vertex(t, 0), b = mesh.vertex(t, 1), c = mesh.vertex(t, 2);
                a.matMul(w);
                b.matMul(w);
                c.matMul(w);
                float d = intersect(org, dir, a, b, c);
                if (d > 1e-4f && d <= best) {
                    best = d;
                    hitObject = o;
                    hitPoly = t;
                }
            }
        }
        if (hitObject == null) return Object3D.NO_OBJECT;
        SimpleVector point = new SimpleVector(dir);
        point.scalarMul(best);
        point.add(org);
        hitObject.notifyCollision(hitPoly, point);
        return hitObject.getID();
    }

    /** Moeller-Trumbore: the ray parameter of the hit, or -1 when the ray misses the triangle. */
    private static float intersect(SimpleVector org, SimpleVector dir, SimpleVector a, SimpleVector b, SimpleVector c) {
        SimpleVector e1 = b.calcSub(a), e2 = c.calcSub(a);
        SimpleVector p = dir.calcCross(e2);
        float det = e1.calcDot(p);
        if (Math.abs(det) < 1e-9f) return -1;
        SimpleVector s = org.calcSub(a);
        float u = s.calcDot(p) / det;
        if (u < 0 || u > 1) return -1;
        SimpleVector q = s.calcCross(e1);
        float v = dir.calcDot(q) / det;
        if (v < 0 || u + v > 1) return -1;
        return e2.calcDot(q) / det;
    }
}
