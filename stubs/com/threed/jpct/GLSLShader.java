package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for jPCT-AE's GLSLShader (the 3D engine is not served by any registry): keeps the two
 * sources and the uniforms it is given; compiles and runs nothing.
 */
public class GLSLShader {
    private final String vertexSource, fragmentSource;
    private final Map<String, Float> uniforms = new HashMap<>();

    public GLSLShader(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public synchronized void setUniform(String name, float value) {
        uniforms.put(name, value);
    }

    /** The last value set under the name, or null. */
    public synchronized Float getUniform(String name) {
        return uniforms.get(name);
    }

    public String getVertexSource() {
        return vertexSource;
    }

    public String getFragmentSource() {
        return fragmentSource;
    }
}
