package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.shots;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.d.geometry.ac;
import com.d.geometry.ae;
import com.d.geometry.aj;
import com.d.geometry.ap;
import com.d.geometry.ar;
import com.d.geometry.as;
import com.d.geometry.au;
import com.d.geometry.av;
import com.d.geometry.ax;
import com.d.geometry.bd;
import com.d.geometry.e;
import com.d.geometry.f;
import com.d.geometry.g;
import com.d.geometry.n;
import com.d.geometry.t;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.datatypes.colormap.ColorCache;
import com.telvelor.wot.knowlege.datatypes.colormap.MapItem;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.PenetrationCalculator;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShellShot;
import com.telvelor.wot.knowlege.libs.obb.ObbReader;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the tank model and turns a tap into cast shot rays. The callbacks run on the GLSurfaceView
 * render thread, and model swaps are driven by the public flags below.
 */
public class ShotsRenderer implements GLSurfaceView.Renderer {
    private Shots3DActivity activity;
    private ax textureCache;

    public boolean needsTurretReload = false;
    public boolean needsHullReload = false;
    public boolean shotRequested;
    public boolean shotInProgress;
    private boolean needsRebind = false;

    private boolean splashActive = false;

    private g shotListener;

    private e camera;
    private au aimVector;
    private au hitOrigin;

    public ShotsRenderer(Shots3DActivity activity) {
        this.activity = activity;
        textureCache = ax.a();
    }

    private void reloadTextures() {
        // Does nothing until an armor scheme with items has been loaded.
        if ((activity.armorScheme != null)
                && (activity.armorScheme.items != null)) {
            for (String s : ax.a().d()) {
                if (ax.a().b(s)) {
                    ax.a().a(s, activity.frameBuffer);
                }
            }
        }
    }

    /**
     * Ricochet count, splash state and models are reset before casting. The old shot list is
     * cleared only after the aim direction is computed.
     */
    private void fireAt(Point point) {
        splashActive = false;
        hitOrigin = null;

        PenetrationCalculator.crewRating = 0;

        resetModels();

        aimVector = ac.a(camera,
                activity.frameBuffer,
                point.x,
                point.y).c();
        activity.shots.clear();

        // A result of -100 leaves the shot list empty but still marks it as updated.
        if (activity.world.a(camera.a(),
                aimVector,
                100f) == -100) {
            activity.shotsUpdated = true;
        }
    }

    private void applyMaterial(aj material) {
        String key = ColorCache.keyOf(material.j());

        // Parts with no armor scheme entry get the fixed fallback value instead of a scheme color.
        if (activity.armorScheme.items.containsKey(key)) {
            material.a(activity.armorScheme.items.get(key).color);
        } else {
            material.a(new as(0, 0, 255, 0));
        }

        material.b("null_bitmap");
        material.c(false);
        material.a(activity.coloredShader);
        material.e();
    }

    private void handleHit(f hit) {
        int[] hits = hit.b();
        hit.a().w();
        hit.a().a(0);
        ap shaderParams = hit.a().u();

        String key = ColorCache.keyOf(hit.a().j());
        MapItem mapItem = activity.armorScheme.findItem(key);

        try {
            // Returning here, or at the ricochet limit, also skips setting shotsUpdated at the end
            // of the method.
            if (hits == null || hits.length <= 0) {
                return;
            }
            ShellShot shot = new ShellShot(mapItem, shaderParams.b(hits[0]),
                    camera.a(activity.frameBuffer),
                    hit.c(), camera.a());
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
                au reflectedOrigin = hit.c();
                //вектор нормали к поверхности
                au normal = shaderParams.b(hits[0]).c();
                //направление стрельбы
                au reflectedVector = new au(aimVector);
                //первый шаг вычисления вектора отражения
                float dot = reflectedVector.e(normal);
                normal.a(2f * dot);
                reflectedVector.k(normal);
                // The reflected ray starts at the hit point and has the same length, 20, as the
                // straight continuation in the other branch.
                activity.world.a(reflectedOrigin, reflectedVector, 20f);
            } else {
                //точка попадания
                au origin = hit.c();
                activity.world.a(origin, aimVector, 20f);
            }
            activity.shots.add(shot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.shotsUpdated = true;
    }

    /**
     * One listener instance is created lazily and shared by every model array it is attached to.
     */
    private void attachListener(aj[] materials) {
        if (shotListener == null) {
            //обработчик пересечения
            shotListener = new g() {
                @Override
                public void a(f hit) {
                    // While splashActive is set, hits come from the splash rays of emitSpheres.
                    // The shot is then built from hitOrigin instead of the camera, and only for
                    // armor plates.
                    if (splashActive) {
                        String key = ColorCache.keyOf(hit.a().j());
                        MapItem mapItem = activity.armorScheme.findItem(key);
                        ap shaderParams = hit.a().u();
                        int[] hits = hit.b();

                        if (ShellShot.isArmorPlate(mapItem)) {
                            try {
                                ShellShot shot = new ShellShot(mapItem, shaderParams.b(hits[0]),
                                        camera.a(activity.frameBuffer),
                                        hitOrigin, hit.c());
                                activity.shots.add(shot);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // HE shells: an armor plate whose effective thickness does not exceed
                        // hePenetration counts as penetrated. Any other hit, armor or not, spawns
                        // splash rays from the hit point.
                        if (activity.shellType.equals("HIGH_EXPLOSIVE")) {
                            String key = ColorCache.keyOf(hit.a().j());
                            MapItem mapItem = activity.armorScheme.findItem(key);

                            if (ShellShot.isArmorPlate(mapItem)) {
                                int[] hits = hit.b();
                                ap shaderParams = hit.a().u();
                                try {
                                    ShellShot shot = new ShellShot(mapItem, shaderParams.b(hits[0]),
                                            camera.a(activity.frameBuffer),
                                            hit.c(), camera.a());

                                    if (activity.hePenetration >= shot.effectiveThickness) {
                                        shot.penetrated = true;
                                        activity.shots.add(shot);
                                    } else {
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

                @Override
                public boolean a() {
                    return true;
                }
            };
        }
        for (aj material : materials) {
            material.a(1);
            material.a(shotListener);
        }
    }

    /**
     * With ricochetMode other than 1.0, no shot ever ricochets. shot.angle is compared with values
     * converted to radians, so it must be in radians too.
     */
    private boolean isRicochet(ShellShot shot) {
        boolean ricochet = false;
        float armor = activity.caliber;
        float shotAngle = shot.angle;

        float ricochetAngle = (float) Math.toRadians(activity.normalization);
        float possibleRicochet = (float) Math.toRadians(activity.ricochetLimit);

        if (activity.ricochetMode == 1.0) {
            // A caliber of at least three times the nominal plate thickness never ricochets, e.g.
            // a caliber of 100 on a plate of 30.
            if (!(armor >= shot.plate.thickness * 3)) {
                // Normalization is taken off the hit angle. When the caliber is at least twice the
                // effective thickness, it is scaled by caliber over plate thickness times 1.4.
                // Example: caliber 100, plate 40, effective 45 gives 100 / 40 × 1.4 = 3.5 times
                // the normalization angle.
                float anglePermission = shotAngle - (armor >= shot.effectiveThickness * 2 ?
                        (float) ((armor / shot.plate.thickness) * (ricochetAngle * 1.4D)) :
                        ricochetAngle);
                // Clamped so a large normalization cannot leave a negative angle.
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

    private void prepareMaterials() {
        textureCache.a("null_bitmap", new av(activity.nullBitmap));

        for (aj m : activity.chassisModels) {
            applyMaterial(m);
        }

        for (aj m : activity.baseModels) {
            applyMaterial(m);
        }

        for (aj m : activity.hullModels) {
            applyMaterial(m);
        }

        for (aj m : activity.turretModels) {
            applyMaterial(m);
        }
    }

    private void emitSpheres(f hit) {
        // Set before any ray is cast, because the listener reads splashActive and hitOrigin while
        // handling the splash hits. fireAt clears both before the next shot.
        splashActive = true;
        float spheresRadius = activity.splashRadius;
        hitOrigin = hit.c();

        // rays in all directions from the explosion point
        for (float longitude = 0.0F; longitude < 12.566370964050293; longitude += 0.31415927F) {
            for (float lat = -1.5707964F; lat < 1.5707964F;
                 lat += 0.31415927F) {
                float x = (float) (Math.cos(longitude) * Math.sin(lat));
                float y = (float) (Math.sin(longitude) * Math.sin(lat));
                float z = (float) Math.cos(longitude);
                au vector = au.a(x, y, z);
                activity.world.a(hitOrigin, vector, spheresRadius);
            }
        }
        activity.shotsUpdated = true;
    }

    private void detachListener(aj[] materials) {
        if (null != shotListener) {
            for (aj material : materials) {
                material.b(shotListener);
            }
        }
    }

    private void resetModels() {
        aj[][] meshes = new aj[][]{activity.baseModels, activity.chassisModels, activity.hullModels, activity.turretModels};

        for (aj[] materials : meshes) {
            for (aj material : materials) {
                material.x();
                material.a(1);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean takeShotScreen = false;

        // Reloads are spread over frames. A hull reload queues a turret reload, a turret reload
        // queues this rebind, and only the rebind frame draws and sets modelsReady. Nothing is
        // drawn on a reload frame.
        if (needsRebind) {
            // models reloaded, need to rebind
            needsRebind = false;
            takeShotScreen = true;
            reloadTextures();
            activity.updateTextures();

            prepareMaterials();
        }
        if (needsTurretReload) {
            needsTurretReload = false;
            try {
                activity.turretNode.r();
                if (activity.rotationFollower != null) {
                    activity.rotationFollower.b(0.0F);
                }
                // The shared listener is removed from the old models before they leave the scene.
                // The new models get it back below.
                detachListener(activity.turretModels);
                for (int i = 0; i < activity.turretModels.length; i++) {
                    activity.turretNode.b(activity.turretModels[i]);
                    activity.world.a(activity.turretModels[i]);
                }

                activity.tank.hulls.get(activity.hullIndex).name.toLowerCase(Locale.ENGLISH);
                activity.turretModels = ae.b(ObbReader.readSlice(
                        activity.tank.hulls.get(activity.hullIndex).turrets.get(activity.turretIndex).model,
                        activity.getBaseContext()));
                ae.a();

                for (int i = 0; i < activity.turretModels.length; i++) {
                    activity.turretNode.a(activity.turretModels[i]);
                    activity.turretModels[i].c(false);
                }
                attachListener(activity.turretModels);
                activity.world.a(activity.turretModels);
                // need to reload textures because models have been reloaded
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when loading failed, so the rebind frame still follows.
            needsRebind = true;
        } else if (needsHullReload) {
            needsHullReload = false;
            needsTurretReload = true;

            try {
                activity.hullNode.r();
                if (activity.rotationFollower != null) {
                    activity.rotationFollower.a(0.0F);
                }
                detachListener(activity.hullModels);
                for (int i = 0; i < activity.hullModels.length; i++) {
                    activity.hullNode.b(activity.hullModels[i]);
                    activity.world.a(activity.hullModels[i]);
                }
                activity.hullModels = ae.b(ObbReader.readSlice(
                        activity.tank.hulls.get(activity.hullIndex).model,
                        activity.getBaseContext()));
                attachListener(activity.hullModels);
                ae.a();

                for (int i = 0; i < activity.hullModels.length; i++) {
                    activity.hullNode.a(activity.hullModels[i]);
                    activity.hullModels[i].c(false);
                }
                activity.world.a(activity.hullModels);

                // reposition turret node on the new hull
                activity.turretNode.s();
                // The new hull may place its turret elsewhere, so the turret node is moved to that
                // hull's turretX, turretY and turretZ.
                activity.turretNode.a(activity.tank.hulls.get(activity.hullIndex).turretX,
                        activity.tank.hulls.get(activity.hullIndex).turretY,
                        activity.tank.hulls.get(activity.hullIndex).turretZ);
                // reloading turret will cause a reloading of the textures too

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.frameBuffer.a(activity.backgroundColor);
            activity.world.a(activity.frameBuffer);
            activity.world.b(activity.frameBuffer);
            activity.frameBuffer.d();

            // Further requests stay pending while shotInProgress is true, so only one shot runs at
            // a time.
            if (shotRequested && !shotInProgress) {
                PenetrationCalculator.crewRating = 0;
                shotInProgress = true;
                shotRequested = false;
                fireAt(activity.getTouchPoint());
            }
            if (takeShotScreen) {
                activity.modelsReady = true;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        activity.frameBuffer = new n(width, height);
        activity.world = new bd();
        activity.world.a(255, 255, 255);
        activity.coloredShader = new t(ae.a(activity.getResources().openRawResource(R.raw.coloredv)),
                ae.a(activity.getResources().openRawResource(R.raw.coloredf)));

        activity.onWorldCreated();

        try {
            activity.worldNode = ar.a(0.0F);

            activity.worldNode = ar.a(0.0F);
            activity.baseNode = ar.a(0.0F);
            activity.worldNode.a(activity.baseNode);

            // Only the first base is ever loaded. Nodes are created in the order world, base,
            // chassis, hull, turret, and each is handed to the one before it.
            activity.baseModels = ae.b(ObbReader.readSlice(
                    activity.tank.bases.get(0).model,
                    activity.getBaseContext()));
            ae.a();
            for (int i = 0; i < activity.baseModels.length; i++) {
                activity.baseNode.a(activity.baseModels[i]);
                activity.baseModels[i].c(false);
            }

            activity.chassisNode = ar.a(0.0F);
            activity.baseNode.a(activity.chassisNode);
            activity.chassisModels = ae.b(ObbReader.readSlice(
                    activity.tank.chassisModel,
                    activity.getBaseContext()));
            ae.a();

            for (int i = 0; i < activity.chassisModels.length; i++) {
                activity.chassisNode.a(activity.chassisModels[i]);
                activity.chassisModels[i].c(false);
            }
            activity.chassisNode.a(activity.tank.bases.get(0).chassisX,
                    activity.tank.bases.get(0).chassisY,
                    activity.tank.bases.get(0).chassisZ);

            activity.hullNode = ar.a(0.0F);
            activity.chassisNode.a(activity.hullNode);
            activity.hullModels = ae.b(ObbReader.readSlice(
                    activity.tank.hulls.get(activity.hullIndex).model,
                    activity.getBaseContext()));
            ae.a();
            for (int i = 0; i < activity.hullModels.length; i++) {
                activity.hullNode.a(activity.hullModels[i]);
                activity.hullModels[i].c(false);
            }
            activity.hullNode.a(activity.tank.hullX,
                    activity.tank.hullY,
                    activity.tank.hullZ);
            activity.turretNode = ar.a(0.0F);
            activity.hullNode.a(activity.turretNode);
            activity.turretModels = ae.b(ObbReader.readSlice(
                    activity.tank.hulls.get(activity.hullIndex).turrets.get(activity.turretIndex).model,
                    activity.getBaseContext()));
            ae.a();
            for (int i = 0; i < activity.turretModels.length; i++) {
                activity.turretNode.a(activity.turretModels[i]);
                activity.turretModels[i].c(false);
            }
            activity.turretNode.a(activity.tank.hulls.get(activity.hullIndex).turretX,
                    activity.tank.hulls.get(activity.hullIndex).turretY,
                    activity.tank.hulls.get(activity.hullIndex).turretZ);

            reloadTextures();
            activity.updateTextures();
            prepareMaterials();

            activity.world.b(activity.worldNode);
            activity.world.a(activity.baseModels);
            activity.world.a(activity.chassisModels);
            activity.world.a(activity.hullModels);
            activity.world.a(activity.turretModels);

            attachListener(activity.baseModels);
            attachListener(activity.chassisModels);
            attachListener(activity.hullModels);
            attachListener(activity.turretModels);

            activity.onModelsLoaded();

            activity.world.c();

            activity.onSceneReady();
        } catch (Exception e) {
            e.printStackTrace();
        }

        camera = activity.world.b();
        camera.a(2,
                10.0F);
        camera.b(new au(0.0F, 0.0F, 0.0F));

        com.d.a.a.b_2.a();

        // Fixed starting view. The constants are −π/2, 10° and −30° in radians, and worldScale is
        // applied after them.
        activity.worldNode.b(-1.5707964F);
        activity.worldNode.c(-1.5707964F);
        activity.worldNode.d(0.17453292F);
        activity.worldNode.c(-0.5235988F);
        activity.worldNode.b(-0.5235988F);
        activity.worldNode.f(activity.worldScale);
        if (activity.rotationFollower != null) {
            activity.rotationFollower.a(activity.worldNode.q());
        }

        activity.modelsReady = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Standard alpha blending: source alpha over one minus source alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
