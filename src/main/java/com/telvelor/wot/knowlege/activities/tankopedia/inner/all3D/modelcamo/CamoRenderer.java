/*
 * Builds and draws a jPCT scene of a tank whose chassis, hull, turret and gun models are read from
 * OBB slices, then textures them and can overlay a camouflage shader. onSurfaceChanged creates the
 * frame buffer and world and links zero-size cube nodes into a chain (tank, chassis, hull, turret,
 * gun) that carries the model arrays stored on the activity. It then calls reloadCamos.
 * onDrawFrame reads the public reload flags, rebuilds turret or gun models, re-textures them and
 * renders. Textures go into the shared TextureManager singleton under string names, and applyCamo
 * later looks them up by those names, so the loading steps in reloadCamos must run before any
 * applyCamo call.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.modelcamo;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;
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
	/**
	 * Polled and cleared by onDrawFrame on the GL thread; each flag set here causes one rebuild on
	 * a later frame.
	 */
	public boolean reloadGun, reloadTurret, reloadAll;
	/**
	 * The TextureManager singleton, so texture names registered here are shared with every other
	 * user of that instance.
	 */
	private TextureManager engine;
	private Tank3DActivity activity;

	public CamoRenderer(Tank3DActivity _activity) {
		reloadTurret = reloadGun = reloadAll = false;
		this.activity = _activity;
		engine = TextureManager.getInstance();
	}

	/**
	 * Linear scan returning the first ItemInfo whose materialName equals the model name, copied
	 * into a MaterialTexture; null when nothing matches, which makes applyCamo leave the model
	 * untouched.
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

	/**
	 * Decides between the camo shader and a plain texture for one model. Example: maskBounds with
	 * maskName "" and no camosInfo entry for the model gives nopatterns true, so the model gets
	 * only its base texture with no shader.
	 */
	private void applyCamo(
		String modelName,
		Object3D model,
		BoundsInfo maskBounds,
		ItemInfo[] info,
		HashMap<String,BoundsInfo> camosInfo) {

		MaterialTexture entry = findCamoEntry(modelName,info);

		if (entry != null)
		{
			boolean nopatterns = ((maskBounds==null || maskBounds.maskName.equals("")) && (!camosInfo.containsKey(modelName)));
			// Camo needs all four conditions: a usable mask, a material not excluded by
			// isCamoApplicable, an entry flagged camouflaged, and a selected camouflage index
			// other than -1.
			boolean camo = (!nopatterns && isCamoApplicable(modelName) && entry.camouflaged && activity.selectedCamo != -1);
			// A per-model mask replaces the shared one only after camo is decided; nopatterns
			// already counts such an entry, so the decision still holds.
			if (camosInfo.containsKey(modelName)) {
				maskBounds = camosInfo.get(modelName);
			}


			String textureName = entry.textureName;
			if (camo) {
				// Layers: the base texture, then the mask and the selected camo texture, both
				// added with mode 2. These names must already be registered by loadMaskTexture and
				// reloadCamos.
				TextureInfo texCoords = new TextureInfo(engine.getTextureID(textureName));
				texCoords.add( engine.getTextureID("mask_"+maskBounds.maskName),2);
				texCoords.add( engine.getTextureID("selected_camo"),2);
				model.setTexture(texCoords);
				// A new shader is compiled from the raw resources on every call, once for each
				// camouflaged model.
				GLSLShader pattern = new GLSLShader(Loader.loadTextFile(activity.getResources().openRawResource(R.raw.camov)),
						Loader.loadTextFile(activity.getResources().openRawResource(R.raw.camof)));

				// Each uniform is the camouflage transform component multiplied by the mask
				// factor, e.g. transform[0] = 2 and mulX = 0.5 give mul_x = 1; the add_ terms are
				// also products, not sums.
				pattern.setUniform("mul_x", activity.tankData.camouflages.get(activity.selectedCamo).transform[0] * maskBounds.mulX);
				pattern.setUniform("mul_y", activity.tankData.camouflages.get(activity.selectedCamo).transform[1] * maskBounds.mulY);
				pattern.setUniform("add_x", activity.tankData.camouflages.get(activity.selectedCamo).transform[2] * maskBounds.addX);
				pattern.setUniform("add_y", activity.tankData.camouflages.get(activity.selectedCamo).transform[3] * maskBounds.addY);

				model.setShader(pattern);
			} else {
				// Clearing the shader keeps an earlier camo shader from staying on a model that no
				// longer gets camo.
				model.setShader(null);
				// An empty texture name keeps whatever texture the model already has.
				if (!textureName.equals(""))
					model.setTexture(new TextureInfo(engine.getTextureID(textureName)));
			}
		}
	}

	private void loadMaskTexture(
			ArrayList<String> loaded,
			BoundsInfo info) {

		// Skips null bounds, masks already loaded in this pass, empty mask names, and every mask
		// when no camouflage is selected.
		if (info != null &&
				(!loaded.contains(info.maskName)) &&
				(!info.maskName.equals("")) &&
				(activity.selectedCamo != -1)) {

			// The name is recorded before reading, so a failed read is not retried later in the
			// same pass.
			loaded.add(info.maskName);
			try {
				Texture tex = new Texture(ObbReader.readSlice(info.maskTexture, activity.getBaseContext()),true);
				tex.setMipmap(false);
				// The "mask_" prefix is what applyCamo uses to find this texture.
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

		// Deduplicates by texture name across every part in one reloadCamos pass; a name whose
		// read failed also stays marked as loaded.
		if (!loaded.contains(name)) {
			loaded.add(name);
			InputStream texStream = null;
			try {
				// the high resolution texture is preferred when enabled, the default one is the fallback
				if (activity.isSkin)
					texStream = ObbReader.readSlice(hr, activity.getBaseContext());
				// Falls back to the default slice when skins are off or the high-resolution read
				// returned null.
				if (texStream == null)
					texStream = ObbReader.readSlice(lr, activity.getBaseContext());
				Texture texInfo = new Texture(texStream,true);

				texInfo.setMipmap(false);
				putTexture(name, texInfo);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void loadMaskTextures(ArrayList<String> loaded,
								  HashMap<String,BoundsInfo> bounds) {

		// Every per-model mask shares the same loaded list as the part's main mask, so a mask
		// shared by several models loads once.
		for (Map.Entry<String,BoundsInfo> e : bounds.entrySet()) {
			loadMaskTexture(loaded,e.getValue());
		}
	}

	private String toModelName(String basic) {
		return ColorCache.normalizeName(basic);
	}

	/**
	 * Calls strip on every model of all four parts, then asks for a garbage collection;
	 * reloadCamos calls this first on each pass.
	 */
	public void unloadModels() {
		releaseModels(activity.chassisModels);
		releaseModels(activity.hullModels);
		releaseModels(activity.turretModels);
		releaseModels(activity.gunModels);
		System.gc();
	}

	/**
	 * Replacing under an existing name lets repeated reloads reuse the same names that applyCamo
	 * looks up.
	 */
	public void putTexture(String name, Texture info) {
		if (engine.containsTexture(name))
			engine.replaceTexture(name,info);
		else
			engine.addTexture(name,info);
	}

	/**
	 * Null or empty arrays are skipped.
	 */
	public void releaseModels(Object3D[] ms) {
		if (ms != null && ms.length != 0)
			for (Object3D group : ms) {
				group.strip();
			}
	}

    /**
     * String.matches needs the whole name to match, e.g. "left_gun_inside" matches ".*gun_inside"
     * and gets no camo, while "tank_bottom_mat_2" is not excluded.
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

	/**
	 * Order: the selected camo texture, then textures and masks for hull, chassis 0, the current
	 * turret and the current gun, then applyCamo for every model of each part. Any exception stops
	 * the remaining steps, but compress and gc still run.
	 */
	protected void reloadCamos() {
		unloadModels();

		try {
			// Both lists span all parts, so textures or masks shared between parts load once.
			ArrayList<String> loadedTextures = new ArrayList<String>();
			ArrayList<String> loadedMasks = new ArrayList<String>();
			TankDetails info = activity.tankData;

			if (activity.selectedCamo != -1) 
			{
				try {
					// Registered as "selected_camo", the name applyCamo binds as its third layer.
					Texture tex = new Texture(ObbReader.readSlice(info.camouflages.get(activity.selectedCamo).texture, activity.getBaseContext()));
					tex.setMipmap(false);
					putTexture("selected_camo", tex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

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

			// Chassis models always use chassis index 0, matching the model loaded in
			// onSurfaceChanged.
			for (Object3D cgm : activity.chassisModels) {
				applyCamo(toModelName(cgm.getName()), cgm, info.chassis.get(0).camoMask, info.chassis.get(0).textures, info.chassis.get(0).camoMasks);
			}

			for (Object3D cgm : activity.hullModels) {
				applyCamo(toModelName(cgm.getName()), cgm, info.hullCamoMask, info.hullTextures, info.hullCamoMasks);
			}

			for (Object3D cgm : activity.turretModels) {
				applyCamo(toModelName(cgm.getName()), cgm, info.turrets.get(activity.turretIndex).camoMask, info.turrets.get(activity.turretIndex).textures, info.turrets.get(activity.turretIndex).camoMasks);
			}

			for (Object3D cgm : activity.gunModels) {
				applyCamo(toModelName(cgm.getName()), cgm, info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).camoMask, info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).textures, info.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).camoMasks);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Runs after every texture of this pass has been added or replaced.
		engine.compress();
		System.gc();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		boolean isCamoReloaded = false;

		// reloadAll only re-textures; no models are rebuilt.
		if (reloadAll) {
			isCamoReloaded = true;
			reloadAll = false;
			reloadCamos();
		}

		// Rebuilds the gun models under gunNode for the current turret and gun indices, resets
		// yaw, then re-textures. If reloadAll was also set, reloadCamos runs twice in this frame.
		if (reloadTurret) {
			reloadTurret = false;
			try {
				activity.gunNode.clearRotation();
				if (activity.angleController != null)
					activity.angleController.setYaw(0.0F);

				for (Object3D m : activity.gunModels) {
					activity.gunNode.removeChild(m);
					activity.world.removeObject(m);
				}

				// Clearing the translation first keeps the new offset from adding to the old one.
				activity.gunNode.clearTranslation();
				activity.gunModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(activity.tankData.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).model, activity.getBaseContext()));
				Loader.clearCache();

				for (Object3D m : activity.gunModels) {
					// Same transparency setting as the models built in onSurfaceChanged.
					m.setTransparency(-1);
					activity.gunNode.addChild(m);
				}

				activity.world.addObjects(activity.gunModels);
				activity.gunNode.translate(activity.tankData.turrets.get(activity.turretIndex).gunOffsetX, activity.tankData.turrets.get(activity.turretIndex).gunOffsetY, activity.tankData.turrets.get(activity.turretIndex).gunOffsetZ);
				reloadCamos();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			isCamoReloaded = true;
		}

		// Rebuilds the turret models and sets reloadTurret, so the next frame rebuilds the gun
		// models and re-textures. gunNode stays a child of turretNode and follows the new turret
		// offset. No frame is drawn on this call.
		if (reloadGun) {
			reloadGun = false;
			reloadTurret = true;

			activity.turretNode.clearRotation();
			if (activity.angleController != null)
				activity.angleController.setPitch(0.0F);

			for (Object3D m : activity.turretModels) {
				activity.turretNode.removeChild(m);
				activity.world.removeObject(m);
			}

			activity.turretNode.clearTranslation();
			try {
				activity.turretModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(activity.tankData.turrets.get(activity.turretIndex).model, activity.getBaseContext()));
				Loader.clearCache();

				for (Object3D m : activity.turretModels) {
					m.setTransparency(-1);
					activity.turretNode.addChild(m);
				}

				activity.world.addObjects(activity.turretModels);

				activity.turretNode.translate(activity.tankData.turretOffsetX, activity.tankData.turretOffsetY, activity.tankData.turretOffsetZ);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			// Renders only when no turret rebuild happened in this call.
			activity.frameBuffer.clear(activity.backgroundColor);
			activity.world.renderScene(activity.frameBuffer);
			activity.world.draw(activity.frameBuffer);
			activity.frameBuffer.display();
			// Set only after a frame drawn with the reloaded textures.
			if (isCamoReloaded)
				activity.textColorPending = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// The whole scene is rebuilt on every surface size change, so the old frame buffer is
		// disposed first.
		if (activity.frameBuffer != null) {
			activity.frameBuffer.dispose();
		}
		activity.frameBuffer = new FrameBuffer(w, h);
		activity.world = new World();
		activity.world.setAmbientLight(0xff, 0xff, 0xff);
		Camera renderState = activity.world.getCamera();
		renderState.moveCamera(2, 10.0f);
		renderState.lookAt(new SimpleVector(0.0F, 0.0F, 0.0F));

		activity.tankNode = Primitives.getCube(0.0F);
		activity.world.addObject(activity.tankNode);
		try {
			activity.tankNode = Primitives.getCube(0.0F);
			// Zero-size cubes serve as pivots; children follow their parent's rotation and
			// translation.
			activity.chassisNode = Primitives.getCube(0.0F);
			activity.tankNode.addChild(activity.chassisNode);
			activity.chassisModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(activity.tankData.chassis.get(0).model, activity.getBaseContext()));
			Loader.clearCache();
			for (int i = 0; i < activity.chassisModels.length; i++) {
				activity.chassisModels[i].setTransparency(-1);
				activity.chassisNode.addChild(activity.chassisModels[i]);
			}

			activity.hullNode = Primitives.getCube(0.0F);
			activity.chassisNode.addChild(activity.hullNode);
			activity.hullModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(activity.tankData.hullModel, activity.getBaseContext()));
			Loader.clearCache();
			for (int i = 0; i < activity.hullModels.length; i++) {
				activity.hullModels[i].setTransparency(-1);
				activity.hullNode.addChild(activity.hullModels[i]);
			}
			// The hull offset comes from chassis 0, the turret offset from the tank data, and the
			// gun offset from the current turret.
			activity.hullNode.translate(activity.tankData.chassis.get(0).hullOffsetX, activity.tankData.chassis.get(0).hullOffsetY, activity.tankData.chassis.get(0).hullOffsetZ);
			activity.turretModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(activity.tankData.turrets.get(activity.turretIndex).model, activity.getBaseContext()));
			Loader.clearCache();
			activity.turretNode = Primitives.getCube(0.0F);
			activity.hullNode.addChild(activity.turretNode);

			for (int i = 0; i < activity.turretModels.length; i++) {
				activity.turretModels[i].setTransparency(-1);
				activity.turretNode.addChild(activity.turretModels[i]);
			}
			activity.turretNode.translate(activity.tankData.turretOffsetX, activity.tankData.turretOffsetY, activity.tankData.turretOffsetZ);
			activity.gunNode = Primitives.getCube(0.0F);
			activity.turretNode.addChild(activity.gunNode);

			activity.gunModels = Loader.loadSerializedObjectArray(ObbReader.readSlice(activity.tankData.turrets.get(activity.turretIndex).guns.get(activity.gunIndex).model, activity.getBaseContext()));
			Loader.clearCache();
			for (int i = 0; i < activity.gunModels.length; i++) {
				activity.gunModels[i].setTransparency(-1);
				activity.gunNode.addChild(activity.gunModels[i]);
			}
			activity.gunNode.translate(activity.tankData.turrets.get(activity.turretIndex).gunOffsetX, activity.tankData.turrets.get(activity.turretIndex).gunOffsetY, activity.tankData.turrets.get(activity.turretIndex).gunOffsetZ);

			// Every node and model is added to the world before buildAllObjects.
			activity.world.addObject(activity.tankNode);
			activity.world.addObject(activity.chassisNode);
			activity.world.addObjects(activity.chassisModels);
			activity.world.addObject(activity.hullNode);
			activity.world.addObjects(activity.hullModels);
			activity.world.addObject(activity.turretNode);
			activity.world.addObjects(activity.turretModels);
			activity.world.addObject(activity.gunNode);
			activity.world.addObjects(activity.gunModels);

			activity.world.buildAllObjects();
			activity.onModelsLoaded();

			// Textures are applied only after the models exist and the activity has been notified.
			reloadCamos();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		MemoryHelper.compact();
		// Rotations accumulate, so changing their order changes the final orientation;
		// 0.17453292519943296 is π/18 radians, i.e. 10°.
		activity.tankNode.rotateX((float) -Math.PI / 2);
		activity.tankNode.rotateY((float) -Math.PI / 2);
		activity.tankNode.rotateZ(0.17453292519943296f);
		activity.tankNode.rotateY((float) -Math.PI / 6);
		activity.tankNode.rotateX((float) -Math.PI / 6);
		activity.tankNode.setScale(activity.currentScale);
		
		// The angle controller receives the final rotation matrix after scaling.
		if (activity.angleController != null)
        	activity.angleController.setTransform( activity.tankNode.getRotationMatrix());
        
		activity.textColorPending = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Standard alpha blending, so texture alpha produces transparency.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
}
