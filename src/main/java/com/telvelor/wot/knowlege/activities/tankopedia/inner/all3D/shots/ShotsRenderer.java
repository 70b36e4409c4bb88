/*
 * Renders a tank built from serialized jPCT models and simulates one shell per request by casting
 * rays into that scene. onSurfaceChanged builds a new World with a tank, chassis, hull, turret and
 * gun node chain, colors every part by its armor entry through a GLSL shader, and attaches one
 * shared collision listener. onDrawFrame either performs one queued model swap or draws the frame
 * and, when asked, casts a ray from the camera through the scope point. The listener then records
 * ShellShot results into activity.shots: it continues the ray through each plate, reflects it on
 * ricochet, or fans out splash rays for high-explosive shells. Models, results and settings live
 * on the activity, which this renderer reads and writes directly.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.shots;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.threed.jpct.Camera;
import com.threed.jpct.CollisionEvent;
import com.threed.jpct.CollisionListener;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.Primitives;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.datatypes.colormap.ColorCache;
import com.telvelor.wot.knowlege.datatypes.colormap.MapItem;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.PenetrationCalculator;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShellShot;
import com.telvelor.wot.knowlege.libs.obb.ObbReader;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ShotsRenderer implements GLSurfaceView.Renderer {
    private Shots3DActivity activity;
    private TextureManager textureCache;

    /**
     * When true, the next frame reloads the gun models for the current turret and gun index, then
     * queues needsRebind.
     */
    public boolean needsTurretReload = false;
    /**
     * When true, the next frame reloads the turret models and moves the gun node to the new
     * turret's offsets, then queues needsTurretReload so the gun follows.
     */
    public boolean needsHullReload = false;
    /**
     * A request is taken only on a drawn frame and only while shotInProgress is false; this
     * renderer sets shotInProgress to true when it fires.
     */
    public boolean shotRequested;
    public boolean shotInProgress;
    /**
     * Set after a gun reload so that the next frame rebuilds textures and materials for all parts
     * before it draws.
     */
    private boolean needsRebind = false;

    /**
     * True once a high-explosive hit has started splash rays; from then until the next fireAt,
     * every collision is treated as a splash ray from hitOrigin.
     */
    private boolean splashActive = false;

    /**
     * Created on the first attach and shared by every part, so detachListener can remove the same
     * instance.
     */
    private CollisionListener shotListener;

    private Camera camera;
    /**
     * Unit direction of the current ray; a ricochet replaces it with the reflected direction,
     * which later hits in the same shot reuse.
     */
    private SimpleVector aimVector;
    /**
     * Explosion center of the current splash; null until emitSpheres sets it.
     */
    private SimpleVector hitOrigin;

    public ShotsRenderer(Shots3DActivity activity) {
        this.activity = activity;
        textureCache = TextureManager.getInstance();
    }

    /**
     * Unloads every texture registered in the TextureManager, the blank one included, but only
     * when an armor scheme with items is present. prepareMaterials re-adds the blank texture
     * afterwards, so this must run before it.
     */
    private void reloadTextures() {
        if ((activity.armorScheme != null)
                && (activity.armorScheme.items != null)) {
            for (String s : TextureManager.getInstance().getNames()) {
                if (TextureManager.getInstance().containsTexture(s)) {
                    TextureManager.getInstance().removeAndUnload(s, activity.frameBuffer);
                }
            }
        }
    }

    /**
     * Starts a shot from a screen point: it clears splash state, the ricochet count and old
     * results, re-arms every part for collisions, then casts a 100-unit ray from the camera.
     */
    private void fireAt(Point point) {
        splashActive = false;
        hitOrigin = null;

        PenetrationCalculator.crewRating = 0;

        // Parts hit in the previous shot had their listeners disabled and collision mode set to 0;
        // this restores them so each part can be hit again.
        resetModels();

        // The reprojected direction is normalized so that the 100-unit length passed to
        // checkCollision is measured in world units.
        aimVector = Interact2D.reproject2D3DWS(camera,
                activity.frameBuffer,
                point.x,
                point.y).normalize();
        activity.shots.clear();

        // shotsUpdated is set here only when the result is -100; any other result leaves that to
        // the listener.
        if (activity.world.checkCollision(camera.getPosition(),
                aimVector,
                100f) == -100) {
            activity.shotsUpdated = true;
        }
    }

    /**
     * Colors one part by the armor entry found under its normalized name; parts without an entry
     * get RGB 0,0,255 with alpha 0. This needs a non-null armorScheme and a registered null_bitmap
     * texture. build() here is what builds models swapped in by the reload frames, because
     * buildAllObjects runs only in onSurfaceChanged.
     */
    private void applyMaterial(Object3D material) {
        String key = ColorCache.normalizeName(material.getName());

        if (activity.armorScheme.entriesByName.containsKey(key)) {
            material.setAdditionalColor(activity.armorScheme.entriesByName.get(key).color);
        } else {
            material.setAdditionalColor(new RGBColor(0, 0, 255, 0));
        }

        material.setTexture("null_bitmap");
        // Culling is turned off so that back faces of the part are drawn as well.
        material.setCulling(false);
        material.setShader(activity.tracker);
        material.build();
    }

    /**
     * Handles a direct hit by a shell that is not high-explosive. It records a ShellShot from the
     * camera to the contact, then casts a 20-unit follow-up ray from the contact, either straight
     * on or reflected on ricochet. That ray may call back here for the next part.
     */
    private void handleHit(CollisionEvent hit) {
        int[] hits = hit.getPolygonIDs();
        // With its listeners off and its mode set to 0, this part is kept from being reported
        // again by the follow-up ray that starts on its surface; resetModels undoes this before
        // the next shot.
        hit.getObject().disableCollisionListeners();
        hit.getObject().setCollisionMode(0);
        PolygonManager shaderParams = hit.getObject().getPolygonManager();

        String key = ColorCache.normalizeName(hit.getObject().getName());
        MapItem mapItem = activity.armorScheme.findItem(key);

        try {
            // Without polygon IDs there is no normal to measure, so the hit is dropped and this
            // early return skips setting shotsUpdated.
            if (hits == null || hits.length <= 0) {
                return;
            }
            ShellShot shot = new ShellShot(mapItem, shaderParams.getTransformedNormal(hits[0]),
                    camera.getProjectionMatrix(activity.frameBuffer),
                    hit.getFirstContact(), camera.getPosition());
            if (shot == null) {
                return;
            }
            boolean ricochet = isRicochet(shot);

            // no more than two ricochets per shot
            if (PenetrationCalculator.crewRating >= 2) {
                return;
            } else if (ricochet) {
                PenetrationCalculator.crewRating++;

                //точка попадания
                SimpleVector reflectedOrigin = hit.getFirstContact();
                //вектор нормали к поверхности
                SimpleVector normal = shaderParams.getTransformedNormal(hits[0]).normalize();
                //направление стрельбы
                SimpleVector reflectedVector = new SimpleVector(aimVector);
                //первый шаг вычисления вектора отражения
                float dot = reflectedVector.calcDot(normal);
                // Reflection r = d - 2(d·n)n. Example: d (0,0,1) against n (0,0,-1) gives dot -1,
                // so n is scaled to (0,0,2) and r = (0,0,-1), straight back.
                normal.scalarMul(2f * dot);
                reflectedVector.sub(normal);
                aimVector = reflectedVector;
                // The reflected ray starts at the contact point and reaches only 20 units, against
                // 100 for the first ray.
                activity.world.checkCollision(reflectedOrigin, reflectedVector, 20f);
            } else {
                //точка попадания
                SimpleVector origin = hit.getFirstContact();
                // A hit that does not ricochet continues in the same direction to find parts
                // behind this one.
                activity.world.checkCollision(origin, aimVector, 20f);
            }
            // The shot is added only after the follow-up ray has been cast.
            activity.shots.add(shot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.shotsUpdated = true;
    }

    /**
     * Gives each part collision mode 1 and the shared listener. The listener picks a path by
     * state: a splash ray, the first contact of a high-explosive shell, or handleHit for other
     * shells.
     */
    private void attachListener(Object3D[] materials) {
        if (shotListener == null) {
            //обработчик пересечения
            shotListener = new CollisionListener() {
                @Override
                public void collision(CollisionEvent hit) {
                    // Splash ray: a ShellShot from the explosion center to the contact is recorded
                    // for armor plates only, and other parts are ignored.
                    if (splashActive) {
                        String key = ColorCache.normalizeName(hit.getObject().getName());
                        MapItem mapItem = activity.armorScheme.findItem(key);
                        PolygonManager shaderParams = hit.getObject().getPolygonManager();
                        int[] hits = hit.getPolygonIDs();

                        if (ShellShot.isArmorPlate(mapItem)) {
                            try {
                                ShellShot shot = new ShellShot(mapItem, shaderParams.getTransformedNormal(hits[0]),
                                        camera.getProjectionMatrix(activity.frameBuffer),
                                        hitOrigin, hit.getFirstContact());
                                activity.shots.add(shot);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A high-explosive hit on a plate penetrates only if piercingAtDistance is
                        // at least the plate's effectiveThickness. Otherwise, or when the part is
                        // not a plate, it explodes at the contact. Example: piercing 50 against an
                        // effective thickness of 60 gives a splash.
                        if (activity.shellType.equals("HIGH_EXPLOSIVE")) {
                            String key = ColorCache.normalizeName(hit.getObject().getName());
                            MapItem mapItem = activity.armorScheme.findItem(key);

                            if (ShellShot.isArmorPlate(mapItem)) {
                                int[] hits = hit.getPolygonIDs();
                                PolygonManager shaderParams = hit.getObject().getPolygonManager();
                                try {
                                    ShellShot shot = new ShellShot(mapItem, shaderParams.getTransformedNormal(hits[0]),
                                            camera.getProjectionMatrix(activity.frameBuffer),
                                            hit.getFirstContact(), camera.getPosition());

                                    if (activity.piercingAtDistance >= shot.effectiveThickness) {
                                        shot.hasHit = true;
                                        activity.shots.add(shot);
                                    } else {
                                        // emitSpheres runs inside this callback, and its rays
                                        // re-enter the listener with splashActive already true.
                                        emitSpheres(hit);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                emitSpheres(hit);
                            }

                            activity.shotsUpdated = true;
                        } else {
                            handleHit(hit);
                        }
                    }
                }

                // The callbacks read getPolygonIDs, which jPCT fills only when this returns true.
                @Override
                public boolean requiresPolygonIDs() {
                    return true;
                }
            };
        }
        for (Object3D material : materials) {
            material.setCollisionMode(1);
            material.addCollisionListener(shotListener);
        }
    }

    /**
     * A ricochet is possible only when ricochetFlag is 1 and caliber is below three times
     * shell.id. The normAngle margin is scaled by (caliber / shell.id) * 1.4 when caliber is at
     * least twice effectiveThickness. impactAngle minus that margin, floored at 0, must then reach
     * ricochetAngle. Example: caliber 100, shell.id 50, thickness 80, normAngle 5° (0.087 rad) and
     * impactAngle 1.40 give 1.313, which is above 70° (1.222), so the shell ricochets.
     */
    private boolean isRicochet(ShellShot shot) {
        boolean ricochet = false;
        float armor = activity.caliber;
        float shotAngle = shot.impactAngle;

        float ricochetAngle = (float) Math.toRadians(activity.normAngle);
        float possibleRicochet = (float) Math.toRadians(activity.ricochetAngle);

        if (activity.ricochetFlag == 1.0) {
            if (!(armor >= shot.shell.id * 3)) {
                float anglePermission = shotAngle - (armor >= shot.effectiveThickness * 2 ?
                        (float) ((armor / shot.shell.id) * (ricochetAngle * 1.4D)) :
                        ricochetAngle);
                if (anglePermission < 0) {
                    anglePermission = 0;
                }

                if (anglePermission >= possibleRicochet) {
                    ricochet = true;
                }
            }
        }
        return ricochet;
    }

    /**
     * Registers the blank texture and then styles every part of the four model groups. It runs
     * after reloadTextures, which would otherwise remove the texture added here.
     */
    private void prepareMaterials() {
        textureCache.addTexture("null_bitmap", new Texture(activity.blankBitmap));

        for (Object3D m : activity.hullModels) {
            applyMaterial(m);
        }

        for (Object3D m : activity.chassisModels) {
            applyMaterial(m);
        }

        for (Object3D m : activity.turretModels) {
            applyMaterial(m);
        }

        for (Object3D m : activity.gunModels) {
            applyMaterial(m);
        }
    }

    /**
     * Casts rays of length explosionRadius from the contact point over a sphere grid, stepping
     * π/10 in both angles. Longitude runs to 4π, so the sphere is swept a second time. Each ray
     * that meets a part calls the listener in splash mode.
     */
    private void emitSpheres(CollisionEvent hit) {
        splashActive = true;
        float spheresRadius = activity.explosionRadius;
        hitOrigin = hit.getFirstContact();

        // rays in all directions from the explosion point
        for (float longitude = 0.0F; longitude < 12.566370964050293; longitude += 0.31415927F) {
            for (float lat = -1.5707964F; lat < 1.5707964F;
                 lat += 0.31415927F) {
                // Converts spherical to unit vector: cos(lat) scales the horizontal circle and
                // sin(lat) gives z, so at lat -π/2 the result is about (0,0,-1) for any longitude.
                float x = (float) (Math.cos(longitude) * Math.cos(lat));
                float y = (float) (Math.sin(longitude) * Math.cos(lat));
                float z = (float) Math.sin(lat);
                SimpleVector vector = SimpleVector.create(x, y, z);
                activity.world.checkCollision(hitOrigin, vector, spheresRadius);
            }
        }
        activity.shotsUpdated = true;
    }

    /**
     * Removes the shared listener from parts that are about to leave the world; it does nothing if
     * no listener exists yet.
     */
    private void detachListener(Object3D[] materials) {
        if (null != shotListener) {
            for (Object3D material : materials) {
                material.removeCollisionListener(shotListener);
            }
        }
    }

    /**
     * Covers all four groups, including the chassis, which no reload replaces.
     */
    private void resetModels() {
        Object3D[][] meshes = new Object3D[][]{activity.chassisModels, activity.hullModels, activity.turretModels, activity.gunModels};

        for (Object3D[] materials : meshes) {
            for (Object3D material : materials) {
                material.enableCollisionListeners();
                material.setCollisionMode(1);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean takeShotScreen = false;

        // Reloads are spread over frames. A hull reload queues a turret reload, a turret reload
        // queues this rebind, and only the rebind frame draws and sets textColorPending. Nothing is
        // drawn on a reload frame.
        if (needsRebind) {
            // models reloaded, need to rebind
            needsRebind = false;
            takeShotScreen = true;
            // Textures, armor values and materials are prepared in the same order as in
            // onSurfaceChanged.
            reloadTextures();
            activity.loadArmorValues();

            prepareMaterials();
        }
        if (needsTurretReload) {
            needsTurretReload = false;
            try {
                // The node rotation is cleared and the controller yaw set to zero so that the two
                // agree for the new gun.
                activity.gunNode.clearRotation();
                if (activity.angleController != null) {
                    activity.angleController.setYaw(0.0F);
                }
                detachListener(activity.gunModels);
                for (int i = 0; i < activity.gunModels.length; i++) {
                    activity.gunNode.removeChild(activity.gunModels[i]);
                    activity.world.removeObject(activity.gunModels[i]);
                }

                activity.tankData.turrets.get(activity.turretIndex).name.toLowerCase(Locale.ENGLISH);
                activity.gunModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(
                        activity.tankData.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).modelPath,
                        activity.getBaseContext()));
                // Clears the Loader cache after each load.
                Loader.clearCache();

                for (int i = 0; i < activity.gunModels.length; i++) {
                    activity.gunNode.addChild(activity.gunModels[i]);
                    activity.gunModels[i].setCulling(false);
                }
                attachListener(activity.gunModels);
                activity.world.addObjects(activity.gunModels);
                // need to reload textures because models have been reloaded
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even if loading threw, so the rebind still runs on the next frame.
            needsRebind = true;
        } else if (needsHullReload) {
            needsHullReload = false;
            // Queued before loading, so the gun reload still runs on the next frame if this load
            // throws.
            needsTurretReload = true;

            try {
                // The turret node rotation is cleared and the controller pitch set to zero to
                // match it.
                activity.turretNode.clearRotation();
                if (activity.angleController != null) {
                    activity.angleController.setPitch(0.0F);
                }
                detachListener(activity.turretModels);
                for (int i = 0; i < activity.turretModels.length; i++) {
                    activity.turretNode.removeChild(activity.turretModels[i]);
                    activity.world.removeObject(activity.turretModels[i]);
                }
                activity.turretModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(
                        activity.tankData.turrets.get(activity.turretIndex).modelPath,
                        activity.getBaseContext()));
                attachListener(activity.turretModels);
                Loader.clearCache();

                for (int i = 0; i < activity.turretModels.length; i++) {
                    activity.turretNode.addChild(activity.turretModels[i]);
                    activity.turretModels[i].setCulling(false);
                }
                activity.world.addObjects(activity.turretModels);

                // reposition gun node on the new turret
                activity.gunNode.clearTranslation();
                // The new turret may place its gun elsewhere, so the gun node is moved to that
                // turret's gunOffsetX, gunOffsetY and gunOffsetZ.
                activity.gunNode.translate(activity.tankData.turrets.get(activity.turretIndex).gunOffsetX,
                        activity.tankData.turrets.get(activity.turretIndex).gunOffsetY,
                        activity.tankData.turrets.get(activity.turretIndex).gunOffsetZ);
                // reloading turret will cause a reloading of the textures too

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Drawing happens only on a frame that performs no model swap.
            activity.frameBuffer.clear(activity.backgroundColor);
            activity.world.renderScene(activity.frameBuffer);
            activity.world.draw(activity.frameBuffer);
            activity.frameBuffer.display();

            // The shot is fired after display, so it works against the camera and models shown in
            // this frame.
            if (shotRequested && !shotInProgress) {
                // The ricochet count is reset here as well as in fireAt.
                PenetrationCalculator.crewRating = 0;
                shotInProgress = true;
                shotRequested = false;
                fireAt(activity.getScopePoint());
            }
            if (takeShotScreen) {
                activity.textColorPending = true;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A surface change rebuilds everything: the old frame buffer is disposed, and a new World,
        // shader and model set replace the previous ones.
        if (activity.frameBuffer != null) {
            activity.frameBuffer.dispose();
        }
        activity.frameBuffer = new FrameBuffer(width, height);
        activity.world = new World();
        activity.world.setAmbientLight(255, 255, 255);
        // The vertex and fragment sources come from the raw resources coloredv and coloredf, and
        // applyMaterial assigns this shader to every part.
        activity.tracker = new GLSLShader(Loader.loadTextFile(activity.getResources().openRawResource(R.raw.coloredv)),
                Loader.loadTextFile(activity.getResources().openRawResource(R.raw.coloredf)));

        activity.pushShotParams();

        try {
            activity.tankNode = Primitives.getCube(0.0F);

            activity.tankNode = Primitives.getCube(0.0F);
            activity.chassisNode = Primitives.getCube(0.0F);
            activity.tankNode.addChild(activity.chassisNode);

            // Only the first chassis is ever loaded. Nodes are created in the order tank, chassis,
            // hull, turret, gun, and each is handed to the one before it.
            activity.chassisModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(
                    activity.tankData.chassis.get(0).modelPath,
                    activity.getBaseContext()));
            Loader.clearCache();
            for (int i = 0; i < activity.chassisModels.length; i++) {
                activity.chassisNode.addChild(activity.chassisModels[i]);
                activity.chassisModels[i].setCulling(false);
            }

            activity.hullNode = Primitives.getCube(0.0F);
            activity.chassisNode.addChild(activity.hullNode);
            activity.hullModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(
                    activity.tankData.hullModelPath,
                    activity.getBaseContext()));
            Loader.clearCache();

            for (int i = 0; i < activity.hullModels.length; i++) {
                activity.hullNode.addChild(activity.hullModels[i]);
                activity.hullModels[i].setCulling(false);
            }
            // Offsets are applied to the nodes, so the models under a node move with it. The hull
            // uses the first chassis's offsets, the turret the tank's, and the gun its turret's.
            activity.hullNode.translate(activity.tankData.chassis.get(0).hullOffsetX,
                    activity.tankData.chassis.get(0).hullOffsetY,
                    activity.tankData.chassis.get(0).hullOffsetZ);

            activity.turretNode = Primitives.getCube(0.0F);
            activity.hullNode.addChild(activity.turretNode);
            activity.turretModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(
                    activity.tankData.turrets.get(activity.turretIndex).modelPath,
                    activity.getBaseContext()));
            Loader.clearCache();
            for (int i = 0; i < activity.turretModels.length; i++) {
                activity.turretNode.addChild(activity.turretModels[i]);
                activity.turretModels[i].setCulling(false);
            }
            activity.turretNode.translate(activity.tankData.turretOffsetX,
                    activity.tankData.turretOffsetY,
                    activity.tankData.turretOffsetZ);
            activity.gunNode = Primitives.getCube(0.0F);
            activity.turretNode.addChild(activity.gunNode);
            activity.gunModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(
                    activity.tankData.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).modelPath,
                    activity.getBaseContext()));
            Loader.clearCache();
            for (int i = 0; i < activity.gunModels.length; i++) {
                activity.gunNode.addChild(activity.gunModels[i]);
                activity.gunModels[i].setCulling(false);
            }
            activity.gunNode.translate(activity.tankData.turrets.get(activity.turretIndex).gunOffsetX,
                    activity.tankData.turrets.get(activity.turretIndex).gunOffsetY,
                    activity.tankData.turrets.get(activity.turretIndex).gunOffsetZ);

            reloadTextures();
            activity.loadArmorValues();
            prepareMaterials();

            // Of the zero-size pivot cubes, only tankNode is added to the world; the part arrays
            // are added separately and remain children of their nodes.
            activity.world.addObject(activity.tankNode);
            activity.world.addObjects(activity.chassisModels);
            activity.world.addObjects(activity.hullModels);
            activity.world.addObjects(activity.turretModels);
            activity.world.addObjects(activity.gunModels);

            attachListener(activity.chassisModels);
            attachListener(activity.hullModels);
            attachListener(activity.turretModels);
            attachListener(activity.gunModels);

            activity.placeArmorLists();

            // The only bulk build; parts swapped in later are built one by one in applyMaterial.
            activity.world.buildAllObjects();

            activity.onModelsLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Camera setup runs even if loading threw.
        camera = activity.world.getCamera();
        camera.moveCamera(2,
                10.0F);
        camera.lookAt(new SimpleVector(0.0F, 0.0F, 0.0F));

        MemoryHelper.compact();

        // Fixed starting view. The constants are −π/2, 10° and −30° in radians, and currentScale is
        // applied after them.
        activity.tankNode.rotateX(-1.5707964F);
        activity.tankNode.rotateY(-1.5707964F);
        activity.tankNode.rotateZ(0.17453292F);
        activity.tankNode.rotateY(-0.5235988F);
        activity.tankNode.rotateX(-0.5235988F);
        activity.tankNode.setScale(activity.currentScale);
        if (activity.angleController != null) {
            // The controller starts from the node's rotation, so it begins at this view.
            activity.angleController.setTransform(activity.tankNode.getRotationMatrix());
        }

        activity.textColorPending = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Standard source-alpha blending, so fragments with alpha below 1 are mixed with what is
        // already drawn behind them.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
