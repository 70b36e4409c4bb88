package com.threed.jpct;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for jPCT-AE's TextureManager (the 3D engine is not served by any registry): one
 * instance holding the textures by name, each with a numeric id.
 */
public class TextureManager {
    private static final TextureManager instance = new TextureManager();

    private final Map<String, Texture> byName = new LinkedHashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    private int nextId = 1;

    public static TextureManager getInstance() {
        return instance;
    }

    public synchronized boolean containsTexture(String name) {
        return byName.containsKey(name);
    }

    /** Adds (or, for a name already in use, replaces) the texture. */
    public synchronized void addTexture(String name, Texture texture) {
        if (!ids.containsKey(name)) {
            ids.put(name, nextId);
            names.put(nextId++, name);
        }
        byName.put(name, texture);
    }

    public void replaceTexture(String name, Texture texture) {
        addTexture(name, texture);
    }

    /** The id of the named texture, or -1 when there is none. */
    public synchronized int getTextureID(String name) {
        return byName.containsKey(name) ? ids.get(name) : -1;
    }

    public synchronized Texture getTexture(String name) {
        return byName.get(name);
    }

    public synchronized String getNameByID(int id) {
        String name = names.get(id);
        return name != null && byName.containsKey(name) ? name : null;
    }

    public synchronized Texture getTextureByID(int id) {
        String name = getNameByID(id);
        return name != null ? byName.get(name) : null;
    }

    public synchronized HashSet<String> getNames() {
        return new HashSet<>(byName.keySet());
    }

    public synchronized void removeAndUnload(String name, FrameBuffer fb) {
        byName.remove(name);
    }

    /** Nothing is uploaded, so there is nothing to compress. */
    public void compress() {
    }
}
