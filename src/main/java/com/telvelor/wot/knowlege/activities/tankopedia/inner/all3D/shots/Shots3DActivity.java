/*
 * Lets the user choose a second, firing tank with a gun and shell, and aim it at the 3D model of
 * the shown tank (tankData), with a draggable scope in aiming mode. onCreate restores the firing
 * tank and its gun and shell indices from saved state, intent extras or shared preferences. Every
 * onResume rebuilds the whole screen in initLayout around a GLSurfaceView driven by ShotsRenderer.
 * Dropdown taps go through ModuleClick and the list click listener into applySelection, which
 * updates indices and module icons and sets reload or shot flags on the renderer. Choosing a shell
 * derives penetration, ricochet and normalization values that pushShotParams sends to the GLSL
 * shader as uniforms, while the fields ready and pendingState record whether a dropdown is open
 * and which one.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.shots;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.TextureManager;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.adapters.ModuleAdapter2;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.adapters.TankListAdapter;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.AbstractTank3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation.NavigationBuilder;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.skills.SkillSelectionListener;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.ExpandedListView;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.TankInfoDialogs;
import com.telvelor.wot.knowlege.classes.TankItemFactory;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;
import com.telvelor.wot.knowlege.datatypes.EquipmentSlot;
import com.telvelor.wot.knowlege.datatypes.colormap.ColorCache;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

/**
 * Public fields are written by the selection code here and read by the ShotsRenderer built with
 * this activity, so the renderer and the UI share them directly.
 */
public class Shots3DActivity extends AbstractTank3DActivity{
    /**
     * Created in initLayout; loadFireTank calls setAlternateTank on it, so a firing tank can only
     * be loaded after initLayout has built the adapter.
     */
    private ModuleAdapter2 moduleAdapter;
    /**
     * Null until a firing tank comes from saved state, the intent, preferences or the selection
     * dialog; the firing gun and shell dropdowns refuse to open while it is null.
     */
    public TankDetails fireTank;
    private ScrollView ArmorsScroll;
    private TextView ArmorsText;
    /**
     * Gap between the finger's raw screen position and the scope's top-left margins, captured on
     * ACTION_DOWN so the scope does not jump to the finger while dragging.
     */
    private int dragOffsetX, dragOffsetY;
    private Picasso imageLoader;

    /**
     * Built by loadArmorValues; its altNames set decides which models assignArmorOffsets places in
     * the second numbering pass.
     */
    public ColorCache armorScheme;
    /**
     * Shader whose uniforms receive the shot parameters; pushShotParams does nothing while it is
     * null.
     */
    public GLSLShader tracker;
    /**
     * 16x16 bitmap filled with opaque black in onCreate.
     */
    public Bitmap blankBitmap;

    /**
     * Index into fireTank.guns; boxed so it can be passed straight to List.get and stored with
     * putInt through unboxing.
     */
    public Integer selectedGunIndex = 0;
    /**
     * Index into the shells of the selected firing gun; reset to 0 whenever a firing gun is
     * applied.
     */
    public Integer selectedShellIndex = 0;
    /**
     * Shot distance taken from the distance SeekBar and shown with the metre string; 100 is also
     * the point where piercingAtDistance equals piercingNear.
     */
    public int distance = 100;
    /**
     * Left pixel offsets of the dropdowns, indexed by segment number; only slots 1, 2, 7 and 8 are
     * filled in initLayout, the rest stay 0.
     */
    private int[] moduleOffsets = new int[9];

    /**
     * The three piercing values stay -1 until a shell is applied; piercingNear is the shell's
     * piercing and piercingFar its piercing500.
     */
    public float piercingNear = -1;
    public float piercingFar = -1;
    public float piercingAtDistance = -1;
    public float caliber = -1;
    /**
     * 1 lets the shader apply ricochet, 0 disables it; set to 0 only for HIGH_EXPLOSIVE shells.
     */
    public float ricochetFlag = 1;
    /**
     * 80 for HOLLOW_CHARGE shells and 70 for every other type.
     */
    public float ricochetAngle = 70;
    /**
     * 2 for ARMOR_PIERCING_CR shells and 4 for every other type.
     */
    public float normAngle = 4;
    /**
     * True when the tank selection dialog was opened from the view tagged "own", which changes
     * what picking a tank does.
     */
    public boolean ownTankSelected = false;
    /**
     * Sent to the shader as tree_calibers_rule.
     */
    public float treeCalibersRule = 1;
    public String shellType = "";
    /**
     * Copied from the selected shell's ratio.
     */
    public float shellRatio = -1;

    /**
     * The shell's explosion radius for HIGH_EXPLOSIVE shells, otherwise 0.
     */
    public float explosionRadius;
    /**
     * Replaced on every initLayout; this class sets its shotRequested, needsTurretReload and
     * needsHullReload flags.
     */
    public ShotsRenderer shotsRenderer;
    /**
     * Reset to false on each onResume, and the options menu shows the mode switch matching its
     * value.
     */
    public boolean aimingMode = false;

    // Numbers the models whose names are (interior) or are not (!interior) in the special set, starting at offset
    private int assignArmorOffsets(Object3D[] materials, boolean interior, int offset) {
        // offset grows for every model, matched or not, so each model's number is its position in
        // the combined sequence built by placeArmorLists; matched models keep it, others are left
        // alone.
        for (Object3D material : materials) {
            if (!interior) {
                // Names are normalized before the lookup so they compare in the same form as the
                // entries of altNames.
                if (!armorScheme.altNames.contains(ColorCache.normalizeName(material.getName()))) {
                    material.setSortOffset((float) offset);
                }
            } else {
                if (armorScheme.altNames.contains(ColorCache.normalizeName(material.getName()))) {
                    material.setSortOffset((float) offset);
                }
            }
            offset++;
        }
        // The next free number, so calls can be chained across model groups.
        return offset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass runs first so that inherited state used below is set up before this
        // method relies on it.
        super.onCreate(savedInstanceState);
        // An opaque black 16x16 ARGB bitmap, kept in blankBitmap.
        blankBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        blankBitmap.eraseColor(Color.argb(255, 0, 0, 0));

        // A Picasso instance with an extra request handler, passed to buildDefaultView when the
        // tank views are built in initLayout and loadFireTank.
        imageLoader = new Picasso.Builder(getBaseContext())
                .addRequestHandler(new ObbRequestHandler(getBaseContext()))
                .build();
        // The firing tank comes from one of three sources, in this order: saved instance state, an
        // intent extra, then the last choice stored in shared preferences.
        if (savedInstanceState != null) {
            fireTank = (TankDetails) savedInstanceState.getSerializable("fireTank");
            if (fireTank != null) {
                // Default to the tank's default gun, or the last one if it is not set or not found
                int defaultGun = fireTank.guns.size() - 1;
                if (fireTank.topGunId != 0) {
                    for (int i = 0; i < fireTank.guns.size(); i++) {
                        if (fireTank.guns.get(i).id == fireTank.topGunId) {
                            defaultGun = i;
                            break;
                        }
                    }
                }
                // Saved indices win over the default gun; the saved distance is restored only when
                // a firing tank was saved.
                selectedGunIndex = savedInstanceState.getInt("fire_selected_gun", defaultGun);
                selectedShellIndex = savedInstanceState.getInt("fire_selected_shell", 0);
                distance = savedInstanceState.getInt("distance", 100);
            }
        } else if (getIntent().getExtras().containsKey("fireTank")) {
            // A tank passed in the intent starts a fresh selection with its default gun and first
            // shell.
            fireTank = (TankDetails) getIntent().getExtras().getSerializable("fireTank");
            // Same default rule as the saved-state branch: the last gun when topGunId is 0 or
            // not found. Example: three guns and no match gives index 2.
            int defaultGun = fireTank.guns.size() - 1;
            if (fireTank.topGunId != 0) {
                for (int i = 0; i < fireTank.guns.size(); i++) {
                    if (fireTank.guns.get(i).id == fireTank.topGunId) {
                        defaultGun = i;
                        break;
                    }
                }
            }
            selectedGunIndex = defaultGun;
            selectedShellIndex = 0;
            // Stored so that a later launch without the extra restores the same tank and indices
            // through the preferences branch.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Shots3DActivity.this).edit();
            editor.putInt("fire_tank_id", fireTank.tankId);
            editor.putInt("fire_selected_gun", selectedGunIndex);
            editor.putInt("fire_selected_shell", selectedShellIndex);
            editor.apply();
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Shots3DActivity.this);
            // 0 marks that no firing tank has been stored, and then fireTank stays null.
            int virtualTankId = sp.getInt("fire_tank_id", 0);
            if (virtualTankId != 0) {
                // The tank is rebuilt from its id; the default gun is recomputed only as a
                // fallback for a missing stored gun index.
                fireTank = new TankDetails(sp.getInt("fire_tank_id", 0), getBaseContext());
                int defaultGunIndex = fireTank.guns.size() - 1;
                if (fireTank.topGunId != 0) {
                    for (int i = 0; i < fireTank.guns.size(); i++) {
                        if (fireTank.guns.get(i).id == fireTank.topGunId) {
                            defaultGunIndex = i;
                            break;
                        }
                    }
                }
                selectedGunIndex = sp.getInt("fire_selected_gun", defaultGunIndex);
                selectedShellIndex = sp.getInt("fire_selected_shell", 0);
            }
        }

        selectedIndex = 10;
        // tankPanel mirrors the shown tank's gun and turret indices; applySelection updates them
        // again at its end.
        tankPanel = new SkillSelectionListener(tankData, this);

        tankPanel.selectedGun = gunIndex;
        tankPanel.selectedTurret = turretIndex;

        Logger.setLogLevel(0);
        GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Shots");
        GoogleAnalyticsTracker.trackEvent(this, "tanks", "shots");
    }

    /**
     * Runs on every onResume and builds a new GL view, renderer and view tree each time, so
     * anything that must survive lives in fields rather than in views.
     */
    private void initLayout() {
        try {
            Runtime.getRuntime().exec(new String[] {"logcat", "-c"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        sideModel = null;
        glView = new GLSurfaceView(this);
        // Requests an OpenGL ES 2 context, which GLSL shaders such as tracker need.
        glView.setEGLContextClientVersion(2);

        // The renderer gets this activity so it can read the public shot fields and flags.
        shotsRenderer = new ShotsRenderer(this);
        glView.setRenderer(shotsRenderer);

        RelativeLayout rootContainer = (RelativeLayout) this.getLayoutInflater()
                .inflate(R.layout.activity_with_toolbar, null);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the content below the toolbar of the inflated root layout.
        rootParams.addRule(RelativeLayout.BELOW, R.id.toolbar_layout);

        RelativeLayout l = new RelativeLayout(this);
        RelativeLayout tankLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tank_tab_shots, null);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The armor text panel starts hidden and becomes visible only in aiming mode.
        ArmorsScroll = (ScrollView) LayoutInflater.from(getBaseContext()).inflate(R.layout.armors_text, null);
        ArmorsScroll.setVisibility(ScrollView.GONE);
        ArmorsText = (TextView) ArmorsScroll.findViewById(R.id.armors_text);

        // 60% of the screen width; on a 1080-pixel-wide screen the panel is 648 pixels wide.
        RelativeLayout.LayoutParams armorsLp = new RelativeLayout.LayoutParams(Math.round(getDisplayMetrics2().widthPixels * 0.6f),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        armorsLp.leftMargin = Math.round(5 * getDensity());
        armorsLp.topMargin = Math.round(5 * getDensity());
        armorsLp.bottomMargin = Math.round(10 * getDensity());
        armorsLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        armorsLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        armorsLp.addRule(RelativeLayout.ABOVE, R.id.common_3d_controls);

        // rootLayout holds the scope; hidden until enterAimingMode centers and shows it.
        rootLayout = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.armor_scope, null);
        RelativeLayout.LayoutParams scopeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setVisibility(RelativeLayout.GONE);

        // Drag the scope around, keeping it inside the visible area
        rootLayout.findViewById(R.id.scope_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are relative to the screen, so they stay stable while the view
                // under the finger moves.
                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rootLayout
                                .getLayoutParams();
                        // Stores the finger's distance from the scope's current top-left corner.
                        dragOffsetX = x - lParams.leftMargin;
                        dragOffsetY = y - lParams.topMargin;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout
                                .getLayoutParams();
                        // Keeps that distance fixed, so the scope follows the finger.
                        layoutParams.leftMargin = x - dragOffsetX;
                        layoutParams.topMargin = y - dragOffsetY;

                        // Each clamp also recomputes the drag offset, so after hitting an edge the
                        // scope moves again as soon as the finger reverses instead of waiting to
                        // catch up.
                        if (layoutParams.leftMargin < 0) {
                            layoutParams.leftMargin = 0;
                            dragOffsetX = x - layoutParams.leftMargin;
                        }
                        if (layoutParams.topMargin < 0) {
                            layoutParams.topMargin = 0;
                            dragOffsetY = y - layoutParams.topMargin;
                        }
                        // Example: at density 2 the margin 83 * 2 = 166 pixels, so on a
                        // 1080-pixel-wide screen leftMargin is capped at 914.
                        if (layoutParams.leftMargin + 83 * getDensity() > getDisplayMetrics2().widthPixels) {
                            layoutParams.leftMargin = getDisplayMetrics2().widthPixels - Math.round(83 * getDensity());
                            dragOffsetX = x - layoutParams.leftMargin;
                        }
                        // The bottom limit also subtracts the action bar height.
                        if (layoutParams.topMargin + 83 * getDensity() > getDisplayMetrics2().heightPixels
                                - getSupportActionBar().getHeight()) {
                            layoutParams.topMargin = getDisplayMetrics2().heightPixels - getSupportActionBar().getHeight()
                                    - Math.round(83 * getDensity());
                            dragOffsetY = y - layoutParams.topMargin;
                        }

                        rootLayout.setLayoutParams(layoutParams);
                        // Every move asks the renderer for a new shot at the new scope position.
                        shotsRenderer.shotRequested = true;

                    }
                        break;
                }
                return true;
            }
        });

        ((TextView) tankLayout.findViewById(R.id.distance_value)).setText(Integer.toString(distance) + " "
                + getString(R.string.info_m));
        ((SeekBar) tankLayout.findViewById(R.id.distance)).setProgress(distance);
        ((SeekBar) tankLayout.findViewById(R.id.distance)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The new distance updates the interpolated piercing value, the label and the
                // shader uniform.
                distance = progress;
                // Linear interpolation between the 100 m and 500 m piercing values
                piercingAtDistance = piercingNear + ((piercingFar - piercingNear) * (distance - 100.0f)
                        / 400.0f);
                ((TextView) tankLayout.findViewById(R.id.distance_value)).setText(Integer.toString(distance) +
                        " " + getString(R.string.info_m));
                // The shader's distance changes in both modes, but a new shot is requested only in
                // aiming mode.
                tracker.setUniform("input_distance", distance * 1.0f);
                if (aimingMode)
                    shotsRenderer.shotRequested = true;
            }
        });

        // Children added later draw above earlier ones, so the GL view is at the bottom and the
        // controls layout is on top.
        l.addView(glView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        l.addView(ArmorsScroll, armorsLp);
        l.addView(rootLayout, scopeParams);
        l.addView(tankLayout, llp);

        // Adds the common 3D controls; armorsLp places the armor panel above the view with id
        // common_3d_controls.
        addControls(l);

        rootContainer.addView(l, rootParams);
        setContentView(rootContainer);

        setupActionBar(getString(R.string.shots), getDensity(), -1, tankPanel, null);

        // Turretless tanks hide the turret dropdown.
        if (tankData.turretless) {
            findViewById(R.id.turret_container).setVisibility(LinearLayout.GONE);
        }

        // Left offsets, at the current density, of the dropdowns for segments 1, 2, 7 and 8, used
        // by ModuleClick and the own tank view's margin.
        moduleOffsets[1] = Math.round(20 * getDensity());
        moduleOffsets[2] = Math.round(99 * getDensity());
        moduleOffsets[7] = Math.round(178 * getDensity());
        moduleOffsets[8] = Math.round(257 * getDensity());

        // Rebuilds the gun and turret icons from the current indices, since each initLayout starts
        // with empty containers.
        applySelection(new EquipmentSlot(EquipmentSlot.GUN, dropdownGunIndex));
        applySelection(new EquipmentSlot(EquipmentSlot.TURRET, turretIndex));

        // Tapping an item's own view passes the item's tag to onModuleTapped, which opens an info
        // dialog for it.
        moduleAdapter = new ModuleAdapter2(tankData, getDensity(), this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onModuleTapped(((Integer) v.getTag()).intValue());
            }
        });
        // loadFireTank resets the firing gun to the default and the shell to the first one, so the
        // saved indices are copied first and applied again afterwards.
        if (fireTank != null) {
            int gi = selectedGunIndex;
            int si = selectedShellIndex;
            loadFireTank(fireTank.tankId);
            applySelection(new EquipmentSlot(EquipmentSlot.SHOT_GUN, gi));
            applySelection(new EquipmentSlot(EquipmentSlot.SHOT_SHELL, si));
        }
        ((ListView) findViewById(R.id.modules_list)).setAdapter(moduleAdapter);

        ((ListView) findViewById(R.id.modules_list)).setDivider(getResources().getDrawable(R.drawable.blank_pixel));
        ((ListView) findViewById(R.id.modules_list)).setDividerHeight(Math.round(4 * getDensity()));
        ((ListView) findViewById(R.id.modules_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id) {
                // The list's tag is the segment number stored by ModuleClick when it opened the
                // list, so the same listener serves all four dropdowns.
                applySelection(new EquipmentSlot(((Integer) parent.getTag()).intValue(), position));
                findViewById(R.id.modules_list_container).setVisibility(LinearLayout.GONE);
                // Clears the highlight of the dropdown that was open.
                if (((Integer) parent.getTag()).intValue() == 7)
                    findViewById(R.id.shot_gun_container).setBackgroundColor(Color.TRANSPARENT);
                else if (((Integer) parent.getTag()).intValue() == 8)
                    findViewById(R.id.shot_shell_container).setBackgroundColor(Color.TRANSPARENT);
                else
                    switch (pendingState) {
                        case 1:
                            findViewById(R.id.gun_container).setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case 2:
                            findViewById(R.id.turret_container).setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                // false marks that no dropdown is open, which ModuleClick checks on the next tap.
                ready = false;
            }
        });
        // The readable database is needed only to build the own tank view and is closed at the end
        // of this method.
        DatabaseHelper dbHelper2 = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper2.getReadableDatabase();
        ((RelativeLayout) findViewById(R.id.tank_own_container)).addView(new Tank(tankData.tankId, database,
                getBaseContext()).buildDefaultView(Shots3DActivity.this, imageLoader),
                new RelativeLayout.LayoutParams(
                        Math.round(134 * getDensity()),
                        Math.round(41 * getDensity())));
        RelativeLayout.LayoutParams tankContainerParams = (RelativeLayout.LayoutParams) findViewById(
                R.id.tank_own_container).getLayoutParams();
        // Lines the own tank view up with the segment 1 dropdown, 5 density-scaled pixels further
        // right.
        tankContainerParams.setMargins(moduleOffsets[1] + Math.round(5 * getDensity()), 0, 0, 0);


        findViewById(R.id.tank_own_container).setLayoutParams(
                tankContainerParams);

        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tankopedia_3d_shots_menu, menu);
        // Only the switch to the other mode is shown, and swapping tanks is offered only in normal
        // mode; invalidateOptionsMenu calls in the mode switches run this again.
        menu.findItem(R.id.go_normal_mode_action).setVisible(aimingMode);
        menu.findItem(R.id.go_aiming_mode_action).setVisible(!aimingMode);
        menu.findItem(R.id.swap_action).setVisible(!aimingMode);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.go_normal_mode_action:
                enterNormalMode();
                break;
            case R.id.go_aiming_mode_action:
                // Aiming mode is entered only from the purchase manager's onFinished callback.
                PurchaseManager.checkAndShowPurchase(this, new PurchaseManager.PurchaseCallback() {
                    @Override
                    public void onFinished() {
                        enterAimingMode();
                    }
                });

                break;
            case R.id.swap_action:
                // Reopens the section with the two roles exchanged: the firing tank becomes the
                // shown tank, and the current tank is passed as the fireTank extra that onCreate's
                // intent branch reads; nothing happens when both are the same tank.
                if (fireTank != null && fireTank.tankId != tankData.tankId) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fireTank", tankData);
                    NavigationBuilder.openTankSection(10, Shots3DActivity.this, fireTank, true, bundle);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Closes any open dropdown first, hides the module controls, then shows and centers the scope
     * and the armor text panel.
     */
    private void enterAimingMode() {
        aimingMode = true;
        invalidateOptionsMenu();
        GoogleAnalyticsTracker.trackEvent(this, "3D Shots", "Scope mode");
        if (ready) {
            findViewById(R.id.modules_list_container).setVisibility(LinearLayout.GONE);
            findViewById(R.id.gun_container).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.turret_container).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.shot_gun_container).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.shot_shell_container).setBackgroundColor(Color.TRANSPARENT);
            ready = false;
        }

        findViewById(R.id.tank_modules_container).setVisibility(LinearLayout.INVISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // Centers the scope by offsetting 4.5 density-scaled pixels from the screen center; at
        // width 1080 and density 2 that gives 540 - 9 = 531.
        lp.leftMargin = Math.round(getDisplayMetrics2().widthPixels / 2 - 4.5f * getDensity());
        lp.topMargin = Math.round(getDisplayMetrics2().heightPixels / 2 - 4.5f * getDensity());

        rootLayout.setLayoutParams(lp);
        rootLayout.setVisibility(RelativeLayout.VISIBLE);

        // Requests a shot right away so the first result appears without a drag.
        shotsRenderer.shotRequested = true;
        ArmorsText.setText("");
        ArmorsScroll.setVisibility(ScrollView.VISIBLE);

        findViewById(R.id.tank_own_container).setVisibility(RelativeLayout.GONE);
        findViewById(R.id.tank_shot_container).setVisibility(RelativeLayout.GONE);
        findViewById(R.id.shot_gun_container).setVisibility(RelativeLayout.GONE);
    }

    /**
     * Reverses enterAimingMode: closes any open dropdown, restores the module controls and tank
     * views, and hides the scope and armor panel; no new shot is requested.
     */
    private void enterNormalMode() {
        aimingMode = false;
        invalidateOptionsMenu();
        GoogleAnalyticsTracker.trackEvent(this, "3D Shots", "Normal mode");
        if (ready) {
            findViewById(R.id.modules_list_container).setVisibility(LinearLayout.GONE);
            findViewById(R.id.gun_container).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.turret_container).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.shot_gun_container).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.shot_shell_container).setBackgroundColor(Color.TRANSPARENT);
            ready = false;
        }
        findViewById(R.id.tank_modules_container).setVisibility(LinearLayout.VISIBLE);
        rootLayout.setVisibility(RelativeLayout.GONE);
        findViewById(R.id.tank_own_container).setVisibility(RelativeLayout.VISIBLE);
        findViewById(R.id.tank_shot_container).setVisibility(RelativeLayout.VISIBLE);
        findViewById(R.id.shot_gun_container).setVisibility(RelativeLayout.VISIBLE);
        ArmorsScroll.setVisibility(ScrollView.GONE);
    }

    public void ModuleClick(View v) {
        // The tapped view's tag is a string holding the segment number: 1 and 2 for the shown
        // tank's gun and turret, 7 and 8 for the firing gun and shell.
        int segment = Integer.parseInt((String) v.getTag());
        // While a dropdown is open, any tap closes it and removes its highlight.
        if (ready) {
            findViewById(R.id.modules_list_container).setVisibility(LinearLayout.GONE);
            switch (pendingState) {
                case 1:
                    findViewById(R.id.gun_container).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 2:
                    findViewById(R.id.turret_container).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 7:
                    findViewById(R.id.shot_gun_container).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 8:
                    findViewById(R.id.shot_shell_container).setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            ready = false;
            // A different dropdown was tapped: open it right after closing the current one
            if (pendingState != segment)
                ModuleClick(v);
        } else {
            // The firing gun and shell dropdowns need a firing tank.
            if (segment >= 7 && fireTank == null)
                return;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.modules_list_container).getLayoutParams();

            // The 300-pixel-wide list (density-scaled) is moved left if it would pass the right
            // edge minus a 10 density-scaled margin, and the firing tank lists are always
            // right-aligned; at width 1080 and density 2 that gives 1080 - 20 - 600 = 460.
            int xPos = moduleOffsets[segment];
            if ((xPos + 300 * getDensity() > getDisplayMetrics2().widthPixels - 10
                    * getDensity()) || (segment >= 7))
                xPos = Math.round(getDisplayMetrics2().widthPixels - 10 * getDensity() - 300 * getDensity());
            lp.setMargins(xPos, 0, 0, 0);
            findViewById(R.id.modules_list_container).setLayoutParams(lp);
            pendingState = segment;

            // One entry per list item; 0 gives a normal row, any other value a taller one, and the
            // array goes to the adapter with the selection.
            int[] highlightedItems = new int[0];
            switch (segment) {
                case 1:
                    highlightedItems = new int[tankData.guns.size()];
                    for (int i = 0; i < highlightedItems.length; i++)
                        highlightedItems[i] = 0;
                    for (int i = 0; i < tankData.guns.size(); i++) {
                        // For the shown gun list, guns the current turret cannot carry get code 3
                        // unless the tank is turretless, where all stay 0.
                        if (tankData.turrets.get(turretIndex).gunNames.contains(tankData.guns.get(i).slug))
                            highlightedItems[i] = 0;
                        else if (!tankData.turretless)
                            highlightedItems[i] = 3;
                    }
                    break;
                case 2:
                    highlightedItems = new int[tankData.turrets.size()];
                    for (int i = 0; i < highlightedItems.length; i++)
                        highlightedItems[i] = 0;
                    for (int i = 0; i < tankData.turrets.size(); i++) {
                        // For the turret list, turrets whose gun names lack the current gun's slug
                        // get code 4.
                        if (tankData.turrets.get(i).gunNames.contains(tankData.turrets.get(turretIndex).guns.get(gunIndex).slug))
                            highlightedItems[i] = 0;
                        else
                            highlightedItems[i] = 4;
                    }
                    break;
                case 7:
                    highlightedItems = new int[fireTank.guns.size()];
                    for (int i = 0; i < highlightedItems.length; i++)
                        highlightedItems[i] = 0;
                    break;
                case 8:
                    highlightedItems = new int[fireTank.guns.get(selectedGunIndex).shells.size()];
                    for (int i = 0; i < highlightedItems.length; i++)
                        highlightedItems[i] = 0;
                    break;
            }

            // Sums the row heights plus a 4 density-scaled gap between rows; with three plain rows
            // at density 2: 3 * 118 + 2 * 8 = 370, then 390 after the 20 added below.
            int modulesHeight = 0;
            for (int i = 0; i < highlightedItems.length; i++) {
                if (highlightedItems[i] == 0)
                    modulesHeight += Math.round(59 * getDensity());
                else
                    modulesHeight += Math.round(74 * getDensity());
                if (i != highlightedItems.length - 1)
                    modulesHeight += Math.round(4 * getDensity());
            }
            modulesHeight = Math.round(modulesHeight + 10 * getDensity());
            // The height is capped so the list fits between the action bar and a bottom margin.
            int maxHeight = getDisplayMetrics2().heightPixels - getSupportActionBar().getHeight()
                    - Math.round(20 * getDensity() + 83 * getDensity() + 20 * getDensity());
            if (modulesHeight > maxHeight)
                modulesHeight = maxHeight;

            lp = (RelativeLayout.LayoutParams) findViewById(R.id.modules_list_container).getLayoutParams();
            lp.height = modulesHeight;
            findViewById(R.id.modules_list_container).setLayoutParams(lp);
            LinearLayout.LayoutParams linp = (LinearLayout.LayoutParams) findViewById(R.id.modules_list).getLayoutParams();
            // The inner list is 10 density-scaled pixels shorter than its container.
            linp.height = Math.round(modulesHeight - Math.round(10 * getDensity()));
            findViewById(R.id.modules_list).setLayoutParams(linp);

            ((ModuleAdapter2) ((ListView) findViewById(R.id.modules_list)).getAdapter())
                    .setSelection(dropdownGunIndex, turretIndex, 0, 0, 0, selectedGunIndex, selectedShellIndex, segment, highlightedItems);
            ((ModuleAdapter2) ((ListView) findViewById(R.id.modules_list)).getAdapter())
                    .notifyDataSetChanged();
            findViewById(R.id.modules_list_container).setVisibility(LinearLayout.VISIBLE);
            // Stores the segment for the item click listener in initLayout.
            findViewById(R.id.modules_list).setTag(Integer.valueOf(segment));

            // From here the list is open: ready is true and pendingState names the segment whose
            // container gets the open background.
            ready = true;
            switch (pendingState) {
                case 1:
                    findViewById(R.id.gun_container)
                            .setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                case 2:
                    findViewById(R.id.turret_container)
                            .setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                case 7:
                    findViewById(R.id.shot_gun_container)
                            .setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                case 8:
                    findViewById(R.id.shot_shell_container)
                            .setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
            }
        }
    }

    public void ShowTankSelectDialog(View v) {
        // The tag decides whether the dialog picks the shown tank or the firing tank.
        ownTankSelected = ((String) (v.getTag())).equals("own");
        // Closes any open dropdown before showing the dialog.
        if (ready) {
            findViewById(R.id.modules_list_container).setVisibility(LinearLayout.GONE);
            switch (pendingState) {
                case 1:
                    findViewById(R.id.gun_container).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 2:
                    findViewById(R.id.turret_container).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 7:
                    findViewById(R.id.shot_gun_container).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 8:
                    findViewById(R.id.shot_shell_container).setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            ready = false;
        }
        final FullscreenDialog dialog = new FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        RelativeLayout ll = (RelativeLayout)
                LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        setDialogWidth(ll);
        if (ownTankSelected)
            ((TextView) ll.findViewById(R.id.dialog_title)).setText(R.string.own_select);
        else
            ((TextView) ll.findViewById(R.id.dialog_title)).setText(R.string.shots_select);
        final ScrollView sv = (ScrollView) LayoutInflater.from(this).inflate(R.layout.shot_tank_select_dialog, null);
        ll.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sv.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Each nation and type view carries its filter value as its tag, which the listeners below
        // pass to the adapter.
        final int nationNameIds[] = new int[]{R.id.shots_nation_uk, R.id.shots_nation_china, R.id.shots_nation_france,
                R.id.shots_nation_ussr, R.id.shots_nation_usa, R.id.shots_nation_germany,
                R.id.shots_nation_japan, R.id.shots_nation_czech, R.id.shots_nation_sweden};
        final TankListAdapter tankListAdapter = new TankListAdapter(getBaseContext());
        ((ExpandedListView) sv.findViewById(R.id.shot_tanks_list)).setAdapter(tankListAdapter);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's item id is used as the tank id.
                long id = ((ExpandedListView) sv.findViewById(R.id.shot_tanks_list)).getAdapter().getItemId(i);
                dialog.dismiss();
                // A firing tank is swapped in place; a new shown tank starts the section again
                // with that tank and finishes this activity.
                if (!ownTankSelected) {
                    loadFireTank((int) id);
                } else {
                    NavigationBuilder.startTankSection(Shots3DActivity.this, 10, new TankDetails((int) id, getBaseContext()), null);
                    finish();
                }
            }
        };
        ((ExpandedListView) sv.findViewById(R.id.shot_tanks_list))
                .setOnItemClickListener(listener);
        View.OnClickListener nationlistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters the list by nation and moves the check mark to the tapped nation.
                String nation = (String) v.getTag();
                tankListAdapter.setNation(nation);
                for (int i : nationNameIds)
                    sv.findViewById(i).findViewById(R.id.ok).setVisibility(View.GONE);
                (v.findViewById(R.id.ok)).setVisibility(View.VISIBLE);
            }
        };
        final int typeNameIds[] = new int[]{R.id.shots_type_lighttank, R.id.shots_type_mediumTank,
                R.id.shots_type_heavyTank, R.id.shots_type_ATSPG, R.id.shots_type_SPG};
        View.OnClickListener typelistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters the list by type and moves the check mark to the tapped type.
                String type = (String) v.getTag();
                tankListAdapter.setTankType(type);
                for (int i : typeNameIds)
                    sv.findViewById(i).findViewById(R.id.ok).setVisibility(View.GONE);
                (v.findViewById(R.id.ok)).setVisibility(View.VISIBLE);
            }
        };
        for (int i : nationNameIds)
            sv.findViewById(i).setOnClickListener(nationlistener);
        for (int i : typeNameIds)
            sv.findViewById(i).setOnClickListener(typelistener);


        ((RelativeLayoutBounded) ll.findViewById(R.id.dialog_content)).addView(sv);
        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * Applies one slot selection: types 1 and 2 change the shown tank's gun and turret, 6 rebuilds
     * the gun icon, 7 and 8 change the firing gun and shell; at the end the current indices are
     * copied into tankPanel.
     */
    public void applySelection(EquipmentSlot s) {
        switch (s.type) {
            case 1:
                // s.index indexes the tank-wide gun list, but gunIndex indexes the current
                // turret's guns, so the gun is matched by name.
                String gunName = tankData.guns.get(s.index).name;
                boolean foundInSameTurret = false;
                for (int i = 0; i < tankData.turrets.get(turretIndex).guns.size(); i++)
                    if (tankData.turrets.get(turretIndex).guns.get(i).name.equals(gunName)) {
                        gunIndex = i;
                        foundInSameTurret = true;
                        break;
                    }
                // The gun is not on the current turret: switch to a turret that carries it
                if (tankData.turretless) {
                    if (!foundInSameTurret) {
                        for (int m = 0; m < tankData.turrets.size(); m++)
                            for (int i = 0; i < tankData.turrets.get(m).guns.size(); i++)
                                if (tankData.turrets.get(m).guns.get(i).name.equals(gunName)) {
                                    turretIndex = m;
                                    gunIndex = i;
                                    break;
                                }
                    }
                }
                // dropdownGunIndex is the gun's position in the tank-wide list, which the dropdown
                // uses as its selection.
                for (int i = 0; i < tankData.guns.size(); i++) {
                    if (tankData.guns.get(i).name.equals(gunName)) {
                        dropdownGunIndex = i;
                        break;
                    }
                }
                ((RelativeLayout) findViewById(R.id.gun_container)).removeAllViews();
                ((RelativeLayout) findViewById(R.id.gun_container))
                        .addView(TankItemFactory.createGunModuleView(this, 1, tankData.turrets.get(turretIndex.intValue()).guns.get(gunIndex.intValue()), 0),
                                new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
                // Shows a loading state while the renderer reloads the changed model.
                showLoading();
                // A gun found on the current turret, or any gun of a tank with a turret, reloads
                // the turret model; otherwise the hull model is reloaded.
                if (!tankData.turretless || foundInSameTurret)
                    shotsRenderer.needsTurretReload = true;
                else
                    shotsRenderer.needsHullReload = true;
                break;
            case 2:
                // The previous gun's name is read before turretIndex changes, so the same gun can
                // be kept on the new turret when it carries one with that name.
                String prevGunName = tankData.turrets.get(turretIndex).guns.get(gunIndex).name;
                turretIndex = s.index;
                for (int i = 0; i < tankData.turrets.get(turretIndex).guns.size(); i++)
                    if (tankData.turrets.get(turretIndex).guns.get(i).name.equals(prevGunName)) {
                        gunIndex = i;
                        break;
                    }
                for (int i = 0; i < tankData.guns.size(); i++)
                    if (tankData.guns.get(i).name.equals(prevGunName)) {
                        dropdownGunIndex = i;
                        break;
                    }
                turretIndex = s.index;
                ((RelativeLayout) findViewById(R.id.turret_container)).removeAllViews();
                ((RelativeLayout) findViewById(R.id.turret_container))
                        .addView(TankItemFactory.createTurretModuleView(this, 1, tankData.turrets.get(turretIndex.intValue()), 0),
                                new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
                showLoading();
                // A turret change reloads the hull model through the renderer.
                shotsRenderer.needsHullReload = true;
                break;
            // Rebuilds the shown gun icon from the current indices and resyncs dropdownGunIndex,
            // without asking the renderer to reload.
            case 6:
                ((RelativeLayout) findViewById(R.id.gun_container)).removeAllViews();
                ((RelativeLayout) findViewById(R.id.gun_container))
                        .addView(TankItemFactory.createGunModuleView(this, 1, tankData.turrets.get(turretIndex.intValue()).guns.get(gunIndex.intValue()), 0),
                                new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
                String gunName2 = tankData.turrets.get(turretIndex).guns.get(gunIndex).name;
                for (int i = 0; i < tankData.guns.size(); i++)
                    if (tankData.guns.get(i).name.equals(gunName2)) {
                        dropdownGunIndex = i;
                        break;
                    }
                break;
            case 7:
                selectedGunIndex = s.index;
                ((RelativeLayout) findViewById(R.id.shot_gun_container)).removeAllViews();

                ((RelativeLayout) findViewById(R.id.shot_gun_container))
                        .addView(TankItemFactory.createGunModuleView(this, 1, fireTank.guns.get(selectedGunIndex.intValue()), 0),
                                new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
                // Shell indices belong to the previous gun, so a new firing gun always starts from
                // its first shell.
                applySelection(new EquipmentSlot(EquipmentSlot.SHOT_SHELL, 0));
                break;
            case 8:
                selectedShellIndex = s.index;
                ((RelativeLayout) findViewById(R.id.shot_shell_container)).removeAllViews();

                ((RelativeLayout) findViewById(R.id.shot_shell_container))
                        .addView(TankItemFactory.createShellView(this,
                                fireTank.guns.get(selectedGunIndex.intValue()).shells.get(selectedShellIndex)),
                                new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));

                // Reads the shell's data and derives the values sent to the shader.
                piercingNear = fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).piercing;
                piercingFar = fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).piercing500;
                // Same interpolation as the distance SeekBar; with distance 100 the result equals
                // piercingNear.
                piercingAtDistance = piercingNear + ((piercingFar - piercingNear) * (distance - 100.0f)
                        / 400.0f);
                caliber = fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).caliber;
                shellType = fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).type;
                shellRatio = fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).ratio;

                if (fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).type.equals("HIGH_EXPLOSIVE")) {
                }
                // HIGH_EXPLOSIVE shells disable ricochet and carry their explosion radius; other
                // types get radius 0.
                if (fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).type.equals("HIGH_EXPLOSIVE")) {
                    ricochetFlag = 0;
                    explosionRadius = fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).explosionRadius;
                } else {
                    ricochetFlag = 1;
                    explosionRadius = 0;
                }
                if (fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).type.equals("HOLLOW_CHARGE")) {
                    ricochetAngle = 80;
                    treeCalibersRule = 1;
                } else {
                    ricochetAngle = 70;
                    treeCalibersRule = 1;
                }

                if (fireTank.guns.get(selectedGunIndex).shells.get(selectedShellIndex).type.equals("ARMOR_PIERCING_CR")) {
                    normAngle = 2;
                } else {
                    normAngle = 4;
                }

                // Persisted so that a later launch without extras restores this firing tank, gun
                // and shell.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Shots3DActivity.this).edit();
                editor.putInt("fire_tank_id", fireTank.tankId);
                editor.putInt("fire_selected_gun", selectedGunIndex);
                editor.putInt("fire_selected_shell", selectedShellIndex);
                editor.apply();
                // Sends the new values to the shader, then refreshes the menu and, in aiming mode,
                // requests a new shot.
                pushShotParams();
                invalidateOptionsMenu();
                if (aimingMode) {
                    shotsRenderer.shotRequested = true;
                }
                break;
        }
        // Runs after every case, so tankPanel always holds the indices left by this selection.
        tankPanel.selectedGun = gunIndex;
        tankPanel.selectedTurret = turretIndex;
    }

    /**
     * The local gunIndex shadows the field gunIndex. It is the firing tank's default gun: the gun
     * whose id equals topGunId, or the last gun when that id is 0 or matches nothing. The
     * shown tank's gunIndex is not touched.
     */
    public void loadFireTank(int tankId) {
        fireTank = new TankDetails(tankId, getBaseContext());
        int gunIndex = fireTank.guns.size() - 1;
        if (fireTank.topGunId != 0) {
            for (int i = 0; i < fireTank.guns.size(); i++) {
                if (fireTank.guns.get(i).id == fireTank.topGunId) {
                    gunIndex = i;
                    break;
                }
            }
        }
        // Lets the module adapter list the firing tank's guns and shells.
        moduleAdapter.setAlternateTank(fireTank);
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        ((RelativeLayout) findViewById(R.id.tank_shot_container)).removeAllViews();
        ((RelativeLayout) findViewById(R.id.tank_shot_container)).addView(new Tank(tankId, database,
                getBaseContext()).buildDefaultView(Shots3DActivity.this, imageLoader), new RelativeLayout.LayoutParams(Math.round(134 * getDensity()),
                Math.round(41 * getDensity())));

        // Chains into the firing shell selection with index 0, so loading a tank resets both gun
        // and shell.
        applySelection(new EquipmentSlot(EquipmentSlot.SHOT_GUN, gunIndex));
        database.close();
    }

    /**
     * Opens the info dialog matching the open dropdown: gun or module data of the shown tank, or
     * gun data of the firing tank; other states do nothing.
     */
    public void onModuleTapped(int slotId) {
        switch (pendingState) {
            case 1:
                TankInfoDialogs.showGunDialog(slotId, tankData, this, getDensity());
                break;
            case 2:
                TankInfoDialogs.showModuleDialog(slotId, tankData, this, getDensity());
                break;
            case 7:
                TankInfoDialogs.showGunDialog(slotId, fireTank, this, getDensity());
                break;
        }
    }


    /**
     * The scope's top-left margins plus 5 density-scaled pixels; at density 2 and margins (531,
     * 900) this gives (541, 910).
     */
    public Point getScopePoint() {
        Point scopePoint = new Point();
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        scopePoint.set(Math.round(rp.leftMargin + getDensity() * 5), Math.round(rp.topMargin + getDensity() * 5));
        return scopePoint;
    }

    /**
     * Numbers all models in two passes: every model outside altNames first, then those in it.
     * Example: hull 3, chassis 2, turret 2, gun 1 gives 0 to 7 in the first pass and 8 to 15 in
     * the second, so a special hull model at position 1 gets 9.
     */
    public void placeArmorLists() {
        int offset = assignArmorOffsets(hullModels, false, 0);
        offset = assignArmorOffsets(chassisModels, false, offset);

        offset = assignArmorOffsets(turretModels, false, offset);
        offset = assignArmorOffsets(gunModels, false, offset);
        offset = assignArmorOffsets(hullModels, true, offset);
        offset = assignArmorOffsets(chassisModels, true, offset);

        offset = assignArmorOffsets(turretModels, true, offset);
        assignArmorOffsets(gunModels, true, offset);
    }

    /**
     * Names must match the uniforms declared in the shader; piercingAtDistance is not sent, only
     * the two piercing values and the distance.
     */
    public void pushShotParams() {
        if (tracker != null) {
            tracker.setUniform("input_caliber", caliber);
            tracker.setUniform("input_piercing", piercingNear);
            tracker.setUniform("input_piercing500", piercingFar);
            tracker.setUniform("have_ricoshet", ricochetFlag);
            tracker.setUniform("ricoshet_angle", ricochetAngle);
            tracker.setUniform("input_distance", distance * 1.0f);
            tracker.setUniform("norm_angle", normAngle);
            tracker.setUniform("tree_calibers_rule", treeCalibersRule);
        }
    }

    public void loadArmorValues() {
        // The cache starts from the four model groups, gets an entry per armor row, and is
        // prepared only after all rows are added.
        armorScheme = new ColorCache(hullModels, turretModels, chassisModels, gunModels, false);

        Cursor allArmors;
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Combines the armor rows of the shown tank's hull, its current turret, its first chassis
        // and its current gun; UNION also drops identical rows. Each row is keyed as item name,
        // underscore, armor name, for example hull_ plus the armor name.
        allArmors = database.rawQuery(
                "SELECT 'hull' as armor_item_name, armor_name, armor_value, isEkran FROM armors_hulls WHERE tank_id="
                        + Integer.toString(tankData.tankId)
                        + " UNION SELECT 'turret' as armor_item_name, armor_name, armor_value, isEkran FROM armors_turrets WHERE turret_id="
                        + Integer.toString(tankData.turrets.get(turretIndex).id)
                        + " UNION SELECT 'chassis' as armor_item_name, armor_name, armor_value, isEkran FROM armors_chassis WHERE chassis_id="
                        + Integer.toString(tankData.chassis.get(0).id)
                        + " UNION SELECT 'gun' as armor_item_name, armor_name, armor_value, isEkran FROM armors_guns WHERE gun_id="
                        + Integer.toString(tankData.turrets.get(turretIndex).guns.get(gunIndex).id), null);

        while (allArmors.moveToNext()) {
            armorScheme.addItem(
                    allArmors.getString(allArmors.getColumnIndex("armor_item_name")) + "_" + allArmors.getString(allArmors.getColumnIndex("armor_name"))
                    , allArmors.getFloat(allArmors.getColumnIndex("armor_value")), allArmors.getInt(allArmors.getColumnIndex("isEkran")));
        }

        // The cursor and database are closed before prepare, which works only on the cache.
        allArmors.close();
        database.close();
        armorScheme.prepare();
    }

    @Override
    protected void onPause() {
        // Unloads every texture still held by the texture manager, using the inherited
        // frameBuffer, before the activity pauses.
        TextureManager texManager = TextureManager.getInstance();
        for (String name : texManager.getNames()) {
            if (texManager.containsTexture(name))
                texManager.removeAndUnload(name, frameBuffer);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // glView is null only before the first initLayout.
        if (glView != null) {
            glView.onResume();
        }
        // Each resume starts in normal mode, matching the hidden scope of the freshly built
        // layout.
        aimingMode = false;
        initLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The same keys are read by the saved-state branch of onCreate.
        bundle.putSerializable("fireTank", fireTank);
        bundle.putInt("fire_selected_gun", selectedGunIndex);
        bundle.putInt("fire_selected_shell", selectedShellIndex);
        bundle.putInt("distance", distance);
    }

    @Override
    protected void onStop() {
        // Only the superclass behaviour runs here.
        super.onStop();
    }
}
