/*
 * Builds the world transform by chaining the pivot shift, scale, rotation and translation and then
 * multiplying in only the first parent's transform. getPolygonManager, getTransformedCenter and
 * PolygonManager normals all work from that result. notifyCollision goes through a copy of the
 * listener list, so a listener can add or remove listeners during a callback. It builds a fresh
 * event for each listener and gives a one-element id array only to listeners that ask for polygon
 * ids.
 */
package com.threed.jpct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for jPCT-AE's Object3D (the 3D engine is not served by any registry). It draws
 * nothing; it keeps its mesh, name, transform (scale, then rotation, then translation, then the
 * parent's transform), children, textures, shader, colour, flags and collision listeners, and
 * World.checkCollision tests rays against its triangles. getShader, getTextureInfo and the
 * getters of the kept flags are there for tries and tests to inspect.
 */
public class Object3D implements Serializable {
    public static final int NO_OBJECT = -100;
    public static final int COLLISION_CHECK_NONE = 0;
    public static final int COLLISION_CHECK_OTHERS = 1;
    public static final int LIGHTING_ALL_ENABLED = 0;
    public static final int LIGHTING_NO_LIGHTS = 1;

    private static int nextId = 0;

    private final int id;
    private String name;
    private final Mesh mesh;
    final int[] polygonTextures;
    private final Matrix rotation = new Matrix();
    private final SimpleVector translation = new SimpleVector();
    private float scale = 1;
    private SimpleVector rotationPivot = new SimpleVector();
    private final List<Object3D> parents = new ArrayList<>();
    private final List<Object3D> children = new ArrayList<>();
    private final List<CollisionListener> listeners = new ArrayList<>();
    private boolean listenersEnabled = true;
    private int collisionMode = COLLISION_CHECK_NONE;
    private boolean visible = true, culling = true;
    private int lighting = LIGHTING_ALL_ENABLED, transparency = -1;
    private float sortOffset;
    private TextureInfo textureInfo;
    private GLSLShader shader;
    private RGBColor additionalColor;
    private Object userObject;

    public Object3D(Mesh mesh, String name) {
        this.id = nextId++;
        this.mesh = mesh;
        this.name = name != null ? name : "object" + id;
        this.polygonTextures = new int[mesh.getTriangleCount()];
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Mesh getMesh() {
        return mesh;
    }

    public PolygonManager getPolygonManager() {
        return new PolygonManager(this);
    }

    public void addChild(Object3D child) {
        if (!children.contains(child)) children.add(child);
        if (!child.parents.contains(this)) child.parents.add(this);
    }

    public void removeChild(Object3D child) {
        children.remove(child);
        child.parents.remove(this);
    }

    public Object3D[] getParents() {
        return parents.toArray(new Object3D[0]);
    }

    public void translate(float x, float y, float z) {
        translation.add(new SimpleVector(x, y, z));
    }

    public void translate(SimpleVector v) {
        translation.add(v);
    }

    public SimpleVector getTranslation() {
        return new SimpleVector(translation);
    }

    public void clearTranslation() {
        translation.set(0, 0, 0);
    }

    public void rotateX(float a) {
        rotation.rotateX(a);
    }

    public void rotateY(float a) {
        rotation.rotateY(a);
    }

    public void rotateZ(float a) {
        rotation.rotateZ(a);
    }

    /** The object's own rotation matrix itself, so changes to it turn the object. */
    public Matrix getRotationMatrix() {
        return rotation;
    }

    public void setRotationMatrix(Matrix m) {
        rotation.setTo(m);
    }

    public void clearRotation() {
        rotation.setIdentity();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setRotationPivot(SimpleVector pivot) {
        rotationPivot = new SimpleVector(pivot);
    }

    /** Object space to world space: scale and rotation about the pivot, translation, then the parent's. */
    public Matrix getWorldTransformation() {
        Matrix m = new Matrix();
        m.translate(-rotationPivot.x, -rotationPivot.y, -rotationPivot.z);
        Matrix s = new Matrix();
        s.set(0, 0, scale);
        s.set(1, 1, scale);
        s.set(2, 2, scale);
        m.matMul(s);
        m.matMul(rotation);
        m.translate(rotationPivot.x + translation.x, rotationPivot.y + translation.y, rotationPivot.z + translation.z);
        if (!parents.isEmpty()) m.matMul(parents.get(0).getWorldTransformation());
        return m;
    }

    public SimpleVector getTransformedCenter() {
        float[] b = mesh.getBoundingBox();
        SimpleVector c = new SimpleVector((b[0] + b[1]) / 2, (b[2] + b[3]) / 2, (b[4] + b[5]) / 2);
        c.matMul(getWorldTransformation());
        return c;
    }

    public void setTexture(TextureInfo info) {
        textureInfo = info;
        Arrays.fill(polygonTextures, info.getTextureID(0));
    }

    public void setTexture(String textureName) {
        setTexture(new TextureInfo(TextureManager.getInstance().getTextureID(textureName)));
    }

    public TextureInfo getTextureInfo() {
        return textureInfo;
    }

    public void setShader(GLSLShader shader) {
        this.shader = shader;
    }

    public GLSLShader getShader() {
        return shader;
    }

    public void setAdditionalColor(RGBColor color) {
        additionalColor = color;
    }

    public RGBColor getAdditionalColor() {
        return additionalColor;
    }

    public void setCulling(boolean culling) {
        this.culling = culling;
    }

    public boolean getCulling() {
        return culling;
    }

    public void setLighting(int mode) {
        lighting = mode;
    }

    public int getLighting() {
        return lighting;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisibility() {
        return visible;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setSortOffset(float offset) {
        sortOffset = offset;
    }

    public float getSortOffset() {
        return sortOffset;
    }

    public void setUserObject(Object o) {
        userObject = o;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setCollisionMode(int mode) {
        collisionMode = mode;
    }

    public int getCollisionMode() {
        return collisionMode;
    }

    public void addCollisionListener(CollisionListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeCollisionListener(CollisionListener l) {
        listeners.remove(l);
    }

    public void enableCollisionListeners() {
        listenersEnabled = true;
    }

    public void disableCollisionListeners() {
        listenersEnabled = false;
    }

    /** Tells this object's listeners (when enabled) about a hit on polygon polyId at point. */
    void notifyCollision(int polyId, SimpleVector point) {
        if (!listenersEnabled) return;
        for (CollisionListener l : new ArrayList<>(listeners)) {
            l.collision(new CollisionEvent(this, l.requiresPolygonIDs() ? new int[]{polyId} : null, point));
        }
    }

    /** Nothing to build or upload: these keep the object as it is. */
    public void build() {
    }

    public void touch() {
    }

    public void strip() {
    }
}
