/*
 * Shows a jPCT 3D model of the tank passed in the intent and colours its armour parts through a
 * GLSL shader, whose uniforms come from the chosen gun and shell of a second "shot" tank and from
 * a distance seek bar. onCreate restores the selected turret, gun, shot tank, shell and distance,
 * either from saved state or from the intent and the default SharedPreferences. onResume calls
 * reCreateView, which locks orientation, shows a loading dialog and builds the GL view and overlay
 * controls. The renderer's onSurfaceChanged then loads chassis, hull, turret and gun OBJ meshes
 * from a zip archive as children of one parent cube, reads armour rows from SQLite, colours, sorts
 * and centres the parts, then dismisses the dialog and unlocks orientation. Own turret or gun
 * picks reload meshes in the GetData task, while shot gun or shell picks only push new uniforms;
 * gestures, hold buttons and a 10 ms timer rotate and scale the parent cube, and onPause releases
 * the whole scene.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.adapters.ModuleDropDownAdapter;
import com.telvelor.wot.knowlege.adapters.ShotTanksAdapted;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.classes.ExpandedListView;
import com.telvelor.wot.knowlege.classes.ModuleGenerator;
import com.telvelor.wot.knowlege.classes.ModulesDialogs;
import com.telvelor.wot.knowlege.classes.detectors.RotateGestureDetector;
import com.telvelor.wot.knowlege.datatypes.SelectedItem;
import com.telvelor.wot.knowlege.datatypes.armors.ArmorManager;
import com.telvelor.wot.knowlege.datatypes.armors.tResultArmor;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.datatypes.tanks.TankLittle;
import com.telvelor.wot.knowlege.tankactivities.classes.ItemClickListnerWithGunTurret;
import com.telvelor.wot.knowlege.tankactivities.navigations.Navigator;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Loader;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Activity state is split between UI fields touched on the main thread, scene fields created on
 * the GL thread by MyRenderer, and flags read by MyTimerTask on its own timer thread.
 */
@SuppressLint("InlinedApi")
public class TankShots extends ___TankInnerLayout {
	
	/**
	 * Sentinel stored in mActivePointerId after ACTION_UP or ACTION_CANCEL, meaning no finger is
	 * tracked for drag rotation.
	 */
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Mirrors selected_gun and selected_turret; onCreate seeds it and SelectItem copies both
	 * indexes into it after every selection, before it is handed to setupNavigation.
	 */
	public ItemClickListnerWithGunTurret menulistner;
	/**
	 * Created in reCreateView; selectShotTank calls setShotTank on it, so a shot tank can only be
	 * selected after reCreateView has built the adapter.
	 */
	private ModuleDropDownAdapter mod_adapter;
	private RelativeLayout rotate_buttons;
	/**
	 * Loading dialog shown by reCreateView; MyRenderer.onSurfaceChanged dismisses it once the
	 * model is loaded, and onPause dismisses it if it is still showing.
	 */
	private Dialog dialog;
	private RotateGestureDetector mRotateDetector;
	/**
	 * Built in onSurfaceChanged on the GL thread and shared by every part through set_texture; it
	 * stays null until the first surface exists, which is why update_shader checks it.
	 */
	public GLSLShader shdr;
	private DisplayMetrics metrics;
	/**
	 * Tank whose selected gun and shell supply the shell values fed to the shader; it stays null
	 * until chosen in the dialog, restored from the bundle, or reloaded from preferences.
	 */
	public Tank shotTank;
	/**
	 * Index into shotTank.guns; saved to the bundle and to preferences together with
	 * fire_selected_shell.
	 */
	private Integer fire_selected_gun=0;
	/**
	 * Index into the shells of shotTank.guns.get(fire_selected_gun); SelectItem type 7 resets it
	 * to 0 whenever the gun changes.
	 */
	private Integer fire_selected_shell=0;
	/**
	 * Display density; every dp size in this class is multiplied by it, e.g. 59 dp at density 2
	 * becomes 118 px.
	 */
	float density;
	/**
	 * Distance in metres; drives the seek bar progress, the label text and the input_distance
	 * uniform, and defaults to 100 when nothing is restored.
	 */
	public int distance = 100;
	/**
	 * Tag of the dropdown that is open or was last opened: 1 own gun, 2 own turret, 7 shot gun, 8
	 * shot shell; GetData and InfoClick branch on it.
	 */
	private int dialog_type;
	private ScaleGestureDetector mScaleDetector;
	private ArmorManager armors;

	/**
	 * Drives MyTimerTask every 10 ms; reCreateView creates it and onPause cancels it, so one timer
	 * exists per resumed session.
	 */
	private Timer zoom_timer;
	
	// base of rendering
		private GLSurfaceView mGLView;
		/**
		 * Holds the activity only weakly; set to null in onPause together with the GL view.
		 */
		private MyRenderer renderer = null;
		/**
		 * Frame buffer and world are created in onSurfaceChanged; onDrawFrame draws nothing while
		 * fb is null.
		 */
		private FrameBuffer fb = null;
		private World world = null;
		/**
		 * Clear colour used by onDrawFrame before each frame.
		 */
		private RGBColor back = new RGBColor(0, 0, 0);
		// for touchs events
		private float mLastTouchX;
		/**
		 * Last pointer position, used in ACTION_MOVE to turn finger movement into rotation deltas.
		 */
		private float mLastTouchY;
		/**
		 * Current uniform scale of the parent cube; onCreate sets the start value and the bounds
		 * per tank type.
		 */
		private float mScaleFactor = 1.f;
		/**
		 * Bounds used by the pinch gesture clamp; the zoom buttons in MyTimerTask check fixed
		 * limits of 0.5 and 2.5 instead.
		 */
		private float MinScale = 0.5f;
		private float MaxScale = 2.5f;
		/**
		 * Pointer id whose movement drives drag rotation, or INVALID_POINTER_ID when no finger is
		 * tracked.
		 */
		private int mActivePointerId = INVALID_POINTER_ID;
		
	    /**
	     * Pointer count of the previous touch event; ACTION_MOVE only rotates when it was 1, so
	     * two-finger pinch or twist does not also drag-rotate.
	     */
	    public int last_fingers_count=0;

		
		
		
		/**
		 * Index into the selected turret's own guns list, not into tank.guns.
		 */
		private Integer selected_gun=0;
		/**
		 * Index of the same gun within tank.guns, the full list shown in the gun dropdown;
		 * SelectItem keeps it matched to selected_gun by slug.
		 */
		private Integer selected_gun_for_dropdown=0;
		/**
		 * Index into tank.turrets; it also chooses which turret and gun OBJ files are loaded.
		 */
		private Integer selected_turret=0;	
		/**
		 * Left margins of the dropdown, indexed directly by tag, so only entries 1, 2, 7 and 8 are
		 * filled in reCreateView.
		 */
		private int[] paddings = new int[9];
		/**
		 * True while the module dropdown is visible; ModuleClick and ShowTankSelectDialog close it
		 * first when it is set.
		 */
		private boolean dialog_showed = false;
		/**
		 * Parent cube from Primitives.getCube(0); every part is added as its child, so rotating or
		 * scaling it moves the whole model.
		 */
		protected Object3D fake = null;

		/**
		 * Part meshes loaded from the archive; each array may hold several objects, and all four
		 * are nulled in onPause.
		 */
		protected Object3D[] hulls = null;
		protected Object3D[] turrets = null;
		protected Object3D[] guns = null;
		protected Object3D[] chassiss = null;
		/**
		 * Hold flags set on ACTION_DOWN and cleared on ACTION_UP by the button touch listeners,
		 * and polled by MyTimerTask every 10 ms.
		 */
		private boolean is_zoom_in=false;
		private boolean is_zoom_out=false;
		private boolean is_rotate_left=false;
		private boolean is_rotate_right=false;
		
		//stats
		public float pierc = -1.0f;
		/**
		 * Shell stats copied from the selected shot shell by SelectItem type 8; pierc, pierc500
		 * and calibr stay at -1 until a shell is picked, and all are sent as shader uniforms.
		 */
		public float pierc500 = -1.0f;
		public float calibr = -1.0f;
		/**
		 * 0 for HIGH_EXPLOSIVE shells, otherwise 1.
		 */
		public float have_ricoshet = 1.0f;
		/**
		 * 85 for HOLLOW_CHARGE shells, otherwise 70.
		 */
		public float ricoshet_angle = 70.f;
		/**
		 * 2 for ARMOR_PIERCING_CR shells, otherwise 4.
		 */
		public float norm_angle = 4.f;
		/**
		 * True when the select dialog was opened from the view tagged "own"; picking a tank then
		 * opens it in a new screen instead of making it the shot tank.
		 */
		public boolean tank_dilog_own_tank=false;
		/**
		 * 0 for HOLLOW_CHARGE shells, otherwise 1.
		 */
		public float tree_calibers_rule = 1.f;
		
		
		
		
		
		
		/**
		 * Running Z bounds; the start values lie outside any expected coordinate, so the first
		 * bounding box replaces both.
		 */
		private class MinMax{
			public float mn, mx;
			public MinMax(){
				mn=99999.f;
				mx=-99999.f;
			}
		}
		
		/**
		 * Gives sort offsets from a running counter: only objects matching the ekrans filter
		 * receive one, but the counter advances for every object, and the next counter value is
		 * returned so calls can be chained.
		 */
		private int sortObjects(Object3D[] arr, boolean ekrans, int start_point){
			for (int n=0; n<arr.length; n++)
			{
				if (!ekrans){
					// Names are normalised with ArmorManager.tranform_name_to_normal before the
					// lookup, the same way set_texture looks up colours.
					if (!armors.ekrans_names.contains(ArmorManager.tranform_name_to_normal(arr[n].getName())))
						arr[n].setSortOffset(start_point);	
				}else
				{
					if (armors.ekrans_names.contains(ArmorManager.tranform_name_to_normal(arr[n].getName())))
						arr[n].setSortOffset(start_point);
				}
				// Advancing for skipped objects makes the offset equal to the object's position in
				// the chain; e.g. with 3 objects and start_point 5 the offsets are 5, 6, 7 and 8
				// is returned.
				start_point++;
			}
			return start_point;
		}
		
		/**
		 * Widens obj with each mesh's bounding box; entries 4 and 5 of jPCT's box are minimum and
		 * maximum Z, so only the Z extent is tracked.
		 */
		private MinMax findMinMax(MinMax obj, Object3D[] arr){
			for (int n=0; n<arr.length; n++)
			{
				float[] coords = arr[n].getMesh().getBoundingBox();
				if (coords[4]<obj.mn) obj.mn = coords[4];
				if (coords[5]>obj.mx) obj.mx = coords[5];
			}
			return obj;
		}
		
		/**
		 * Shifts every object in arr along Z by -raz.
		 */
		private void setPosition(Object3D[] arr, float raz){
			for (int n=0; n<arr.length; n++)
			{
				arr[n].translate(0,0,-raz);					
			}
		}
		
		/**
		 * Centres the model on Z; e.g. mn -1 and mx 3 give raz 1, so every part moves by -1 and
		 * spans -2 to 2 around the origin the camera looks at. If all arrays are empty, raz is
		 * (99999 - 99999) / 2 = 0 and nothing moves.
		 */
		private void moveObjects(){
			// find Z bounds and center the objects
			MinMax mr = new MinMax();
			// All four arrays must be loaded, since a null array would fail in the loop.
			mr = findMinMax(mr, hulls);
			mr = findMinMax(mr, chassiss);
			mr = findMinMax(mr, turrets);
			mr = findMinMax(mr, guns);
			float raz = ((mr.mx + mr.mn) / 2.f);
			setPosition(hulls,raz );
			setPosition(chassiss, raz );
			setPosition(turrets, raz);
			setPosition(guns, raz);
		}
		
		/**
		 * Closes the archive if it was opened; a close failure is only printed.
		 */
		private static void closeZip(ZipFile zip){
			if (zip!=null) try {
				zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Two passes over the same order: every object outside ekrans_names gets a lower offset
		 * than every object in it. E.g. with five objects in total, the first pass can hand out 0
		 * to 4 and the second 5 to 9.
		 */
		private void resetObjectsSort(){
			int start_point = 0;
			//not ekrans first
			start_point = sortObjects(hulls, false, start_point );
			start_point = sortObjects(chassiss, false, start_point);
			start_point = sortObjects(turrets,false, start_point);
			start_point = sortObjects(guns,false, start_point);
			//ekrans second
			start_point = sortObjects(hulls, true, start_point);
			start_point = sortObjects(chassiss, true, start_point);
			start_point = sortObjects(turrets, true, start_point);
			start_point = sortObjects(guns, true, start_point);	
			// Centring runs after sorting, once all four arrays are in place.
			moveObjects();
		}
	
		/**
		 * Pushes all eight shot values to the shader; before onSurfaceChanged has built shdr it
		 * does nothing, and onSurfaceChanged then sets the same uniforms itself.
		 */
		public void update_shader(){
			if (shdr!=null){
			shdr.setUniform("input_caliber", calibr);
			shdr.setUniform("input_piercing", pierc);
			shdr.setUniform("input_piercing500", pierc500);
			shdr.setUniform("have_ricoshet", have_ricoshet);
			shdr.setUniform("ricoshet_angle", ricoshet_angle);
			shdr.setUniform("input_distance", distance*1.0f);
			shdr.setUniform("norm_angle", norm_angle);
			shdr.setUniform("tree_calibers_rule", tree_calibers_rule);
			}
		}
		
		/**
		 * Loads the shot tank from its id, hands it to the dropdown adapter, replaces the small
		 * tank header, then selects gun 0, which in turn selects shell 0 and updates the shader.
		 */
		public void selectShotTank(int id){
			shotTank = new Tank(id, this.getBaseContext()); 
			mod_adapter.setShotTank(shotTank);
			((RelativeLayout)findViewById(R.id.tank_shot_container)).removeAllViews();
			((RelativeLayout)findViewById(R.id.tank_shot_container)).addView(new TankLittle(id,this).getLayout( this), new RelativeLayout.LayoutParams(Math.round(134*density), Math.round(41*density)));
			// Type 7 with index 0 cascades into type 8 with index 0 inside SelectItem.
			SelectItem(new SelectedItem(7,0));

		}
		
		/**
		 * Opens a full-screen tank picker with nation and type filters; the clicked view's String
		 * tag decides whether the pick becomes the shot tank or opens that tank as the own tank.
		 */
		public void ShowTankSelectDialog(View v){
			// Only the tag "own" selects own-tank mode; any other String tag means shot tank.
			tank_dilog_own_tank = ((String)v.getTag()).equals("own")?true:false;
			if (dialog_showed){
				this.findViewById(R.id.modules_list_container).setVisibility(View.GONE);
				// Removes the highlight of whichever module container belongs to the open dropdown
				// before it is hidden.
				switch (dialog_type){
				
				case 1:this.findViewById(R.id.gun_container).setBackgroundColor(0x00000000);
				break;
				case 2:this.findViewById(R.id.turret_container).setBackgroundColor(0x00000000);
				break;
				case 7:this.findViewById(R.id.shot_gun_container).setBackgroundColor(0x00000000);
				break;
				case 8:this.findViewById(R.id.shot_shell_container).setBackgroundColor(0x00000000);
				break;
				}
				dialog_showed = false;
			}
			// Final because the close, cancel and list listeners below dismiss it.
			final Dialog dg = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			RelativeLayout dg_content = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
			if (tank_dilog_own_tank) 
				((TextView)dg_content.findViewById(R.id.dialog_title)).setText(R.string.own_select);
			else
				((TextView)dg_content.findViewById(R.id.dialog_title)).setText(R.string.shots_select);
			// Filter buttons and the tank list live in this inflated view, which is placed inside
			// the generic dialog frame at the end.
			final ScrollView dg_view = (ScrollView)LayoutInflater.from(this).inflate(R.layout.shot_tank_select_dialog, null);
			dg_content.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dg.dismiss();
				}
			});
			dg_view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dg.dismiss();
				}
			});
			
			// Nation filter views; each one's tag is passed to adapter.setNation when it is
			// tapped.
			final int[] nations_id = new int[] {R.id.shots_nation_uk,R.id.shots_nation_china,R.id.shots_nation_france,R.id.shots_nation_ussr,R.id.shots_nation_usa,R.id.shots_nation_germany,R.id.shots_nation_japan};
			// One adapter keeps both filters, so a nation and a type can be combined.
			final ShotTanksAdapted adapter = new ShotTanksAdapted(this.getBaseContext());
			
			((ExpandedListView)dg_view.findViewById(R.id.shot_tanks_list)).setAdapter(adapter);
			
			AdapterView.OnItemClickListener dialog_tank_click = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The id comes from the list's adapter at the clicked position and is cast to
					// int for Tank.
					long tank_id = ((ExpandedListView)dg_view.findViewById(R.id.shot_tanks_list)).getAdapter().getItemId(position);
					dg.dismiss();
					if (!tank_dilog_own_tank) selectShotTank((int)tank_id);
					else{	
						// Opens the picked tank with tab index 10, the same value onCreate stores
						// in current_index, then finishes this screen.
						Navigator.OpenTankTab(TankShots.this, 10, new Tank((int)tank_id, TankShots.this.getBaseContext()), null);
						TankShots.this.finish();
					}
					
				}
			};
			
			((ExpandedListView)dg_view.findViewById(R.id.shot_tanks_list)).setOnItemClickListener(dialog_tank_click);
			
			View.OnClickListener nation_click_listner = new View.OnClickListener() {
				public void onClick(View v) {
					final String nation = ((String)v.getTag());
					// Only the tapped nation's ok mark stays visible after every mark is hidden.
					adapter.setNation(nation);
					for (int n=0; n<nations_id.length;n++)
					{
						dg_view.findViewById(nations_id[n]).findViewById(R.id.ok).setVisibility(View.GONE);                                                                       
					}
					v.findViewById(R.id.ok).setVisibility(View.VISIBLE);
				}   
			};
			
			// Type filter views, handled the same way as the nations through adapter.setType.
			final int[] types_id = new int[] {R.id.shots_type_lighttank,R.id.shots_type_mediumTank,R.id.shots_type_heavyTank,R.id.shots_type_ATSPG,R.id.shots_type_SPG};
			View.OnClickListener type_click_listner = new View.OnClickListener() {
				public void onClick(View v) {
					final String type = ((String)v.getTag());
					adapter.setType(type);

					for (int n=0; n<types_id.length;n++)
					{
						dg_view.findViewById(types_id[n]).findViewById(R.id.ok).setVisibility(View.GONE);                                                                       
					}
					
						v.findViewById(R.id.ok).setVisibility(View.VISIBLE);	
					
				}
			};
			
			// One counter serves both wiring loops.
			int n;
			for (n=0; n<nations_id.length;n++)
			{
				dg_view.findViewById(nations_id[n]).setOnClickListener(nation_click_listner);                                                                       
			}
			for (n=0; n<types_id.length;n++)
			{
				dg_view.findViewById(types_id[n]).setOnClickListener(type_click_listner);                                                                       
			}
			
			((RelativeLayout)dg_content.findViewById(R.id.dialog_content)).addView(dg_view);
			dg.setContentView(dg_content);
			dg.show();
	
		}
	
	/**
	 * Keys written here are read back in onCreate; the shot tank is stored as a Serializable so it
	 * survives recreation without a reload.
	 */
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
	       super.onSaveInstanceState(icicle);
	       icicle.putInt("selected_gun", selected_gun);
	       icicle.putInt("selected_gun_for_dropdown", selected_gun_for_dropdown);
	       icicle.putInt("selected_turret", selected_turret);
	       icicle.putSerializable("fireTank", shotTank);
	       icicle.putInt("fire_selected_gun", fire_selected_gun);
	       icicle.putInt("fire_selected_shell", fire_selected_shell);
	       icicle.putInt("distance", distance);
	   }
	

	
	/**
	 * Colours one part from the armour entry found under its normalised name, or with blue at
	 * alpha 0 when no entry exists; culling is off so inner faces are drawn, and every part shares
	 * shdr.
	 */
	private void set_texture(Object3D obj){
		
		String name = ArmorManager.tranform_name_to_normal(obj.getName());
		if (armors.all_colors.containsKey(name)){
			RGBColor tmp = armors.all_colors.get(name).shaderColor;
			obj.setAdditionalColor(tmp);
		}else{
			obj.setAdditionalColor(new RGBColor(0,0,255, 0));
		}
		
		// Back faces are kept so the inside of open meshes stays visible.
		obj.setCulling(false);
		obj.setShader(shdr);

		
	}
	
	
	
	

	
	/**
	 * Must follow reGetArmors, because set_texture reads colours from the current armors.
	 */
	private void create_and_set_textures(){
		// init material
		for (int n=0; n<hulls.length; n++) set_texture(hulls[n]);
		for (int n=0; n<chassiss.length; n++) set_texture(chassiss[n]);
		for (int n=0; n<turrets.length; n++) set_texture(turrets[n]);
		for (int n=0; n<guns.length; n++) set_texture(guns[n]);
	}

	/**
	 * Removes from jPCT's global TextureManager any texture named after an armour key; it returns
	 * at once when armors or its colour map is null, as before the first load.
	 */
	private void clear_textures(){
		
		if (armors!=null && armors.all_colors!=null) for (Map.Entry<String, tResultArmor> entry: armors.all_colors.entrySet()) { 
			if (TextureManager.getInstance().containsTexture(entry.getKey()))
				TextureManager.getInstance().removeTexture(entry.getKey());
		}
		
	}
	

	/**
	 * Rebuilds armors from the four current part arrays and the database rows for the hull, the
	 * selected turret, the selected gun and the first chassis, then calls sort_and_prepare once
	 * all rows are added.
	 */
	private void reGetArmors(){
		clear_textures();
		armors = new ArmorManager(hulls, turrets, chassiss, guns, false);
		DbProvider dbHelper = new DbProvider(this);
		final SQLiteDatabase db = dbHelper.getRedableDatabase();
		// Ids are concatenated as integers; the chassis row always comes from index 0, while
		// turret and gun follow selected_turret and selected_gun.
		String armors_query = "SELECT * from armors where (armor_item_name='hull' and armor_item_id="+Integer.toString(tank.id)+")" +
				" OR (armor_item_name='turret' and armor_item_id="+Integer.toString(tank.turrets.get(selected_turret).id)+")" +
				" OR (armor_item_name='gun' and armor_item_id="+Integer.toString(tank.turrets.get(selected_turret).guns.get(selected_gun).id)+")" +
				" OR (armor_item_name='chassis' and armor_item_id="+Integer.toString(tank.chassis.get(0).id)+")";
		Cursor armor_data = db.rawQuery(armors_query, null);	
		// Each row adds its armor_name, armor_value and isEkran flag to the manager.
		while (armor_data.moveToNext()) 
			armors.add(armor_data.getString(armor_data.getColumnIndex("armor_name")),
					armor_data.getFloat(armor_data.getColumnIndex("armor_value")),
					armor_data.getInt(armor_data.getColumnIndex("isEkran")));
	
		// The cursor and the database are closed before sort_and_prepare runs.
		armor_data.close();
		db.close();
		armors.sort_and_prepare();

	}
	
	
	
	/**
	 * Pins the current portrait or landscape orientation while loading runs, so a rotation cannot
	 * restart the activity mid-load; onSurfaceChanged releases it with
	 * SCREEN_ORIENTATION_UNSPECIFIED, and any other orientation value leaves it unlocked.
	 */
	private void mLockScreenRotation() {
	    // Stop the screen orientation changing during an event
	    switch (this.getResources().getConfiguration().orientation) {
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
	 * Toggles the module dropdown for the tapped container, whose String tag must parse as 1, 2, 7
	 * or 8; when a different dropdown is open it closes that one and calls itself again to open
	 * the new one.
	 */
	public void ModuleClick(View v) {
		
		int tag = Integer.parseInt((String) v.getTag());
		// Closing path: hide the list and clear the open container's highlight.
		if (dialog_showed) {
			this.findViewById(R.id.modules_list_container).setVisibility(
					View.GONE);
			switch (dialog_type) {

			case 1:
				this.findViewById(R.id.gun_container).setBackgroundColor(
						0x00000000);
				break;
			case 2:
				this.findViewById(R.id.turret_container).setBackgroundColor(
						0x00000000);
				break;
			case 7:
				this.findViewById(R.id.shot_gun_container).setBackgroundColor(
						0x00000000);
				break;
			case 8:
				this.findViewById(R.id.shot_shell_container)
						.setBackgroundColor(0x00000000);
				break;
			}

			dialog_showed = false;

			// Example: the gun list (1) is open and the turret (2) is tapped; this pass closes it,
			// dialog_showed becomes false, and the recursive call takes the opening branch for tag
			// 2. Tapping the same container only closes it.
			if (dialog_type!=tag) ModuleClick(v); // for recursive sets dropdown
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this
					.findViewById(R.id.modules_list_container)
					.getLayoutParams();
			// The list is 300 dp wide; it is pulled left so it ends 10 dp before the right edge,
			// and shot tags are always right-aligned. Example with density 2 and 800 px width: tag
			// 2 gives 198 + 600 > 780, so left = 800 - 20 - 600 = 180.
			int left  = paddings[tag];
			if (left+300*density>metrics.widthPixels-10*density || tag>=7) left = Math.round(metrics.widthPixels-10*density-300*density);
			
			lp.setMargins(left, 0, 0, 0);
			this.findViewById(R.id.modules_list_container).setLayoutParams(lp);
			// Recorded before building rows so the close path, InfoClick and GetData know which
			// list is shown.
			dialog_type = tag;
			// One entry per row; 0 marks a plain row, while 3 or 4 mark a row the adapter draws
			// taller and flags.
			int[] enables = new int[0];
			
			switch (tag) {
			case 1:
			
				
				// A gun not mounted on the selected turret gets 3, except on turretless tanks
				// where every gun stays 0.
				enables = new int[tank.guns.size()];
				for (int n = 0; n < enables.length; n++)
					enables[n] = 0;
				for (int n = 0; n < tank.guns.size(); n++) {
					if (tank.turrets.get(selected_turret).guns_slugs.contains(tank.guns.get(n).slug))
						enables[n] = 0;
					else 
						if (!tank.noTurret)
							enables[n] = 3;
				}
				break;
			case 2:
				// A turret that cannot carry the currently selected gun's slug gets 4.
				enables = new int[tank.turrets.size()];
				for (int n = 0; n < enables.length; n++)
					enables[n] = 0;
				for (int n = 0; n < tank.turrets.size(); n++) {
					if (tank.turrets.get(n).guns_slugs.contains(tank.turrets.get(selected_turret).guns.get(selected_gun).slug))
						enables[n] = 0;
					else enables[n] = 4;
				}
				break;
			case 7:
				// Shot gun and shell rows are never flagged.
				enables = new int[shotTank.guns.size()];
				for (int n = 0; n < enables.length; n++)
					enables[n] = 0;
	
				break;

				case 8:
					// Row count follows the shells of the selected shot gun.
					enables = new int[shotTank.guns.get(fire_selected_gun).shells.size()];
					for (int n = 0; n < enables.length; n++)
						enables[n] = 0;
		
					break;
					
			}
	
			// Rows of 59 dp (plain) or 74 dp (flagged) with 4 dp gaps, plus 10 dp; e.g. three
			// plain rows at density 2 give 3*118 + 2*8 + 20 = 390 px.
			int new_height = 0;
			for (int n = 0; n < enables.length; n++) {
				if (enables[n] == 0)
					new_height += Math.round(59 * density);
				else
					new_height += Math.round(74 * density);
	
				if (n != enables.length - 1)
					new_height += Math.round(4 * density);
			}
	
			new_height = Math.round(new_height + 10 * density);
			// Height cap: screen height minus action bar minus round(20 + density + 83 dp + 20
			// dp); at density 2 that deduction is 20 + 2 + 166 + 40 = 228 px.
			int content_height = metrics.heightPixels
					- this.getSupportActionBar().getHeight() - Math.round(20+density+83*density+20*density);
			if (new_height > content_height)
				new_height = content_height;
			
	
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) this
					.findViewById(R.id.modules_list_container)
					.getLayoutParams();
			lp1.height = new_height;
			this.findViewById(R.id.modules_list_container).setLayoutParams(lp1);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) this
					.findViewById(R.id.modules_list).getLayoutParams();
			// The inner list is 10 dp shorter than its container.
			llp.height = Math.round(new_height - Math.round(10 * density));
			this.findViewById(R.id.modules_list).setLayoutParams(llp);
			((ModuleDropDownAdapter) ((ListView) this
					.findViewById(R.id.modules_list)).getAdapter()).updateData(selected_gun_for_dropdown,selected_turret,0, 0, 0, fire_selected_gun,fire_selected_shell,tag, enables);
			((ModuleDropDownAdapter) ((ListView) this
					.findViewById(R.id.modules_list)).getAdapter())
					.notifyDataSetChanged();
			this.findViewById(R.id.modules_list_container).setVisibility(
					View.VISIBLE);
			// The tag on the ListView tells the shared item-click listener which kind of selection
			// a row tap means.
			this.findViewById(R.id.modules_list).setTag(tag);

			dialog_showed = true;
			// Highlights the container whose list is now open.
			switch (dialog_type) {
	
			case 1:
				this.findViewById(R.id.gun_container).setBackgroundResource(R.drawable.module_dropdown_showed);
				break;
			case 2:
				this.findViewById(R.id.turret_container).setBackgroundResource(
						R.drawable.module_dropdown_showed);
				break;
			case 7:
				this.findViewById(R.id.shot_gun_container).setBackgroundResource(R.drawable.module_dropdown_showed);
				break;
			case 8:
				this.findViewById(R.id.shot_shell_container).setBackgroundResource(
						R.drawable.module_dropdown_showed);
				break;
			}
		}
	
	}
	
	/**
	 * Builds the whole screen on every resume: loading dialog, GL view, overlay controls,
	 * listeners, adapters and timer. The order matters, because the dialog and orientation lock
	 * must be in place before the GL surface starts loading, and mod_adapter must exist before
	 * selectShotTank runs.
	 */
	private void reCreateView(){
		try {
			// Runs "logcat -c" to clear the log buffer; any failure is only printed.
			Runtime.getRuntime().exec(new String[] { "logcat", "-c" });
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	    
	    mLockScreenRotation();
	   
	    
	    
    //init dialog
		dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Not cancelable, so it stays until the renderer dismisses it or onPause runs.
		dialog.setCancelable(false);
		
    	RelativeLayout dialog_view = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
    	((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setImageBitmap(null);
    	((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setBackgroundResource(R.anim.loadinganim);
		// Starting is posted so the frame animation begins once the image view is attached and has
		// its background.
		final AnimationDrawable mailAnimation = (AnimationDrawable) ((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).getBackground();
        ((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).post(new Runnable() {
            public void run() {
                if (mailAnimation != null) {
                	mailAnimation.start();
                }
            }
        });
        
        dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, 
        		ViewGroup.LayoutParams.FILL_PARENT
                ));
        // The window is stretched as well, so the translucent dialog covers the whole screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        dialog.show();                              
	    	    
		// init glsurfaceview
		mGLView = new GLSurfaceView(this);
		// ES 2.0 is required for GLSLShader.
		mGLView.setEGLContextClientVersion(2);
		// Scene loading happens inside this renderer's onSurfaceChanged on the GL thread.
		renderer = new MyRenderer(this);
		mGLView.setRenderer(renderer);

		// Stack order: GL view fills the screen, rotate buttons go bottom-left, and the modules
		// overlay is added last on top.
		RelativeLayout global = new RelativeLayout(this);
		rotate_buttons = (RelativeLayout)LayoutInflater.from(this.getBaseContext()).inflate(R.layout.rotate_buttons, null);
	    global.addView(mGLView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    RelativeLayout.LayoutParams zoom_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    zoom_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    zoom_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    RelativeLayout.LayoutParams rotate_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    rotate_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    rotate_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    // If the width left after 228 dp is under 244 dp, the gradient sits 6 dp above the zoom
	    // buttons; otherwise it sits at the bottom with a 24 dp margin. E.g. 720 px at density 2
	    // gives 264 < 488, so it goes above.
	    RelativeLayout.LayoutParams gradient_lp;
	    if (metrics.widthPixels-228*density<(214+30)*density){
	    	gradient_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	gradient_lp.addRule(RelativeLayout.ABOVE, R.id.tank_shot_zoom_buttons);
	    	gradient_lp.setMargins(0, 0, 0, Math.round(6*density));
	    	
	    }else{
	    	gradient_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    gradient_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
		    gradient_lp.setMargins(0, 0, 0, Math.round(24*density));
	    }
	    gradient_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    
	    
	    
	     
	    
	    // Returning true consumes the gesture so ACTION_UP reaches this listener and clears the
	    // flag that MyTimerTask polls.
	    rotate_buttons.findViewById(R.id.rotate_left).setOnTouchListener(new View.OnTouchListener() {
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
	    
	    rotate_buttons.findViewById(R.id.rotate_right).setOnTouchListener(new View.OnTouchListener() {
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
	    
	    // Overlay holding the zoom buttons, module containers, distance bar and modules_list that
	    // later findViewById calls rely on.
	    final RelativeLayout modules = (RelativeLayout)LayoutInflater.from(this.getBaseContext()).inflate(R.layout.tank_tab_shots, null);
	    modules.findViewById(R.id.zoom_in).setOnTouchListener(new View.OnTouchListener() {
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
	    modules.findViewById(R.id.zoom_out).setOnTouchListener(new View.OnTouchListener() {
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
	    
	    // Fills the parent so the overlay's own layout positions its children.
	    RelativeLayout.LayoutParams modules_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    modules_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);  
	    modules_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    modules.findViewById(R.id.tank_shot_gradient).setLayoutParams(gradient_lp);
	    global.addView(rotate_buttons, rotate_lp);
	    global.addView(modules, modules_lp);
	    
	    
	    ((TextView)modules.findViewById(R.id.distance_value)).setText(Integer.toString(distance) + " "+this.getString(R.string.info_m));
		((SeekBar)modules.findViewById(R.id.distance)).setProgress(distance);
	    ((SeekBar)modules.findViewById(R.id.distance)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Distance and label follow every change, and the uniform is set at once rather
				// than through update_shader.
				distance = progress;
				 ((TextView)modules.findViewById(R.id.distance_value)).setText(Integer.toString(distance) + " "+TankShots.this.getString(R.string.info_m));
				 shdr.setUniform("input_distance", distance*1.0f);
				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
	    	
	    });
	    // From here on findViewById resolves the ids inside the overlay.
	    this.setContentView(global);
	    
	    
		// Turretless tanks have no turret picker.
		if (tank.noTurret){
			findViewById(R.id.turret_container).setVisibility(View.GONE);
		}
		
		//default paddings
		paddings[1] = Math.round(20*density);
		// Left offsets in dp: tag 1 at 20, 2 at 99, 7 at 178 and 8 at 257, one 79 dp step apart
		// after the turret.
		paddings[2] = Math.round((99)*density);
		paddings[7] = Math.round((99+79)*density);
		paddings[8] = Math.round((99+79+79)*density);
		
		
		
		// Type 2 keeps the gun slug where possible and fixes selected_gun, then type 6 redraws the
		// gun container and the dropdown index from it.
		SelectItem(new SelectedItem(2,selected_turret));
		SelectItem(new SelectedItem(6,selected_gun));
			
		// The info button on a dropdown row forwards its Integer tag to InfoClick.
		mod_adapter = new ModuleDropDownAdapter(tank, density,this, new View.OnClickListener() {		
			public void onClick(View v) {
				InfoClick((Integer) v.getTag());
			}
		});
		
		// selectShotTank resets gun and shell to 0, so the restored indexes are kept first and
		// reapplied; e.g. gun 2 and shell 1 go 0/0, then gun 2 with shell 0, then shell 1.
		if (shotTank!=null) {
			int tmp_gun = fire_selected_gun;
			int tmp_shell = fire_selected_shell;
			selectShotTank(shotTank.id);
			SelectItem(new SelectedItem(7,tmp_gun));
			SelectItem(new SelectedItem(8,tmp_shell));
		}
		((ListView) this.findViewById(R.id.modules_list)).setAdapter(mod_adapter);
		((ListView) this.findViewById(R.id.modules_list)).setDivider(getResources().getDrawable(R.drawable.blank_pixel));
		((ListView) this.findViewById(R.id.modules_list)).setDividerHeight(Math.round(4*density));
		((ListView) this.findViewById(R.id.modules_list))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
							// The row position becomes the index for the SelectItem type stored in
							// the list's tag.
							SelectItem(new SelectedItem((Integer) parent.getTag(), position));
						TankShots.this.findViewById(R.id.modules_list_container)
								.setVisibility(View.GONE);
						
						// Shot gun or shell picks only change uniforms, so only own gun or turret
						// picks reload meshes through GetData.
						if ((Integer) parent.getTag()==7){
							TankShots.this.findViewById(R.id.shot_gun_container).setBackgroundColor(0x00000000);
						}else
							if ((Integer) parent.getTag()==8){
								TankShots.this.findViewById(R.id.shot_shell_container).setBackgroundColor(0x00000000);
							}
							else
							{
								switch (dialog_type) {
							
								case 1:
									TankShots.this.findViewById(R.id.gun_container)
											.setBackgroundColor(0x00000000);
									break;
								case 2:
									TankShots.this.findViewById(
											R.id.turret_container)
											.setBackgroundColor(0x00000000);
									break;
								}
								
								// dialog_type still holds 1 or 2 here, telling the task whether to
								// reload only the gun or the turret and gun.
								GetData asyng = new GetData(TankShots.this, dialog_type);
								
								asyng.execute(new Void[]{});
							}
						// Cleared after any pick because every branch has hidden the list.
						dialog_showed = false;
					}
				});
		
		
		// Multiplies the scale by the gesture's factor and clamps it; e.g. 2.4 × 1.1 = 2.64
		// becomes 2.5 for a non-light tank.
		mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
            	mScaleFactor *= detector.getScaleFactor();

                // Don't let the object get too small or too large.        
                mScaleFactor = Math.max(MinScale, Math.min(mScaleFactor, MaxScale));
                
                fake.setScale(mScaleFactor);
                return true;
            }
        });
		
		 // The twist gesture's degree delta is turned into radians and applied around the cube's Z
		 // axis.
		 mRotateDetector = new RotateGestureDetector(this, new RotateGestureDetector.SimpleOnRotateGestureListener() {
	            @Override
	            public boolean onRotate(RotateGestureDetector detector) {
	                float mRotationDegrees = detector.getRotationDegreesDelta();

	        	// Degrees to radians: a 90 degree twist gives π/2.
	        	fake.rotateZ((float) (Math.PI * mRotationDegrees / 180.0));
	      
	            return true;
	            }
	        });
		 
		 zoom_timer = new Timer();
		     // First tick at once, then every 10 ms on the timer thread.
		     zoom_timer.schedule(new MyTimerTask(this), 0, 10); 
		     
		     
		     
		     
		     ((RelativeLayout)findViewById(R.id.tank_own_container)).addView(new TankLittle(tank.id,this).getLayout( this), 
		    		 	new RelativeLayout.LayoutParams(Math.round(134*density), Math.round(41*density)));
		     
		     // Shifts the own tank header 5 dp right of the gun dropdown offset.
		     RelativeLayout.LayoutParams own_lp = (RelativeLayout.LayoutParams) this.findViewById(R.id.tank_own_container).getLayoutParams();
				//paddings calc
				own_lp.setMargins(paddings[1]+Math.round(5*density), 0, 0, 0);

				this.findViewById(R.id.tank_own_container).setLayoutParams(own_lp);
		  
	}
	
	/**
	 * Applies one selection: type 1 picks a gun from tank.guns, 2 a turret, 6 only refreshes the
	 * gun view from current indexes, 7 a shot gun, 8 a shot shell. Types 1 and 2 change only
	 * indexes and views, and the meshes are reloaded by GetData afterwards.
	 */
	public void SelectItem(SelectedItem item){
		switch (item.type){
		// item.num indexes tank.guns; the matching slug is then looked up in the selected turret's
		// list to set selected_gun.
		case 1:// select item in gun container
			String gun_slug = tank.guns.get(item.num).slug;
			boolean finded = false;
			
			for (int n=0; n<tank.turrets.get(selected_turret).guns.size(); n++){
				if (tank.turrets.get(selected_turret).guns.get(n).slug.equals(gun_slug)){
					finded=true;
					selected_gun=n;
					break;
				}
			}
			
			// On turretless tanks every turret is searched; break only leaves the inner loop, so
			// the last turret carrying the slug wins. If nothing matches on a turreted tank,
			// selected_gun keeps its old value.
			if (tank.noTurret && !finded){
				int tmp_turret,tmp_gun;
				for (tmp_turret=0; tmp_turret<tank.turrets.size(); tmp_turret++){
					for (tmp_gun=0; tmp_gun<tank.turrets.get(tmp_turret).guns.size(); tmp_gun++){
						if (tank.turrets.get(tmp_turret).guns.get(tmp_gun).slug.equals(gun_slug)){
							selected_turret = tmp_turret; 
							selected_gun = tmp_gun;
						     
							break;
						}
					}
				}
				
			}
			// and in dropdown
			for (int n=0; n<tank.guns.size(); n++){
				// Keeps the dropdown index pointing at the same slug in tank.guns.
				if (tank.guns.get(n).slug.equals(gun_slug)){
					selected_gun_for_dropdown=n;
					break;
				}
			}
			((RelativeLayout)this.findViewById(R.id.gun_container)).removeAllViews();
			((RelativeLayout)this.findViewById(R.id.gun_container)).addView(ModuleGenerator.generateModule(this, 1 ,tank.turrets.get(selected_turret).guns.get(selected_gun),0), new RelativeLayout.LayoutParams(Math.round(59*density), RelativeLayout.LayoutParams.WRAP_CONTENT));
			break;
		// A new turret keeps the previous gun when it carries the same slug, otherwise falls back
		// to index 0; e.g. the old gun at index 2 found at index 1 on the new turret gives
		// selected_gun 1.
		case 2:
			String old_gun_slug=  tank.turrets.get(selected_turret).guns.get(selected_gun).slug;
			selected_turret =item.num;
			selected_gun = 0;
			for (int n=0; n<tank.turrets.get(selected_turret).guns.size(); n++){
				if (tank.turrets.get(selected_turret).guns.get(n).slug.equals(old_gun_slug)){
					 selected_gun = n;
				
					break;
				}
			}
			
			// Recomputed because the gun may have changed to index 0 of the new turret.
			for (int n=0; n<tank.guns.size(); n++){
				if (tank.guns.get(n).slug.equals(tank.turrets.get(selected_turret).guns.get(selected_gun).slug)){
					selected_gun_for_dropdown=n;
					break;
				}
			}

			selected_turret =item.num;
			((RelativeLayout)this.findViewById(R.id.turret_container)).removeAllViews();
			((RelativeLayout)this.findViewById(R.id.turret_container)).addView(ModuleGenerator.generateModule(this, 1 ,tank.turrets.get(selected_turret),0), new RelativeLayout.LayoutParams(Math.round(59*density), RelativeLayout.LayoutParams.WRAP_CONTENT));
			break;
		
		// Ignores item.num and redraws the gun container from selected_turret and selected_gun.
		case 6:
			((RelativeLayout)this.findViewById(R.id.gun_container)).removeAllViews();
			((RelativeLayout)this.findViewById(R.id.gun_container)).addView(ModuleGenerator.generateModule(this, 1 ,tank.turrets.get(selected_turret).guns.get(selected_gun),0), new RelativeLayout.LayoutParams(Math.round(59*density), RelativeLayout.LayoutParams.WRAP_CONTENT));
			String gun_slugs = tank.turrets.get(selected_turret).guns.get(selected_gun).slug;
			for (int n=0; n<tank.guns.size(); n++){
				if (tank.guns.get(n).slug.equals(gun_slugs)){
					selected_gun_for_dropdown=n;
					break;
				}
			}
			break;
		
		case 7:
			// Changing the shot gun always resets the shell to 0 through the nested call below.
			fire_selected_gun=item.num;
			((RelativeLayout)this.findViewById(R.id.shot_gun_container)).removeAllViews();
			((RelativeLayout)this.findViewById(R.id.shot_gun_container)).addView(ModuleGenerator.generateModule(this, 1 ,shotTank.guns.get(fire_selected_gun),0), new RelativeLayout.LayoutParams(Math.round(59*density), RelativeLayout.LayoutParams.WRAP_CONTENT));
			SelectItem(new SelectedItem(8,0));
			break;
			
		// Copies the shell stats, sets the kind-based flags, persists the shot tank, gun and shell
		// so onCreate can restore them on the next launch, then pushes everything to the shader.
		case 8:
			fire_selected_shell = item.num;
			((RelativeLayout)this.findViewById(R.id.shot_shell_container)).removeAllViews();
			((RelativeLayout)this.findViewById(R.id.shot_shell_container)).addView(ModuleGenerator.generateModule(this, shotTank.guns.get(fire_selected_gun).shells.get(fire_selected_shell) ),new RelativeLayout.LayoutParams(Math.round(59*density), RelativeLayout.LayoutParams.WRAP_CONTENT));
			pierc = shotTank.guns.get(fire_selected_gun).shells.get(fire_selected_shell).piercing_power;
			pierc500 = shotTank.guns.get(fire_selected_gun).shells.get(fire_selected_shell).piercing_power500;
			calibr = shotTank.guns.get(fire_selected_gun).shells.get(fire_selected_shell).caliber;
			// Shell kind is compared against exact strings; any other kind keeps the default
			// branch values.
			if (shotTank.guns.get(fire_selected_gun).shells.get(fire_selected_shell).kind.equals("HIGH_EXPLOSIVE")){
				have_ricoshet = 0.f;
			}else{
				have_ricoshet = 1.f;
			}
			if (shotTank.guns.get(fire_selected_gun).shells.get(fire_selected_shell).kind.equals("HOLLOW_CHARGE")){
				ricoshet_angle = 85.f;
				tree_calibers_rule = 0.f;
			}else{
				ricoshet_angle = 70.f;
				tree_calibers_rule = 1.f;
			}
			if (shotTank.guns.get(fire_selected_gun).shells.get(fire_selected_shell).kind.equals("ARMOR_PIERCING_CR")){
				norm_angle = 2.f;
			}else{
				norm_angle = 4.f;
			}
			
			// Keys written here are read in onCreate when no saved state exists.
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putInt("fire_tank_id",shotTank.id);
			edit.putInt("fire_selected_gun",fire_selected_gun);
			edit.putInt("fire_selected_shell",fire_selected_shell);
			edit.commit(); 
			
			update_shader();
			break;
		
		}
		
		// Runs after every type, so the navigation listener always sees the current indexes.
		menulistner.selected_gun = selected_gun;
		menulistner.selected_turret = selected_turret;
	}
	/**
	 * Shows module details for the open dropdown: own gun or turret through tank, shot gun through
	 * shotTank, and nothing for shells.
	 */
	public void InfoClick(int tag) {
			
			switch (dialog_type){
			case 1:ModulesDialogs.showGunDialog(tag, tank, this,density);break;
			case 2:ModulesDialogs.showTurretDialog(tag, tank, this,density);break;
			case 7:ModulesDialogs.showGunDialog(tag, shotTank, this,density);break;
		
			}
	}


	
	
	/**
	 * Reads screen metrics and the required "tank" extra, restores selections, sets scale bounds
	 * by tank type and sets up navigation; no views or GL objects are built here, since onResume
	 * does that.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = this.getResources().getDisplayMetrics().density;
		tank = (Tank) getIntent().getExtras().getSerializable("tank");
	
		 // Saved state wins over the intent and preferences, including the serialized shot tank.
		 if (savedInstanceState!=null){
			 selected_gun = savedInstanceState.getInt("selected_gun", 0);
			 selected_gun_for_dropdown = savedInstanceState.getInt("selected_gun_for_dropdown", 0);
			 selected_turret = savedInstanceState.getInt("selected_turret", 0);
			 fire_selected_gun = savedInstanceState.getInt("fire_selected_gun", 0);
			 fire_selected_shell = savedInstanceState.getInt("fire_selected_shell", 0);
			 shotTank = (Tank) savedInstanceState.getSerializable("fireTank");
			 distance = savedInstanceState.getInt("distance",100);
		 }else{
			 // Without a saved state the gun index defaults to the tank's stok_gun_num.
			 selected_gun = getIntent().getExtras().getInt("selected_gun", tank.stok_gun_num);
			 selected_turret = getIntent().getExtras().getInt("selected_turret", 0);
			 selected_gun_for_dropdown = getIntent().getExtras().getInt("selected_gun_for_dropdown", 0);
			 
			 
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				// 0 means no shot tank was saved, so shotTank stays null.
				if (sharedPreferences.getInt("fire_tank_id",0)!=0){
					shotTank = new Tank(sharedPreferences.getInt("fire_tank_id",0),this.getBaseContext());
					fire_selected_gun=sharedPreferences.getInt("fire_selected_gun",0);
					fire_selected_shell=sharedPreferences.getInt("fire_selected_shell",0);
				}
			 
		 }
		 // Light tanks start larger at 1.5 and may scale between 1.0 and 3.0; all others start at
		 // 1.0 within 0.5 to 2.5.
		 if (!tank.type.equals("lightTank")){
		 mScaleFactor = 1.f;
		 MinScale = 0.5f;
		 MaxScale = 2.5f;
		 }else{
			 mScaleFactor = 1.5f;
			 MinScale = 1.0f;
			 MaxScale = 3.0f;
		 }
		 // Inherited field, set to 10 like the tab index passed to Navigator.OpenTankTab.
		 current_index = 10;
		 
		 menulistner = new ItemClickListnerWithGunTurret(tank, this);
		 
		 
			menulistner.selected_gun = selected_gun;
			menulistner.selected_turret = selected_turret;
		 
		 this.setupNavigation(getString(R.string.shots), density, -1,menulistner, null);
		 
		// Sets jPCT's logger level.
		Logger.setLogLevel(0);
		
	}
	
	/**
	 * Polls the hold flags every 10 ms on the timer thread and holds the activity only weakly, so
	 * a running timer does not keep it alive.
	 */
	private static class MyTimerTask extends TimerTask {
		private WeakReference<TankShots> activity;
	    public MyTimerTask(TankShots activity) {
	         this.activity = new WeakReference<TankShots>(activity);
	    }
		
	    public void run() {
	    	if (activity.get()!=null){
	    // Each tick changes scale by 0.005; holding zoom in from 1.0 reaches 2.5 after 300 ticks,
	    // about 3 seconds.
	    if (activity.get().is_zoom_in && activity.get().mScaleFactor<2.5f)	{
	        activity.get().mScaleFactor +=0.005f;
	      activity.get().fake.setScale(activity.get().mScaleFactor);
	    }
	    if (activity.get().is_zoom_out && activity.get().mScaleFactor>0.5f)	{
	        activity.get().mScaleFactor -=0.005f;
	        activity.get().fake.setScale(activity.get().mScaleFactor);
	    }
	    
	    // Each tick turns 0.5 degrees, about 50 degrees per second while a button is held.
	    if (activity.get().is_rotate_right)	  activity.get().fake.rotateZ((float) (-0.5/(180/Math.PI)));  
	   
	    if (activity.get().is_rotate_left)	  activity.get().fake.rotateZ((float) (0.5/(180/Math.PI)));  
	    	}
	    }
	  }
		
	
	
	
	

	/**
	 * Tears down the scene, dialog, textures, armour data, listeners, drawables and timer; nothing
	 * of the model survives, and onResume rebuilds it all through reCreateView.
	 */
	protected void onPause() {
		super.onPause();
		
		mGLView.onPause();
		
		// World objects are removed before the part arrays and the cube are dropped.
		if (world != null)  {
			world.removeAll();
		}
		
		if (dialog!=null){
			if (dialog.isShowing()) dialog.dismiss();
		}
		
		// Runs while armors is still set, so the armour texture names are known.
		clear_textures();
		turrets = null;
		guns = null;
		chassiss = null;
		hulls = null;
		fake = null;
		
		mGLView = null;
		
		if (armors!=null) armors.clear_all();
		armors = null;
		
	   renderer = null;
	   
	   rotate_buttons.findViewById(R.id.rotate_left).setOnClickListener(null);
	   rotate_buttons.findViewById(R.id.rotate_left).setOnTouchListener(null);
	   rotate_buttons.findViewById(R.id.rotate_right).setOnClickListener(null);
	   rotate_buttons.findViewById(R.id.rotate_right).setOnTouchListener(null);
	   ((ListView) this.findViewById(R.id.modules_list)).setOnItemClickListener(null);
	   
	   // Applies the inherited unbindDrawables to the root view set by reCreateView.
	   unbindDrawables(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
	   
	   // Stops MyTimerTask before its scene fields disappear.
	   zoom_timer.cancel();
	   zoom_timer.purge();
	   zoom_timer = null;
		System.gc();
		
	}

	protected void onResume() {
		super.onResume();
		if (mGLView!=null) mGLView.onResume();
		
		// A new GL view, renderer and timer are built on every resume.
		reCreateView();
	
	}

	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Feeds both gesture detectors, then turns single-finger drags into rotation of the parent
	 * cube: dx/-100 radians about Y and dy/-100 about X, e.g. 100 px right turns it -1 radian.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this == null) {
			return false;
		}
		
    	//scale
        mScaleDetector.onTouchEvent(event);
        // Both detectors see every event before the drag handling below.
        mRotateDetector.onTouchEvent(event);
        
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            final float x = event.getX();
            final float y = event.getY();

            mLastTouchX = x;
            mLastTouchY = y;
            mActivePointerId = event.getPointerId(0);
            break;
        }

        case MotionEvent.ACTION_MOVE: {

            // Uses the tracked pointer's own index, which can differ from 0 after other fingers
            // lift.
            final int pointerIndex = event.findPointerIndex(mActivePointerId);
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);
           
            // Only move if the ScaleGestureDetector isn't processing a gesture.
            if (!mScaleDetector.isInProgress() && !mRotateDetector.isInProgress()) {
                // Drag only applies while neither pinch nor twist is in progress.
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                // last_fingers_count still holds the previous event's count here, since it is
                // updated after the switch.
                if (last_fingers_count==1 && fake!=null){
                	fake.rotateY(dx/-100);
            	fake.rotateX(dy/-100);}
              
                
                // Updated only when not pinching or twisting.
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
        
        // When the tracked finger lifts, the other of the first two pointers takes over, with its
        // position reset so the next move has no jump.
        case MotionEvent.ACTION_POINTER_UP: {
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
            			>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(pointerIndex);
            if (pointerId == mActivePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                mLastTouchX = event.getX(newPointerIndex);
                mLastTouchY = event.getY(newPointerIndex);
                mActivePointerId = event.getPointerId(newPointerIndex);
            }
            break;
        }
        }   
        // Stored for the next event's ACTION_MOVE check.
        last_fingers_count = event.getPointerCount();
       
        
        // Each touch event waits 15 ms on the UI thread before the base handler runs.
        try {
    		      Thread.sleep(15);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        boolean ret = super.onTouchEvent(event);
        
		return ret;
	}
	
	
	 /**
	  * Home or up finishes the screen; other items go to the base class.
	  */
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 boolean ret = false;
		 switch (item.getItemId()) {
	        case android.R.id.home: // Respond to the action bar's Up/Home
	            this.finish();
	            ret = true;
	            break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	        }
		 return ret;
	}
	 
	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Runs on the GL thread and holds the activity weakly; onSurfaceChanged builds the full scene
	 * each time the surface changes.
	 */
	static class MyRenderer implements GLSurfaceView.Renderer {
		private WeakReference<TankShots> activity;
		
		public MyRenderer(TankShots activity){
			this.activity = new WeakReference<TankShots>(activity);
		}
		
		/**
		 * Clear, render, draw and display the world; any exception is printed so one bad frame
		 * does not stop the GL thread.
		 */
		public void onDrawFrame(GL10 gl) {
			if (activity.get()!=null){
			try{
				if (activity.get().fb!=null) {
					activity.get().fb.clear(activity.get().back);
					if (activity.get().fb!=null) activity.get().world.renderScene(activity.get().fb);
					if (activity.get().fb!=null && activity.get().world!=null) activity.get().world.draw(activity.get().fb);
					if (activity.get().fb!=null) activity.get().fb.display();
				}
			}catch (Exception e){e.printStackTrace();}
			}
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			if (activity.get()!=null){
				// A new buffer and world replace the old ones on every surface change, so the
				// model is loaded again each time.
				activity.get().fb = new FrameBuffer(w, h);
				activity.get().world = new World();
								
				// Fixed archive path on external storage, opened below as a zip.
				String filename = Environment.getExternalStorageDirectory()+"/android/WoTKnowlegeDB/"+Integer.toString(15)+".jpg";
				// Vertex and fragment sources come from raw resources; uniforms start from the
				// current fields so restored shell values apply at once.
				activity.get().shdr = new GLSLShader(Loader.loadTextFile(activity.get().getResources().openRawResource(R.raw.coloredv)),Loader.loadTextFile(activity.get().getResources().openRawResource(R.raw.coloredf)));
		      activity.get().shdr .setUniform("input_caliber", activity.get().calibr);
		      activity.get().shdr.setUniform("input_piercing", activity.get().pierc);
		      activity.get().shdr.setUniform("input_piercing500", activity.get().pierc500);
		      activity.get().shdr.setUniform("input_distance", activity.get().distance*1.0f);
		      activity.get().shdr.setUniform("have_ricoshet", activity.get().have_ricoshet);
		      activity.get().shdr.setUniform("ricoshet_angle", activity.get().ricoshet_angle);
		      activity.get().shdr.setUniform("norm_angle", activity.get().norm_angle);
		      activity.get().shdr.setUniform("tree_calibers_rule", activity.get().tree_calibers_rule);
		      
		      
		      
		     
		      
		      
				ZipFile zip = null;
				try {
					// Size-0 cube that only acts as the parent of every part.
					activity.get().fake = Primitives.getCube(0);
					zip = new ZipFile(filename);
					// Entry names use the tank slug in lower case with hyphens turned into
					// underscores, e.g. slug "AB-1" becomes
					// result_collisions/ab_1/ab_1_chassis.primitives.obj.
					activity.get().chassiss = Loader.loadOBJ(zip.getInputStream(zip.getEntry("result_collisions/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"_chassis.primitives.obj")), null, 1.0f);
					// jPCT's loader cache is cleared after each mesh load.
					Loader.clearCache();
					int n;
				    for (n=0; n<activity.get().chassiss.length; n++) activity.get().fake.addChild(activity.get().chassiss[n]);
					activity.get().hulls = Loader.loadOBJ(zip.getInputStream(zip.getEntry("result_collisions/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"_hull.primitives.obj")), null, 1.0f); 
				    Loader.clearCache();
					for (n=0; n<activity.get().hulls.length; n++) activity.get().fake.addChild(activity.get().hulls[n]);
					// Turret files add the turret slug, and gun files add both turret and gun
					// slug, so changing either requires a reload.
					String turret_name = activity.get().tank.turrets.get(activity.get().selected_turret).slug.toLowerCase().replace("-", "_");
					activity.get().turrets = Loader.loadOBJ(zip.getInputStream(zip.getEntry("result_collisions/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"_"+turret_name+".primitives.obj")), null, 1.0f);
					Loader.clearCache();
					for (n=0; n<activity.get().turrets.length; n++) activity.get().fake.addChild(activity.get().turrets[n]);
					String gun_name = "result_collisions/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"_"+turret_name+"_"+activity.get().tank.turrets.get(activity.get().selected_turret).guns.get(activity.get().selected_gun).slug.toLowerCase().replace("-", "_")+".primitives.obj";
					activity.get().guns = Loader.loadOBJ(zip.getInputStream(zip.getEntry(gun_name)), null, 1.0f);
					Loader.clearCache();
					for (n=0; n<activity.get().guns.length; n++) activity.get().fake.addChild(activity.get().guns[n]);
					
					
					// Armour data needs all four arrays, colours need armour data, and sorting and
					// centring come last once every part is in the world.
					activity.get().reGetArmors();
					//init material
					activity.get().create_and_set_textures();
					activity.get().world.addObject(activity.get().fake);
					activity.get().world.addObjects(activity.get().chassiss);
					activity.get().world.addObjects(activity.get().hulls);
					activity.get().world.addObjects(activity.get().turrets);
					activity.get().world.addObjects(activity.get().guns);
					
					// Each object's sort offset places every ekrans object after the others.
					activity.get().resetObjectsSort();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Runs on both the success and the IOException path.
				closeZip(zip);
				// The camera moves 10 units and looks at the origin, where moveObjects centred the
				// model.
				Camera cam = activity.get().world.getCamera();
				
				cam.moveCamera(2, 10.f);
				
				SimpleVector tmp = new SimpleVector(0,0,0);
				cam.lookAt(tmp);
				MemoryHelper.compact();
				// Initial view pose in turn: -90° about X, -90° about Y, +10° about Z, then -30°
				// about Y and -30° about X.
				activity.get().fake.rotateX((float)-Math.PI/2.f);
				
				activity.get().fake.rotateY((float)-Math.PI/2.f);
				activity.get().fake.rotateZ((float)Math.PI/18.f);
				activity.get().fake.rotateY((float)-Math.PI/6.f);
				activity.get().fake.rotateX((float)-Math.PI/6.f);
				// Applies the scale chosen in onCreate or by earlier gestures.
				activity.get().fake.setScale(activity.get().mScaleFactor);
				// Loading is over, so the dialog closes and orientation is released.
				if (activity.get().dialog.isShowing()) activity.get().dialog.dismiss();
				activity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Standard alpha blending, so the alpha of each part's colour takes effect.
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}

	}
	
	/**
	 * Reloads the own gun, or turret and gun, after a dropdown pick: onPreExecute shows a loading
	 * dialog and pauses the GL view, doInBackground rebuilds the world and armour data, and
	 * onPostExecute resumes and shows the view.
	 */
	private static class GetData extends AsyncTask<Void, Void, Void> {
		private Dialog dialog;
		private WeakReference<TankShots> activity;
		private int dialog_type;
		
		public GetData(TankShots activity, int dialog_type) {
			this.activity = new WeakReference<TankShots>(activity);
			this.dialog_type = dialog_type;
		}
		
		/**
		 * The world is emptied and every part re-added, including unchanged hull and chassis, then
		 * armour, colours and sort order are rebuilt.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			    //reget contourObjects
				if (activity.get()!=null){
			    ZipFile zip = null;
			    try {
				// Same archive path as the renderer.
				String filename = Environment.getExternalStorageDirectory()+"/android/WoTKnowlegeDB/"+Integer.toString(15)+".jpg";
				zip = new ZipFile(filename);
				
				// Clears the world before any child changes; hulls, turrets, guns and chassiss are
				// all added back below.
				activity.get().world.removeAll();
				switch (dialog_type){
				
				
					// Gun only: old gun meshes leave the cube and the new turret-and-gun file is
					// loaded.
					case 1:
						 for (int n=0; n<activity.get().guns.length; n++) activity.get().fake.removeChild(activity.get().guns[n]);
						String turret_name = activity.get().tank.turrets.get(activity.get().selected_turret).slug.toLowerCase().replace("-", "_");
						String gun_name = "result_collisions/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"_"+turret_name+"_"+activity.get().tank.turrets.get(activity.get().selected_turret).guns.get(activity.get().selected_gun).slug.toLowerCase().replace("-", "_")+".primitives.obj";
						activity.get().guns = Loader.loadOBJ(zip.getInputStream(zip.getEntry(gun_name)), null, 1.0f);
						Loader.clearCache();
						for (int n=0; n<activity.get().guns.length; n++) activity.get().fake.addChild(activity.get().guns[n]);
						
						activity.get().world.addObject(activity.get().fake);
						activity.get().world.addObjects(activity.get().hulls);
						activity.get().world.addObjects(activity.get().turrets);
						activity.get().world.addObjects(activity.get().guns);
						activity.get().world.addObjects(activity.get().chassiss);
					break;
						
					// Turret change: both turret and gun meshes are replaced, since the gun file
					// name includes the turret slug.
					case 2:
						 for (int n=0; n<activity.get().guns.length; n++) activity.get().fake.removeChild(activity.get().guns[n]);
						 for (int n=0; n<activity.get().turrets.length; n++) activity.get().fake.removeChild(activity.get().turrets[n]);
						String turret_name1 = activity.get().tank.turrets.get(activity.get().selected_turret).slug.toLowerCase().replace("-", "_");
			
							activity.get().turrets = Loader.loadOBJ(zip.getInputStream(zip.getEntry("result_collisions/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"_"+turret_name1+".primitives.obj")), null, 1.0f);
							Loader.clearCache();		
							for (int n=0; n<activity.get().turrets.length; n++) activity.get().fake.addChild(activity.get().turrets[n]);
							String gun_name1 = "result_collisions/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"/"+activity.get().tank.slug.toLowerCase().replace("-", "_")+"_"+turret_name1+"_"+activity.get().tank.turrets.get(activity.get().selected_turret).guns.get(activity.get().selected_gun).slug.toLowerCase().replace("-", "_")+".primitives.obj";
							activity.get().guns = Loader.loadOBJ(zip.getInputStream(zip.getEntry(gun_name1)), null, 1.0f);
							Loader.clearCache();
							for (int n=0; n<activity.get().guns.length; n++) activity.get().fake.addChild(activity.get().guns[n]);
							activity.get().world.addObject(activity.get().fake);
							activity.get().world.addObjects(activity.get().hulls);
							 
							activity.get().world.addObjects(activity.get().turrets);
							activity.get().world.addObjects(activity.get().guns);
							activity.get().world.addObjects(activity.get().chassiss);
						
					break;
				}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeZip(zip);
				}
				//reget armors
				
				activity.get().reGetArmors();
				//init material
				activity.get().create_and_set_textures();
				// Runs even after an IOException, on whatever arrays are current.
				activity.get().resetObjectsSort();
				
				}
			return null;
		}

		/**
		 * Runs on the UI thread before the background work.
		 */
		protected void onPreExecute() {
			
			if (activity.get()!=null){
			//init dialog
			dialog = new Dialog(activity.get(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			// Not cancelable, so it stays until onPostExecute.
			dialog.setCancelable(false);
			
	    	RelativeLayout dialog_view = (RelativeLayout)LayoutInflater.from(activity.get()).inflate(R.layout.loading_dialog, null);
	    	
	    	((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setImageBitmap(null);
	    	((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setBackgroundResource(R.anim.loadinganim);
			final AnimationDrawable mailAnimation = (AnimationDrawable) ((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).getBackground();
			
	        ((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).post(new Runnable() {
	            public void run() {
	                if (mailAnimation != null) {
	                	mailAnimation.start();
	                }
	            }
	        });
	        
	        
	        
	        dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(
	        		ViewGroup.LayoutParams.FILL_PARENT, 
	        		ViewGroup.LayoutParams.FILL_PARENT
	                ));
	        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	        dialog.show();
	        // Hiding and pausing the GL view keeps the GL thread from drawing while the world is
	        // rebuilt.
	        activity.get().mGLView.setVisibility(View.INVISIBLE);
	        activity.get().mGLView.onPause();
			}
		}

		/**
		 * Reverses onPreExecute on the UI thread: resume rendering, show the view, close the
		 * dialog.
		 */
		@Override
		protected void onPostExecute(Void asd) {
			if (activity.get()!=null){
			activity.get().mGLView.onResume();
			activity.get().runOnUiThread(new Runnable() {
			    public void run() {
			    	activity.get().mGLView.setVisibility(View.VISIBLE);
			    }
			});
			
			
			
			if (dialog.isShowing()) dialog.dismiss();
			}
			
			
	    }
	}
}
