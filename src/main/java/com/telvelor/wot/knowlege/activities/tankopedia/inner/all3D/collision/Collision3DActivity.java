/*
 * Shows a tank's armour as a colour-coded 3D model on a GLSurfaceView and lets the user swap gun
 * and turret, hide spaced armour, gun and chassis, choose which armour values the legend colours,
 * and drag a scope over the model in aiming mode. onResume calls buildLayout, which creates a new
 * Collision3DRenderer and the overlay views. Module, legend and scope actions then set flags on
 * that renderer (needsHullLoad, needsTurretLoad, needsRefresh, shotPending). loadArmorData reads
 * armour values from SQLite into armorSet and fixes the id lists in use. refreshArmorVisibility
 * shows or hides model parts from the three with* flags, which are saved and restored through the
 * instance state.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.TextureManager;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.adapters.ModuleAdapter2;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.AbstractTank3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.skills.SkillSelectionListener;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.TankInfoDialogs;
import com.telvelor.wot.knowlege.classes.TankItemFactory;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;
import com.telvelor.wot.knowlege.datatypes.EquipmentSlot;
import com.telvelor.wot.knowlege.datatypes.colormap.ColorCache;
import com.telvelor.wot.knowlege.datatypes.colormap.MapItem;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Collision3DActivity extends AbstractTank3DActivity {

	/**
	 * Text view inside armorsTextPanel; enterAimingMode empties it each time aiming mode starts.
	 */
	private TextView armorsTextView;
	
	/**
	 * Rebuilt by every loadArmorData call from the four model lists; its primaryPending and
	 * secondaryPending lists feed both the legend dialog and the default id lists.
	 */
	public ColorCache armorSet;
	
	private ScrollView armorsTextPanel;

	/**
	 * Left margins in pixels where each module dropdown opens, indexed by STATE_GUN (1) and
	 * STATE_TURRET (2), so index 0 is never written.
	 */
	private int[] moduleMenuOffsets = new int[3];

	/**
	 * Distance from the finger to the scope's top-left margin, taken on touch down, so the scope
	 * keeps the point where it was grabbed while dragging.
	 */
	private int scopeDragOffsetX, scopeDragOffsetY;
	
	/**
	 * Armour ids in effect for the loaded model, main and spaced; loadArmorData fills them from
	 * the legend selection if one is pending, else from every pending item.
	 */
	public ArrayList<Integer> mainArmorIds, screenArmorIds;
	/**
	 * Chooses which of the two mode actions the options menu shows.
	 */
	public boolean aimingMode = false;
	
	/**
	 * Visibility switches for spaced armour, gun and chassis; all true on a fresh start, otherwise
	 * restored from the keys written in onSaveInstanceState.
	 */
	public boolean withScreenArmor, withGun, withChassis;
	public LinearLayout visibleButtonsLayout;
	
	/**
	 * Working copies edited in the legend dialog; null means no selection is pending, and
	 * loadArmorData then falls back to all ids.
	 */
	public ArrayList<Integer> selectedMainIds, selectedScreenIds;
	/**
	 * Decides what the legend's Clear button does: true clears every swatch, false restores them
	 * all, and each press flips it.
	 */
	public boolean legendEdited;
	/**
	 * 16x16 white swatch shown for legend entries that are not selected.
	 */
	public Bitmap blankBitmap;
	/**
	 * Swatch views of the open legend, kept so Clear can repaint all of them at once.
	 */
	public ArrayList<ImageView> mainLegendImages, screenLegendImages;
	public Collision3DRenderer collisionRenderer;
	/**
	 * The texture colour of armour ids left out by the legend selection (white, like blankBitmap).
	 */
	public RGBColor defaultColor = new RGBColor(255, 255, 255);
	/**
	 * Applied to the tank after the start pose whenever the scene is rebuilt.
	 */
	public Matrix rootRotation = new Matrix();
	
	/**
	 * Toggles the tapped legend swatch between its colour and the blank bitmap and adds or removes
	 * its id in the matching working list.
	 */
	public View.OnClickListener legendItemClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// The tag is the MapItem attached when the legend was built.
			MapItem item = (MapItem) v.getTag();
			// Any manual toggle makes the next Clear press clear rather than restore.
			legendEdited = true;
			// The item's selected flag picks the list: false edits the main ids, true the spaced
			// ones.
			if (!item.selected)
			{
				if (selectedMainIds.contains(item.id))
				{
					// Integer.valueOf makes this the remove(Object) overload, removing by value; a
					// plain int would call remove(int) and treat the id as a list position.
					selectedMainIds.remove(Integer.valueOf(item.id));
					((ImageView)v).setImageBitmap(blankBitmap);
				}
				else
				{
					// Re-adding puts the id at the end, so list order can differ from the legend
					// order.
					selectedMainIds.add(Integer.valueOf(item.id));
					((ImageView)v).setImageBitmap(armorSet.primaryBitmaps.get(item.id));
				}
			}
			else
			{
				if (selectedScreenIds.contains(item.id))
				{
					selectedScreenIds.remove(Integer.valueOf(item.id));
					((ImageView)v).setImageBitmap(blankBitmap);
				}
				else
				{
					selectedScreenIds.add(Integer.valueOf(item.id));
					((ImageView)v).setImageBitmap(armorSet.secondaryBitmaps.get(item.id));
				}
			}	
		};
	};
	
	/**
	 * Opens or closes the gun or turret dropdown; the button's tag holds the target state as a
	 * string.
	 */
	public void ModuleClick(View v)
	{
		int destState = Integer.parseInt((String) v.getTag());

		// ready true means a dropdown is currently open, so this tap closes it.
		if (ready)
		{
			((LinearLayout)findViewById(R.id.modules_list_container)).setVisibility(View.GONE);
			
			switch (pendingState)
			{
				case STATE_GUN:
					((RelativeLayout)findViewById(R.id.gun_container)).setBackgroundColor(0);
					break;
				case STATE_TURRET:
					((RelativeLayout)findViewById(R.id.turret_container)).setBackgroundColor(0);
					break;
			}
			
			ready = false;
			// Tapping the other button while one list is open calls again with ready now false, so
			// the first list closes and the second opens in one tap; tapping the same button only
			// closes.
			if (pendingState != destState) ModuleClick(v);
		}
		else
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LinearLayout)findViewById(R.id.modules_list_container)).getLayoutParams();
			
			// The 300dp-wide list must end 10dp before the screen edge. With density 3 and width
			// 1080, the turret offset 297 gives 297 + 900 = 1197 > 1050, so the offset becomes
			// 1050 - 900 = 150.
			int offset = moduleMenuOffsets[destState];
			if (offset + 300 * getDensity() > (getDisplayMetrics2().widthPixels - getDensity() * 10)) offset = Math.round((getDisplayMetrics2().widthPixels - getDensity() * 10) - 300 * getDensity());
			params.setMargins(offset, 0, 0, 0);
			((LinearLayout)findViewById(R.id.modules_list_container)).setLayoutParams(params);
			
			pendingState = destState;
			
			// item states for the adapter: 0 is available, 3 and 4 mark incompatible modules
			int[] cMap = new int[0];
			
			switch (destState)
			{
				case STATE_GUN:
					// A gun is available when the current turret lists its slug; otherwise it is
					// marked 3, except on turretless tanks where it stays available.
					cMap = new int[tankData.guns.size()];
					for (int i=0; i<cMap.length; i++) cMap[i] = 0;
					for (int i=0; i<tankData.guns.size(); i++)
						if (tankData.turrets.get(turretIndex).gunNames.contains(tankData.guns.get(i).slug)) cMap[i] = 0;
						else if (!tankData.turretless) cMap[i] = 3;
					break;
				case STATE_TURRET:
					// A turret is marked 4 when it cannot carry the currently mounted gun.
					cMap = new int[tankData.turrets.size()];
					for (int i=0; i<cMap.length; i++) cMap[i] = 0;
					for (int i=0; i<tankData.turrets.size(); i++)
						if (tankData.turrets.get(i).gunNames.contains(tankData.turrets.get(turretIndex).guns.get(gunIndex).slug)) cMap[i] = 0; else cMap[i] = 4;
					break;
			}
			
			// Available rows are 59dp, marked rows 74dp, with 4dp gaps. At density 2 with codes
			// {0, 3}: 118 + 8 + 148 = 274, plus 20 for padding gives 294.
			int height = 0;
			for (int i=0; i<cMap.length; i++)
			{
				if (cMap[i] == 0) height += Math.round(59 * getDensity()); else height += Math.round(74 * getDensity());
				if (i != cMap.length-1) height += Math.round(4 * getDensity());
			}
			
			int listHeight = Math.round(height + getDensity() * 10);
			
			// Cap so the list fits below the action bar and the module row; the clamp keeps long
			// lists scrollable instead of running off screen.
			int maxHeight = getDisplayMetrics2().heightPixels - getSupportActionBar().getHeight() - Math.round(getDensity() + 20 + 83 * getDensity() + 20 * getDensity());
			if (listHeight > maxHeight) listHeight = maxHeight;
			
			params = (RelativeLayout.LayoutParams) ((LinearLayout)findViewById(R.id.modules_list_container)).getLayoutParams();
			params.height = listHeight;
			((LinearLayout)findViewById(R.id.modules_list_container)).setLayoutParams(params);
			
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ((ListView)findViewById(R.id.modules_list)).getLayoutParams();
			// The ListView gets the container height minus the same 10dp padding added above.
			params2.height =  Math.round(listHeight - Math.round(getDensity() * 10));
			((ListView)findViewById(R.id.modules_list)).setLayoutParams(params2);
			
			((ModuleAdapter2)((ListView)findViewById(R.id.modules_list)).getAdapter()).setSelection(dropdownGunIndex, turretIndex, 0, 0, 0, 0, 0, destState, cMap);
			((ModuleAdapter2)((ListView)findViewById(R.id.modules_list)).getAdapter()).notifyDataSetChanged();
			((LinearLayout)findViewById(R.id.modules_list_container)).setVisibility(View.VISIBLE);
			((ListView)findViewById(R.id.modules_list)).setTag(Integer.valueOf(destState));
			
			// Marks the list as open so the next tap on a module button closes it.
			ready = true;
			
			switch (pendingState)
			{
				case STATE_GUN:
					((RelativeLayout)findViewById(R.id.gun_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
					break;
				case STATE_TURRET:
					((RelativeLayout)findViewById(R.id.turret_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
					break;
			}
		}
	};
	
	/**
	 * These values double as indexes into moduleMenuOffsets and as slot types in selectModule.
	 */
	public static final int STATE_GUN = 1;
	public static final int STATE_TURRET = 2;
	
	/**
	 * Builds the whole screen from scratch: a GL view under overlays for the tab, armour text,
	 * scope and visibility buttons. setContentView runs before any findViewById below, which would
	 * find nothing earlier.
	 */
	private void buildLayout()
	{
		cameraDistance = null;
		
		// A new view and renderer are made on every call, so collisionRenderer always refers to
		// the one drawing the current layout.
		glView = new GLSurfaceView(this);
		
		// Requests an OpenGL ES 2.0 context; it must be set before setRenderer.
		glView.setEGLContextClientVersion(2);
		collisionRenderer = new Collision3DRenderer(this);
		glView.setRenderer(collisionRenderer);
		
		// The toolbar layout is the real root; p12 places the 3D area below its toolbar.
		RelativeLayout rlRealRoot = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_with_toolbar, null);
		RelativeLayout.LayoutParams p12 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		p12.addRule(RelativeLayout.BELOW, R.id.toolbar_layout); 
		
		RelativeLayout rlMainRoot = new RelativeLayout(this);
		rlMainRoot.addView(glView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout tabLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tank_tab_3d, null);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		this.armorsTextPanel = (ScrollView) LayoutInflater.from(getBaseContext()).inflate(R.layout.armors_text, null);
		this.armorsTextPanel.setVisibility(View.GONE);
		this.armorsTextView = (TextView) this.armorsTextPanel.findViewById(R.id.armors_text);
		
		// The armour text panel is 60% of the screen width and stops above the common controls.
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(Math.round(0.6f * this.getDisplayMetrics2().widthPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
		p2.leftMargin = Math.round(5 * getDensity());
		p2.topMargin  = Math.round(5 * getDensity());
		p2.bottomMargin = Math.round(10 * getDensity());
		p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p2.addRule(RelativeLayout.ABOVE, R.id.common_3d_controls);

		// The scope overlay; it stays hidden until aiming mode and is moved by changing its
		// margins.
		this.rootLayout = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.armor_scope, null);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		this.rootLayout.setVisibility(View.GONE);
		
		this.rootLayout.findViewById(R.id.scope_touch).setOnTouchListener(new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent e) {
			
			// Raw screen coordinates are used because the view under the finger moves;
			// view-relative coordinates would shift with every step of the drag.
			int X = (int) (e.getRawX());
            int Y = (int) (e.getRawY());
            
            switch (e.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_MOVE: {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                    // Example: down at X=500 with leftMargin 400 gives offset 100; moving to X=80
                    // gives -20, clamped to 0 with the offset reset to 80, so moving back to 90
                    // moves the scope to 10 at once.
                    p.leftMargin = X - scopeDragOffsetX;
                    p.topMargin = Y - scopeDragOffsetY;
                    
                    if (p.leftMargin < 0)
                    {
                    	p.leftMargin = 0;
                        scopeDragOffsetX = X - p.leftMargin;
                    }
                    
                    if (p.topMargin < 0)
                    {
                    	p.topMargin = 0;
                        scopeDragOffsetY = Y - p.topMargin;
                    }
                    
                    // The scope is 83dp square; it is kept inside the screen width.
                    if (p.leftMargin + getDensity() * 83 > getDisplayMetrics2().widthPixels)
                    {
                    	p.leftMargin = getDisplayMetrics2().widthPixels - Math.round(getDensity() * 83);
                        scopeDragOffsetX = X - p.leftMargin;
                    }
                    
                    // The bottom limit subtracts the action bar height, because the scope lives in
                    // the area below the toolbar.
                    if (p.topMargin + getDensity() * 83 > getDisplayMetrics2().heightPixels - getSupportActionBar().getHeight())
                    {
                    	p.topMargin = getDisplayMetrics2().heightPixels - getSupportActionBar().getHeight() - Math.round(getDensity() * 83);
                        scopeDragOffsetY = Y - p.topMargin;
                    }
                    
                    rootLayout.setLayoutParams(p);
            		// Every move asks the renderer for a new shot at the scope's position.
            		collisionRenderer.shotPending = true;
                    
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                    // Stores the grab point so the first move does not jump the scope's corner to
                    // the finger.
                    scopeDragOffsetX =  X - p.leftMargin;
                    scopeDragOffsetY =  Y - p.topMargin;
                    break;
                }
            }
            // Consuming every event, including ACTION_DOWN, keeps the move events coming to this
            // listener.
            return true;
        }
		});
		
		visibleButtonsLayout = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.collision_visible_buttons, null);
		RelativeLayout.LayoutParams visbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		visbleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		visbleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		visbleParams.setMargins(0, Math.round(20 * getDensity()), Math.round(20 * getDensity()), 0);
		
		// Spaced armour pairs true with the spaced_armor_off drawable, while gun and chassis pair
		// true with their on drawables; the listeners, enterAimingMode and loadArmorData keep the
		// same pairing.
		if ( this.withScreenArmor ) ((ImageView)visibleButtonsLayout.findViewById(R.id.ekran_button)).setImageResource(R.drawable.spaced_armor_off); else ((ImageView)visibleButtonsLayout.findViewById(R.id.ekran_button)).setImageResource(R.drawable.spaced_armor_on);
		if ( this.withGun ) ((ImageView)visibleButtonsLayout.findViewById(R.id.gun_button)).setImageResource(R.drawable.gun_on); else ((ImageView)visibleButtonsLayout.findViewById(R.id.gun_button)).setImageResource(R.drawable.gun_off);
		if ( this.withChassis ) ((ImageView)visibleButtonsLayout.findViewById(R.id.chassis_button)).setImageResource(R.drawable.chassis_on); else ((ImageView)visibleButtonsLayout.findViewById(R.id.chassis_button)).setImageResource(R.drawable.chassis_off);
		visibleButtonsLayout.findViewById(R.id.ekran_button).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GoogleAnalyticsTracker.trackEvent(Collision3DActivity.this, "3D Collision", "Ekrans visible button");
				// Each visibility button flips its flag, reapplies visibility to the loaded models
				// and updates its own icon.
				withScreenArmor = !withScreenArmor;
				
				refreshArmorVisibility();
				if ( withScreenArmor ) ((ImageView)visibleButtonsLayout.findViewById(R.id.ekran_button)).setImageResource(R.drawable.spaced_armor_off); else ((ImageView)visibleButtonsLayout.findViewById(R.id.ekran_button)).setImageResource(R.drawable.spaced_armor_on);
			}
		});
		
		visibleButtonsLayout.findViewById(R.id.gun_button).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GoogleAnalyticsTracker.trackEvent(Collision3DActivity.this, "3D Collision", "Gun visible button");
				withGun = !withGun;
				
				refreshArmorVisibility();
				if ( withGun ) ((ImageView)visibleButtonsLayout.findViewById(R.id.gun_button)).setImageResource(R.drawable.gun_on); else ((ImageView)visibleButtonsLayout.findViewById(R.id.gun_button)).setImageResource(R.drawable.gun_off);
			}
		});
		
		visibleButtonsLayout.findViewById(R.id.chassis_button).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GoogleAnalyticsTracker.trackEvent(Collision3DActivity.this, "3D Collision", "Chassis visible button");
				withChassis = !withChassis;
				
				refreshArmorVisibility();
				if ( withChassis ) ((ImageView)visibleButtonsLayout.findViewById(R.id.chassis_button)).setImageResource(R.drawable.chassis_on); else ((ImageView)visibleButtonsLayout.findViewById(R.id.chassis_button)).setImageResource(R.drawable.chassis_off);
			}
		});
		
		// Views added later draw on top, so the GL view added first stays underneath all overlays.
		rlMainRoot.addView(visibleButtonsLayout, visbleParams);
		
		rlMainRoot.addView(tabLayout, p1);
		rlMainRoot.addView(armorsTextPanel, p2);
		rlMainRoot.addView(this.rootLayout, p3);
		
		addControls(rlMainRoot);
		
		rlRealRoot.addView(rlMainRoot, p12);
		
		setContentView(rlRealRoot);
		setupActionBar(getString(R.string.armor_model), getDensity(), Color.WHITE, tankPanel, null);
		
		// Turretless tanks have no turret dropdown.
		if (tankData.turretless)
		{
			findViewById(R.id.turret_container).setVisibility(View.GONE);
		}
		
		// The gun dropdown opens 20dp from the left and the turret dropdown 99dp.
		moduleMenuOffsets[STATE_GUN] = Math.round(20 * getDensity());
		moduleMenuOffsets[STATE_TURRET] = Math.round(99 * getDensity());
		
		// Draws the current gun and turret module views; keepTurret false and the ignored result
		// mean nothing is reloaded here.
		selectModule(new EquipmentSlot(STATE_GUN, dropdownGunIndex.intValue()), false);
		selectModule(new EquipmentSlot(STATE_TURRET, turretIndex.intValue()), false);
		
		((ListView)findViewById(R.id.modules_list)).setAdapter(new ModuleAdapter2(tankData, getDensity(), this, new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				int position = ((Integer) v.getTag()).intValue();
				// Each row's info button carries its position in its tag and opens the details
				// dialog for that module.
				applyModule(position);
			}
		}));
		
		((ListView)findViewById(R.id.modules_list)).setDivider(getResources().getDrawable(R.drawable.blank_pixel));
		((ListView)findViewById(R.id.modules_list)).setDividerHeight(Math.round(4 * getDensity()));
		
		((ListView)findViewById(R.id.modules_list)).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				
				// The list's tag holds the state set by ModuleClick, so the slot type matches the
				// open dropdown.
				boolean needUnload = selectModule(new EquipmentSlot(((Integer) list.getTag()).intValue(), position), true);
				findViewById(R.id.modules_list_container).setVisibility(View.GONE);
				
				// A new module means new armour ids, so any legend selection is dropped and
				// loadArmorData will use all ids.
				selectedMainIds = null;
				selectedScreenIds = null;
				
				switch (pendingState)
				{
					case STATE_GUN:
						findViewById(R.id.gun_container).setBackgroundColor(0);
						showLoading();
						// selectModule returns true when a turretless tank had to switch turret
						// for the gun, so the turret is reloaded instead of the hull.
						if (needUnload)
							collisionRenderer.needsTurretLoad = true;
						else
							collisionRenderer.needsHullLoad = true;
						break;
					case STATE_TURRET:
						findViewById(R.id.turret_container).setBackgroundColor(0);
						showLoading();
						collisionRenderer.needsTurretLoad = true;
						break;
				}
				
				// The list was closed above, so the dropdown is marked closed.
				ready = false;
			}
		});
	}
	
	/**
	 * Makes slot.index the current gun or turret, keeps gunIndex, turretIndex and dropdownGunIndex
	 * consistent, and redraws that module's view. Returns true only for a gun on a turretless tank
	 * whose current turret lacks it.
	 */
	public boolean selectModule(EquipmentSlot slot, boolean keepTurret)
	{
		switch (slot.type)
		{
			case STATE_GUN:
				// Guns are matched by name across lists, since gunIndex indexes the turret's own
				// gun list while dropdownGunIndex indexes tankData.guns.
				String name = this.tankData.guns.get(slot.index).name;
				// Set when the current turret carries the chosen gun; gunIndex then points at it.
				boolean turretHasTowers = false;
				for (int i=0; i<tankData.turrets.get(turretIndex).guns.size(); i++)
					if (tankData.turrets.get(turretIndex).guns.get(i).name.equals(name))
					{
						gunIndex = Integer.valueOf(i);
						turretHasTowers = true;
						break;
					}

				// search new turret
				if (this.tankData.turretless && !turretHasTowers)
				{
					// The inner break leaves only the inner loop, so the scan goes on and a later
					// turret carrying the gun replaces an earlier match.
					for (int i=0; i<tankData.turrets.size(); i++)
					{
						for (int j=0; j<tankData.turrets.get(i).guns.size(); j++)
							if (tankData.turrets.get(i).guns.get(j).name.equals(name))
							{
								turretIndex = Integer.valueOf(i);
								gunIndex = Integer.valueOf(j);
								break;
							}
					}
				}
				
				// Stores the position of the gun in the full list for the dropdown.
				for (int i=0; i<this.tankData.guns.size(); i++) if (tankData.guns.get(i).name.equals(name)) 
				{
					dropdownGunIndex = Integer.valueOf(i);
					break;
				}
				
				((RelativeLayout)findViewById(R.id.gun_container)).removeAllViews();
				((RelativeLayout)findViewById(R.id.gun_container)).addView(TankItemFactory.createGunModuleView(this, 1, tankData.turrets.get(turretIndex.intValue()).guns.get(gunIndex.intValue()), 0), new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
				
				// Tells the caller the turret changed and its model must be reloaded.
				if (this.tankData.turretless && !turretHasTowers) return true;
				break;
			case STATE_TURRET:
				// The mounted gun's name is read before the turret changes so it can be found
				// again on the new turret.
				String gun = this.tankData.turrets.get(turretIndex).guns.get(gunIndex).name;
				turretIndex = Integer.valueOf(slot.index);
				// If the new turret has no gun with that name, gunIndex keeps its old value.
				for (int i=0; i<tankData.turrets.get(turretIndex).guns.size(); i++)
				{
					if (tankData.turrets.get(turretIndex).guns.get(i).name.equals(gun))
					{
						gunIndex = Integer.valueOf(i);
						break;
					}
				}
				
				for (int i=0; i<this.tankData.guns.size(); i++) if (tankData.guns.get(i).name.equals(gun)) 
				{
					dropdownGunIndex = Integer.valueOf(i);
					break;
				}
				turretIndex = Integer.valueOf(slot.index);
				((RelativeLayout)findViewById(R.id.turret_container)).removeAllViews();
				((RelativeLayout)findViewById(R.id.turret_container)).addView(TankItemFactory.createTurretModuleView(this, 1, tankData.turrets.get(turretIndex.intValue()), 0), new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
				
				break;
			// Redraws the gun view from the current indices and resyncs dropdownGunIndex without
			// changing the selection.
			case 6:
				((RelativeLayout)findViewById(R.id.gun_container)).removeAllViews();
				((RelativeLayout)findViewById(R.id.gun_container)).addView(TankItemFactory.createGunModuleView(this, 1, tankData.turrets.get(turretIndex.intValue()).guns.get(gunIndex.intValue()), 0), new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
				
				String gunName = this.tankData.turrets.get(turretIndex.intValue()).guns.get(gunIndex.intValue()).name;
				for (int i=0; i<this.tankData.guns.size(); i++) if (tankData.guns.get(i).name.equals(gunName)) 
				{
					dropdownGunIndex = Integer.valueOf(i);
					break;
				}
				
				break;
			default:;
		}

		// Keeps the skill panel on the same gun and turret as this screen.
		tankPanel.selectedGun = gunIndex;
		tankPanel.selectedTurret = turretIndex;
		
		return false;
	}
	
	/**
	 * Opens the details dialog for the row at position, gun or turret depending on the open
	 * dropdown.
	 */
	public void applyModule(int position)
	{
		switch (this.pendingState)
		{
			case STATE_GUN:
				TankInfoDialogs.showGunDialog(position, tankData, this, getDensity());
				break;
			case STATE_TURRET:
				TankInfoDialogs.showModuleDialog(position, tankData, this, getDensity());
				break;
		}
	}

	/**
	 * Restores or defaults the visibility flags and prepares the blank swatch; the layout itself
	 * is built in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		selectedIndex = 9;
		
		// The skill panel starts on the current gun and turret indices.
		tankPanel = new SkillSelectionListener(tankData, this);
		tankPanel.selectedGun = gunIndex;
		tankPanel.selectedTurret = turretIndex;
		
		// With a saved state the three flags come back from the keys written in
		// onSaveInstanceState; otherwise everything starts visible.
		if (savedInstanceState != null)
		{
			this.withScreenArmor = savedInstanceState.getBoolean("with_ekrans");
			this.withGun = savedInstanceState.getBoolean("with_gun");
			this.withChassis = savedInstanceState.getBoolean("with_chassis");
		} else
		{
			this.withScreenArmor = true;
			this.withGun = true;
			this.withChassis = true;
		}

		Logger.setLogLevel(0);
		// Painted white so an unselected swatch matches defaultColor.
		blankBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		blankBitmap.eraseColor(Color.rgb(255, 255, 255));
		
		GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Collision");
		GoogleAnalyticsTracker.trackEvent(this, "tanks", "collision");
	}
	
	/**
	 * Only the action that leaves the current mode is shown; the menu is rebuilt through
	 * invalidateOptionsMenu when the mode changes.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.tankopedia_3d_collision_menu, menu);
		
		menu.findItem(R.id.go_normal_mode_action).setVisible(aimingMode);
		menu.findItem(R.id.go_aiming_mode_action).setVisible(!aimingMode);
		
		return super.onCreateOptionsMenu(menu);
		
	}
	
	/**
	 * Returns the scope's top-left margins shifted 5dp inward, in pixels.
	 */
	public Point getScopePosition()
	{
		Point pos= new Point();
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
		pos.set(Math.round(p.leftMargin + 5 * getDensity()), Math.round(p.topMargin + 5 * getDensity()));
		return pos;
	};
	
	/**
	 * Switches to aiming mode: every part becomes visible, the visibility buttons and module row
	 * are hidden, and the scope is centred with a shot requested.
	 */
	protected void enterAimingMode()
	{
		GoogleAnalyticsTracker.trackEvent(this, "3D Collision", "Scope mode");
		this.withScreenArmor = true;
		this.withChassis = true;
		this.withGun = true;
		((ImageView)visibleButtonsLayout.findViewById(R.id.ekran_button)).setImageResource(R.drawable.spaced_armor_off); 
		((ImageView)visibleButtonsLayout.findViewById(R.id.gun_button)).setImageResource(R.drawable.gun_on); 
		((ImageView)visibleButtonsLayout.findViewById(R.id.chassis_button)).setImageResource(R.drawable.chassis_on); 
		
		visibleButtonsLayout.setVisibility(View.GONE);
		
		// Closes an open dropdown so it cannot stay open under the scope.
		if (ready)
		{
			findViewById(R.id.modules_list_container).setVisibility(View.GONE);
			
			findViewById(R.id.gun_container).setBackgroundColor(0);
			
			findViewById(R.id.turret_container).setBackgroundColor(0);
			
			ready = false;
		}
		
		findViewById(R.id.tank_modules_container).setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
		// Places the scope corner 4.5dp left and above the screen centre; at width 1080 and
		// density 2 the left margin is 540 - 9 = 531.
		p.leftMargin = Math.round(getDisplayMetrics2().widthPixels/2 - getDensity() * 4.5f);
		p.topMargin = Math.round(getDisplayMetrics2().heightPixels/2 - getDensity() * 4.5f);
		rootLayout.setLayoutParams(p);
		rootLayout.setVisibility(View.VISIBLE);
		armorsTextView.setText("");
		armorsTextPanel.setVisibility(View.VISIBLE);
		refreshArmorVisibility();
		// Asks the renderer for a shot at the new centred position.
		collisionRenderer.shotPending = true;
	};
	/**
	 * Returns to classic mode; visibility flags set by enterAimingMode stay as they are.
	 */
	protected void enterClassicMode()
	{
		GoogleAnalyticsTracker.trackEvent(this, "3D Collision", "Classic mode");
		visibleButtonsLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.tank_modules_container).setVisibility(View.VISIBLE);
		
		rootLayout.setVisibility(View.GONE);
		armorsTextPanel.setVisibility(View.GONE);
	};
	
	/**
	 * Does nothing until hullModels exists. Parts whose name armorSet knows as an alt name follow
	 * withScreenArmor; on chassis and gun such parts need both flags, so hiding the gun also hides
	 * its spaced armour. Other hull and turret parts are never touched.
	 */
	public void refreshArmorVisibility()
	{
		if (hullModels != null)
		{
			for (Object3D m : hullModels)
				if (armorSet.hasAltName(m.getName())) m.setVisibility(withScreenArmor);
			for (Object3D m : chassisModels)
				if (armorSet.hasAltName(m.getName())) m.setVisibility(withScreenArmor && withChassis); else m.setVisibility(withChassis);

			for (Object3D m : turretModels)
				if (armorSet.hasAltName(m.getName())) m.setVisibility(withScreenArmor);
			for (Object3D m : gunModels)
				if (armorSet.hasAltName(m.getName())) m.setVisibility(withScreenArmor && withGun); else m.setVisibility(withGun);
		}		
	}
	
	/**
	 * Builds armorSet for the current hull, turret, first chassis and mounted gun, then fixes the
	 * id lists in use and shows the spaced-armour button only if spaced armour exists.
	 */
	@SuppressWarnings("unchecked")
	public void loadArmorData()
	{
		armorSet = new ColorCache(hullModels, turretModels, chassisModels, gunModels);
		
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		// One UNION query reads all four part tables, tagging each row with its part name; UNION
		// also drops rows that are exactly equal.
		Cursor hullValues = database.rawQuery("SELECT 'hull' as armor_item_name, armor_name, armor_value, isEkran " +
                "FROM armors_hulls WHERE tank_id=" + Integer.toString(tankData.tankId) + " " +
                "UNION SELECT 'turret' as armor_item_name, armor_name, armor_value, isEkran " +
                "FROM armors_turrets WHERE turret_id=" + Integer.toString(tankData.turrets.get(turretIndex.intValue()).id) + " " +
                "UNION SELECT 'chassis' as armor_item_name, armor_name, armor_value, isEkran " +
                "FROM armors_chassis WHERE chassis_id=" + Integer.toString(tankData.chassis.get(0).id) + " " +
                "UNION SELECT 'gun' as armor_item_name, armor_name, armor_value, isEkran " +
                "FROM armors_guns WHERE gun_id=" + Integer.toString(tankData.turrets.get(turretIndex.intValue()).guns.get(gunIndex.intValue()).id), null);
		while (hullValues.moveToNext())
		{
			// The key is the part tag, an underscore and the armour name, e.g. "hull_" plus the
			// row's armor_name.
			armorSet.addItem(hullValues.getString(hullValues.getColumnIndex("armor_item_name")) + "_" + hullValues.getString(hullValues.getColumnIndex("armor_name")), hullValues.getFloat(hullValues.getColumnIndex("armor_value")), hullValues.getInt(hullValues.getColumnIndex("isEkran")));
		}
		
		hullValues.close();
		database.close();

		// prepare runs before primaryPending and secondaryPending are read below.
		armorSet.prepare();
		
		// A pending legend selection is cloned so later edits in the dialog do not change the ids
		// in use.
		if (selectedMainIds != null)
			mainArmorIds = (ArrayList<Integer>) selectedMainIds.clone();
		else
		{
			mainArmorIds = new ArrayList<Integer>();
	        for (int i=0; i < this.armorSet.primaryPending.size(); i++)
	        	mainArmorIds.add(this.armorSet.primaryPending.get(i).id);
		}
		
		if (selectedScreenIds != null)
			screenArmorIds = (ArrayList<Integer>) selectedScreenIds.clone();
		else
		{
			screenArmorIds = new ArrayList<Integer>();
	        for (int i=0; i < this.armorSet.secondaryPending.size(); i++) screenArmorIds.add(this.armorSet.secondaryPending.get(i).id);
		}

		// View changes are posted with runOnUiThread; with no spaced armour the button is hidden
		// and reset to its off icon.
		if (armorSet.secondaryPending.size() == 0)
		this.runOnUiThread(new Runnable()
    	{
    		public void run() 
    		{
    			((ImageView)visibleButtonsLayout.findViewById(R.id.ekran_button)).setImageResource(R.drawable.spaced_armor_off); 
    			visibleButtonsLayout.findViewById(R.id.ekran_button).setVisibility(View.GONE);
    		}
    	});
		else
		this.runOnUiThread(new Runnable()
    	{
    		public void run() 
    		{
    			if ( withScreenArmor ) ((ImageView)visibleButtonsLayout.findViewById(R.id.ekran_button)).setImageResource(R.drawable.spaced_armor_off); else ((ImageView)visibleButtonsLayout.findViewById(R.id.ekran_button)).setImageResource(R.drawable.spaced_armor_on);
    			visibleButtonsLayout.findViewById(R.id.ekran_button).setVisibility(View.VISIBLE);
    		}
    	});
	}
	
	/**
	 * Handles the legend dialog and the two mode switches; other items go to the parent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.legend_action: 
			GoogleAnalyticsTracker.trackEvent(this, "3D Collision", "Legend");
			final FullscreenDialog dialog = new FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
			setDialogWidth(dialogView);
			((TextView)dialogView.findViewById(R.id.dialog_title)).setText(R.string.legend_title);
			ScrollView content = (ScrollView) LayoutInflater.from(this).inflate(R.layout.legend_armor_dialog, null);
			
			// The dialog edits copies of the ids in use; Apply keeps them for the next load,
			// Cancel and close drop them.
			selectedMainIds = (ArrayList<Integer>) mainArmorIds.clone();
			selectedScreenIds = (ArrayList<Integer>) screenArmorIds.clone();
			mainLegendImages = new ArrayList<ImageView>();
			screenLegendImages = new ArrayList<ImageView>();
			// Starts true so the first Clear press clears every swatch.
			legendEdited = true;
			
			for (int i=0; i < armorSet.primaryPending.size(); i++)
			{
				RelativeLayout legendItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.legend_armor_item, null);
				
				((TextView)legendItem.findViewById(R.id.one_legend_item_value)).setText(Integer.toString(armorSet.primaryPending.get(i).id) + " " + getString(R.string.info_mm));
				((TextView)legendItem.findViewById(R.id.one_legend_item_value)).setTextColor(armorSet.primaryPending.get(i).color);
				
				if (selectedMainIds.contains(armorSet.primaryPending.get(i).id))
					((ImageView)legendItem.findViewById(R.id.one_legend_item_color)).setImageBitmap(armorSet.primaryPending.get(i).icon);
				else 
					((ImageView)legendItem.findViewById(R.id.one_legend_item_color)).setImageBitmap(blankBitmap);
				
				((ImageView)legendItem.findViewById(R.id.one_legend_item_color)).setOnClickListener(legendItemClickListener);
				mainLegendImages.add(((ImageView)legendItem.findViewById(R.id.one_legend_item_color)));
				((ImageView)legendItem.findViewById(R.id.one_legend_item_color)).setTag(armorSet.primaryPending.get(i));

				// The first ceil(n/2) items go to the left column. With 5 items, ceil(2.5) = 3, so
				// items 0 to 2 go left and 3 to 4 right.
				if (i + 1 <= Math.ceil(armorSet.primaryPending.size() / 2f))
					((LinearLayout)content.findViewById(R.id.legend_armors_container)).addView(legendItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				else
					((LinearLayout)content.findViewById(R.id.legend_armors_container_2)).addView(legendItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
			// The spaced-armour heading is shown only when spaced items exist.
			if (armorSet.secondaryPending.size() == 0)
			((TextView)content.findViewById(R.id.ekrans_legend_title)).setVisibility(View.GONE);
			else
			((TextView)content.findViewById(R.id.ekrans_legend_title)).setVisibility(View.VISIBLE);
			
			for (int i=0; i < armorSet.secondaryPending.size(); i++)
			{
				RelativeLayout legendItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.legend_armor_item, null);
				((TextView)legendItem.findViewById(R.id.one_legend_item_value)).setText(Integer.toString(armorSet.secondaryPending.get(i).id) + " " + getString(R.string.info_mm));
				((TextView)legendItem.findViewById(R.id.one_legend_item_value)).setTextColor(armorSet.secondaryPending.get(i).color);
				
				if (selectedScreenIds.contains(armorSet.secondaryPending.get(i).id))
					((ImageView)legendItem.findViewById(R.id.one_legend_item_color)).setImageBitmap(armorSet.secondaryPending.get(i).icon); 
				else ((ImageView)legendItem.findViewById(R.id.one_legend_item_color)).setImageBitmap(blankBitmap);
				
				((ImageView)legendItem.findViewById(R.id.one_legend_item_color)).setTag(armorSet.secondaryPending.get(i));
				((ImageView)legendItem.findViewById(R.id.one_legend_item_color)).setOnClickListener(legendItemClickListener);
				screenLegendImages.add(((ImageView)legendItem.findViewById(R.id.one_legend_item_color)));
				
				if (i + 1 <= Math.ceil(armorSet.secondaryPending.size() / 2f))
					((LinearLayout)content.findViewById(R.id.legend_ekrans_container)).addView(legendItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				else
					((LinearLayout)content.findViewById(R.id.legend_ekrans_container_2)).addView(legendItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
			}
			
			((Button)content.findViewById(R.id.apply)).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					dialog.dismiss();
					showLoading();
					
					// The selected lists stay set, so the next loadArmorData uses them.
					collisionRenderer.needsRefresh = true;
				}
			});
			
			((Button)content.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					dialog.dismiss();
					// Dropping the working lists makes later loads use all ids again.
					selectedMainIds = null;
					selectedScreenIds = null;
				}
			});
			
			((Button)content.findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// Clear and restore alternate: clearing empties both lists and blanks every
					// swatch, restoring repaints every icon and re-adds every id.
					if (legendEdited)
					{
						for (int i=0; i<mainLegendImages.size(); i++)
						{
							mainLegendImages.get(i).setImageBitmap(blankBitmap);
						}
						
						for (int i=0; i<screenLegendImages.size(); i++)
						{
							screenLegendImages.get(i).setImageBitmap(blankBitmap);
						}
						
						selectedMainIds = new ArrayList<Integer>();
						selectedScreenIds = new ArrayList<Integer>(); 
					}
					else
					{
						for (int i=0; i<mainLegendImages.size(); i++)
						{
							MapItem item = (MapItem) mainLegendImages.get(i).getTag();
							mainLegendImages.get(i).setImageBitmap(item.icon);
						}
						for (int i=0; i<screenLegendImages.size(); i++)
						{
							MapItem item = (MapItem) screenLegendImages.get(i).getTag();
							screenLegendImages.get(i).setImageBitmap(item.icon);
						}
						
						// Appending cannot duplicate ids: restore only runs right after a clear
						// with no swatch tapped since, so both lists are still empty.
						for (int i=0; i<armorSet.primaryPending.size(); i++)
						{
							selectedMainIds.add(armorSet.primaryPending.get(i).id);
						}
						for (int i=0; i<armorSet.secondaryPending.size(); i++)
						{
							selectedScreenIds.add(armorSet.secondaryPending.get(i).id);
						}
					}
					
					// Flipped after either branch so the next press does the opposite.
					legendEdited = !legendEdited;
				}
			});
			
			((ImageView)dialogView.findViewById(R.id.dialog_close)).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					

					// Closing acts like Cancel: the edits are dropped.
					dialog.dismiss();
					selectedMainIds = null;
					selectedScreenIds = null;
				}
			});
			
			((RelativeLayoutBounded)dialogView.findViewById(R.id.dialog_content)).addView(content);
			
			dialog.setContentView(dialogView);
			dialog.show();
			result = true;
			break;
		case R.id.go_normal_mode_action:
			aimingMode = false;
			// Rebuilds the menu so the visible mode action matches the new mode.
			invalidateOptionsMenu();
			enterClassicMode();
			result = true;
			break;
		case R.id.go_aiming_mode_action:
			aimingMode = true;
			invalidateOptionsMenu();
			enterAimingMode();
			result = true;
			break;
		default  :
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Unloads every texture the TextureManager knows from the frame buffer before pausing.
	 */
	@Override
	protected void onPause() {
		
		TextureManager tm = TextureManager.getInstance();
		
		for (String name : tm.getNames())
			if (tm.containsTexture(name))
			tm.removeAndUnload(name, frameBuffer);
        
        super.onPause();
	}
	
	/**
	 * glView here is still the view of the previous buildLayout, if any; buildLayout then replaces
	 * it and restarts in classic mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (glView != null) glView.onResume();
		
		aimingMode = false;
		buildLayout();
	}
	
	/**
	 * The keys match the ones read back in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("with_ekrans", this.withScreenArmor);
		outState.putBoolean("with_gun", this.withGun);
		outState.putBoolean("with_chassis", this.withChassis);
	}
	
}
