package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for jPCT-AE's Loader (the 3D engine is not served by any registry). Models come in ONE
 * plain text format instead of jPCT's serialized one: a subset of Wavefront OBJ.
 * <pre>
 * # comment
 * o hull_front_jPCT      starts an object; its name is what Object3D.getName() returns
 * v 0.0 1.0 -2.5         a vertex (numbered 1, 2, ... through the whole file)
 * f 1 2 3                a face by vertex numbers (negative = counted back from the last vertex;
 *                        "1/4/7" uses 1; faces of more than three vertices are fanned into triangles)
 * </pre>
 * Faces are wound counter-clockwise as seen from outside, so that (v2-v1)x(v3-v1) points outwards
 * (PolygonManager.getTransformedNormal). Other lines (vt, vn, usemtl, s, g, mtllib) are ignored.
 * Faces before any "o" line belong to an object named "object".
 */
public class Loader {
    public static Object3D[] loadSerializedObjectArray(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<float[]> vertices = new ArrayList<>();
            List<Object3D> objects = new ArrayList<>();
            String name = null;
            List<Integer> faces = new ArrayList<>();
            for (String line; (line = reader.readLine()) != null; ) {
                String[] p = line.trim().split("\\s+");
                if (p[0].equals("o")) {
                    if (!faces.isEmpty()) objects.add(build(name, vertices, faces));
                    name = line.trim().substring(1).trim();
                    faces = new ArrayList<>();
                } else if (p[0].equals("v")) {
                    vertices.add(new float[]{Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])});
                } else if (p[0].equals("f")) {
                    int[] idx = new int[p.length - 1];
                    for (int i = 1; i < p.length; i++) {
                        int n = Integer.parseInt(p[i].split("/")[0]);
                        idx[i - 1] = n < 0 ? vertices.size() + n : n - 1;
                    }
                    for (int i = 1; i + 1 < idx.length; i++) {
                        faces.add(idx[0]);
                        faces.add(idx[i]);
                        faces.add(idx[i + 1]);
                    }
                }
            }
            if (!faces.isEmpty()) objects.add(build(name, vertices, faces));
            in.close();
            return objects.toArray(new Object3D[0]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object3D build(String name, List<float[]> vertices, List<Integer> faces) {
        Map<Integer, Integer> local = new HashMap<>();
        List<Float> coords = new ArrayList<>();
        int[] tris = new int[faces.size()];
        for (int i = 0; i < tris.length; i++) {
            Integer v = local.get(faces.get(i));
            if (v == null) {
                v = local.size();
                local.put(faces.get(i), v);
                for (float c : vertices.get(faces.get(i))) coords.add(c);
            }
            tris[i] = v;
        }
        float[] c = new float[coords.size()];
        for (int i = 0; i < c.length; i++) c[i] = coords.get(i);
        return new Object3D(new Mesh(c, tris), name != null ? name : "object");
    }

    /** Nothing is cached between loads. */
    public static void clearCache() {
    }

    public static String loadTextFile(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) sb.append(line).append('\n');
            in.close();
            return sb.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
