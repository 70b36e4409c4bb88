/*
 * Shows a tank's collision model in 3D, coloured by armor thickness, and lets the user turn it,
 * zoom it and swap its turret and gun. The renderer's onSurfaceChanged, on the GL thread, loads
 * the chassis, hull, turret and gun meshes from a zip archive on external storage and makes them
 * children of an invisible pivot, fake, so turning or scaling fake moves the whole model.
 * reGetArmors then reads the armor rows for those parts, and create_and_set_textures gives each
 * thickness value either its colour or a plain white texture. Touch gestures, held buttons and a
 * 10 ms timer all act on fake. The module dropdown reloads turret or gun meshes in place, and the
 * legend dialog edits temp_visible_armors and temp_visible_ekrans, which the next reGetArmors
 * adopts. onResume rebuilds the whole view through reCreateView, and onPause tears everything
 * down, so the UI, GL and timer threads share state only through this object's fields.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.adapters.ModuleDropDownAdapter;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.classes.ModuleGenerator;
import com.telvelor.wot.knowlege.classes.ModulesDialogs;
import com.telvelor.wot.knowlege.classes.detectors.RotateGestureDetector;
import com.telvelor.wot.knowlege.datatypes.SelectedItem;
import com.telvelor.wot.knowlege.datatypes.armors.ArmorManager;
import com.telvelor.wot.knowlege.datatypes.armors.tArmor;
import com.telvelor.wot.knowlege.datatypes.armors.tResultArmor;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.log.Log;
import com.telvelor.wot.knowlege.tankactivities.classes.ItemClickListnerWithGunTurret;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("InlinedApi")
public class TankCollisions extends ___TankInnerLayout {
	/**
	 * Rebuilt by each reGetArmors. Holds the colour of each thickness value and the sorted unique
	 * lists that the textures and the legend are built from.
	 */
	private ArmorManager armors;
	/**
	 * Screen density scale. Multiplies every dp size in this class, so 59 dp becomes 118 px at
	 * density 2.
	 */
	float density = 0;
	private DisplayMetrics metrics;
	/**
	 * A 16x16 white bitmap, set in onCreate. It is the texture for hidden thickness values and the
	 * legend icon for unchecked entries.
	 */
	private Bitmap null_bitmap;
	private RelativeLayout zoom_buttons;
	private RelativeLayout rotate_buttons;
	private Timer zoom_timer;
	/**
	 * Id of the pointer whose movement drives drag rotation. It is INVALID_POINTER_ID between
	 * gestures.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;
	/**
	 * Pointer count of the previous touch event. A drag rotates the model only when that count was
	 * 1.
	 */
	public int last_fingers_count = 0;
	private MyRenderer renderer = null;
	/**
	 * fb, world and sun are created in MyRenderer.onSurfaceChanged on the GL thread. They stay
	 * null until the surface exists.
	 */
	private FrameBuffer fb = null;
	private World world = null;
	private Light sun = null;
	private RGBColor back = new RGBColor(0, 0, 0);
	/**
	 * Current uniform scale of fake. Pinch zoom keeps it within MinScale..MaxScale, and onCreate
	 * picks a larger start and range for light tanks.
	 */
	private float mScaleFactor = 1.0f;
	private float mLastTouchX;
	private float mLastTouchY;
	private float MinScale = 0.5f;
	private float MaxScale = 2.5f;
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Index into the selected turret's own guns list. It differs from selected_gun_for_dropdown,
	 * which indexes tank.guns.
	 */
	private Integer selected_gun = 0;
	private Integer selected_gun_for_dropdown = 0;
	/**
	 * Index into tank.turrets. Together with selected_gun it picks which turret and gun meshes and
	 * armor rows are loaded.
	 */
	private Integer selected_turret = 0;
	/**
	 * Left margin in pixels of the dropdown, indexed by module type: 1 for gun, 2 for turret. Set
	 * in reCreateView.
	 */
	private int[] paddings = new int[3];
	/**
	 * Module type of the dropdown last opened: 1 for gun, 2 for turret. onItemClick uses it to
	 * choose which meshes to reload, and InfoClick uses it to choose which info dialog to show.
	 */
	private int dialog_type;
	private boolean dialog_showed = false;
	/**
	 * Pivot of the model. Every part is added as its child, so the rotations and setScale applied
	 * to it move all parts together.
	 */
	protected Object3D fake = null;
	/**
	 * Meshes of each part group, loaded from the archive. They are empty arrays until the surface
	 * is created, and onPause sets them to null.
	 */
	protected Object3D[] hulls = new Object3D[0];
	protected Object3D[] turrets = new Object3D[0];
	protected Object3D[] guns = new Object3D[0];
	protected Object3D[] chassiss = new Object3D[0];
	/**
	 * Each flag is true only while its button is held down. MyTimerTask polls them every 10 ms and
	 * applies the change.
	 */
	private boolean is_zoom_in = false;
	private boolean is_zoom_out = false;
	private boolean is_rotate_left = false;
	private boolean is_rotate_right = false;
	/**
	 * Thickness values currently drawn in their colour. create_and_set_textures gives any other
	 * value the white texture.
	 */
	public Vector<Integer> visible_armors;
	public Vector<Integer> visible_ekrans;
	/**
	 * Whether spaced-armor parts are shown. reGetArmors resets it to true, and the skin button
	 * toggles it.
	 */
	private boolean with_ekrans = true;
	/**
	 * Mode of the legend's Clear button. When true, the next press hides everything; when false,
	 * it shows everything. Clicking any single entry sets it back to true.
	 */
	public boolean all_clear;
	public Vector<ImageView> legend_armor_images;
	public Vector<ImageView> legend_ekran_images;
	/**
	 * Working copies the legend dialog edits. While non-null, the next reGetArmors copies them
	 * into the visible lists; Cancel, close and a module change set them to null, after which
	 * every value is shown again.
	 */
	public Vector<Integer> temp_visible_ekrans;
	public Vector<Integer> temp_visible_armors;
	private ScaleGestureDetector mScaleDetector;
	private RotateGestureDetector mRotateDetector;
	private GLSurfaceView mGLView;
	private Dialog dialog;
	public ItemClickListnerWithGunTurret menulistner;
	public ImageView skin_button;

	/**
	 * Running z range. The starting sentinels are replaced by the first box. If every array is
	 * empty, they stay as they are and moveObjects gets raz = (-99999 + 99999) / 2 = 0.
	 */
	private class MinMax {
		public float mn = 99999;
		public float mx = -99999;
	}

	/**
	 * Widens src to cover the z extent of each object's mesh bounding box. In jPCT's box layout,
	 * indices 4 and 5 are min z and max z. Returns the same src object it was given.
	 */
	private MinMax findMinMax(MinMax src, Object3D[] obj) {
		for (int n = 0; n < obj.length; n++) {
			float[] coords = obj[n].getMesh().getBoundingBox();
			if (coords[4] < src.mn)
				src.mn = coords[4];
			if (coords[5] > src.mx)
				src.mx = coords[5];
		}
		return src;
	}

	/**
	 * clearTranslation first makes the shift absolute rather than cumulative, so moving every part
	 * by -raz again gives the same result.
	 */
	private void setPosition(Object3D[] obj, float raz) {
		for (int n = 0; n < obj.length; n++) {
			obj[n].clearTranslation();
			obj[n].translate(0, 0, -raz);
		}
	}

	/**
	 * Shifts all four part groups along z so their combined z-range is centred on 0. Example: mn =
	 * -3, mx = 5 gives raz = 1, and the parts then span -4..4. Each call first clears earlier
	 * translations, so repeated calls centre the parts afresh.
	 */
	private void moveObjects() {
		MinMax beghull = new MinMax();
		beghull = findMinMax(beghull, hulls);
		beghull = findMinMax(beghull, chassiss);
		beghull = findMinMax(beghull, turrets);
		beghull = findMinMax(beghull, guns);
		float raz = (float) ((beghull.mx + beghull.mn) / 2);
		setPosition(hulls, raz);
		setPosition(chassiss, raz);
		setPosition(turrets, raz);
		setPosition(guns, raz);
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		icicle.putInt("selected_gun", selected_gun);
		icicle.putInt("selected_gun_for_dropdown", selected_gun_for_dropdown);
		icicle.putInt("selected_turret", selected_turret);
	}

	/**
	 * Shows or hides each part that ArmorManager names as spaced armor, following with_ekrans.
	 * Other parts are left as they are. The null check covers calls made after onPause has set the
	 * arrays to null.
	 */
	private void setEkrans() {
		if (hulls != null) {
			int n;
			for (n = 0; n < hulls.length; n++) {
				if (armors.isEkran(hulls[n].getName())) {
					hulls[n].setVisibility(with_ekrans);
				}
			}
			for (n = 0; n < chassiss.length; n++) {
				if (armors.isEkran(chassiss[n].getName())) {
					chassiss[n].setVisibility(with_ekrans);
				}
			}
			for (n = 0; n < turrets.length; n++) {
				if (armors.isEkran(turrets[n].getName())) {
					turrets[n].setVisibility(with_ekrans);
				}
			}
			for (n = 0; n < guns.length; n++) {
				if (armors.isEkran(guns[n].getName())) {
					guns[n].setVisibility(with_ekrans);
				}
			}
		}
	}

	/**
	 * Looks up the texture under the name ArmorManager derives from the object's name. If no such
	 * texture is registered, the part keeps whatever texture it had.
	 */
	private void set_texture(Object3D obj) {
		if (TextureManager.getInstance().containsTexture(ArmorManager.tranform_name_to_normal(obj.getName()))) {
			obj.setTexture(ArmorManager.tranform_name_to_normal(obj.getName()));
		}
	}

	/**
	 * Needs reGetArmors to have run first, because it reads armors.all_colors and the visible
	 * lists. Each colour key gets its bitmap if its value is in the matching visible list and the
	 * white bitmap otherwise. For example, with visible_armors = [50, 80], a non-spaced entry of
	 * value 100 gets white.
	 */
	private void create_and_set_textures() {
		for (Map.Entry<String, tResultArmor> one_color : armors.all_colors.entrySet()) {
			if (!one_color.getValue().ekran) {
				if (visible_armors.contains(one_color.getValue().value)) {
					TextureManager.getInstance().addTexture(one_color.getKey(), new Texture(one_color.getValue().bitmap));
				} else {
					TextureManager.getInstance().addTexture(one_color.getKey(), new Texture(null_bitmap));
				}
			} else {
				if (visible_ekrans.contains(one_color.getValue().value)) {
					TextureManager.getInstance().addTexture(one_color.getKey(), new Texture(one_color.getValue().bitmap));
				} else {
					TextureManager.getInstance().addTexture(one_color.getKey(), new Texture(null_bitmap));
				}
			}
		}
		// Textures are assigned only after all of them are registered, so each part finds its name
		// already present.
		int n;
		for (n = 0; n < hulls.length; n++) {
			set_texture(hulls[n]);
		}
		for (n = 0; n < chassiss.length; n++) {
			set_texture(chassiss[n]);
		}
		for (n = 0; n < turrets.length; n++) {
			set_texture(turrets[n]);
		}
		for (n = 0; n < guns.length; n++) {
			set_texture(guns[n]);
		}
	}

	/**
	 * Removes the textures named by the current armors' colour keys. It must run before armors is
	 * replaced or nulled, because those keys are the only record of the names. The guard covers
	 * the first load and onPause.
	 */
	private void clear_textures() {
		if (armors != null && armors.all_colors != null) {
			for (Map.Entry<String, tResultArmor> one_color : armors.all_colors.entrySet()) {
				if (TextureManager.getInstance().containsTexture(one_color.getKey())) {
					TextureManager.getInstance().removeTexture(one_color.getKey());
				}
			}
		}
	}

	/**
	 * Can run on the GL thread (surface setup) or on the UI thread (module change). clear_textures
	 * runs first, while the old armors still lists the old texture names; the new ArmorManager is
	 * then built over the meshes loaded at that moment.
	 */
	private void reGetArmors() {
		clear_textures();
		armors = new ArmorManager(hulls, turrets, chassiss, guns);
		DbProvider db_prov = new DbProvider(this);
		SQLiteDatabase db = db_prov.getRedableDatabase();
		// Fetches one set of rows per part. Hull rows are keyed by tank.id itself, turret and gun
		// rows by the selected modules' ids, and chassis rows by the first chassis only.
		String sql = "SELECT * from armors where (armor_item_name='hull' and armor_item_id=" + Integer.toString(tank.id) + ") OR "
				+ "(armor_item_name='turret' and armor_item_id=" + Integer.toString(tank.turrets.get(selected_turret).id) + ") OR "
				+ "(armor_item_name='gun' and armor_item_id=" + Integer.toString(tank.turrets.get(selected_turret).guns.get(selected_gun).id) + ") OR "
				+ "(armor_item_name='chassis' and armor_item_id=" + Integer.toString(tank.chassis.get(0).id) + ")";
		Cursor raw_armors = db.rawQuery(sql, null);
		while (raw_armors.moveToNext()) {
			// Each row adds its name, thickness and spaced-armor flag. sort_and_prepare must then
			// run before the unique sorted lists are read below.
			armors.add(
					raw_armors.getString(raw_armors.getColumnIndex("armor_name")),
					raw_armors.getFloat(raw_armors.getColumnIndex("armor_value")),
					raw_armors.getInt(raw_armors.getColumnIndex("isEkran")));
			Log.write("%d, %s = %f", raw_armors.getInt(raw_armors.getColumnIndex("isEkran")),
					raw_armors.getString(raw_armors.getColumnIndex("armor_name")),
					raw_armors.getFloat(raw_armors.getColumnIndex("armor_value")));
		}
		raw_armors.close();
		db.close();
		armors.sort_and_prepare();
		// The clone keeps later legend edits to temp_visible_armors from changing the list that is
		// in use. With no pending edits, every thickness value is made visible.
		if (temp_visible_armors != null) {
			visible_armors = (Vector) temp_visible_armors.clone();
		} else {
			visible_armors = new Vector<Integer>();
			for (int n = 0; n < armors.armors_unic_sorted.size(); n++) {
				visible_armors.add(armors.armors_unic_sorted.get(n).value);
			}
		}
		if (temp_visible_ekrans != null) {
			visible_ekrans = (Vector) temp_visible_ekrans.clone();
		} else {
			visible_ekrans = new Vector<Integer>();
			for (int n = 0; n < armors.ekrans_unic_sorted.size(); n++) {
				visible_ekrans.add(armors.ekrans_unic_sorted.get(n).value);
			}
		}
		// A reload always starts with spaced armor shown, so the button icon is reset to match
		// below.
		with_ekrans = true;
		setEkrans();
		// View changes go through runOnUiThread because this method can run on the GL thread. The
		// skin button is hidden when the tank has no spaced armor.
		if (armors.ekrans_unic_sorted.size() == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					skin_button.setImageResource(R.drawable.spaced_armor_off);
					skin_button.setVisibility(View.GONE);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					skin_button.setImageResource(R.drawable.spaced_armor_off);
					skin_button.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Pins the screen to its current orientation while the model loads, so a rotation cannot
	 * recreate the activity mid-load. The renderer releases the lock at the end of
	 * onSurfaceChanged. Any other orientation value leaves the setting unchanged.
	 */
	private void mLockScreenRotation() {
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	/**
	 * The view's tag holds the module type as text: "1" for gun, "2" for turret. It opens the
	 * dropdown for that module, or closes the open one.
	 */
	public void ModuleClick(View v) {
		int num = Integer.parseInt((String) v.getTag());
		if (dialog_showed) {
			((LinearLayout) findViewById(R.id.modules_list_container)).setVisibility(View.GONE);
			switch (dialog_type) {
			case 1:
				((RelativeLayout) findViewById(R.id.gun_container)).setBackgroundColor(Color.TRANSPARENT);
				break;
			case 2:
				((RelativeLayout) findViewById(R.id.turret_container)).setBackgroundColor(Color.TRANSPARENT);
				break;
			}
			dialog_showed = false;
			// If a different module was clicked while a dropdown was open, this second call runs
			// with dialog_showed now false, so the other dropdown opens.
			if (dialog_type != num) {
				ModuleClick(v);
			}
		} else {
			RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.modules_list_container)).getLayoutParams());
			int left = paddings[num];
			// Keeps the 300 dp list ending 10 dp before the right edge. At density 2 and width
			// 720, a left of 198 gives 798 > 700, so left becomes 720 - 20 - 600 = 100.
			if ((float) (left + (300 * density)) > (float) (metrics.widthPixels - (10 * density))) {
				left = Math.round((float) (metrics.widthPixels - (10 * density) - (300 * density)));
			}
			lp.setMargins(left, 0, 0, 0);
			((LinearLayout) findViewById(R.id.modules_list_container)).setLayoutParams(lp);
			dialog_type = num;
			int[] enables = new int[0];
			// enables holds one code per dropdown row, and the adapter interprets the codes. For
			// guns, 0 marks guns the selected turret carries and 3 marks the rest, though tanks
			// without a turret get 0 for every gun.
			switch (num) {
			case 1:
				enables = new int[tank.guns.size()];
				int n;
				for (n = 0; n < enables.length; n++) {
					enables[n] = 0;
				}
				for (n = 0; n < tank.guns.size(); n++) {
					if (tank.turrets.get(selected_turret).guns_slugs.contains(tank.guns.get(n).slug)) {
						enables[n] = 0;
					} else {
						if (!tank.noTurret)
							enables[n] = 3;
					}
				}
				break;
			case 2:
				enables = new int[tank.turrets.size()];
				for (n = 0; n < enables.length; n++) {
					enables[n] = 0;
				}
				// For turrets, 0 marks turrets that carry the current gun and 4 marks the others.
				for (n = 0; n < tank.turrets.size(); n++) {
					if (tank.turrets.get(n).guns_slugs.contains(tank.turrets.get(selected_turret).guns.get(selected_gun).slug)) {
						enables[n] = 0;
					} else {
						enables[n] = 4;
					}
				}
				break;
			}
			// Each row is 59 dp for code 0 and 74 dp otherwise, with 4 dp between rows, plus 10 dp
			// of padding. At density 1, codes [0, 3] give 59 + 4 + 74 + 10 = 147.
			int new_height = 0;
			for (int n = 0; n < enables.length; n++) {
				if (enables[n] == 0) {
					new_height += Math.round(59 * density);
				} else {
					new_height += Math.round(74 * density);
				}
				if (n != enables.length - 1)
					new_height += Math.round(4 * density);
			}
			new_height = Math.round((float) (new_height + (10 * density)));
			// The list is capped at the screen height minus the action bar and 123 dp of other
			// content.
			int content_height = metrics.heightPixels - getSupportActionBar().getHeight() - Math.round((float) ((20 * density) + (83 * density) + (20 * density)));
			if (new_height > content_height)
				new_height = content_height;
			lp = ((RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.modules_list_container)).getLayoutParams());
			lp.height = new_height;
			((LinearLayout) findViewById(R.id.modules_list_container)).setLayoutParams(lp);
			LinearLayout.LayoutParams lp2 = ((LinearLayout.LayoutParams) ((ListView) findViewById(R.id.modules_list)).getLayoutParams());
			// The ListView is 10 dp shorter than its container, which leaves room for the padding
			// counted above.
			lp2.height = Math.round((float) (new_height - Math.round(10 * density)));
			((ListView) findViewById(R.id.modules_list)).setLayoutParams(lp2);
			((ModuleDropDownAdapter) ((ListView) findViewById(R.id.modules_list)).getAdapter()).updateData(selected_gun_for_dropdown, selected_turret, 0, 0, 0, 0, 0, num, enables);
			((ModuleDropDownAdapter) ((ListView) findViewById(R.id.modules_list)).getAdapter()).notifyDataSetChanged();
			((LinearLayout) findViewById(R.id.modules_list_container)).setVisibility(View.VISIBLE);
			((ListView) findViewById(R.id.modules_list)).setTag(num);
			dialog_showed = true;
			switch (dialog_type) {
			case 1:
				((RelativeLayout) findViewById(R.id.gun_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
				break;
			case 2:
				((RelativeLayout) findViewById(R.id.turret_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
				break;
			}
		}
	}

	/**
	 * Builds the whole screen from scratch on each onResume. It shows a loading dialog that the
	 * renderer dismisses once the model is loaded, creates a fresh GLSurfaceView and renderer,
	 * lays the buttons and the module bar over it, and starts the detectors and the timer.
	 */
	private void reCreateView() {
		mLockScreenRotation();
		// Not cancelable, so the user cannot dismiss it before the renderer finishes loading.
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setCancelable(false);
		RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
		((ImageView) dialog_view.findViewById(R.id.loading_image_animation)).setImageBitmap(null);
		((ImageView) dialog_view.findViewById(R.id.loading_image_animation)).setBackgroundResource(R.anim.loadinganim);
		final AnimationDrawable mailAnimation = ((AnimationDrawable) ((ImageView) dialog_view.findViewById(R.id.loading_image_animation)).getBackground());
		((ImageView) dialog_view.findViewById(R.id.loading_image_animation)).post(new Runnable() {
			@Override
			public void run() {
				if (mailAnimation != null)
					mailAnimation.start();
			}
		});
		dialog.setContentView(dialog_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		dialog.show();
		mGLView = new GLSurfaceView(this);
		mGLView.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				// Asks for a config with a 16-bit depth buffer and takes the first one returned.
				int[] attributes = new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
				EGLConfig[] configs = new EGLConfig[1];
				int[] result = new int[1];
				egl.eglChooseConfig(display, attributes, configs, 1, result);
				EGLConfig config = configs[0];
				return config;
			}
		});
		renderer = new MyRenderer(this);
		mGLView.setRenderer(renderer);
		RelativeLayout global = new RelativeLayout(this);
		zoom_buttons = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.zoom_buttons, null);
		rotate_buttons = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.rotate_buttons, null);
		global.addView(mGLView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams zoom_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		zoom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoom_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams rotate_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rotate_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rotate_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		((ImageView) zoom_buttons.findViewById(R.id.zoom_in)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					is_zoom_in = true;
				}
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					is_zoom_in = false;
				}
				return true;
			}
		});
		((ImageView) zoom_buttons.findViewById(R.id.zoom_out)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					is_zoom_out = true;
				}
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					is_zoom_out = false;
				}
				return true;
			}
		});
		((ImageView) rotate_buttons.findViewById(R.id.rotate_left)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					is_rotate_left = true;
				}
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					is_rotate_left = false;
				}
				return true;
			}
		});
		((ImageView) rotate_buttons.findViewById(R.id.rotate_right)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					is_rotate_right = true;
				}
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					is_rotate_right = false;
				}
				return true;
			}
		});
		RelativeLayout modules = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.tank_tab_3d, null);
		RelativeLayout.LayoutParams modules_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		modules_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		modules_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		skin_button = new ImageView(this);
		RelativeLayout.LayoutParams skins_lp = new RelativeLayout.LayoutParams(Math.round(59 * density), Math.round(59 * density));
		skins_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skins_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		skins_lp.setMargins(0, Math.round((float) (20 * density)), Math.round((float) (20 * density)), 0);
		// The "off" icon is shown while spaced armor is visible, and the "on" icon while it is
		// hidden.
		if (with_ekrans) {
			skin_button.setImageResource(R.drawable.spaced_armor_off);
		} else {
			skin_button.setImageResource(R.drawable.spaced_armor_on);
		}
		skin_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				with_ekrans = !with_ekrans;
				setEkrans();
				if (with_ekrans) {
					skin_button.setImageResource(R.drawable.spaced_armor_off);
				} else {
					skin_button.setImageResource(R.drawable.spaced_armor_on);
				}
			}
		});
		global.addView(skin_button, skins_lp);
		global.addView(zoom_buttons, zoom_lp);
		global.addView(rotate_buttons, rotate_lp);
		global.addView(modules, modules_lp);
		setContentView(global);
		if (tank.noTurret) {
			findViewById(R.id.turret_container).setVisibility(View.GONE);
		}
		// The gun dropdown opens 20 dp from the left, the turret dropdown 99 dp.
		paddings[1] = Math.round(20 * density);
		paddings[2] = Math.round(99 * density);
		// Type 2 followed by type 6 rebuilds the turret and gun thumbnails from the current
		// indexes. Type 2 keeps the current gun, because the current turret carries it.
		SelectItem(new SelectedItem(2, selected_turret), false);
		SelectItem(new SelectedItem(6, selected_gun), false);
		((ListView) findViewById(R.id.modules_list)).setAdapter(new ModuleDropDownAdapter(tank, density, this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoClick((Integer) v.getTag());
			}
		}));
		((ListView) findViewById(R.id.modules_list)).setDivider(getResources().getDrawable(R.drawable.blank_pixel));
		((ListView) findViewById(R.id.modules_list)).setDividerHeight(Math.round(4 * density));
		((ListView) findViewById(R.id.modules_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectItem(new SelectedItem((Integer) parent.getTag(), position), true);
				((LinearLayout) findViewById(R.id.modules_list_container)).setVisibility(View.GONE);
				try {
					// the model archive is a zip file stored with a .jpg extension
					String zip_dir = Environment.getExternalStorageDirectory() + "/android/WoTKnowlegeDB/" + Integer.toString(15) + ".jpg";
					ZipFile zipresources = new ZipFile(zip_dir);
					// The GL view is paused before the world is emptied, so the GL thread does not
					// draw while parts are swapped.
					mGLView.setVisibility(View.INVISIBLE);
					mGLView.onPause();
					world.removeAll();
					temp_visible_armors = null;
					temp_visible_ekrans = null;
					int n;
					switch (dialog_type) {
					case 1:
						((RelativeLayout) findViewById(R.id.gun_container)).setBackgroundColor(Color.TRANSPARENT);
						// Old gun meshes are detached from fake before the array is replaced, so
						// fake holds no stale children.
						for (n = 0; n < guns.length; n++) {
							fake.removeChild(guns[n]);
						}
						String turret_name = tank.turrets.get(selected_turret).slug.toLowerCase().replace("-", "_");
						// Entry names are built from lowercased slugs with hyphens turned into
						// underscores. Tank "A-B", turret "T-1" and gun "G-2" give
						// result_collisions/a_b/a_b_t_1_g_2.primitives.obj.
						String gun_name = "result_collisions/" + tank.slug.toLowerCase().replace("-", "_") + "/" + tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + "_" + tank.turrets.get(selected_turret).guns.get(selected_gun).slug.toLowerCase().replace("-", "_") + ".primitives.obj";
						guns = Loader.loadOBJ(zipresources.getInputStream(zipresources.getEntry(gun_name)), null, 1.0f);
						Loader.clearCache();
						for (n = 0; n < guns.length; n++) {
							fake.addChild(guns[n]);
							guns[n].setCulling(false);
						}
						// The world was emptied above, so fake and every part group are added
						// again, then re-centred along z.
						world.addObject(fake);
						world.addObjects(hulls);
						world.addObjects(turrets);
						world.addObjects(guns);
						world.addObjects(chassiss);
						moveObjects();
						break;
					case 2:
						((RelativeLayout) findViewById(R.id.turret_container)).setBackgroundColor(Color.TRANSPARENT);
						for (n = 0; n < guns.length; n++) {
							fake.removeChild(guns[n]);
						}
						for (n = 0; n < turrets.length; n++) {
							fake.removeChild(turrets[n]);
						}
						turret_name = tank.turrets.get(selected_turret).slug.toLowerCase().replace("-", "_");
						// After a turret change the gun is reloaded too, because the gun's entry
						// name includes the turret slug.
						turrets = Loader.loadOBJ(zipresources.getInputStream(zipresources.getEntry("result_collisions/" + tank.slug.toLowerCase().replace("-", "_") + "/" + tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + ".primitives.obj")), null, 1.0f);
						Loader.clearCache();
						for (n = 0; n < turrets.length; n++) {
							fake.addChild(turrets[n]);
							turrets[n].setCulling(false);
						}
						gun_name = "result_collisions/" + tank.slug.toLowerCase().replace("-", "_") + "/" + tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + "_" + tank.turrets.get(selected_turret).guns.get(selected_gun).slug.toLowerCase().replace("-", "_") + ".primitives.obj";
						guns = Loader.loadOBJ(zipresources.getInputStream(zipresources.getEntry(gun_name)), null, 1.0f);
						Loader.clearCache();
						for (n = 0; n < guns.length; n++) {
							fake.addChild(guns[n]);
							guns[n].setCulling(false);
						}
						world.addObject(fake);
						world.addObjects(hulls);
						world.addObjects(turrets);
						world.addObjects(guns);
						world.addObjects(chassiss);
						moveObjects();
						break;
					}
					zipresources.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs even if loading failed, so armors and textures always match whatever meshes
				// are now in place.
				reGetArmors();
				create_and_set_textures();
				mGLView.onResume();
				mGLView.setVisibility(View.VISIBLE);
				dialog_showed = false;
			}
		});
		mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scale multiplies by each step of the pinch and is then clamped. For a non-light
				// tank, 2.4 x 1.1 = 2.64 becomes 2.5.
				mScaleFactor *= detector.getScaleFactor();
				mScaleFactor = Math.max(MinScale, Math.min(mScaleFactor, MaxScale));
				fake.setScale(mScaleFactor);
				return true;
			}
		});
		mRotateDetector = new RotateGestureDetector(this, new RotateGestureDetector.SimpleOnRotateGestureListener() {
			@Override
			public boolean onRotate(RotateGestureDetector detector) {
				float mRotationDegrees = detector.getRotationDegreesDelta();
				// Converts the detector's degree delta to radians and turns the model about z.
				fake.rotateZ((float) (Math.PI * mRotationDegrees / 180.0f));
				return true;
			}
		});
		zoom_timer = new Timer();
		// Ticks every 10 ms on the timer's own thread. onPause cancels the timer.
		zoom_timer.schedule(new MyTimerTask(TankCollisions.this), 0, 10);
	}

	/**
	 * Type 1 is a gun chosen from the dropdown, where num indexes tank.guns. Type 2 is a turret
	 * chosen by index. Type 6 refreshes the gun thumbnail from the current indexes. Each branch
	 * keeps selected_gun_for_dropdown matching the chosen gun, and the final indexes are copied to
	 * menulistner.
	 */
	public void SelectItem(SelectedItem selecteditem, boolean needcompare) {
		boolean finded;
		switch (selecteditem.type) {
		case 1:
			String gun_slug = tank.guns.get(selecteditem.num).slug;
			finded = false;
			int n;
			// Looks for the gun in the selected turret's list and stores its index there.
			for (n = 0; n < tank.turrets.get(selected_turret).guns.size(); n++) {
				if (tank.turrets.get(selected_turret).guns.get(n).slug.equals(gun_slug)) {
					finded = true;
					selected_gun = n;
					break;
				}
			}
			// On a tank without a turret, a gun missing from the current list is searched for in
			// every turret's list, and the turret index is updated as well.
			if (tank.noTurret && !finded) {
				int tmp_turret;
				for (tmp_turret = 0; tmp_turret < tank.turrets.size(); tmp_turret++) {
					int tmp_gun;
					for (tmp_gun = 0; tmp_gun < tank.turrets.get(tmp_turret).guns.size(); tmp_gun++) {
						if (tank.turrets.get(tmp_turret).guns.get(tmp_gun).slug.equals(gun_slug)) {
							selected_turret = tmp_turret;
							selected_gun = tmp_gun;
							break;
						}
					}
				}
			}
			for (n = 0; n < tank.guns.size(); n++) {
				if (tank.guns.get(n).slug.equals(gun_slug)) {
					selected_gun_for_dropdown = n;
					break;
				}
			}
			((RelativeLayout) findViewById(R.id.gun_container)).removeAllViews();
			((RelativeLayout) findViewById(R.id.gun_container)).addView(ModuleGenerator.generateModule(this, 1, tank.turrets.get(selected_turret).guns.get(selected_gun), 0), new RelativeLayout.LayoutParams(Math.round(59 * density), RelativeLayout.LayoutParams.WRAP_CONTENT));
			break;
		case 2:
			// Keeps the same gun when the new turret carries it. If it does not, the new
			// turret's first gun is taken.
			gun_slug = tank.turrets.get(selected_turret).guns.get(selected_gun).slug;
			// For example, if the current gun slug is x and the new turret carries [a, x],
			// selected_gun becomes 1; if it carries [a, b], selected_gun stays 0.
			selected_turret = selecteditem.num;
			selected_gun = 0;
			for (n = 0; n < tank.turrets.get(selected_turret).guns.size(); n++) {
				if (tank.turrets.get(selected_turret).guns.get(n).slug.equals(gun_slug)) {
					selected_gun = n;
					break;
				}
			}
			gun_slug = tank.turrets.get(selected_turret).guns.get(selected_gun).slug;
			for (n = 0; n < tank.guns.size(); n++) {
				if (tank.guns.get(n).slug.equals(gun_slug)) {
					selected_gun_for_dropdown = n;
					break;
				}
			}
			selected_turret = selecteditem.num;
			((RelativeLayout) findViewById(R.id.turret_container)).removeAllViews();
			((RelativeLayout) findViewById(R.id.turret_container)).addView(ModuleGenerator.generateModule(this, 1, tank.turrets.get(selected_turret), 0), new RelativeLayout.LayoutParams(Math.round(59 * density), RelativeLayout.LayoutParams.WRAP_CONTENT));
			break;
		case 6:
			((RelativeLayout) findViewById(R.id.gun_container)).removeAllViews();
			((RelativeLayout) findViewById(R.id.gun_container)).addView(ModuleGenerator.generateModule(this, 1, tank.turrets.get(selected_turret).guns.get(selected_gun), 0), new RelativeLayout.LayoutParams(Math.round(59 * density), RelativeLayout.LayoutParams.WRAP_CONTENT));
			gun_slug = tank.turrets.get(selected_turret).guns.get(selected_gun).slug;
			for (n = 0; n < tank.guns.size(); n++) {
				if (tank.guns.get(n).slug.equals(gun_slug)) {
					selected_gun_for_dropdown = n;
					break;
				}
			}
			break;
		}
		menulistner.selected_gun = selected_gun;
		menulistner.selected_turret = selected_turret;
	}

	/**
	 * num is the dropdown row that was tapped. dialog_type decides whether it refers to a gun or a
	 * turret.
	 */
	public void InfoClick(int num) {
		switch (dialog_type) {
		case 1:
			ModulesDialogs.showGunDialog(num, tank, this, density);
			break;
		case 2:
			ModulesDialogs.showTurretDialog(num, tank, this, density);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = getResources().getDisplayMetrics().density;
		tank = (com.telvelor.wot.knowlege.datatypes.tanks.Tank) getIntent().getExtras().getSerializable("tank");
		if (savedInstanceState != null) {
			selected_gun = savedInstanceState.getInt("selected_gun", 0);
			selected_gun_for_dropdown = savedInstanceState.getInt("selected_gun_for_dropdown", 0);
			selected_turret = savedInstanceState.getInt("selected_turret", 0);
		} else {
			// On a fresh start, the gun index defaults to the tank's stock gun when the intent
			// does not give one.
			selected_gun = getIntent().getExtras().getInt("selected_gun", tank.stok_gun_num);
			selected_turret = getIntent().getExtras().getInt("selected_turret", 0);
			selected_gun_for_dropdown = getIntent().getExtras().getInt("selected_gun_for_dropdown", 0);
		}
		null_bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		null_bitmap.eraseColor(Color.rgb(255, 255, 255));
		// Light tanks start at scale 1.5 within 1.0..3.0. All other tanks start at 1.0 within
		// 0.5..2.5.
		if (!tank.type.equals("lightTank")) {
			mScaleFactor = 1.0f;
			MinScale = 0.5f;
			MaxScale = 2.5f;
		} else {
			mScaleFactor = 1.5f;
			MinScale = 1.0f;
			MaxScale = 3.0f;
		}
		current_index = 9;
		menulistner = new ItemClickListnerWithGunTurret(tank, this);
		menulistner.selected_gun = selected_gun;
		menulistner.selected_turret = selected_turret;
		setupNavigation(getString(R.string.armor_model), density, -1, menulistner, null);
		Logger.setLogLevel(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		if (world != null)
			world.removeAll();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		clear_textures();
		turrets = null;
		guns = null;
		chassiss = null;
		hulls = null;
		fake = null;
		mGLView = null;
		sun = null;
		if (armors != null)
			armors.clear_all();
		armors = null;
		renderer = null;
		((ImageView) zoom_buttons.findViewById(R.id.zoom_in)).setOnClickListener(null);
		((ImageView) zoom_buttons.findViewById(R.id.zoom_in)).setOnTouchListener(null);
		((ImageView) zoom_buttons.findViewById(R.id.zoom_out)).setOnClickListener(null);
		((ImageView) zoom_buttons.findViewById(R.id.zoom_out)).setOnTouchListener(null);
		((ImageView) rotate_buttons.findViewById(R.id.rotate_left)).setOnClickListener(null);
		((ImageView) rotate_buttons.findViewById(R.id.rotate_left)).setOnTouchListener(null);
		((ImageView) rotate_buttons.findViewById(R.id.rotate_right)).setOnClickListener(null);
		((ImageView) rotate_buttons.findViewById(R.id.rotate_right)).setOnTouchListener(null);
		skin_button.setOnClickListener(null);
		((ListView) findViewById(R.id.modules_list)).setOnItemClickListener(null);
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		// Cancelling the timer stops further ticks, so no tick can reach the fields that were just
		// set to null.
		zoom_timer.cancel();
		zoom_timer.purge();
		zoom_timer = null;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null)
			mGLView.onResume();
		reCreateView();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Holds the activity weakly so the timer thread does not keep it alive. Each tick runs off the
	 * UI thread and hands the changes to it.
	 */
	private static class MyTimerTask extends TimerTask {
		private WeakReference<TankCollisions> activity;

		public MyTimerTask(TankCollisions a) {
			activity = new WeakReference<TankCollisions>(a);
		}

		/**
		 * Runs on the timer thread and posts work to the UI thread only while some button is held.
		 * The posted code checks fake again because onPause may have cleared it in the meantime.
		 */
		@Override
		public void run() {
			final TankCollisions a = activity.get();
			if (a != null && (a.is_zoom_in || a.is_zoom_out || a.is_rotate_left || a.is_rotate_right)) {
				a.runOnUiThread(new Runnable() {
					public void run() {
						if (a.fake == null)
							return;
						if (a.is_zoom_in && a.mScaleFactor < 2.5f) {
							// Each 10 ms tick changes the scale by 0.005, so holding the button
							// for one second changes it by about 0.5.
							a.mScaleFactor += .005f;
							a.fake.setScale(a.mScaleFactor);
						}
						if (a.is_zoom_out && a.mScaleFactor > 0.5f) {
							a.mScaleFactor -= .005f;
							a.fake.setScale(a.mScaleFactor);
						}
						if (a.is_rotate_right) {
							a.fake.rotateZ((float) -0.00872664625997165f);
						}
						if (a.is_rotate_left) {
							a.fake.rotateZ((float) 0.00872664625997165f);
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		mScaleDetector.onTouchEvent(evt);
		mRotateDetector.onTouchEvent(evt);
		final int action = evt.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = evt.getX();
			final float y = evt.getY();
			mLastTouchX = x;
			mLastTouchY = y;
			mActivePointerId = evt.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Uses the tracked pointer's own coordinates, so a second finger does not move the
			// drag origin.
			final int pointerIndex = evt.findPointerIndex(mActivePointerId);
			final float x = evt.getX(pointerIndex);
			final float y = evt.getY(pointerIndex);
			if (!mScaleDetector.isInProgress() && !mRotateDetector.isInProgress()) {
				final float dx = x - mLastTouchX;
				final float dy = y - mLastTouchY;
				if (last_fingers_count == 1) {
					if (fake != null) {
						fake.rotateY(dx / -100.0f);
						fake.rotateX(dy / -100.0f);
					}
				}
				// The last position is updated only outside pinch or twist gestures.
				mLastTouchX = x;
				mLastTouchY = y;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// If the tracked finger lifts, tracking moves to the other of the first two pointers
			// and restarts from its position, so the drag does not jump.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = evt.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mLastTouchX = evt.getX(newPointerIndex);
				mLastTouchY = evt.getY(newPointerIndex);
				mActivePointerId = evt.getPointerId(newPointerIndex);
			}
			break;
		}
		}
		// Updated after the switch, so the one-finger check above sees the count from the previous
		// event.
		last_fingers_count = evt.getPointerCount();
		try {
			Thread.sleep(15);
		} catch (Exception e) {
		}
		return super.onTouchEvent(evt);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			final Dialog dg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			RelativeLayout dg_content = ((RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog, null));
			((TextView) dg_content.findViewById(R.id.dialog_title)).setText(R.string.legend_title);
			ScrollView dg_view = (ScrollView) LayoutInflater.from(this).inflate(R.layout.legend_armor_dialog, null);
			// Clones of the visible lists, so toggling entries changes nothing until Apply.
			temp_visible_armors = (Vector) visible_armors.clone();
			temp_visible_ekrans = (Vector) visible_ekrans.clone();
			legend_armor_images = new Vector<ImageView>();
			legend_ekran_images = new Vector<ImageView>();
			all_clear = true;
			int n;
			for (n = 0; n < armors.armors_unic_sorted.size(); n++) {
				RelativeLayout tmp = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.legend_armor_item, null);
				((TextView) tmp.findViewById(R.id.one_legend_item_value)).setText(Integer.toString(armors.armors_unic_sorted.get(n).value) + " " + getString(R.string.info_mm));
				((TextView) tmp.findViewById(R.id.one_legend_item_value)).setTextColor(armors.armors_unic_sorted.get(n).color);
				if (temp_visible_armors.contains(armors.armors_unic_sorted.get(n).value)) {
					((ImageView) tmp.findViewById(R.id.one_legend_item_color)).setImageBitmap(armors.armors_unic_sorted.get(n).bitmap);
				} else {
					((ImageView) tmp.findViewById(R.id.one_legend_item_color)).setImageBitmap(null_bitmap);
				}
				((ImageView) tmp.findViewById(R.id.one_legend_item_color)).setOnClickListener(legend_armor_click);
				legend_armor_images.add(((ImageView) tmp.findViewById(R.id.one_legend_item_color)));
				((ImageView) tmp.findViewById(R.id.one_legend_item_color)).setTag(armors.armors_unic_sorted.get(n));
				// Splits the entries into two columns, with the first ceil(size / 2) on the left.
				// With 5 entries, ceil(2.5) = 3, so entries 1-3 go left and 4-5 go right.
				if (n + 1 <= Math.ceil((float) armors.armors_unic_sorted.size() / 2)) {
					((LinearLayout) dg_view.findViewById(R.id.legend_armors_container)).addView(tmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					((LinearLayout) dg_view.findViewById(R.id.legend_armors_container_2)).addView(tmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			// The spaced-armor heading is shown only when the tank has spaced armor.
			if (armors.ekrans_unic_sorted.size() == 0) {
				((TextView) dg_view.findViewById(R.id.ekrans_legend_title)).setVisibility(View.GONE);
			} else {
				((TextView) dg_view.findViewById(R.id.ekrans_legend_title)).setVisibility(View.VISIBLE);
			}
			for (n = 0; n < armors.ekrans_unic_sorted.size(); n++) {
				RelativeLayout tmp = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.legend_armor_item, null);
				((TextView) tmp.findViewById(R.id.one_legend_item_value)).setText(Integer.toString(armors.ekrans_unic_sorted.get(n).value) + " " + getString(R.string.info_mm));
				((TextView) tmp.findViewById(R.id.one_legend_item_value)).setTextColor(armors.ekrans_unic_sorted.get(n).color);
				if (temp_visible_ekrans.contains(armors.ekrans_unic_sorted.get(n).value)) {
					((ImageView) tmp.findViewById(R.id.one_legend_item_color)).setImageBitmap(armors.ekrans_unic_sorted.get(n).bitmap);
				} else {
					((ImageView) tmp.findViewById(R.id.one_legend_item_color)).setImageBitmap(null_bitmap);
				}
				((ImageView) tmp.findViewById(R.id.one_legend_item_color)).setTag(armors.ekrans_unic_sorted.get(n));
				((ImageView) tmp.findViewById(R.id.one_legend_item_color)).setOnClickListener(legend_armor_click);
				legend_ekran_images.add(((ImageView) tmp.findViewById(R.id.one_legend_item_color)));
				if (n + 1 <= Math.ceil((float) armors.ekrans_unic_sorted.size() / 2)) {
					((LinearLayout) dg_view.findViewById(R.id.legend_ekrans_container)).addView(tmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					((LinearLayout) dg_view.findViewById(R.id.legend_ekrans_container_2)).addView(tmp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			((Button) dg_view.findViewById(R.id.apply)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The temp lists stay non-null here, so the reload started by MyRunnable after
					// 500 ms picks them up in reGetArmors.
					dg.dismiss();
					dialog = new Dialog(TankCollisions.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialog.setCancelable(false);
					RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(TankCollisions.this).inflate(R.layout.loading_dialog, null);
					((ImageView) dialog_view.findViewById(R.id.loading_image_animation)).setImageBitmap(null);
					((ImageView) dialog_view.findViewById(R.id.loading_image_animation)).setBackgroundResource(R.anim.loadinganim);
					final AnimationDrawable mailAnimation = ((AnimationDrawable) ((ImageView) dialog_view.findViewById(R.id.loading_image_animation)).getBackground());
					((ImageView) dialog_view.findViewById(R.id.loading_image_animation)).post(new Runnable() {
						@Override
						public void run() {
							if (mailAnimation != null)
								mailAnimation.start();
						}
					});
					dialog.setContentView(dialog_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					dialog.show();
					Handler handler = new Handler();
					handler.postDelayed(new MyRunnable(TankCollisions.this), 500);
				}
			});
			((Button) dg_view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dg.dismiss();
					temp_visible_armors = null;
					temp_visible_ekrans = null;
				}
			});
			((Button) dg_view.findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first press hides everything by giving every icon the white bitmap and
					// emptying both temp lists.
					if (all_clear) {
						int n;
						for (n = 0; n < legend_armor_images.size(); n++) {
							legend_armor_images.get(n).setImageBitmap(null_bitmap);
						}
						for (n = 0; n < legend_ekran_images.size(); n++) {
							legend_ekran_images.get(n).setImageBitmap(null_bitmap);
						}
						temp_visible_armors = new Vector<Integer>();
						temp_visible_ekrans = new Vector<Integer>();
					} else {
						// This branch only runs right after a Clear, because any entry click
						// resets all_clear to true. The temp lists are therefore empty, and
						// re-adding every value creates no duplicates.
						int n;
						for (n = 0; n < legend_armor_images.size(); n++) {
							tArmor a = ((tArmor) legend_armor_images.get(n).getTag());
							legend_armor_images.get(n).setImageBitmap(a.bitmap);
						}
						for (n = 0; n < legend_ekran_images.size(); n++) {
							tArmor a = ((tArmor) legend_ekran_images.get(n).getTag());
							legend_ekran_images.get(n).setImageBitmap(a.bitmap);
						}
						for (n = 0; n < armors.armors_unic_sorted.size(); n++) {
							temp_visible_armors.add(armors.armors_unic_sorted.get(n).value);
						}
						for (n = 0; n < armors.ekrans_unic_sorted.size(); n++) {
							temp_visible_ekrans.add(armors.ekrans_unic_sorted.get(n).value);
						}
					}
					all_clear = !all_clear;
				}
			});
			((ImageView) dg_content.findViewById(R.id.dialog_close)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dg.dismiss();
					temp_visible_armors = null;
					temp_visible_ekrans = null;
				}
			});
			((RelativeLayout) dg_content.findViewById(R.id.dialog_content)).addView(dg_view);
			dg.setContentView(dg_content);
			dg.show();
			return true;
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Toggles one thickness value in the matching temp list and swaps its icon between the colour
	 * and white. It also resets all_clear, so the next Clear hides everything.
	 */
	public View.OnClickListener legend_armor_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tArmor a = (tArmor) v.getTag();
			all_clear = true;
			if (!a.ekran) {
				if (temp_visible_armors.contains(a.value)) {
					temp_visible_armors.removeElement(a.value);
					((ImageView) v).setImageBitmap(null_bitmap);
				} else {
					temp_visible_armors.add(a.value);
					((ImageView) v).setImageBitmap(armors.unic_armors.get(a.value));
				}
			} else {
				if (temp_visible_ekrans.contains(a.value)) {
					temp_visible_ekrans.removeElement(a.value);
					((ImageView) v).setImageBitmap(null_bitmap);
				} else {
					temp_visible_ekrans.add(a.value);
					((ImageView) v).setImageBitmap(armors.unic_ekrans.get(a.value));
				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 1 matches the legend case in onOptionsItemSelected.
		menu.add(0, 1, 1, R.string.actionbar_legend_title).setIcon(R.drawable.armor_legend).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Posted after Apply. It pauses and resumes the GL view after emptying the world, which leads
	 * the renderer to rebuild the model with the applied legend lists. A weak reference and null
	 * guards cover an activity that is gone or torn down.
	 */
	static private class MyRunnable implements Runnable {
		private WeakReference<TankCollisions> activity;

		public MyRunnable(TankCollisions a) {
			activity = new WeakReference<TankCollisions>(a);
		}

		@Override
		public void run() {
			TankCollisions a = activity.get();
			if (a == null || a.mGLView == null || a.world == null)
				return;
			activity.get().mGLView.setVisibility(View.INVISIBLE);
			activity.get().mGLView.onPause();
			activity.get().world.removeAll();
			activity.get().mGLView.onResume();
			activity.get().mGLView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the GL thread. It holds the activity weakly and reaches the shared fields through
	 * that reference.
	 */
	static class MyRenderer implements GLSurfaceView.Renderer {
		private WeakReference<TankCollisions> activity;

		public MyRenderer(TankCollisions a) {
			activity = new WeakReference<TankCollisions>(a);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			if (activity.get() != null) {
				try {
					if (activity.get().fb != null) {
						activity.get().fb.clear(activity.get().back);
						if (activity.get().fb != null)
							activity.get().world.renderScene(activity.get().fb);
						if (activity.get().fb != null && activity.get().world != null) {
							activity.get().world.draw(activity.get().fb);
						}
						if (activity.get().fb != null) {
							activity.get().fb.display();
						}
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			if (activity.get() != null) {
				activity.get().fb = new FrameBuffer(gl, w, h);
				SimpleVector sunPosition = new SimpleVector();
				activity.get().world = new World();
				activity.get().world.setAmbientLight(100, 100, 100);
				activity.get().sun = new Light(activity.get().world);
				activity.get().sun.setIntensity(255, 255, 255);
				String zip_dir = new String(Environment.getExternalStorageDirectory() + "/android/WoTKnowlegeDB/" + Integer.toString(15) + ".jpg");
				try {
					// A cube of size zero serves as an invisible pivot for the parts.
					activity.get().fake = Primitives.getCube(0.0f);
					ZipFile zipresources = new ZipFile(zip_dir);
					String dir = new String("result_collisions/" + activity.get().tank.slug.toLowerCase().replace("-", "_") + "/" + activity.get().tank.slug.toLowerCase().replace("-", "_") + "_" + "chassis.primitives.obj");
					activity.get().chassiss = Loader.loadOBJ(zipresources.getInputStream(zipresources.getEntry(dir)), null, 1.0f);
					Loader.clearCache();
					int n;
					for (n = 0; n < activity.get().chassiss.length; n++) {
						activity.get().fake.addChild(activity.get().chassiss[n]);
						// Culling is turned off so back faces of the collision meshes are drawn
						// too.
						activity.get().chassiss[n].setCulling(false);
					}
					dir = new String("result_collisions/" + activity.get().tank.slug.toLowerCase().replace("-", "_") + "/" + activity.get().tank.slug.toLowerCase().replace("-", "_") + "_" + "hull.primitives.obj");
					activity.get().hulls = Loader.loadOBJ(zipresources.getInputStream(zipresources.getEntry(dir)), null, 1.0f);
					Loader.clearCache();
					for (n = 0; n < activity.get().hulls.length; n++) {
						activity.get().fake.addChild(activity.get().hulls[n]);
						activity.get().hulls[n].setCulling(false);
					}
					String turret_name = new String(activity.get().tank.turrets.get(activity.get().selected_turret).slug.toLowerCase().replace("-", "_"));
					dir = new String("result_collisions/" + activity.get().tank.slug.toLowerCase().replace("-", "_") + "/" + activity.get().tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + ".primitives.obj");
					activity.get().turrets = Loader.loadOBJ(zipresources.getInputStream(zipresources.getEntry(dir)), null, 1.0f);
					Loader.clearCache();
					for (n = 0; n < activity.get().turrets.length; n++) {
						activity.get().fake.addChild(activity.get().turrets[n]);
						activity.get().turrets[n].setCulling(false);
					}
					String gun_name = new String("result_collisions/" + activity.get().tank.slug.toLowerCase().replace("-", "_") + "/" + activity.get().tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + "_" + activity.get().tank.turrets.get(activity.get().selected_turret).guns.get(activity.get().selected_gun).slug.toLowerCase().replace("-", "_") + ".primitives.obj");
					activity.get().guns = Loader.loadOBJ(zipresources.getInputStream(zipresources.getEntry(gun_name)), null, 1.0f);
					Loader.clearCache();
					for (n = 0; n < activity.get().guns.length; n++) {
						activity.get().fake.addChild(activity.get().guns[n]);
						activity.get().guns[n].setCulling(false);
					}
					zipresources.close();
					activity.get().reGetArmors();
					activity.get().create_and_set_textures();
					// The light is placed 100 units from the model centre along negative z.
					sunPosition.set(activity.get().fake.getTransformedCenter());
					sunPosition.z -= 100f;
					activity.get().sun.setPosition(sunPosition);
					activity.get().world.addObject(activity.get().fake);
					activity.get().world.addObjects(activity.get().chassiss);
					activity.get().world.addObjects(activity.get().hulls);
					activity.get().world.addObjects(activity.get().turrets);
					activity.get().world.addObjects(activity.get().guns);
					// Parts are centred along z only after they are in the world, using the same
					// step as a module reload.
					activity.get().moveObjects();
				} catch (IOException e) {
					e.printStackTrace();
					// As after a module reload, the armors and the legend's lists are built for
					// whatever parts did load, none if the archive is missing.
					activity.get().reGetArmors();
					activity.get().create_and_set_textures();
				}
				Camera cam = activity.get().world.getCamera();
				cam.moveCamera(2, 10);
				cam.lookAt(activity.get().fake.getTransformedCenter());
				MemoryHelper.compact();
				// This series of turns sets the model's starting view before the current scale is
				// applied.
				activity.get().fake.rotateX(-(float) Math.PI / 2);
				activity.get().fake.rotateY(-(float) Math.PI / 2);
				activity.get().fake.rotateZ(0.17453292519943295f);
				activity.get().fake.rotateY(-(float) Math.PI / 6);
				activity.get().fake.rotateX(-(float) Math.PI / 6);
				activity.get().fake.setScale(activity.get().mScaleFactor);
				// Closes whichever loading dialog is open: the one from reCreateView or the one
				// from Apply.
				if (activity.get().dialog.isShowing())
					activity.get().dialog.dismiss();
				// Releases the orientation lock that mLockScreenRotation set in reCreateView.
				activity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}
}
