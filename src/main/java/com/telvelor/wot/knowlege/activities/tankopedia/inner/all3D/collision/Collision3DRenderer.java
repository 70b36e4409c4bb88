package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.d.geometry.Camera;
import com.d.geometry.Engine;
import com.engine3d.geometry.HitEvent;
import com.engine3d.geometry.MeshLoader;
import com.d.geometry.Material;
import com.d.geometry.RenderState;
import com.engine3d.geometry.SceneNode;
import com.d.geometry.ShaderParams;
import com.engine3d.geometry.ShotListener;
import com.d.geometry.TextureInfo;
import com.d.geometry.TextureManager;
import com.d.geometry.Vertex;
import com.d.geometry.VertexFactory;
import com.engine3d.geometry.texture.TextureDefaults;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShellShot;
import com.telvelor.wot.knowlege.datatypes.colormap.ColorCache;
import com.telvelor.wot.knowlege.datatypes.colormap.ColorEntry;
import com.telvelor.wot.knowlege.libs.obb.ObbReader;

import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer for the collision view. Other threads only set the public flags; the work happens
 * here on the GL thread at the start of a frame.
 */
public class Collision3DRenderer implements GLSurfaceView.Renderer {
    public boolean needsRefresh = false;
    public boolean needsHullLoad = false;
    public boolean needsTurretLoad = false;

    private TextureManager textureCache;
    private Collision3DActivity activity;
    private RenderState projection;
    private Vertex targetPoint;
    private ShotListener shotListener;
    public boolean shotPending = false;
    public boolean shotFinished = false;

    public Collision3DRenderer(Collision3DActivity activity) {
        this.activity = activity;
        this.textureCache = TextureManager.getInstance();
    }

    /**
     * Restores every part's colour and collision mode 1 before a new shot, so highlights and
     * disabled parts from the previous shot do not carry over.
     */
    private void resetModels() {
        for (Material[] models : new Material[][]{activity.chassisModels, activity.hullModels, activity.turretModels, activity.gunModels}) {
            for (Material model : models) {
                model.resetColor();
                model.setCollisionMode(1);
            }
        }
    }

    private void fireAt(Point pt) {
        resetModels();
        // Screen point turned into a unit direction; it is kept so the listener's follow-up rays
        // continue along the same line.
        targetPoint = VertexFactory.unproject(projection, activity.camera, pt.x, pt.y).normalized();
        activity.hitShots.clear();

        // A return of -100 sets hitsChanged so the just-cleared hit list is still picked up.
        if (activity.engine.castRay(projection.getPosition(), targetPoint, 100.0f) == -100) activity.hitsChanged = true;
    }

    /**
     * Only swaps the texture when one is registered under the part's colour name; otherwise the
     * part keeps what it has.
     */
    private void applyTexture(Material model) {
        if (textureCache.containsTexture(ColorCache.toTextureName(model.getName()))) {
            model.setTexture(ColorCache.toTextureName(model.getName()));
        }
    }

    /**
     * Removes the shared listener from every given part; does nothing before the listener has been
     * created.
     */
    private void attachListener(Material[] models) {
        if (shotListener == null) return;
        for (Material model : models) {
            model.removeShotListener(shotListener);
        }
    }

    /**
     * One texture per colour entry: its own colour when its name is visible (visibleArmor for
     * solid, visibleSpacedArmor for spaced entries), else defaultColor. All four part groups are
     * then re-textured.
     */
    private void mapTextures() {
        {
            for (Map.Entry<String, ColorEntry> entry : activity.armorData.colorEntries.entrySet()) {
                if (!entry.getValue().spaced) {
                    if (activity.visibleArmor.contains(entry.getValue().name)) {
                        textureCache.addTexture(entry.getKey(), new TextureInfo(entry.getValue().color));
                    } else {
                        textureCache.addTexture(entry.getKey(), new TextureInfo(activity.defaultColor));
                    }
                } else {
                    if (activity.visibleSpacedArmor.contains(entry.getValue().name)) {
                        textureCache.addTexture(entry.getKey(), new TextureInfo(entry.getValue().color));
                    } else {
                        textureCache.addTexture(entry.getKey(), new TextureInfo(activity.defaultColor));
                    }
                }
            }
        }

        for (int i = 0; i < activity.hullModels.length; i++) {
            applyTexture(activity.hullModels[i]);
        }

        for (int i = 0; i < activity.chassisModels.length; i++) {
            applyTexture(activity.chassisModels[i]);
        }
        for (int i = 0; i < activity.turretModels.length; i++) {
            applyTexture(activity.turretModels[i]);
        }
        for (int i = 0; i < activity.gunModels.length; i++) {
            applyTexture(activity.gunModels[i]);
        }
    }

    /**
     * The listener is created once and shared by all parts, so removing it by reference works for
     * any group.
     */
    private void attachShotListener(Material[] models) {
        if (shotListener == null) shotListener = new ShotListener() {
            @Override
            public void onHit(HitEvent event) {
                int[] shotResult = event.getPolygonIds();
                Material shooter = event.getTarget();

                shooter.highlight();
                // The hit part gets mode 0 and a new ray starts at the hit point along the same
                // direction, so further parts along the line are reported through this listener in
                // turn.
                shooter.setCollisionMode(0);
                activity.engine.castRay(event.getPoint(), targetPoint, 20.0f);

                ShaderParams shaderParams = event.getTarget().getShaderParams();

                // With no polygon ids no shells are added, but hitsChanged is still set below.
                if (shotResult != null) {
                    for (int i = 0; i < shotResult.length; i++) {
                        String name = textureCache.getTextureName(shaderParams.getTextureId(shotResult[i]));
                        // A failed lookup or construction is logged and skipped so the other
                        // polygons are still recorded.
                        try {
                            activity.hitShots.add(
                                    new ShellShot(
                                            activity.armorData.findItem(name),
                                            shaderParams.getNormal(shotResult[i]),
                                            projection.getTransform(activity.camera),
                                            event.getPoint(),
                                            projection.getPosition()
                                    )
                            );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                activity.hitsChanged = true;
            }

            @Override
            public boolean requiresPolygonIds() {
                // Polygon ids are needed to find the texture, and so the armour item, of each hit
                // face.
                return true;
            }
        };
        for (Material model : models) {
            model.setCollisionMode(1);
            model.addShotListener(shotListener);
        }
    }

    private void refreshTextures() {
        // Skipped until armour data and its colour entries exist.
        if (activity.armorData == null || activity.armorData.colorEntries == null) return;

        for (String name : textureCache.getTextureNames()) {
            if (textureCache.containsTexture(name)) {
                textureCache.reloadTexture(name, activity.camera);
            }
        }
    }

    /**
     * At most one part reload per frame and no drawing on such frames. A turret load sets
     * needsHullLoad, which reloads the gun next frame, which in turn sets needsRefresh for the
     * frame after.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        boolean postResize = false;

        // postResize is true only on frames that remapped textures; after drawing, info is updated
        // and sceneReady set.
        if (needsRefresh) {
            needsRefresh = false;
            refreshTextures();
            // Same order as at surface setup: reload textures, prepare colours, then map them.
            activity.prepareColors();
            mapTextures();
            postResize = true;
        }

        if (needsHullLoad) {
            needsHullLoad = false;
            needsRefresh = true;
            try {
                activity.gunNode.resetTranslation();
                if (activity.rotationIndicator != null) {
                    activity.rotationIndicator.setGunAngle(0f);
                }

                // Old gun parts leave the listener, node and engine before the array is replaced,
                // so nothing keeps references to discarded parts.
                attachListener(activity.gunModels);
                for (int j = 0; j < activity.gunModels.length; j++) {
                    activity.gunNode.removeChild(activity.gunModels[j]);
                    activity.engine.removeObject(activity.gunModels[j]);
                }
                activity.gunNode.resetRotation();
                activity.tankData.turrets.get(activity.turretIndex).name.toLowerCase(Locale.ENGLISH);
                // The gun is chosen by turretIndex first, then gunIndex within that turret.
                activity.gunModels = MeshLoader.loadModels(
                        ObbReader.readSlice(
                                activity.tankData.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).modelPath,
                                activity.getBaseContext()));

                attachShotListener(activity.gunModels);

                MeshLoader.release();

                for (int j = 0; j < activity.gunModels.length; j++) {
                    activity.gunNode.addChild(activity.gunModels[j]);
                    activity.gunModels[j].setCulling(false);
                }
                activity.engine.addObjects(activity.gunModels);

                // Translation was reset above, so this sets the offset instead of adding to the
                // previous one.
                activity.gunNode.translate(
                        activity.tankData.turrets.get(activity.turretIndex).gunOffsetX,
                        activity.tankData.turrets.get(activity.turretIndex).gunOffsetY,
                        activity.tankData.turrets.get(activity.turretIndex).gunOffsetZ
                );
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (needsTurretLoad) {
            needsTurretLoad = false;
            needsHullLoad = true;
            try {
                activity.turretNode.resetTranslation();
                if (activity.rotationIndicator != null) {
                    activity.rotationIndicator.setTurretAngle(0f);
                }

                attachListener(activity.turretModels);
                for (int j = 0; j < activity.turretModels.length; j++) {
                    activity.turretNode.removeChild(activity.turretModels[j]);
                    activity.engine.removeObject(activity.turretModels[j]);
                }
                activity.turretNode.resetRotation();

                activity.turretModels = MeshLoader.loadModels(
                        ObbReader.readSlice(
                                activity.tankData.turrets.get(activity.turretIndex).modelPath, activity.getBaseContext()
                        ));

                attachShotListener(activity.turretModels);

                MeshLoader.release();

                for (int j = 0; j < activity.turretModels.length; j++) {
                    activity.turretNode.addChild(activity.turretModels[j]);
                    activity.turretModels[j].setCulling(false);
                }
                activity.engine.addObjects(activity.turretModels);
                // Translation was reset above, so the offset is not applied twice.
                activity.turretNode.translate(activity.tankData.turretOffsetX,
                        activity.tankData.turretOffsetY,
                        activity.tankData.turretOffsetZ);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            activity.camera.clear(activity.backgroundColor);
            activity.engine.renderScene(activity.camera);
            activity.engine.draw(activity.camera);
            activity.camera.display();


            // Handled once per pending shot: the listener is removed from the selected parts after
            // the frame that follows the shot.
            if (shotPending && !shotFinished) {
                shotFinished = true;
                shotPending = false;
                attachListener(activity.getSelectedModels());
            }

            if (postResize) {
                activity.updateInfo();
                activity.sceneReady = true;
            }
        }
    }

    /**
     * Every size change rebuilds camera, engine and the whole graph root → chassis → hull → turret
     * → gun, each child offset by values from tankData. Only chassis 0 is ever used.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        activity.camera = new Camera(width, height);
        activity.engine = new Engine();
        activity.engine.setAmbientLight(255, 255, 255);

        // reset projection
        projection = activity.engine.getRenderState();
        projection.configure(2, 10.0f);
        projection.lookAt(new Vertex(0, 0, 0));

        activity.rootNode = SceneNode.create(0);
        activity.engine.addObject(activity.rootNode);

        activity.chassisNode = SceneNode.create(0);
        activity.rootNode.addChild(activity.chassisNode);

        try {
            activity.chassisModels = MeshLoader.loadModels(ObbReader.readSlice(activity.tankData.chassis
                    .get(0).modelPath, activity.getBaseContext()));
            MeshLoader.release();
            for (int j = 0; j < activity.chassisModels.length; j++) {
                activity.chassisNode.addChild(activity.chassisModels[j]);
                activity.chassisModels[j].setCulling(false);
                activity.chassisModels[j].setLighting(false);
            }

            activity.hullNode = SceneNode.create(0);
            activity.chassisNode.addChild(activity.hullNode);

            activity.hullModels = MeshLoader.loadModels(ObbReader.readSlice(
                    activity.tankData.hullModelPath, activity.getBaseContext()));
            MeshLoader.release();
            for (int j = 0; j < activity.hullModels.length; j++) {
                activity.hullNode.addChild(activity.hullModels[j]);
                activity.hullModels[j].setCulling(false);
            }
            activity.hullNode.translate(
                    activity.tankData.chassis.get(0).hullOffsetX,
                    activity.tankData.chassis.get(0).hullOffsetY,
                    activity.tankData.chassis.get(0).hullOffsetZ);
            activity.turretNode = SceneNode.create(0);
            activity.hullNode.addChild(activity.turretNode);

            activity.turretModels = MeshLoader.loadModels(ObbReader.readSlice(
                    activity.tankData.turrets.get(activity.turretIndex).modelPath, activity.getBaseContext()));
            MeshLoader.release();
            for (int j = 0; j < activity.turretModels.length; j++) {
                activity.turretNode.addChild(activity.turretModels[j]);
                activity.turretModels[j].setCulling(false);
            }
            activity.turretNode.translate(
                    activity.tankData.turretOffsetX,
                    activity.tankData.turretOffsetY,
                    activity.tankData.turretOffsetZ);
            activity.gunNode = SceneNode.create(0);
            activity.turretNode.addChild(activity.gunNode);

            activity.gunModels = MeshLoader.loadModels(ObbReader.readSlice(
                    activity.tankData.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).modelPath, activity.getBaseContext()));

            MeshLoader.release();
            for (int j = 0; j < activity.gunModels.length; j++) {
                activity.gunNode.addChild(activity.gunModels[j]);
                activity.gunModels[j].setCulling(false);
                activity.gunModels[j].setLighting(false);
            }
            activity.gunNode.translate(
                    activity.tankData.turrets.get(activity.turretIndex).gunOffsetX,
                    activity.tankData.turrets.get(activity.turretIndex).gunOffsetY,
                    activity.tankData.turrets.get(activity.turretIndex).gunOffsetZ
            );

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        activity.engine.addObject(activity.rootNode);
        activity.engine.addObject(activity.chassisNode);
        activity.engine.addObject(activity.hullNode);
        activity.engine.addObject(activity.turretNode);
        activity.engine.addObject(activity.gunNode);

        activity.engine.addObjects(activity.chassisModels);
        activity.engine.addObjects(activity.hullModels);
        activity.engine.addObjects(activity.turretModels);
        activity.engine.addObjects(activity.gunModels);

        // Every part group gets the shared listener so a ray can report hits on any of them.
        attachShotListener(activity.chassisModels);
        attachShotListener(activity.hullModels);
        attachShotListener(activity.turretModels);
        attachShotListener(activity.gunModels);

        activity.engine.buildAllObjects();

        activity.onSceneCreated();

        TextureDefaults.apply();


        // Fixed start pose; the order matters because rotations compose: −90° X, −90° Y, +10° Z
        // (π/18), −30° Y, −30° X (π/6).
        activity.rootNode.rotateX(-(((float) Math.PI) / 2));
        activity.rootNode.rotateY(-(((float) Math.PI) / 2));
        activity.rootNode.rotateZ((float) Math.PI / 18);
        activity.rootNode.rotateY(-(((float) Math.PI) / 6));
        activity.rootNode.rotateX(-(((float) Math.PI) / 6));

        // Reapplies the rotation kept on the activity, so rebuilding the engine does not reset the
        // view.
        activity.rootNode.rotate(activity.rootRotation);

        refreshTextures();
        activity.prepareColors();
        mapTextures();
        activity.updateInfo();
        if (activity.rotationIndicator != null) {
            activity.rotationIndicator.setTurretAngle(activity.rootNode.getRotationAngle());
        }
        activity.sceneReady = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, so partly transparent colours mix with what is behind them.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

}
