package com.threed.jpct;

import java.io.Serializable;

/**
 * Stand-in for jPCT-AE's Matrix (the 3D engine is not served by any registry): a 4x4 matrix,
 * computed for real. Points are columns: p' = M p. rotateX/Y/Z and matMul apply the new
 * transformation after the one the matrix already holds.
 */
public class Matrix implements Serializable {
    private final float[][] m = new float[4][4];

    public Matrix() {
        setIdentity();
    }

    public float get(int row, int col) {
        return m[row][col];
    }

    public void set(int row, int col, float value) {
        m[row][col] = value;
    }

    public void setIdentity() {
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                m[r][c] = r == c ? 1 : 0;
    }

    public void setTo(Matrix other) {
        for (int r = 0; r < 4; r++)
            System.arraycopy(other.m[r], 0, m[r], 0, 4);
    }

    public Matrix cloneMatrix() {
        Matrix c = new Matrix();
        c.setTo(this);
        return c;
    }

    /** this = other * this, i.e. other is applied after this matrix. */
    public void matMul(Matrix other) {
        float[][] res = new float[4][4];
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                for (int k = 0; k < 4; k++)
                    res[r][c] += other.m[r][k] * m[k][c];
        for (int r = 0; r < 4; r++)
            System.arraycopy(res[r], 0, m[r], 0, 4);
    }

    public void rotateX(float a) {
        matMul(rotation(a, 1, 2));
    }

    public void rotateY(float a) {
        matMul(rotation(a, 2, 0));
    }

    public void rotateZ(float a) {
        matMul(rotation(a, 0, 1));
    }

    public void translate(float x, float y, float z) {
        m[0][3] += x;
        m[1][3] += y;
        m[2][3] += z;
    }

    /** A rotation by a (radians) that turns axis i towards axis j. */
    private static Matrix rotation(float a, int i, int j) {
        Matrix r = new Matrix();
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        r.m[i][i] = c;
        r.m[j][j] = c;
        r.m[j][i] = s;
        r.m[i][j] = -s;
        return r;
    }

    /** A new matrix holding the inverse (Gauss-Jordan); a singular matrix gives the identity. */
    public Matrix invert() {
        double[][] a = new double[4][8];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) a[r][c] = m[r][c];
            a[r][4 + r] = 1;
        }
        for (int c = 0; c < 4; c++) {
            int p = c;
            for (int r = c + 1; r < 4; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
            if (Math.abs(a[p][c]) < 1e-12) return new Matrix();
            double[] t = a[c]; a[c] = a[p]; a[p] = t;
            double d = a[c][c];
            for (int k = 0; k < 8; k++) a[c][k] /= d;
            for (int r = 0; r < 4; r++) {
                if (r == c) continue;
                double f = a[r][c];
                for (int k = 0; k < 8; k++) a[r][k] -= f * a[c][k];
            }
        }
        Matrix inv = new Matrix();
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++) inv.m[r][c] = (float) a[r][4 + c];
        return inv;
    }
}
