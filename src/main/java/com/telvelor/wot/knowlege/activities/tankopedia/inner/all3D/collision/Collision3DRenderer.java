/*
 * Renders a tank made of armour-coloured models with jPCT and casts shot rays into it. On every
 * surface change it rebuilds the world, nesting the chassis, hull, turret and gun models under
 * pivot nodes, and gives each armour group a flat texture. Each frame consumes the volatile
 * request flags. A frame either reloads turret or gun models, or draws the scene and fires a
 * pending shot at the scope position. A shared collision listener turns each polygon hit into a
 * ShellShot in activity.shots, recasts past every object it hits, and raises shotsUpdated. The
 * world, frame buffer, nodes, model arrays and armour data all live on the activity and are shared
 * with it.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.threed.jpct.Camera;
import com.threed.jpct.CollisionEvent;
import com.threed.jpct.CollisionListener;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShellShot;
import com.telvelor.wot.knowlege.datatypes.colormap.ColorCache;
import com.telvelor.wot.knowlege.datatypes.colormap.ColorEntry;
import com.telvelor.wot.knowlege.libs.obb.ObbReader;

import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Collision3DRenderer implements GLSurfaceView.Renderer {
    /**
     * Asks the next frame to unload every armour texture, reload the armour data and rebuild the
     * textures. The gun reload sets it as the last step of a model change.
     */
    public volatile boolean needsRefresh = false;
    /**
     * Consumed by onDrawFrame to reload the gun models for the current turretIndex and gunIndex.
     * The turret reload sets it so that the gun follows on the next frame.
     */
    public volatile boolean needsHullLoad = false;
    /**
     * Consumed by onDrawFrame to reload the turret models. It is checked after needsHullLoad, so a
     * gun reload that is already pending runs first.
     */
    public volatile boolean needsTurretLoad = false;

    private TextureManager textureCache;
    private Collision3DActivity activity;
    /**
     * The camera of the current world; it is replaced on every surface change.
     */
    private Camera projection;
    /**
     * The unit world-space direction of the current shot. The listener reuses it for every
     * follow-up cast from a contact point.
     */
    private SimpleVector targetPoint;
    /**
     * A single listener shared by all models and created on the first attach. Until then,
     * detachListener does nothing.
     */
    private CollisionListener shotListener;
    /**
     * Set to request one shot at the scope position. onDrawFrame handles it only while
     * shotFinished is false.
     */
    public volatile boolean shotPending = false;
    public volatile boolean shotFinished = false;

    public Collision3DRenderer(Collision3DActivity activity) {
        this.activity = activity;
        this.textureCache = TextureManager.getInstance();
    }

    /**
     * The listener switches off collision on each object it hits, so every group is re-armed
     * before a new ray. Without this, objects hit by the last shot would be skipped by this one.
     */
    private void resetModels() {
        for (Object3D[] models : new Object3D[][]{activity.chassisModels, activity.hullModels, activity.turretModels, activity.gunModels}) {
            for (Object3D model : models) {
                model.enableCollisionListeners();
                model.setCollisionMode(1);
            }
        }
    }

    private void fireAt(Point pt) {
        resetModels();
        // The screen point becomes a unit direction from the camera in world space, which the
        // listener's recasts also follow.
        targetPoint = Interact2D.reproject2D3DWS(projection, activity.frameBuffer, pt.x, pt.y).normalize();
        // Hits from the previous shot are dropped here, because the listener appends to this list.
        activity.shots.clear();

        // When nothing is hit, no listener fires, so shotsUpdated is raised here directly (jPCT
        // reports -100 when no object is hit).
        if (activity.world.checkCollision(projection.getPosition(), targetPoint, 100.0f) == -100) activity.shotsUpdated = true;
    }

    private void applyTexture(Object3D model) {
        // Texture names are the normalised model names, so a model is retextured only when
        // mapTextures created a texture under its name. Any other model keeps its current texture.
        if (textureCache.containsTexture(ColorCache.normalizeName(model.getName()))) {
            model.setTexture(ColorCache.normalizeName(model.getName()));
        }
    }

    private void detachListener(Object3D[] models) {
        if (shotListener == null) return;
        for (Object3D model : models) {
            model.removeCollisionListener(shotListener);
        }
    }

    private void mapTextures() {
        {
            // Each armour entry gets a 16×16 flat texture under its own name. Entries with alt
            // false are checked against mainArmorIds, and alt entries against screenArmorIds. An
            // id outside its set is given defaultColor, so unselected groups stand out.
            for (Map.Entry<String, ColorEntry> entry : activity.armorSet.entriesByName.entrySet()) {
                if (!entry.getValue().alt) {
                    if (activity.mainArmorIds.contains(entry.getValue().id)) {
                        textureCache.addTexture(entry.getKey(), new Texture(16, 16, entry.getValue().color));
                    } else {
                        textureCache.addTexture(entry.getKey(), new Texture(16, 16, activity.defaultColor));
                    }
                } else {
                    if (activity.screenArmorIds.contains(entry.getValue().id)) {
                        textureCache.addTexture(entry.getKey(), new Texture(16, 16, entry.getValue().color));
                    } else {
                        textureCache.addTexture(entry.getKey(), new Texture(16, 16, activity.defaultColor));
                    }
                }
            }
        }

        // Each model is looked up by its own name, so the order of the groups does not matter.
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

    private void attachShotListener(Object3D[] models) {
        if (shotListener == null) shotListener = new CollisionListener() {
            @Override
            public void collision(CollisionEvent event) {
                int[] shotResult = event.getPolygonIDs();
                Object3D shooter = event.getObject();

                // The hit object is taken out of collision before recasting, so the next cast from
                // the contact point passes through it. That cast reaches the next surface along
                // targetPoint within 20 units, and any further hit runs this listener again. In
                // this way one shot collects the whole stack of plates behind the first one.
                shooter.disableCollisionListeners();
                shooter.setCollisionMode(0);
                activity.world.checkCollision(event.getFirstContact(), targetPoint, 20.0f);

                // Polygon texture IDs map back to texture names, which are the armour entry names
                // from mapTextures. Each hit polygon thus becomes a ShellShot for its armour item,
                // carrying the polygon's transformed normal, the contact point and the camera
                // position.
                PolygonManager shaderParams = event.getObject().getPolygonManager();

                if (shotResult != null) {
                    for (int i = 0; i < shotResult.length; i++) {
                        String name = textureCache.getNameByID(shaderParams.getPolygonTexture(shotResult[i]));
                        try {
                            activity.shots.add(
                                    new ShellShot(
                                            activity.armorSet.findItem(name),
                                            shaderParams.getTransformedNormal(shotResult[i]),
                                            projection.getProjectionMatrix(activity.frameBuffer),
                                            event.getFirstContact(),
                                            projection.getPosition()
                                    )
                            );
                        } catch (Exception ex) {
                            // An exception while building a shot is printed, and only that polygon
                            // is skipped; the other hits are still recorded.
                            ex.printStackTrace();
                        }
                    }
                }

                // Raised after each object that is hit, so the activity may see the list while
                // later recasts are still adding to it.
                activity.shotsUpdated = true;
            }

            @Override
            public boolean requiresPolygonIDs() {
                // Makes jPCT report the hit polygons, which the texture lookup above depends on.
                return true;
            }
        };
        // Every model in the group is made collidable and given the same shared listener instance.
        for (Object3D model : models) {
            model.setCollisionMode(1);
            model.addCollisionListener(shotListener);
        }
    }

    private void refreshTextures() {
        // Does nothing until armour data exists. Otherwise it removes and unloads every named
        // texture from the frame buffer, so mapTextures can add fresh textures under the same
        // names.
        if (activity.armorSet == null || activity.armorSet.entriesByName == null) return;

        for (String name : textureCache.getNames()) {
            if (textureCache.containsTexture(name)) {
                textureCache.removeAndUnload(name, activity.frameBuffer);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean postResize = false;

        // postResize is true only on frames that remapped textures; after drawing, the armour
        // visibility is re-applied and textColorPending set.
        if (needsRefresh) {
            needsRefresh = false;
            refreshTextures();
            activity.loadArmorData();
            mapTextures();
            postResize = true;
        }

        // Reloads the gun for the current turret and gun index. The old gun models lose the
        // listener and leave both the node and the world, and the node's translation, rotation and
        // the controller's yaw are reset. New models are then read from the OBB slice, attached
        // with culling off, and offset by the turret's gun offset. No frame is drawn on this pass.
        if (needsHullLoad) {
            needsHullLoad = false;
            needsRefresh = true;
            try {
                activity.gunNode.clearTranslation();
                if (activity.angleController != null) {
                    activity.angleController.setYaw(0f);
                }

                detachListener(activity.gunModels);
                for (int j = 0; j < activity.gunModels.length; j++) {
                    activity.gunNode.removeChild(activity.gunModels[j]);
                    activity.world.removeObject(activity.gunModels[j]);
                }
                activity.gunNode.clearRotation();
                activity.tankData.turrets.get(activity.turretIndex).name.toLowerCase(Locale.ENGLISH);
                activity.gunModels = Loader.loadSerializedObjectArray(
                        ObbReader.readSlice(
                                activity.tankData.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).modelPath,
                                activity.getBaseContext()));

                attachShotListener(activity.gunModels);

                Loader.clearCache();

                for (int j = 0; j < activity.gunModels.length; j++) {
                    activity.gunNode.addChild(activity.gunModels[j]);
                    activity.gunModels[j].setCulling(false);
                }
                activity.world.addObjects(activity.gunModels);

                activity.gunNode.translate(
                        activity.tankData.turrets.get(activity.turretIndex).gunOffsetX,
                        activity.tankData.turrets.get(activity.turretIndex).gunOffsetY,
                        activity.tankData.turrets.get(activity.turretIndex).gunOffsetZ
                );
            } catch (Exception ex) {
                // needsRefresh was already set above, so a failed load still leads to a texture
                // refresh on the next frame.
                ex.printStackTrace();
            }

        } else if (needsTurretLoad) {
            // The same steps run for the turret, with the pitch reset and the tank's turret offset
            // applied. This step hands over to the gun reload through needsHullLoad, so a turret
            // change takes three frames: turret, then gun, then textures together with drawing.
            needsTurretLoad = false;
            needsHullLoad = true;
            try {
                activity.turretNode.clearTranslation();
                if (activity.angleController != null) {
                    activity.angleController.setPitch(0f);
                }

                detachListener(activity.turretModels);
                for (int j = 0; j < activity.turretModels.length; j++) {
                    activity.turretNode.removeChild(activity.turretModels[j]);
                    activity.world.removeObject(activity.turretModels[j]);
                }
                activity.turretNode.clearRotation();

                activity.turretModels = Loader.loadSerializedObjectArray(
                        ObbReader.readSlice(
                                activity.tankData.turrets.get(activity.turretIndex).modelPath, activity.getBaseContext()
                        ));

                attachShotListener(activity.turretModels);

                Loader.clearCache();

                for (int j = 0; j < activity.turretModels.length; j++) {
                    activity.turretNode.addChild(activity.turretModels[j]);
                    activity.turretModels[j].setCulling(false);
                }
                activity.world.addObjects(activity.turretModels);
                activity.turretNode.translate(activity.tankData.turretOffsetX,
                        activity.tankData.turretOffsetY,
                        activity.tankData.turretOffsetZ);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            // Drawing happens only on frames that reload nothing. A frame that refreshes textures
            // falls through to this branch.
            activity.frameBuffer.clear(activity.backgroundColor);
            activity.world.renderScene(activity.frameBuffer);
            activity.world.draw(activity.frameBuffer);
            activity.frameBuffer.display();


            // Handled once per pending shot: a ray is cast at the scope position. ShotTask clears
            // shotFinished again once it has shown the hits.
            if (shotPending && !shotFinished) {
                shotFinished = true;
                shotPending = false;
                fireAt(activity.getScopePosition());
            }

            if (postResize) {
                activity.refreshArmorVisibility();
                activity.textColorPending = true;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (activity.frameBuffer != null) {
            activity.frameBuffer.dispose();
        }
        // The frame buffer and world are built anew for each size, so the models, nodes and
        // listeners are all set up again below.
        activity.frameBuffer = new FrameBuffer(width, height);
        activity.world = new World();
        activity.world.setAmbientLight(255, 255, 255);

        // reset projection
        projection = activity.world.getCamera();
        // Places the camera at a fixed distance and aims it at the origin, where the tank node
        // starts.
        projection.moveCamera(2, 10.0f);
        projection.lookAt(new SimpleVector(0, 0, 0));

        // Zero-sized cubes act as pivot nodes in the chain tank → chassis → hull → turret → gun.
        // Each child inherits its parent's transform, so every offset below is relative to the
        // part above it.
        activity.tankNode = Primitives.getCube(0);
        activity.world.addObject(activity.tankNode);

        activity.chassisNode = Primitives.getCube(0);
        activity.tankNode.addChild(activity.chassisNode);

        // Empty arrays are set first, so that if a load throws, the addObjects and
        // attachShotListener calls below still receive arrays for the parts that were not loaded.
        activity.chassisModels = new Object3D[0];
        activity.hullModels = new Object3D[0];
        activity.turretModels = new Object3D[0];
        activity.gunModels = new Object3D[0];
        try {
            activity.chassisModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(activity.tankData.chassis
                    .get(0).modelPath, activity.getBaseContext()));
            Loader.clearCache();
            for (int j = 0; j < activity.chassisModels.length; j++) {
                activity.chassisNode.addChild(activity.chassisModels[j]);
                activity.chassisModels[j].setCulling(false);
                activity.chassisModels[j].setLighting(Object3D.LIGHTING_NO_LIGHTS);
            }

            activity.hullNode = Primitives.getCube(0);
            activity.chassisNode.addChild(activity.hullNode);

            activity.hullModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(
                    activity.tankData.hullModelPath, activity.getBaseContext()));
            Loader.clearCache();
            for (int j = 0; j < activity.hullModels.length; j++) {
                activity.hullNode.addChild(activity.hullModels[j]);
                activity.hullModels[j].setCulling(false);
            }
            activity.hullNode.translate(
                    activity.tankData.chassis.get(0).hullOffsetX,
                    activity.tankData.chassis.get(0).hullOffsetY,
                    activity.tankData.chassis.get(0).hullOffsetZ);
            activity.turretNode = Primitives.getCube(0);
            activity.hullNode.addChild(activity.turretNode);

            activity.turretModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(
                    activity.tankData.turrets.get(activity.turretIndex).modelPath, activity.getBaseContext()));
            Loader.clearCache();
            for (int j = 0; j < activity.turretModels.length; j++) {
                activity.turretNode.addChild(activity.turretModels[j]);
                activity.turretModels[j].setCulling(false);
            }
            activity.turretNode.translate(
                    activity.tankData.turretOffsetX,
                    activity.tankData.turretOffsetY,
                    activity.tankData.turretOffsetZ);
            activity.gunNode = Primitives.getCube(0);
            activity.turretNode.addChild(activity.gunNode);

            activity.gunModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(
                    activity.tankData.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).modelPath, activity.getBaseContext()));

            Loader.clearCache();
            for (int j = 0; j < activity.gunModels.length; j++) {
                activity.gunNode.addChild(activity.gunModels[j]);
                activity.gunModels[j].setCulling(false);
                activity.gunModels[j].setLighting(Object3D.LIGHTING_NO_LIGHTS);
            }
            activity.gunNode.translate(
                    activity.tankData.turrets.get(activity.turretIndex).gunOffsetX,
                    activity.tankData.turrets.get(activity.turretIndex).gunOffsetY,
                    activity.tankData.turrets.get(activity.turretIndex).gunOffsetZ
            );

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any pivot node not yet made is created here, so the addObject calls below never get
            // null. Parts loaded before the failure stay in the scene.
            if (activity.hullNode == null) activity.hullNode = Primitives.getCube(0);
            if (activity.turretNode == null) activity.turretNode = Primitives.getCube(0);
            if (activity.gunNode == null) activity.gunNode = Primitives.getCube(0);
        }
        activity.world.addObject(activity.tankNode);
        activity.world.addObject(activity.chassisNode);
        activity.world.addObject(activity.hullNode);
        activity.world.addObject(activity.turretNode);
        activity.world.addObject(activity.gunNode);

        activity.world.addObjects(activity.chassisModels);
        activity.world.addObjects(activity.hullModels);
        activity.world.addObjects(activity.turretModels);
        activity.world.addObjects(activity.gunModels);

        attachShotListener(activity.chassisModels);
        attachShotListener(activity.hullModels);
        attachShotListener(activity.turretModels);
        attachShotListener(activity.gunModels);

        activity.world.buildAllObjects();

        activity.onModelsLoaded();

        MemoryHelper.compact();


        // A fixed starting pose turns the model and tilts it toward the viewer. The activity's
        // rootRotation is then multiplied on top.
        activity.tankNode.rotateX(-(((float) Math.PI) / 2));
        activity.tankNode.rotateY(-(((float) Math.PI) / 2));
        activity.tankNode.rotateZ((float) Math.PI / 18);
        activity.tankNode.rotateY(-(((float) Math.PI) / 6));
        activity.tankNode.rotateX(-(((float) Math.PI) / 6));

        activity.tankNode.getRotationMatrix().matMul(activity.rootRotation);

        // These are the same texture steps as on a needsRefresh frame, done at once here because
        // the world was just replaced. The angle controller then takes the tank's rotation matrix,
        // and textColorPending asks for the labels to be recoloured.
        refreshTextures();
        activity.loadArmorData();
        mapTextures();
        activity.refreshArmorVisibility();
        if (activity.angleController != null) {
            activity.angleController.setTransform(activity.tankNode.getRotationMatrix());
        }
        activity.textColorPending = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Blends each drawn colour by its source alpha over what is already in the buffer.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

}
