package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.modelcamo;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.d.geometry.ae;
import com.d.geometry.aj;
import com.d.geometry.ar;
import com.d.geometry.au;
import com.d.geometry.av;
import com.d.geometry.aw;
import com.d.geometry.ax;
import com.d.geometry.bd;
import com.d.geometry.e;
import com.d.geometry.n;
import com.d.geometry.t;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes.MaterialTexture;
import com.telvelor.wot.knowlege.datatypes.colormap.ColorCache;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.visual.BoundsInfo;
import com.telvelor.wot.knowlege.datatypes.visual.ItemInfo;
import com.telvelor.wot.knowlege.libs.obb.ObbReader;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CamoRenderer implements GLSurfaceView.Renderer {
	public boolean reloadGun, reloadTurret, reloadAll;
	private ax engine;
	private Tank3DActivity activity;

	public CamoRenderer(Tank3DActivity _activity) {
		// With all flags off, frames only draw until a reload is requested.
		reloadTurret = reloadGun = reloadAll = false;
		this.activity = _activity;
		engine = ax.a();
	}

	/**
	 * Returns the first item whose material name matches, or null when none does.
	 */
	private MaterialTexture findCamoEntry(String modelName, ItemInfo[] info) {
		MaterialTexture result = null;
		for (ItemInfo info1 : info) {
			if (info1.materialName.equals(modelName)) {
				result =  new MaterialTexture( info1.textureName,info1.camouflaged);
				break;
			}
		}
		return result;
	}

	private void applyCamo(
		String modelName,
		aj model,
		BoundsInfo maskBounds,
		ItemInfo[] info,
		HashMap<String,BoundsInfo> camosInfo) {

		MaterialTexture entry = findCamoEntry(modelName,info);

		if (entry != null)
		{
			// A mask is present when there is a named shared mask or a per-material entry. A
			// per-material entry in camosInfo takes precedence over maskBounds.
			boolean nopatterns = ((maskBounds==null || maskBounds.maskName.equals("")) && (!camosInfo.containsKey(modelName)));
			// Camouflage needs all of these: a mask, a material not in the exclude list, a
			// camouflaged entry and a selected camouflage (-1 means none).
			boolean camo = (!nopatterns && isCamoApplicable(modelName) && entry.camouflaged && activity.selectedCamo != -1);
			if (camosInfo.containsKey(modelName)) {
				maskBounds = camosInfo.get(modelName);
			}


			String textureName = entry.textureName;
			if (camo) {
				aw texCoords = new aw(engine.c(textureName));
				// These lookup names must match the keys given to putTexture in loadMaskTexture
				// and reloadCamos.
				texCoords.a( engine.c("mask_"+maskBounds.maskName),2);
				texCoords.a( engine.c("selected_camo"),2);
				model.a(texCoords);
				t pattern = new t(ae.a(activity.getResources().openRawResource(R.raw.camov)),
						ae.a(activity.getResources().openRawResource(R.raw.camof)));

				// Each shader value is the camouflage transform times the mask bounds. For
				// example, transform[0] = 2 and mulX = 0.5 give mul_x = 1.0.
				pattern.a("mul_x", activity.tank.camouflages.get(activity.selectedCamo).transform[0] * maskBounds.mulX);
				pattern.a("mul_y", activity.tank.camouflages.get(activity.selectedCamo).transform[1] * maskBounds.mulY);
				pattern.a("add_x", activity.tank.camouflages.get(activity.selectedCamo).transform[2] * maskBounds.addX);
				pattern.a("add_y", activity.tank.camouflages.get(activity.selectedCamo).transform[3] * maskBounds.addY);

				model.a(pattern);
			} else if (!textureName.equals(""))
				model.a(new aw(engine.c(textureName)));
		}
	}

	private void loadMaskTexture(
			ArrayList<String> loaded,
			BoundsInfo info) {

		// A null bounds, an empty or repeated mask name, or no selected camouflage loads nothing.
		if (info != null &&
				(!loaded.contains(info.maskName)) &&
				(!info.maskName.equals("")) &&
				(activity.selectedCamo != -1)) {

			// The name is recorded before reading, so a failed read is not retried during the same
			// reload.
			loaded.add(info.maskName);
			try {
				av tex = new av(ObbReader.readSlice(info.maskTexture, activity.getBaseContext()),true);
				tex.b(false);
				putTexture("mask_" + info.maskName, tex);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void loadModelTexture(
			ArrayList<String> loaded,
			String name,
			ObbRange lr,
			ObbRange hr) {

		// Names are recorded before loading, so a texture shared by several parts loads only once
		// per reload and is not retried after failing.
		if (!loaded.contains(name)) {
			loaded.add(name);
			InputStream texStream = null;
			try {
				// the high resolution texture is preferred when enabled, the default one is the fallback
				if (activity.highResTextures)
					texStream = ObbReader.readSlice(hr, activity.getBaseContext());
				// Also the fallback when high resolution is off or its slice gives no stream.
				if (texStream == null)
					texStream = ObbReader.readSlice(lr, activity.getBaseContext());
				av texInfo = new av(texStream,true);

				texInfo.b(false);
				putTexture(name, texInfo);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void loadMaskTextures(ArrayList<String> loaded,
								  HashMap<String,BoundsInfo> bounds) {

		for (Map.Entry<String,BoundsInfo> e : bounds.entrySet()) {
			loadMaskTexture(loaded,e.getValue());
		}
	}

	private String toModelName(String basic) {
		return ColorCache.getMaterialName(basic);
	}

	public void unloadModels() {
		releaseModels(activity.chassisModels);
		releaseModels(activity.hullModels);
		releaseModels(activity.turretModels);
		releaseModels(activity.gunModels);
		System.gc();
	}

	/**
	 * Replaces an existing texture of the same name, so a reload reuses the key that applyCamo
	 * looks up.
	 */
	public void putTexture(String name, av info) {
		if (engine.b(name))
			engine.b(name,info);
		else
			engine.a(name,info);
	}

	public void releaseModels(aj[] ms) {
		// A null or empty array releases nothing.
		if (ms != null && ms.length != 0)
			for (aj group : ms) {
				group.l();
			}
	}

    /**
     * String.matches must match the whole name. ".*gun_inside" excludes any name ending in
     * gun_inside, and the other names are exact.
     */
    protected boolean isCamoApplicable(String s) {
		String[] exclude = new String[]{
			".*gun_inside",
			"tank_bottom_mat",
			"tank_ins_mat",
			".*equipment",
		};

		for (String p : exclude)
			if (s.matches(p))
				return false;

		return true;
    }

	protected void reloadCamos() {
		// Starts with unloadModels on every camouflage reload.
		unloadModels();

		try {
			ArrayList<String> loadedTextures = new ArrayList<String>();
			ArrayList<String> loadedMasks = new ArrayList<String>();
			TankDetails info = activity.tank;

			// The pattern texture is stored under "selected_camo" before any model refers to it.
			if (activity.selectedCamo != -1) 
			{
				try {
					av tex = new av(ObbReader.readSlice(info.camouflages.get(activity.selectedCamo).texture, activity.getBaseContext()));
					tex.b(false);
					putTexture("selected_camo", tex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// All textures and masks are loaded before applyCamo, which looks them up by name. The
			// chassis always uses index 0.
			for (int i = 0; i < info.hullTextures.length; i++) {
				loadModelTexture(loadedTextures,info.hullTextures[i].textureName,info.hullTextures[i].texture,info.hullTextures[i].textureHigh);
			}

			loadMaskTexture(loadedMasks,info.hullCamoMask);
			loadMaskTextures(loadedMasks,info.hullCamoMasks);

			for (int i = 0; i < info.chassis.get(0).textures.length; i++) {
				loadModelTexture(loadedTextures,info.chassis.get(0).textures[i].textureName,info.chassis.get(0).textures[i].texture,info.chassis.get(0).textures[i].textureHigh);
			}

			loadMaskTexture(loadedMasks,info.chassis.get(0).camoMask);
			loadMaskTextures(loadedMasks,info.chassis.get(0).camoMasks);

			for (int i = 0; i < info.turrets.get(activity.turretIndex).textures.length; i++) {
				loadModelTexture(loadedTextures,info.turrets.get(activity.turretIndex).textures[i].textureName,info.turrets.get(activity.turretIndex).textures[i].texture,info.turrets.get(activity.turretIndex).textures[i].textureHigh);
			}

			loadMaskTexture(loadedMasks,info.turrets.get(activity.turretIndex).camoMask);
			loadMaskTextures(loadedMasks,info.turrets.get(activity.turretIndex).camoMasks);

			for (int i = 0; i < info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).textures.length; i++) {
				loadModelTexture(loadedTextures,info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).textures[i].textureName,info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).textures[i].texture,info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).textures[i].textureHigh);
			}

			loadMaskTexture(loadedMasks,info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).camoMask);
			loadMaskTextures(loadedMasks,info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).camoMasks);

			// An exception in any part skips the remaining parts. The calls after the catch still
			// run.
			for (aj cgm : activity.chassisModels) {
				applyCamo(toModelName(cgm.j()), cgm, info.chassis.get(0).camoMask, info.chassis.get(0).textures, info.chassis.get(0).camoMasks);
			}

			for (aj cgm : activity.hullModels) {
				applyCamo(toModelName(cgm.j()), cgm, info.hullCamoMask, info.hullTextures, info.hullCamoMasks);
			}

			for (aj cgm : activity.turretModels) {
				applyCamo(toModelName(cgm.j()), cgm, info.turrets.get(activity.turretIndex).camoMask, info.turrets.get(activity.turretIndex).textures, info.turrets.get(activity.turretIndex).camoMasks);
			}

			for (aj cgm : activity.gunModels) {
				applyCamo(toModelName(cgm.j()), cgm, info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).camoMask, info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).textures, info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).camoMasks);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		engine.c();
		System.gc();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		boolean isCamoReloaded = false;

		if (reloadAll) {
			isCamoReloaded = true;
			reloadAll = false;
			reloadCamos();
		}

		// Replaces the gun models, then reapplies camouflage so the new models get their textures.
		// If the read fails, the old models are already removed and the gun stays empty.
		if (reloadTurret) {
			reloadTurret = false;
			try {
				activity.gunNode.r();
				if (activity.modelController != null)
					activity.modelController.b(0.0F);

				for (aj m : activity.gunModels) {
					activity.gunNode.b(m);
					activity.world.a(m);
				}

				activity.gunNode.s();
				activity.gunModels = ae.b(ObbReader.readSlice(activity.tank.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).model, activity.getBaseContext()));
				ae.a();

				for (aj m : activity.gunModels) {
					m.b(-1);
					activity.gunNode.a(m);
				}

				activity.world.a(activity.gunModels);
				activity.gunNode.a(activity.tank.turrets.get(activity.turretIndex).gunX, activity.tank.turrets.get(activity.turretIndex).gunY, activity.tank.turrets.get(activity.turretIndex).gunZ);
				reloadCamos();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			isCamoReloaded = true;
		}

		// This branch replaces only the turret models and then sets reloadTurret. Because
		// reloadTurret is checked earlier in this method, the gun models and camouflage are
		// rebuilt on the next frame, and nothing is drawn on this one.
		if (reloadGun) {
			reloadGun = false;
			reloadTurret = true;

			activity.turretNode.r();
			if (activity.modelController != null)
				activity.modelController.a(0.0F);

			for (aj m : activity.turretModels) {
				activity.turretNode.b(m);
				activity.world.a(m);
			}

			activity.turretNode.s();
			try {
				activity.turretModels = ae.b(ObbReader.readSlice(activity.tank.turrets.get(activity.turretIndex).model, activity.getBaseContext()));
				ae.a();

				for (aj m : activity.turretModels) {
					m.b(-1);
					activity.turretNode.a(m);
				}

				activity.world.a(activity.turretModels);

				activity.turretNode.a(activity.tank.turretX, activity.tank.turretY, activity.tank.turretZ);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			activity.frameBuffer.a(activity.backgroundColor);
			activity.world.a(activity.frameBuffer);
			activity.world.b(activity.frameBuffer);
			activity.frameBuffer.d();
			// A frame with a camouflage reload asks for one more redraw after it is drawn.
			if (isCamoReloaded)
				activity.needsRedraw = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Every size change rebuilds the frame buffer, the world and all four model sets.
		activity.frameBuffer = new n(w, h);
		activity.world = new bd();
		activity.world.a(0xff, 0xff, 0xff);
		e renderState = activity.world.b();
		renderState.a(2, 10.0f);
		renderState.b(new au(0.0F, 0.0F, 0.0F));

		// Nodes nest root, chassis, hull, turret, gun, so each part follows the parts it is
		// attached to.
		activity.rootNode = ar.a(0.0F);
		activity.world.b(activity.rootNode);
		try {
			activity.rootNode = ar.a(0.0F);
			activity.chassisNode = ar.a(0.0F);
			activity.rootNode.a(activity.chassisNode);
			activity.chassisModels = ae.b(ObbReader.readSlice(activity.tank.chassis.get(0).model, activity.getBaseContext()));
			ae.a();
			for (int i = 0; i < activity.chassisModels.length; i++) {
				activity.chassisModels[i].b(-1);
				activity.chassisNode.a(activity.chassisModels[i]);
			}

			activity.hullNode = ar.a(0.0F);
			activity.chassisNode.a(activity.hullNode);
			activity.hullModels = ae.b(ObbReader.readSlice(activity.tank.hullModel, activity.getBaseContext()));
			ae.a();
			for (int i = 0; i < activity.hullModels.length; i++) {
				activity.hullModels[i].b(-1);
				activity.hullNode.a(activity.hullModels[i]);
			}
			activity.hullNode.a(activity.tank.chassis.get(0).hullX, activity.tank.chassis.get(0).hullY, activity.tank.chassis.get(0).hullZ);
			activity.turretModels = ae.b(ObbReader.readSlice(activity.tank.turrets.get(activity.turretIndex).model, activity.getBaseContext()));
			ae.a();
			activity.turretNode = ar.a(0.0F);
			activity.hullNode.a(activity.turretNode);

			for (int i = 0; i < activity.turretModels.length; i++) {
				activity.turretModels[i].b(-1);
				activity.turretNode.a(activity.turretModels[i]);
			}
			activity.turretNode.a(activity.tank.turretX, activity.tank.turretY, activity.tank.turretZ);
			activity.gunNode = ar.a(0.0F);
			activity.turretNode.a(activity.gunNode);

			activity.gunModels = ae.b(ObbReader.readSlice(activity.tank.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).model, activity.getBaseContext()));
			ae.a();
			for (int i = 0; i < activity.gunModels.length; i++) {
				activity.gunModels[i].b(-1);
				activity.gunNode.a(activity.gunModels[i]);
			}
			activity.gunNode.a(activity.tank.turrets.get(activity.turretIndex).gunX, activity.tank.turrets.get(activity.turretIndex).gunY, activity.tank.turrets.get(activity.turretIndex).gunZ);

			activity.world.b(activity.rootNode);
			activity.world.b(activity.chassisNode);
			activity.world.a(activity.chassisModels);
			activity.world.b(activity.hullNode);
			activity.world.a(activity.hullModels);
			activity.world.b(activity.turretNode);
			activity.world.a(activity.turretModels);
			activity.world.b(activity.gunNode);
			activity.world.a(activity.gunModels);

			activity.world.c();
			activity.onModelsLoaded();

			reloadCamos();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		com.d.a.a.b_2.a();
		activity.rootNode.b((float) -Math.PI / 2);
		activity.rootNode.c((float) -Math.PI / 2);
		// 0.17453292519943296 equals π/18.
		activity.rootNode.d(0.17453292519943296f);
		activity.rootNode.c((float) -Math.PI / 6);
		activity.rootNode.b((float) -Math.PI / 6);
		activity.rootNode.f(activity.rootTransform);
		
		if (activity.modelController != null)
        	activity.modelController.a( activity.rootNode.q());
        
		activity.needsRedraw = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glEnable(GLES20.GL_BLEND);
		// Standard alpha blending: an alpha of 0.25 gives 25% of the new colour and 75% of the
		// existing one.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
}
