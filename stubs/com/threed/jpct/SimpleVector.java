package com.threed.jpct;

import java.io.Serializable;

/**
 * Stand-in for jPCT-AE's SimpleVector (the 3D engine is not served by any registry): a 3D vector
 * with the members the app calls, computed for real.
 */
public class SimpleVector implements Serializable {
    public float x, y, z;

    public SimpleVector() {
    }

    public SimpleVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public SimpleVector(SimpleVector v) {
        this(v.x, v.y, v.z);
    }

    public static SimpleVector create(float x, float y, float z) {
        return new SimpleVector(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(SimpleVector v) {
        set(v.x, v.y, v.z);
    }

    public void add(SimpleVector v) {
        set(x + v.x, y + v.y, z + v.z);
    }

    public void sub(SimpleVector v) {
        set(x - v.x, y - v.y, z - v.z);
    }

    public void scalarMul(float f) {
        set(x * f, y * f, z * f);
    }

    public SimpleVector calcAdd(SimpleVector v) {
        return new SimpleVector(x + v.x, y + v.y, z + v.z);
    }

    public SimpleVector calcSub(SimpleVector v) {
        return new SimpleVector(x - v.x, y - v.y, z - v.z);
    }

    public float calcDot(SimpleVector v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public SimpleVector calcCross(SimpleVector v) {
        return new SimpleVector(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public float length() {
        return (float) Math.sqrt(calcDot(this));
    }

    /** A new vector of length 1 in the same direction; the zero vector stays zero. */
    public SimpleVector normalize() {
        float l = length();
        return l == 0 ? new SimpleVector(this) : new SimpleVector(x / l, y / l, z / l);
    }

    public float distance(SimpleVector v) {
        return calcSub(v).length();
    }

    /** The angle between the two vectors in radians, 0..PI. */
    public float calcAngle(SimpleVector v) {
        float l = length() * v.length();
        if (l == 0) return 0;
        double c = calcDot(v) / l;
        return (float) Math.acos(Math.max(-1, Math.min(1, c)));
    }

    /** Transforms this point in place by the matrix (rotation, scale and translation). */
    public void matMul(Matrix m) {
        set(m.get(0, 0) * x + m.get(0, 1) * y + m.get(0, 2) * z + m.get(0, 3),
                m.get(1, 0) * x + m.get(1, 1) * y + m.get(1, 2) * z + m.get(1, 3),
                m.get(2, 0) * x + m.get(2, 1) * y + m.get(2, 2) * z + m.get(2, 3));
    }

    /** Turns this direction in place by the matrix, leaving out its translation. */
    public void rotate(Matrix m) {
        set(m.get(0, 0) * x + m.get(0, 1) * y + m.get(0, 2) * z,
                m.get(1, 0) * x + m.get(1, 1) * y + m.get(1, 2) * z,
                m.get(2, 0) * x + m.get(2, 1) * y + m.get(2, 2) * z);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
