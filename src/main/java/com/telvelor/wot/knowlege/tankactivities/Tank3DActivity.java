/*
 * Displays a tank's 3D model with jPCT on a GLSurfaceView, with a dropdown to swap the gun or
 * turret and with touch gestures and hold buttons to rotate and zoom. onCreate reads the tank and
 * the selected module indices from the intent or saved state. Each onResume calls reCreateView,
 * which shows a loading dialog and builds the GL view, overlay buttons, module list, gesture
 * detectors and timer. The renderer's onSurfaceChanged then loads chassis, hull, turret and gun
 * models and textures from a zip archive, parents them under the zero-size cube `fake`, and
 * dismisses the dialog. Every rotation and scale goes through `fake` from the UI thread, the timer
 * thread and gesture callbacks, while module swaps and frame drawing both lock on the activity;
 * onPause tears all of this down again.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.telvelor.wot.knowlege.classes.ModuleGenerator;
import com.telvelor.wot.knowlege.classes.ModulesDialogs;
import com.telvelor.wot.knowlege.classes.detectors.RotateGestureDetector;
import com.telvelor.wot.knowlege.datatypes.SelectedItem;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.tankactivities.classes.ItemClickListnerWithGunTurret;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class Tank3DActivity extends ___TankInnerLayout {
	/**
	 * Display density multiplier; every dp size in the layout math below is multiplied by it to
	 * get pixels.
	 */
	float density;

	public ImageView skin_button;

	/**
	 * Whole-display metrics filled in onCreate; widthPixels and heightPixels bound the module
	 * dropdown's position and height.
	 */
	DisplayMetrics metrics;

	/**
	 * Loading dialog shown by reCreateView and dismissed by the renderer once models have loaded
	 * or loading failed.
	 */
	private Dialog dialog;
	private GLSurfaceView mGLView;

	//////////////Variables for GestureDetects//////////
	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Last position of the pointer that drives drag rotation; the difference to the next MOVE
	 * gives the rotation amount.
	 */
	private float mLastTouchX;
	private float mLastTouchY;
	/**
	 * Id of the pointer being followed for drag rotation, or INVALID_POINTER_ID after UP or
	 * CANCEL.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;

	/**
	 * Pointer count stored at the end of the previous touch event, so a MOVE is checked against
	 * the count seen before it.
	 */
	public int last_fingers_count = 0;
	private ScaleGestureDetector mScaleDetector;
	private RotateGestureDetector mRotateDetector;
	//////////////////////////////////////////////////////

	private MyRenderer renderer = null;
	/**
	 * Created in onSurfaceChanged; onDrawFrame skips every frame while it is still null.
	 */
	private FrameBuffer fb = null;
	private World world = null;
	/**
	 * Black colour used to clear the frame buffer before each render.
	 */
	private RGBColor back = new RGBColor(0, 0, 0);
	/**
	 * Current scale of `fake`; pinch and zoom buttons keep it between MinScale and MaxScale, and
	 * onCreate replaces all three for light tanks.
	 */
	private float mScaleFactor = 1.f;	// Initial scale factor
	private float MinScale = 0.5f;
	private float MaxScale = 2.5f;
	private Light sun = null;
	/**
	 * Index into the selected turret's own guns list, not into tank.guns.
	 */
	private Integer selected_gun = 0;
	/**
	 * Index of the same gun in tank.guns, which is what the dropdown lists for the gun module.
	 */
	private Integer selected_gun_for_dropdown = 0;
	/**
	 * Index into tank.turrets; the gun model and gun texture names are both derived from this
	 * turret.
	 */
	private Integer selected_turret = 0;
	/**
	 * Navigation listener that is kept in step with selected_gun and selected_turret after each
	 * module change.
	 */
	public ItemClickListnerWithGunTurret menulistner;
	/**
	 * Left margin of the dropdown for each module tag; entries 1 (gun) and 2 (turret) are filled
	 * in reCreateView.
	 */
	private int[] paddings = new int[3];
	/**
	 * True while the module dropdown is open; separate from the loading dialog.
	 */
	private boolean dialog_showed = false;

	/**
	 * Zero-size cube that is the parent of all four parts, so rotating or scaling it moves the
	 * whole tank together.
	 */
	protected Object3D fake = null;
	protected Object3D hull = null;
	protected Object3D turret = null;
	protected Object3D gun = null;
	protected Object3D chassis = null;

	/**
	 * Runs MyTimerTask every 10 ms; cancelled in onPause and recreated in reCreateView.
	 */
	private Timer zoom_timer;
	/**
	 * Held-button flags set by the overlay touch listeners and read by MyTimerTask on its own
	 * thread.
	 */
	private boolean is_zoom_in = false;
	private boolean is_zoom_out = false;
	private boolean is_rotate_left = false;
	private boolean is_rotate_right = false;

	RelativeLayout zoom_buttons;
	RelativeLayout rotate_buttons;
	/**
	 * Taken from the intent; switches textures to the skin folder and changes the title and menu.
	 */
	private boolean is_skin = false;

	////////////////////////////Moving models for rotation around their own axes//////////////////////////////
	Float razn = null;

	/**
	 * Running minimum and maximum along one axis; the ±99999 starting values let the first
	 * bounding box replace both.
	 */
	private class MinMax {
		public float mn = 99999;
		public float mx = -99999;
	}

	/**
	 * jPCT bounding boxes are laid out as min/max per axis, so entries 4 and 5 are the z extent;
	 * the passed object is updated in place and returned for chaining.
	 */
	private MinMax findMinMax(MinMax minmax, Object3D obj) {
		float[] bb = obj.getMesh().getBoundingBox();

		if (bb[4] < minmax.mn)
			minmax.mn = bb[4];
		if (bb[5] > minmax.mx)
			minmax.mx = bb[5];

		return minmax;
	}

	/**
	 * translate is relative, so each call adds another -dst on z to whatever offset the object
	 * already has.
	 */
	private void setPosition(Object3D obj, float dst) {
		obj.translate(0, 0, -dst);
	}

	/**
	 * Centres the tank on z: the first call takes the midpoint of the combined z extent of all
	 * four parts, e.g. z from -1 to 3 gives razn 1, so each part shifts by -1. Newly loaded
	 * objects have no translation, so callers pass true only for parts just loaded; the gun is
	 * shifted every time because every call follows a fresh gun load.
	 */
	public void moveAll(boolean move_hull, boolean move_turret) {
		// razn is a Float so null means not yet computed; later calls reuse the first value even
		// after the turret or gun is replaced.
		if (this.razn == null) {
			MinMax minmax = new MinMax();
			minmax = this.findMinMax(minmax, this.hull);
			minmax = this.findMinMax(minmax, this.chassis);
			minmax = this.findMinMax(minmax, this.turret);
			minmax = this.findMinMax(minmax, this.gun);

			this.razn = (minmax.mx + minmax.mn) / 2;
		}

		if (move_hull) {
			this.setPosition(this.hull, this.razn);
			this.setPosition(this.chassis, this.razn);
		}
		if (move_turret) {
			this.setPosition(this.turret, this.razn);
		}
		this.setPosition(this.gun, this.razn);
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void mLockScreenRotation() {
		// Stop the screen orientation changing during an event
		switch (this.getResources().getConfiguration().orientation) {
			// The orientation lock is released by the renderer, which sets
			// SCREEN_ORIENTATION_UNSPECIFIED after loading finishes or fails.
			case Configuration.ORIENTATION_PORTRAIT:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				break;
		}
	}

	/**
	 * Module tag (1 gun, 2 turret) whose dropdown was opened last; the item click handler and
	 * InfoClick read it after the dropdown has closed.
	 */
	private int dialog_type;
	/**
	 * Toggles the module dropdown for the tapped module button; the button's tag is the module
	 * number as a String, so a tag that does not parse as an int throws here.
	 */
	public void ModuleClick(View v) {
		int selected_tag = Integer.parseInt((String) v.getTag());
		
		if (this.dialog_showed) {
			((LinearLayout)this.findViewById(R.id.modules_list_container)).setVisibility(View.GONE);
			switch (this.dialog_type) {
				case 1:
					((RelativeLayout)this.findViewById(R.id.gun_container)).setBackgroundColor(Color.TRANSPARENT);
					break;
				case 2:
					((RelativeLayout)this.findViewById(R.id.turret_container)).setBackgroundColor(Color.TRANSPARENT);
					break;
			}

			this.dialog_showed = false;

			//Проверяем, в какой модуль был последний тап при показанном диалоге (если до этого было показано и был клик по другому модулю), запускаем для него еще раз этот же метод, а т.к. мы только что последний dialog закрыли, не попадем во внутри, а попадем в блок else
			if (this.dialog_type != selected_tag)
				this.ModuleClick(v);
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)((LinearLayout)this.findViewById(R.id.modules_list_container)).getLayoutParams();
			// Keeps the 300 dp wide list 10 dp from the right edge, e.g. density 2, width 720 and
			// left 198: 198 + 600 > 700, so left becomes 720 - 20 - 600 = 100.
			int left = this.paddings[selected_tag];
			if (left + 300 * this.density > this.metrics.widthPixels - (10 * this.density)) {
				left = Math.round(this.metrics.widthPixels - (10 * this.density) - (300 * this.density));
			}

			lp.setMargins(left, 0, 0, 0);
			((LinearLayout)this.findViewById(R.id.modules_list_container)).setLayoutParams(lp);

			this.dialog_type = selected_tag;

			// Any tag other than 1 or 2 leaves this empty, so the list height becomes only the 10
			// dp padding.
			int[] enables = new int[0];

			switch (selected_tag) {
				case 1:
					// One code per gun in tank.guns for the adapter: 0 for guns the current turret
					// carries, 3 for the rest; nonzero rows are sized taller below.
					enables = new int[this.tank.guns.size()];

					for(int n=0; n<enables.length; n++)
						enables[n] = 0;

					//Проверяем, какие орудия можно выбрать
					for(int n=0; n<this.tank.guns.size(); n++) {
						if (this.tank.turrets.get(this.selected_turret).guns_slugs.contains(this.tank.guns.get(n).slug)) {
							enables[n] = 0;
						} else {
							// For a turretless tank, guns on other turret entries stay 0 because
							// SelectItem can switch selected_turret to an entry that carries the
							// chosen gun.
							if (!this.tank.noTurret) {
								enables[n] = 3;
							}
						}
					}

					break;
				case 2:
					// One code per turret: 4 marks turrets whose guns_slugs lack the current gun's
					// slug.
					enables = new int[this.tank.turrets.size()];

					for(int n=0; n<enables.length; n++)
						enables[n] = 0;

					//Опускаем все башни, на которые можно поменять это орудие
					for(int n=0; n<this.tank.turrets.size(); n++) {
						if (this.tank.turrets.get(n).guns_slugs.contains(this.tank.guns.get(this.selected_gun).slug)) {
							enables[n] = 0;
						} else {
							enables[n] = 4;
						}
					}
					break;
			}

			// Height is 59 dp per code-0 row, 74 dp per other row, 4 dp between rows and 10 dp
			// padding, e.g. density 1 with codes 0,3,0 gives 59+4+74+4+59+10 = 210.
			int new_height = 0;
			for(int n=0; n<enables.length; n++) {
				if (enables[n] == 0) {
					new_height += Math.round(59*this.density);
				} else {
					new_height += Math.round(74*this.density);
				}
				
				if (n != enables.length-1)
					new_height += Math.round(4*this.density);
			}
			new_height += Math.round(10*this.density);
			
			// Space left below the action bar after reserving 20 + 83 + 20 dp; a longer list is
			// capped to it and scrolls.
			int content_height = this.metrics.heightPixels - this.getSupportActionBar().getHeight() - Math.round(20*this.density + 83*this.density + 20*this.density);
			if (new_height > content_height) {
				new_height = content_height;
			}

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)((LinearLayout)this.findViewById(R.id.modules_list_container)).getLayoutParams();
			lp2.height = new_height;
			((LinearLayout)this.findViewById(R.id.modules_list_container)).setLayoutParams(lp2);

			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)((ListView)this.findViewById(R.id.modules_list)).getLayoutParams();
			// The ListView sits inside the container and gets the container height minus the 10 dp
			// padding.
			llp.height = Math.round(new_height - Math.round(10*this.density));
			((ListView)this.findViewById(R.id.modules_list)).setLayoutParams(llp);

			((ModuleDropDownAdapter)((ListView)this.findViewById(R.id.modules_list)).getAdapter()).updateData(this.selected_gun_for_dropdown,
					this.selected_turret, 0, 0, 0, 0, 0,
					selected_tag, enables);
			((ModuleDropDownAdapter)((ListView)this.findViewById(R.id.modules_list)).getAdapter()).notifyDataSetChanged();

			((LinearLayout)this.findViewById(R.id.modules_list_container)).setVisibility(View.VISIBLE);
			((ListView)this.findViewById(R.id.modules_list)).setTag(selected_tag);

			// Set only after the list is filled and shown, so the next ModuleClick closes it
			// instead.
			this.dialog_showed = true;

			// Highlights the button whose dropdown is open; closing the list restores a
			// transparent background.
			switch (this.dialog_type) {
				case 1:
					((RelativeLayout)this.findViewById(R.id.gun_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
					break;
				case 2:
					((RelativeLayout)this.findViewById(R.id.turret_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
					break;
			}
		}
	}

	/**
	 * Builds the whole screen on every resume, because onPause drops the GL view, the models and
	 * the listeners. Order matters: lock orientation, show the loading dialog, create the GL view
	 * whose renderer loads the models, add overlays and the module tab, select the initial
	 * modules, wire the list, then start the detectors and the timer.
	 */
	private void reCreateView() {
		this.mLockScreenRotation();

		// Full-screen translucent dialog that covers the screen during loading.
		this.dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.dialog.setCancelable(false);		//Запрещаем закрывать диалог при нажатии на кнопку Back

		RelativeLayout dialog_view = (RelativeLayout)android.view.LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
		((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setImageBitmap(null);
		((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setBackgroundResource(R.anim.loadinganim);
		// The loadinganim resource is set as the view background, so it is read back as an
		// AnimationDrawable and started from a posted Runnable.
		final AnimationDrawable mailAnimation = (AnimationDrawable)((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).getBackground();
		((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).post(new Runnable() {
			public void run() {
				if (mailAnimation != null) {
					mailAnimation.start();
				}
			}
		});

		this.dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.dialog.show();

		this.mGLView = new GLSurfaceView( this );
		this.mGLView.setEGLConfigChooser( new GLSurfaceView.EGLConfigChooser() {
			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				// Ensure that we get a 16bit depth buffer.

				int[] attributes = new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
				EGLConfig[] configs = new EGLConfig[1];
				int[] result = new int[1];
				// Only the first config that satisfies the 16-bit depth request is fetched and
				// returned.
				egl.eglChooseConfig( display, attributes, configs, 1, result );
				return configs[0];
			}
		});
		this.renderer = new MyRenderer(this);
		this.mGLView.setRenderer(this.renderer);
		this.mGLView.setId(666);

		//------------------------------------------Creating 3D View--------------------------------------------------------

		RelativeLayout global = new RelativeLayout(this);
		// Zoom and rotate overlays are kept in fields so onPause can detach their listeners.
		this.zoom_buttons = (RelativeLayout)android.view.LayoutInflater.from(this.getBaseContext()).inflate(R.layout.zoom_buttons, null);
		this.rotate_buttons = (RelativeLayout)android.view.LayoutInflater.from(this.getBaseContext()).inflate(R.layout.rotate_buttons, null);
		global.addView(this.mGLView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams zoom_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		zoom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoom_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams rotate_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rotate_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rotate_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		((ImageView)this.zoom_buttons.findViewById(R.id.zoom_in)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				final int action = motionEvent.getAction();

				// DOWN sets the flag and UP or CANCEL clears it; the timer applies the action while the flag
				// is set. Returning true keeps the UP event coming to this view.
				if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					Tank3DActivity.this.is_zoom_in = true;
				}
				if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
					Tank3DActivity.this.is_zoom_in = false;
				}

				return true;
			}
		});
		((ImageView)this.zoom_buttons.findViewById(R.id.zoom_out)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				final int action = motionEvent.getAction();

				// Same press-and-hold pattern as zoom_in, driving is_zoom_out.
				if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					Tank3DActivity.this.is_zoom_out = true;
				}
				if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
					Tank3DActivity.this.is_zoom_out = false;
				}

				return true;
			}
		});
		((ImageView)this.rotate_buttons.findViewById(R.id.rotate_left)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				final int action = motionEvent.getAction();

				// Same press-and-hold pattern, driving is_rotate_left for the timer.
				if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					Tank3DActivity.this.is_rotate_left = true;
				}
				if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
					Tank3DActivity.this.is_rotate_left = false;
				}

				return true;
			}
		});
		((ImageView)this.rotate_buttons.findViewById(R.id.rotate_right)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				final int action = motionEvent.getAction();

				// Same press-and-hold pattern, driving is_rotate_right for the timer.
				if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					Tank3DActivity.this.is_rotate_right = true;
				}
				if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
					Tank3DActivity.this.is_rotate_right = false;
				}

				return true;
			}
		});

		//---------------------------------End of Creating 3D view----------------------------------------------------------

		//--------------------------------Creating Module List tab-----------------------------------------------------------
		RelativeLayout modules = (RelativeLayout)android.view.LayoutInflater.from(this.getBaseContext()).inflate(R.layout.tank_tab_3d, null);
		RelativeLayout.LayoutParams modules_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		modules_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		modules_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		//--------------------------------End of creating Module List tab----------------------------------------------------

		global.addView(this.zoom_buttons, zoom_lp);
		global.addView(this.rotate_buttons, rotate_lp);
		global.addView(modules, modules_lp);
		this.setContentView(global);

		// Turretless tanks have no turret selector; choosing a gun can still move selected_turret
		// through SelectItem step 2.
		if (this.tank.noTurret) {
			this.findViewById(R.id.turret_container).setVisibility(View.GONE);
		}

		// Left offsets of the dropdown list for the gun (1) and turret (2) modules
		this.paddings[1] = Math.round(20 * this.density);
		this.paddings[2] = Math.round(99 * this.density);

		//Выбираем и проставляем в ModuleView модули
		this.SelectItem(new SelectedItem(2, this.selected_turret), false);
		// Type 2 runs first because it may change selected_gun; type 6 then redraws the gun button
		// and recomputes selected_gun_for_dropdown from the result.
		this.SelectItem(new SelectedItem(6, this.selected_gun), false);

		//Делаем список для ModuleDropDown
		((ListView)this.findViewById(R.id.modules_list)).setAdapter(new ModuleDropDownAdapter(this.tank, this.density, this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tank3DActivity.this.InfoClick((Integer)v.getTag());
			}
		}));
		((ListView)this.findViewById(R.id.modules_list)).setDivider(this.getResources().getDrawable(R.drawable.blank_pixel));
		((ListView)this.findViewById(R.id.modules_list)).setDividerHeight(Math.round(4 * this.density));

		// A click on a dropdown item applies the selected module and reloads its model
		((ListView)this.findViewById(R.id.modules_list)).setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int num, long l) {
				// ModuleClick stored the module type as the list tag, so the click becomes
				// SelectedItem(type, row index).
				Tank3DActivity.this.SelectItem(new SelectedItem((Integer)adapterView.getTag(), num), true);

				//Скрываем список модулей
				((LinearLayout)Tank3DActivity.this.findViewById(R.id.modules_list_container)).setVisibility(View.GONE);

				try {
					// The archive is opened for each swap and closed in the finally block below.
					String filename = Environment.getExternalStorageDirectory() + "/android/WoTKnowlegeDB/" + Integer.toString(15) + ".jpg";
					ZipFile zip = new ZipFile(filename);

					//Загружаем новую 3-D модель и ее текстуру
					try {
					// Holds the same lock as onDrawFrame, so the GL thread never renders while
					// parts are being removed and re-added.
					synchronized (Tank3DActivity.this) {
					switch (Tank3DActivity.this.dialog_type) {
						case 1:
							((RelativeLayout)Tank3DActivity.this.findViewById(R.id.gun_container)).setBackgroundColor(Color.TRANSPARENT);

							// The gun is a child of fake; it is detached and removed from the
							// world, and its replacement reattached, so it keeps following fake's
							// rotation and scale.
							Tank3DActivity.this.fake.removeChild(Tank3DActivity.this.gun);
							Tank3DActivity.this.world.removeObject(Tank3DActivity.this.gun);

							String turret_name = Tank3DActivity.this.tank.turrets.get(Tank3DActivity.this.selected_turret).slug.toLowerCase().replace("-", "_");
							// Entry name is built from the lowercased slugs with '-' turned into
							// '_', e.g. tank "T-1", turret "T-1_A", gun "G-2" give
							// "result_models/t_1/t_1_t_1_a_g_2.primitives.obj".
							String gun_name = "result_models/" + Tank3DActivity.this.tank.slug.toLowerCase().replace("-", "_") + "/" + Tank3DActivity.this.tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + "_" + Tank3DActivity.this.tank.turrets.get(Tank3DActivity.this.selected_turret).guns.get(Tank3DActivity.this.selected_gun).slug.toLowerCase().replace("-", "_") + ".primitives.obj";
							// loadOBJ returns an array and only its first object is used; clearing
							// the loader cache afterwards keeps parsed data from piling up between
							// loads.
							Tank3DActivity.this.gun = Loader.loadOBJ(zip.getInputStream(zip.getEntry(gun_name)), null, 1.0f)[0];
							Loader.clearCache();
							Tank3DActivity.this.setTexture("gun", zip);

							Tank3DActivity.this.fake.addChild(Tank3DActivity.this.gun);
							Tank3DActivity.this.world.addObject(Tank3DActivity.this.gun);
							// Only the newly loaded gun gets the cached razn offset; the other
							// parts keep the offset they already have.
							Tank3DActivity.this.moveAll(false, false);

							break;
						case 2:
							((RelativeLayout)Tank3DActivity.this.findViewById(R.id.turret_container)).setBackgroundColor(Color.TRANSPARENT);

							// The gun file name contains the turret name, so a turret change
							// reloads both turret and gun.
							Tank3DActivity.this.world.removeObject(Tank3DActivity.this.gun);
							Tank3DActivity.this.world.removeObject(Tank3DActivity.this.turret);

							turret_name = Tank3DActivity.this.tank.turrets.get(Tank3DActivity.this.selected_turret).slug.toLowerCase().replace("-", "_");
							Tank3DActivity.this.turret = Loader.loadOBJ(zip.getInputStream(zip.getEntry("result_models/" + Tank3DActivity.this.tank.slug.toLowerCase().replace("-", "_") + "/" + Tank3DActivity.this.tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + ".primitives.obj")), null, 1.0f)[0];
							Loader.clearCache();
							Tank3DActivity.this.setTexture("turret", zip);
							Tank3DActivity.this.fake.addChild(Tank3DActivity.this.turret);

							gun_name = "result_models/" + Tank3DActivity.this.tank.slug.toLowerCase().replace("-", "_") + "/" + Tank3DActivity.this.tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + "_" + Tank3DActivity.this.tank.turrets.get(Tank3DActivity.this.selected_turret).guns.get(Tank3DActivity.this.selected_gun).slug.toLowerCase().replace("-", "_") + ".primitives.obj";
							Tank3DActivity.this.gun = Loader.loadOBJ(zip.getInputStream(zip.getEntry(gun_name)), null, 1.0f)[0];
							Loader.clearCache();
							Tank3DActivity.this.setTexture("gun", zip);
							Tank3DActivity.this.fake.addChild(Tank3DActivity.this.gun);

							Tank3DActivity.this.world.addObject(Tank3DActivity.this.turret);
							Tank3DActivity.this.world.addObject(Tank3DActivity.this.gun);
							// Offsets the new turret and gun; hull and chassis keep their original
							// shift.
							Tank3DActivity.this.moveAll(false, true);
							break;
					}
					}
					} finally {
						zip.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Passes the new selection to the navigation listener so other tabs open with the
				// same modules.
				Tank3DActivity.this.menulistner.selected_gun = Tank3DActivity.this.selected_gun;
				Tank3DActivity.this.menulistner.selected_turret = Tank3DActivity.this.selected_turret;
				Tank3DActivity.this.dialog_showed = false;
			}
		});
	
		///////////////////////////////////Touch Events///////////////////////////////////////////
		this.mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Pinch scaling is cumulative, e.g. 1.0 then a 1.2 step gives 1.2; light tanks are
				// clamped to 1..3, others to 0.5..2.5.
				Tank3DActivity.this.mScaleFactor *= detector.getScaleFactor();

				// Don't let the object get too small or too large.
				Tank3DActivity.this.mScaleFactor = Math.max(Tank3DActivity.this.MinScale, Math.min(Tank3DActivity.this.mScaleFactor, Tank3DActivity.this.MaxScale));

				Tank3DActivity.this.fake.setScale(Tank3DActivity.this.mScaleFactor);
				return true;
			}
		});
		
		this.mRotateDetector = new RotateGestureDetector(this, new RotateGestureDetector.SimpleOnRotateGestureListener() {
			@Override
			public boolean onRotate(RotateGestureDetector detector) {
				// The detector reports degrees per event; they are converted to radians for jPCT's
				// rotateZ on the parent cube.
				float mRotationDegrees = detector.getRotationDegreesDelta();
				
				Tank3DActivity.this.fake.rotateZ((float)(Math.PI * mRotationDegrees / 180.0));
				return true;
			}
		});

		this.zoom_timer = new Timer();
		// First run is immediate with a 10 ms period; until the renderer sets fake each tick
		// returns early.
		this.zoom_timer.schedule(new MyTimerTask(this), 0, 10);
	}

	/**
	 * Applies a module choice and keeps selected_turret, selected_gun and
	 * selected_gun_for_dropdown consistent. Type 1 takes an index into tank.guns, type 2 an index
	 * into tank.turrets, and type 6 redraws the gun button from the current indices.
	 */
	public void SelectItem(SelectedItem item, boolean refresh) {
		switch (item.type) {
			//Если изменяется пушка шаг 1, находим, установлена ли эта пушка на данной башне
			case 1:
				// The chosen gun is matched by slug, because selected_gun must index the current
				// turret's guns rather than tank.guns.
				String gun_slug = this.tank.guns.get(item.num).slug;
				boolean finded = false;

				//1 шаг
				for (int n=0; n<this.tank.turrets.get(this.selected_turret).guns.size(); n++) {
					if (this.tank.turrets.get(this.selected_turret).guns.get(n).slug.equals(gun_slug)) {
						finded = true;
						this.selected_gun = n;
						break;
					}
				}

				//2 шаг
				if (this.tank.noTurret && !finded) {
					// When the gun is not on the current turret of a turretless tank,
					// selected_turret and selected_gun are set from a turret entry that carries
					// that slug.
					for (int tmp_turret=0; tmp_turret<this.tank.turrets.size(); tmp_turret++) {
						for (int tmp_gun=0; tmp_gun<this.tank.turrets.get(tmp_turret).guns.size(); tmp_gun++) {
							if (this.tank.turrets.get(tmp_turret).guns.get(tmp_gun).slug.equals(gun_slug)) {
								this.selected_turret = tmp_turret;
								this.selected_gun = tmp_gun;
								break;
							}
						}
					}
				}
				
				// The dropdown index is where the same slug sits in tank.guns.
				for (int n=0; n<this.tank.guns.size(); n++) {
					if (this.tank.guns.get(n).slug.equals(gun_slug)) {
						this.selected_gun_for_dropdown = n;
						break;
					}
				}

				//Перегружаем пушку в модуляции.
				((RelativeLayout)this.findViewById(R.id.gun_container)).removeAllViews();
				((RelativeLayout)this.findViewById(R.id.gun_container)).addView(ModuleGenerator.generateModule(this, 1, this.tank.turrets.get(this.selected_turret).guns.get(this.selected_gun), 0), new RelativeLayout.LayoutParams(Math.round(59 * this.density), ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			//Если меняется башня, ищем на новой башне такую же пушку. Получаем новую башню.
			case 2:
				// The current gun's slug is read before selected_turret changes; if no gun on the
				// new turret matches it, selected_gun keeps its previous index.
				String old_gun_slug = this.tank.turrets.get(this.selected_turret).guns.get(this.selected_gun).slug;

				this.selected_turret = item.num;

				for (int n=0; n<this.tank.turrets.get(this.selected_turret).guns.size(); n++) {
					if (this.tank.turrets.get(this.selected_turret).guns.get(n).slug.equals(old_gun_slug)) {
						this.selected_gun = n;
						break;
					}
				}

				for (int n=0; n<this.tank.guns.size(); n++) {
					if (this.tank.guns.get(n).slug.equals(old_gun_slug)) {
						this.selected_gun_for_dropdown = n;
						break;
					}
				}

				//Перегружаем башню в модуляции.
				((RelativeLayout)this.findViewById(R.id.turret_container)).removeAllViews();
				((RelativeLayout)this.findViewById(R.id.turret_container)).addView(ModuleGenerator.generateModule(this, 1, this.tank.turrets.get(this.selected_turret), 0), new RelativeLayout.LayoutParams(Math.round(59 * this.density), ViewGroup.LayoutParams.WRAP_CONTENT));
				break;
			// Used at startup, where the indices come from the intent or saved state; it rebuilds
			// the gun button and recomputes the dropdown index from them.
			case 6:
				((RelativeLayout)this.findViewById(R.id.gun_container)).removeAllViews();
				((RelativeLayout)this.findViewById(R.id.gun_container)).addView(ModuleGenerator.generateModule(this, 1, this.tank.turrets.get(this.selected_turret).guns.get(this.selected_gun), 0), new RelativeLayout.LayoutParams(Math.round(59 * this.density), ViewGroup.LayoutParams.WRAP_CONTENT));

				String gun_slugs = this.tank.turrets.get(this.selected_turret).guns.get(this.selected_gun).slug;
				for (int n=0; n<this.tank.guns.size(); n++) {
					if (this.tank.guns.get(n).slug.equals(gun_slugs)) {
						this.selected_gun_for_dropdown = n;
						break;
					}
				}
				break;
		}
	}

	/**
	 * num is the dropdown row; the gun or turret dialog is chosen by the module whose dropdown was
	 * opened last.
	 */
	public void InfoClick(int num) {
		switch (this.dialog_type) {
			case 1:
				ModulesDialogs.showGunDialog(num, this.tank, this, density);
				break;
			case 2:
				ModulesDialogs.showTurretDialog(num, this.tank, this, density);
				break;
		}
	}
	
	/**
	 * The three indices are restored in onCreate, so a recreated activity reloads the same gun and
	 * turret.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("selected_gun", this.selected_gun);
		outState.putInt("selected_gun_for_dropdown", this.selected_gun_for_dropdown);
		outState.putInt("selected_turret", this.selected_turret);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Window metrics come from the default display, while density is read from the resources.
		this.metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
		this.density  = this.getResources().getDisplayMetrics().density;

		// The intent extras must carry the serialized Tank under "tank"; everything below reads
		// from it.
		this.tank = (Tank)this.getIntent().getExtras().getSerializable("tank");

		this.is_skin = this.getIntent().getExtras().getBoolean("is_skin", false);

		if (savedInstanceState != null) {
			this.selected_gun = savedInstanceState.getInt("selected_gun", 0);
			this.selected_gun_for_dropdown = savedInstanceState.getInt("selected_gun_for_dropdown", 0);
			this.selected_turret = savedInstanceState.getInt("selected_turret", 0);
		} else {
			// Without saved state the gun defaults to tank.stok_gun_num; the dropdown index is
			// recomputed later by SelectItem type 6.
			this.selected_gun = this.getIntent().getExtras().getInt("selected_gun", this.tank.stok_gun_num);
			this.selected_turret = this.getIntent().getExtras().getInt("selected_turret", 0);
			this.selected_gun_for_dropdown = this.getIntent().getExtras().getInt("selected_gun_for_dropdown", 0);
		}

		// Light tanks start larger, at 1.5 within 1..3; all other types start at 1 within
		// 0.5..2.5.
		if (!this.tank.type.equals("lightTank")) {
			this.mScaleFactor = 1.f;
			this.MinScale = 0.5f;
			this.MaxScale = 2.5f;
		} else {
			this.mScaleFactor = 1.5f;
			this.MinScale = 1.f;
			this.MaxScale = 3.f;
		}

		this.menulistner = new ItemClickListnerWithGunTurret(this.tank, this);
		this.menulistner.selected_gun = this.selected_gun;
		this.menulistner.selected_turret = this.selected_turret;

		// Skin mode and model mode differ only in the navigation index and title passed here.
		if (this.is_skin) {
			this.current_index = 6;
			this.setupNavigation(this.getString(R.string.tank_skin_title), this.density, -1, this.menulistner, null);
		} else {
			this.current_index = 2;
			this.setupNavigation(this.getString(R.string.tank_3dmodel_title), this.density, -1, this.menulistner, null);
		}
	}
	
    /**
     * Releases the GL view, world, textures, listeners and timer; onResume rebuilds all of it
     * through reCreateView.
     */
    @Override
    protected void onPause() {
    	super.onPause();
		this.mGLView.onPause();
		try {
			// world is still null if the surface was never sized, so failures here are swallowed.
			this.world.removeAll();
		} catch (Exception e) {}
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}

		// These names match those added in setTexture; TextureManager is a singleton, so they
		// would otherwise outlive the activity.
		String[] txts_to_remove = {"chassis", "hull", "turret", "gun"};
		for(String txt: txts_to_remove) {
			if (TextureManager.getInstance().containsTexture(txt)) {
				TextureManager.getInstance().removeTexture(txt);
			}
		}

		// Clears held-button flags so a button held while pausing does not keep zooming or
		// rotating after resume.
		this.is_zoom_in = false;
		this.is_zoom_out = false;
		this.is_rotate_left = false;
		this.is_rotate_right = false;
		// With fake and chassis null, the timer task and onTouchEvent both ignore input until new
		// models load.
		this.turret = null;
		this.gun = null;
		this.chassis = null;
		this.hull = null;
		this.fake = null;
		this.mGLView = null;

		(this.zoom_buttons.findViewById(R.id.zoom_in)).setOnClickListener(null);
		(this.zoom_buttons.findViewById(R.id.zoom_in)).setOnTouchListener(null);
		(this.zoom_buttons.findViewById(R.id.zoom_out)).setOnClickListener(null);
		(this.zoom_buttons.findViewById(R.id.zoom_out)).setOnTouchListener(null);

		(this.rotate_buttons.findViewById(R.id.rotate_left)).setOnClickListener(null);
		(this.rotate_buttons.findViewById(R.id.rotate_left)).setOnTouchListener(null);
		(this.rotate_buttons.findViewById(R.id.rotate_right)).setOnClickListener(null);
		(this.rotate_buttons.findViewById(R.id.rotate_right)).setOnTouchListener(null);

		this.unbindDrawables(((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0));
		// Stops further ticks and drops cancelled tasks; reCreateView creates a new Timer.
		this.zoom_timer.cancel();
		this.zoom_timer.purge();
		
		this.zoom_timer = null;

		System.gc();
    }

	@Override
	protected void onResume() {
		super.onResume();

		if (this.mGLView != null) {
			this.mGLView.onResume();
		}

		// Runs on every resume, including the first, so the whole view tree and GL surface are
		// created here.
		this.reCreateView();
	}
	
	@Override
	@SuppressLint("InlinedApi")
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are passed straight to the superclass until the chassis is loaded and again
		// after onPause clears it.
		if (this.chassis == null) {
			return super.onTouchEvent(ev);
		}

		//3D Gesture Detectors
		this.mScaleDetector.onTouchEvent(ev);
		this.mRotateDetector.onTouchEvent(ev);

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();
		        
		        this.mLastTouchX = x;
		        this.mLastTouchY = y;
		        this.mActivePointerId = ev.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = ev.findPointerIndex(this.mActivePointerId);
			    final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);
				
				//Only move if the gesture detectors aren't processing a gesture
			    if (!this.mScaleDetector.isInProgress() && !this.mRotateDetector.isInProgress()) {
					final float dx = x - this.mLastTouchX;
					final float dy = y - this.mLastTouchY;
					
					// Only one-finger drags rotate, at -0.01 rad per pixel, e.g. 50 px right turns
					// fake by -0.5 rad about Y and vertical movement turns it about X.
					if (this.last_fingers_count == 1) {
						this.fake.rotateY(dx/-100);
						this.fake.rotateX(dy/-100);
					}

					this.mLastTouchX = x;
					this.mLastTouchY = y;
			    }
			   
			    break;
			}
		    case MotionEvent.ACTION_UP: {
		        this.mActivePointerId = INVALID_POINTER_ID;
		        break;
		    }
		    case MotionEvent.ACTION_CANCEL: {
		        this.mActivePointerId = INVALID_POINTER_ID;
		        break;
		    }
		    case MotionEvent.ACTION_POINTER_UP: {
		    	// For POINTER_UP the index of the lifted pointer is packed into the action bits.
		    	final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == this.mActivePointerId) {
		            // This was our active pointer going up. Choose a new
		            // active pointer and adjust accordingly.
		            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
		            this.mLastTouchX = ev.getX(newPointerIndex);
		            this.mLastTouchY = ev.getY(newPointerIndex);
		            this.mActivePointerId = ev.getPointerId(newPointerIndex);
				}
			    break;
		    }
		}

		// Stored after handling, so the next MOVE sees the count from this event.
		this.last_fingers_count = ev.getPointerCount();

    	try {
    		// Every handled touch event blocks the UI thread for 15 ms.
    		Thread.sleep(15);
    	} catch (Exception e) {}

		return super.onTouchEvent(ev);
	}
   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Id 1 is the legend item that onCreateOptionsMenu adds only in skin mode; it opens a
			// full-screen dialog where both OK and the close icon dismiss it.
			case 1: {
				final Dialog dg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				final RelativeLayout dg_content = (RelativeLayout)android.view.LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
				((TextView)dg_content.findViewById(R.id.dialog_title)).setText(R.string.legend_title);
				final ScrollView dg_view = (ScrollView) android.view.LayoutInflater.from(this).inflate(R.layout.legend_dialog, null);
				(dg_view.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dg.dismiss();
					}
				});
				((ImageView)dg_content.findViewById(R.id.dialog_close)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dg.dismiss();
					}
				});

				((RelativeLayout)dg_content.findViewById(R.id.dialog_content)).addView(dg_view);
				dg.setContentView(dg_content);

				dg.show();

				return true;
			}
			// The action bar home button closes this screen.
			case android.R.id.home:
				this.finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	} 

	/**
	 * Normal entry point; skin textures are allowed when is_skin is set.
	 */
	private void setTexture(String texture_name, ZipFile zip) throws IOException {
		this.setTexture(texture_name, zip, false);
	}
	
	/**
	 * Loads one texture into TextureManager under a fixed name (chassis, hull, turret or gun) and
	 * assigns it to that part, which must already be loaded. In skin mode images come from
	 * result_skins; the fallback recurses with dont_use_skins true, which forces result_textures.
	 */
	private void setTexture(String texture_name, ZipFile zip, boolean dont_use_skins) throws IOException {
		String textures_folder = "result_textures";
		
		if (!dont_use_skins && this.is_skin) {
			textures_folder = "result_skins";

			if (texture_name.equals("hull")) {
				// A tank without a hull skin uses the ordinary textures for the hull.
				if (zip.getEntry(textures_folder + "/" + this.tank.slug + "/" + "hull.jpg") == null) {
					this.setTexture("hull", zip, true);
					return;
				}
			} else if (texture_name.equals("turret")) {
				String tmp_texture_name = textures_folder + "/" + this.tank.slug + "/" + this.tank.turrets.get(this.selected_turret).slug.toLowerCase().replace("-", "_") + ".jpg";
				// The turret leaves the skin folder only if both its own skin and the hull skin
				// are missing; otherwise a missing turret image makes it use the "hull" texture
				// below.
				if ((zip.getEntry(tmp_texture_name) == null) && (zip.getEntry(textures_folder + "/" + this.tank.slug + "/" + "hull.jpg") == null)) {
					this.setTexture("turret", zip, true);
					return;
				}
			} else if (texture_name.equals("gun")) {
				// This probe only decides whether to leave the skin folder; it uses the same name
				// as the file actually loaded below.
				String tmp_texture_name = textures_folder + "/" + this.tank.slug + "/" + this.tank.turrets.get(this.selected_turret).guns.get(this.selected_gun).slug.toLowerCase().replace("-", "__") + ".jpg";
				if ((zip.getEntry(tmp_texture_name) == null) && (zip.getEntry(textures_folder + "/" + this.tank.slug + "/" + "hull.jpg") == null)) {
					this.setTexture("gun", zip, true);
					return;
				}
			}
		}

		if (texture_name.equals("gun")) {
			// Texture names are reused, so the old texture under this name is removed before the
			// new one is added.
			if (TextureManager.getInstance().containsTexture("gun")) {
				TextureManager.getInstance().removeTexture("gun");
			}

			System.gc();

			// The gun image name replaces '-' with "__", e.g. gun slug "G-2" gives "g__2.jpg";
			// texture paths use tank.slug as given, while model paths lowercase it.
			String tmp_texture_name = textures_folder + "/" + this.tank.slug + "/" + this.tank.turrets.get(this.selected_turret).guns.get(this.selected_gun).slug.toLowerCase().replace("-", "__") + ".jpg";
			if (zip.getEntry(tmp_texture_name) == null) {
				// With no gun image the gun shares the "hull" texture, so the hull texture must be
				// loaded before any gun.
				this.gun.setTexture("hull");
			} else {
				TextureManager.getInstance().addTexture("gun", new Texture(zip.getInputStream(zip.getEntry(tmp_texture_name))));

				this.gun.setTexture("gun");
			}
		}

		if (texture_name.equals("hull")) {
			if (TextureManager.getInstance().containsTexture("hull")) {
				TextureManager.getInstance().removeTexture("hull");
			}

			System.gc();

			// Every mode requires hull.jpg in the chosen folder; turret and gun can fall back to
			// it.
			Texture hullTexture = new Texture(zip.getInputStream(zip.getEntry(textures_folder + "/" + this.tank.slug + "/" + "hull.jpg")));
			TextureManager.getInstance().addTexture("hull", hullTexture);

			this.hull.setTexture("hull");
		}

		if (texture_name.equals("turret")) {
			if (TextureManager.getInstance().containsTexture("turret")) {
				TextureManager.getInstance().removeTexture("turret");
			}

			System.gc();

			String tmp_texture_name = textures_folder + "/" + this.tank.slug + "/" + this.tank.turrets.get(this.selected_turret).slug.toLowerCase().replace("-", "_") + ".jpg";
			if (zip.getEntry(tmp_texture_name) == null) {
				// Same fallback as the gun: the turret shares the hull texture when it has no
				// image of its own.
				this.turret.setTexture("hull");
			} else {
				TextureManager.getInstance().addTexture("turret", new Texture(zip.getInputStream(zip.getEntry(tmp_texture_name))));

				this.turret.setTexture("turret");
			}
		}

		if (texture_name.equals("chassis")) {
			if (TextureManager.getInstance().containsTexture("chassis")) {
				TextureManager.getInstance().removeTexture("chassis");
			}

			System.gc();

			// The chassis always uses result_textures/<slug>/track.jpg, even in skin mode.
			Texture chassis_texture = new Texture(zip.getInputStream(zip.getEntry("result_textures/" + this.tank.slug + "/" + "track.jpg")));
			TextureManager.getInstance().addTexture("chassis", chassis_texture);

			this.chassis.setTexture("chassis");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The legend item with id 1 exists only in skin mode, matching the case in
		// onOptionsItemSelected.
		if (this.is_skin) {
			menu.add(0, 1, 1, R.string.actionbar_legend_title).setIcon(R.drawable.legend_onoff).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs every 10 ms on the timer thread while a zoom or rotate button is held. Zoom moves 0.005
	 * per tick (0.5 per second) within MinScale and MaxScale, the same range as the pinch.
	 * Rotation is 0.008726646 rad (0.5 degrees) per tick, 50 degrees per second.
	 */
	private static class MyTimerTask extends TimerTask {
		/**
		 * Weak reference, so the scheduled task does not keep a paused or finished activity
		 * reachable.
		 */
		private WeakReference<Tank3DActivity> activity;

		public MyTimerTask(Tank3DActivity a) {
			this.activity = new WeakReference<Tank3DActivity>(a);
		}

		@Override
		public void run() {
			// Skips the tick when the activity is gone or when its models are not loaded or were
			// cleared by onPause.
			if (this.activity.get() == null || this.activity.get().fake == null) return;

			if (this.activity.get().is_zoom_in) {
				// The limit is checked before adding, so scale can pass MaxScale by at most one
				// step, e.g. 2.498 becomes 2.503.
				if (this.activity.get().mScaleFactor < this.activity.get().MaxScale) {
					this.activity.get().mScaleFactor += 0.005f;
					this.activity.get().fake.setScale(this.activity.get().mScaleFactor);
				}
			}

			if (this.activity.get().is_zoom_out) {
				if (this.activity.get().mScaleFactor > this.activity.get().MinScale) {
					this.activity.get().mScaleFactor -= 0.005f;
					this.activity.get().fake.setScale(this.activity.get().mScaleFactor);
				}
			}

			// Right turns fake by negative Z and left by positive Z; holding both cancels out.
			if (this.activity.get().is_rotate_right) {
				this.activity.get().fake.rotateZ(-0.008726646f);
			}

			if (this.activity.get().is_rotate_left) {
				this.activity.get().fake.rotateZ(0.008726646f);
			}
	    }
	}	

	/**
	 * GL-thread callbacks: onSurfaceChanged builds the frame buffer, world, light and models, and
	 * onDrawFrame renders them under the activity lock.
	 */
	static class MyRenderer implements GLSurfaceView.Renderer {
		private WeakReference<Tank3DActivity> activity;

		public MyRenderer(Tank3DActivity a) {
			this.activity = new WeakReference<Tank3DActivity>(a);
		}
		
		@Override
		public void onDrawFrame(GL10 gl) {
			try {
				// Nothing is drawn until onSurfaceChanged has created the frame buffer.
				if (this.activity.get() == null || this.activity.get().fb == null) return;

				// Same lock as the module swap in the item click handler, so a frame never sees a
				// half-replaced turret or gun.
				synchronized (this.activity.get()) {
				this.activity.get().fb.clear(this.activity.get().back);

				this.activity.get().world.renderScene(this.activity.get().fb);

				if (this.activity.get().fb != null) {
					try {
						this.activity.get().world.draw(this.activity.get().fb);
					} catch (Exception e) {}
				}
	        
				// Frame is shown after clearing, rendering and drawing; any exception drops the
				// whole frame silently.
				this.activity.get().fb.display();
				}
			} catch (Exception e) { }
		}
	
		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// Runs on each surface size change and replaces the frame buffer and world, then
			// reloads all models and textures.
			if (this.activity.get() == null) return;

			this.activity.get().fb = new FrameBuffer(gl, w, h);
			
			SimpleVector sv = new SimpleVector();

			this.activity.get().world = new World();
			// Ambient light keeps unlit sides visible; the sun is positioned below once the
			// chassis centre is known.
			this.activity.get().world.setAmbientLight(100, 100, 100);
			
			this.activity.get().sun = new Light(this.activity.get().world);
			this.activity.get().sun.setIntensity(255, 255, 255);

			String filename = Environment.getExternalStorageDirectory() + "/android/WoTKnowlegeDB/" + Integer.toString(15) + ".jpg";

			try {
				// Zero-size cube used only as the parent that carries every user rotation and
				// scale.
				this.activity.get().fake = Primitives.getCube(0.f);

				ZipFile zip = new ZipFile(filename);
				
				try {
				//Build Chassis
				this.activity.get().chassis = Loader.loadOBJ(zip.getInputStream(zip.getEntry("result_models/" + this.activity.get().tank.slug.toLowerCase().replace("-", "_") + "/" + this.activity.get().tank.slug.toLowerCase().replace("-", "_") + "_chassis.primitives.obj")), null, 1.0f)[0];
				Loader.clearCache();
				this.activity.get().setTexture("chassis", zip);
				this.activity.get().fake.addChild(this.activity.get().chassis);
				
				//Build Hull
				this.activity.get().hull = Loader.loadOBJ(zip.getInputStream(zip.getEntry("result_models/" + this.activity.get().tank.slug.toLowerCase().replace("-", "_") + "/" + this.activity.get().tank.slug.toLowerCase().replace("-", "_") + "_hull.primitives.obj")), null, 1.0f)[0];
				Loader.clearCache();
				this.activity.get().setTexture("hull", zip);
				this.activity.get().fake.addChild(this.activity.get().hull);
				
				//Build Turret
				String turret_name = this.activity.get().tank.turrets.get(this.activity.get().selected_turret).slug.toLowerCase().replace("-", "_");
				this.activity.get().turret = Loader.loadOBJ(zip.getInputStream(zip.getEntry("result_models/" + this.activity.get().tank.slug.toLowerCase().replace("-", "_") + "/" + this.activity.get().tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + ".primitives.obj")), null, 1.0f)[0];
				Loader.clearCache();
				this.activity.get().setTexture("turret", zip);
				this.activity.get().fake.addChild(this.activity.get().turret);
			
				//Build Gun
				String gun_name = "result_models/" + this.activity.get().tank.slug.toLowerCase().replace("-", "_") + "/" + this.activity.get().tank.slug.toLowerCase().replace("-", "_") + "_" + turret_name + "_" + this.activity.get().tank.turrets.get(this.activity.get().selected_turret).guns.get(this.activity.get().selected_gun).slug.toLowerCase().replace("-", "_") + ".primitives.obj";
				this.activity.get().gun = Loader.loadOBJ(zip.getInputStream(zip.getEntry(gun_name)), null, 1.0f)[0];
				Loader.clearCache();
				this.activity.get().setTexture("gun", zip);
				this.activity.get().fake.addChild(this.activity.get().gun);
				
				// addChild only links transforms; each part must also be added to the world to be
				// drawn.
				this.activity.get().world.addObject(this.activity.get().fake);
				
				this.activity.get().world.addObject(this.activity.get().chassis);
				this.activity.get().world.addObject(this.activity.get().hull);
				this.activity.get().world.addObject(this.activity.get().turret);
				this.activity.get().world.addObject(this.activity.get().gun);
				// First moveAll call, so razn is computed from all four parts and every part is
				// shifted.
				this.activity.get().moveAll(true, true);
				} finally {
					zip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On I/O failure the loading dialog is closed and orientation unlocked; chassis
				// stays null, so touches are ignored.
				if (this.activity.get().dialog.isShowing()) {
					this.activity.get().dialog.dismiss();
				}
				this.activity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				return;
			}

			Camera cam=this.activity.get().world.getCamera();

			cam.moveCamera(2, 10f);

			// The camera is aimed at the chassis centre after the offset from moveAll is applied.
			cam.lookAt(this.activity.get().chassis.getTransformedCenter());

			sv.set(this.activity.get().chassis.getTransformedCenter());
			// The light sits 100 units along negative z from the chassis centre.
			sv.z -= 100;
			this.activity.get().sun.setPosition(sv);
			MemoryHelper.compact();
			
			// Initial view: -90° about X and Y, +10° about Z (PI/18), then -30° about Y and X
			// (0.5235988 rad each).
			this.activity.get().fake.rotateX((float)-Math.PI / 2f);
			this.activity.get().fake.rotateY((float)-Math.PI / 2f);
			this.activity.get().fake.rotateZ((float)Math.PI / 18f);
			this.activity.get().fake.rotateY(-0.5235988f);
			this.activity.get().fake.rotateX(-0.5235988f);
			// Applies the starting scale chosen in onCreate, or the value kept from before the
			// last pause.
			this.activity.get().fake.setScale(this.activity.get().mScaleFactor);

			if (this.activity.get().dialog.isShowing()) {
				this.activity.get().dialog.dismiss();
			}
			
			// Releases the orientation lock taken in reCreateView now that loading is done.
			this.activity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		
		/**
		 * All setup is in onSurfaceChanged, which follows surface creation and also runs on each
		 * size change.
		 */
		@Override
		public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {}
	}
}
