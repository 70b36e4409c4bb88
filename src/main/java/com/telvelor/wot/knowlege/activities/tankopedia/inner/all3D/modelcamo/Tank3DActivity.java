/*
 * Shows a tank's 3D model in a jPCT-backed GLSurfaceView drawn by CamoRenderer, with an overlay
 * panel of gun, turret and camouflage buttons that open dropdown lists. onCreate reads the intent
 * flags and the saved camouflage choice, and onResume rebuilds the whole layout through
 * buildLayout each time. Picking a module row updates the base-class indices gunIndex, turretIndex
 * and dropdownGunIndex through selectModule, then raises a reload flag on the renderer. Camouflage
 * sections from addCamoSection add their measured heights to contentHeight, and once all sections
 * have reported, updateListHeights sizes the camouflage list. The handlers share pendingState (1
 * gun, 2 turret, 9 camouflage), ready (a dropdown is open) and selectedCamo (-1 means none).
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.modelcamo;

import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.threed.jpct.Config;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.adapters.ModuleAdapter2;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.AbstractTank3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.skills.SkillSelectionListener;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.TankInfoDialogs;
import com.telvelor.wot.knowlege.classes.TankItemFactory;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;
import com.telvelor.wot.knowlege.datatypes.Camouflage;
import com.telvelor.wot.knowlege.datatypes.EquipmentSlot;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

import java.util.ArrayList;
import java.util.List;

public class Tank3DActivity extends AbstractTank3DActivity {

    /**
     * Stays false until the camouflage dropdown is first opened through the purchase callback;
     * after that, each reopening recomputes the list heights.
     */
    public boolean wasCamoShown = false;
    /**
     * Counts section views that have reported a size in onSizeChanged; when it equals camoCount,
     * updateListHeights runs.
     */
    public int loadedCamoCount = 0;
    /**
     * Incremented once per addCamoSection call, before any view is measured, so it is the target
     * that loadedCamoCount must reach.
     */
    public int camoCount = 0;
    /**
     * Left margins in pixels for the dropdown, indexed by the module number: 1 gun, 2 turret, 3
     * camouflage slot. They are filled in buildLayout and index 0 stays 0.
     */
    private int[] moduleOffsets = new int[4];
    /**
     * Index into tankData.camouflages, or -1 for no camouflage. It is boxed, so the int
     * comparisons against it unbox it; onCreate restores it from saved state or the intent.
     */
    public Integer selectedCamo = -1;
    /**
     * Running pixel height of the camouflage list content: 10dp of padding, plus each section's
     * measured height, plus 75dp per row of tiles.
     */
    private int contentHeight = 0;

    /**
     * The handlers here never call the renderer directly; they set its reloadGun, reloadTurret or
     * reloadAll flags instead.
     */
    protected CamoRenderer camoRenderer;
    /**
     * Read from the "is_skin" extra. It hides the camouflage picker, shows the attribution link,
     * and switches the title, the analytics names and the legend menu item.
     */
    public boolean isSkin = false;

    /**
     * Built in onCreate with the ObbRequestHandler added, and passed to every camouflage view so
     * thumbnails load through it.
     */
    private Picasso picasso;

    /**
     * Builds the full view tree: the GL surface fills the area, the camouflage panel sits top-left
     * over it, base-class controls are added, and all of it goes below the toolbar. It then
     * redraws the module buttons and wires the module list. Because onResume calls this, every
     * resume creates a new surface and renderer.
     */
    private void buildLayout() {
        cameraDistance = null;
        // jPCT global setting limiting texture layers per polygon; it is set before the renderer
        // exists so the new objects use it.
        Config.maxTextureLayers = 3;

        glView = new GLSurfaceView(this);
        // The ES 2.0 context version must be chosen before setRenderer, which starts the GL
        // thread.
        glView.setEGLContextClientVersion(2);
        camoRenderer = new CamoRenderer(this);
        glView.setRenderer(camoRenderer);

        // The toolbar shell is inflated first; the 3D area is later added to it with a rule
        // placing it below toolbar_layout.
        RelativeLayout activity_holder = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_with_toolbar, null);
        RelativeLayout.LayoutParams toolbar_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        toolbar_params.addRule(RelativeLayout.BELOW, R.id.toolbar_layout);

        RelativeLayout inner_layout = new RelativeLayout(this);
        inner_layout.addView(glView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout tab_3dcamos = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.tank_tab_3dcamos, null);

        // contentHeight starts from 10dp of padding before the sections report their sizes.
        contentHeight = Math.round(10 * getDensity());
        // The empty name adds the single "without camouflage" entry; each other call adds a titled
        // section holding only camouflages whose kind matches that name.
        addCamoSection("", tab_3dcamos);
        addCamoSection("summer", tab_3dcamos);
        addCamoSection("winter", tab_3dcamos);
        addCamoSection("desert", tab_3dcamos);
        // A tank with no camouflages hides the picker entirely, although the sections above were
        // still created.
        if (tankData.camouflages.size() == 0) {
            tab_3dcamos.findViewById(R.id.camo_container).setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams panel_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panel_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panel_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Skin view: the camouflage picker is hidden and an HTML attribution line is shown;
        // LinkMovementMethod makes its links respond to taps.
        if (isSkin) {
            tab_3dcamos.findViewById(R.id.camo_container).setVisibility(View.GONE);
            tab_3dcamos.findViewById(R.id.via_koreanrandom).setVisibility(View.VISIBLE);
            ((TextView) tab_3dcamos.findViewById(R.id.via_koreanrandom)).setText(Html.fromHtml(getString(R.string.via_koreanrandom)));
            ((TextView) tab_3dcamos.findViewById(R.id.via_koreanrandom)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        inner_layout.addView(tab_3dcamos, panel_params);

        addControls(inner_layout);

        activity_holder.addView(inner_layout, toolbar_params);
        setContentView(activity_holder);

        if (isSkin) {
            setupActionBar(getString(R.string.tank_skin_title), getDensity(), -1, tankPanel, null);
        }
        else {
            setupActionBar(getString(R.string.tank_3dmodel_title), getDensity(), -1, tankPanel, null);
        }

        // Turretless tanks have no turret button to show.
        if (tankData.turretless) {
            findViewById(R.id.turret_container).setVisibility(View.GONE);
        }

        // Offsets of 20, 99 and 178dp line up with the gun, turret and camouflage buttons. Without
        // a turret button, the camouflage slot takes the turret's 99dp. Example at density 2: 40,
        // 198 and 356 pixels.
        moduleOffsets[1] = Math.round(20 * getDensity());
        moduleOffsets[2] = Math.round(99 * getDensity());
        if (tankData.turretless) {
            moduleOffsets[3] = Math.round(99 * getDensity());
        }
        else {
            moduleOffsets[3] = Math.round(178 * getDensity());
        }

        // The gun is applied before the turret because the turret case looks up the current gun by
        // name to keep it; resetCamo then draws the camouflage button without asking the renderer
        // to reload.
        selectModule(new EquipmentSlot(EquipmentSlot.GUN, dropdownGunIndex));
        selectModule(new EquipmentSlot(EquipmentSlot.TURRET, turretIndex));
        resetCamo();

        ((ListView) findViewById(R.id.modules_list)).setAdapter(new ModuleAdapter2(tankData, getDensity(), this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's Integer tag is the choice index; applyModuleChoice
                        // opens the gun or turret info dialog according to the dropdown that is
                        // open.
                        applyModuleChoice((Integer) v.getTag());
                    }
                }));
        ((ListView) findViewById(R.id.modules_list)).setDivider(getResources().getDrawable(R.drawable.blank_pixel));
        ((ListView) findViewById(R.id.modules_list)).setDividerHeight(Math.round(4 * getDensity()));
        ((ListView) findViewById(R.id.modules_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's tag was set by ModuleClick to the open module number, so it becomes
                // the slot type and the tapped row becomes the index.
                boolean weGunChanged = selectModule(new EquipmentSlot((Integer) parent.getTag(), position));
                findViewById(R.id.modules_list_container).setVisibility(View.GONE);

                // For the gun dropdown, reloadGun is set when selectModule reports a turret switch
                // and reloadTurret otherwise; a turret choice always sets reloadGun.
                switch (pendingState) {
                    case 1:
                        findViewById(R.id.gun_container).setBackgroundColor(0);
                        showLoading();
                        if (weGunChanged) {
                            camoRenderer.reloadGun = true;
                        } else {
                            camoRenderer.reloadTurret = true;
                        }
                        break;
                    case 2:
                        findViewById(R.id.turret_container).setBackgroundColor(0);
                        showLoading();
                        camoRenderer.reloadGun = true;
                        break;
                }

                // Marks the dropdown closed, so the next button click opens a list instead of
                // closing one.
                ready = false;
            }
        });
    }

    /**
     * Toggle for the camouflage dropdown. If a list is open it closes every list and highlight,
     * and if the open one was not the camouflage list it calls itself again to open the camouflage
     * list. Tile listeners call it with null just to close the list after a choice.
     */
    public void CamoClick(View v) {
        if (ready) {
            findViewById(R.id.gun_container).setBackgroundColor(0);
            findViewById(R.id.turret_container).setBackgroundColor(0);
            findViewById(R.id.modules_list_container).setVisibility(View.GONE);
            findViewById(R.id.camo_container).setBackgroundColor(0);
            findViewById(R.id.camo_list).setVisibility(View.GONE);

            switch (pendingState) {
                case 1:
                    findViewById(R.id.gun_container).setBackgroundColor(0);
                    break;
                case 2:
                    findViewById(R.id.turret_container).setBackgroundColor(0);
                    break;
                case 9:
                    break;
                default:
                    break;
            }

            // ready is cleared before the recursive call so that call takes the opening branch;
            // without that it would recurse forever.
            ready = false;

            // Guard so a second tap on the camouflage button only closes its own list.
            if (pendingState != 9) {
                CamoClick(v);
            }
        }
        else {
            // The camouflage list shares the dropdown container with the module list, so the
            // module list is hidden first.
            findViewById(R.id.modules_list).setVisibility(View.GONE);
            // Non-pro users get an empty callback, so this call does not open the list; for pro
            // users the callback opens it.
            if (!PurchaseManager.isPro) {
                PurchaseManager.checkAndShowPurchase(this, new PurchaseManager.PurchaseCallback() {
                    @Override
                    public void onFinished() {
                    }
                });
            }
            else {
                PurchaseManager.checkAndShowPurchase(this, new PurchaseManager.PurchaseCallback() {
                    @Override
                    public void onFinished() {
                        findViewById(R.id.camo_list).setVisibility(View.VISIBLE);
                        findViewById(R.id.camo_container).setBackgroundResource(R.drawable.module_dropdown_showed);

                        ready = true;
                        // State 9 marks the camouflage list as open; ModuleClick and CamoClick
                        // compare against it to decide whether to reopen another list.
                        pendingState = 9;
                        // The first opening relies on the sizing already done through
                        // onSizeChanged; later openings recompute it from contentHeight.
                        if (wasCamoShown) {
                            updateListHeights();
                        } else {
                            wasCamoShown = true;
                        }
                        findViewById(R.id.modules_list_container).setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Toggle for the gun and turret dropdowns, driven by a String tag holding the module number.
     * It closes any open list the same way CamoClick does. When opening, it positions and sizes
     * the list, marks incompatible rows, and hands both to the adapter.
     */
    public void ModuleClick(View v) {
        // A tag that is not a numeric String throws here before any state changes.
        final int clicked_mod = Integer.parseInt((String) v.getTag());
        if (ready) {
            findViewById(R.id.camo_list).setVisibility(View.GONE);
            findViewById(R.id.camo_container).setBackgroundColor(0);
            findViewById(R.id.modules_list_container).setVisibility(View.GONE);

            switch (pendingState) {
                case 1:
                    findViewById(R.id.gun_container).setBackgroundColor(0);
                    break;
                case 2:
                    findViewById(R.id.turret_container).setBackgroundColor(0);
                    break;
                default:
                    break;
            }

            ready = false;

            // Reopens with the newly clicked module when a different list was open; clicking the
            // open module's button only closes it.
            if (pendingState != clicked_mod) {
                ModuleClick(v);
            }
        }
        else {
            findViewById(R.id.modules_list).setVisibility(View.VISIBLE);
            findViewById(R.id.camo_list).setVisibility(View.GONE);

            RelativeLayout.LayoutParams mic_params = (RelativeLayout.LayoutParams)findViewById(R.id.modules_list_container).getLayoutParams();
            // Module 9 uses a fixed 3-pixel margin; any other tag indexes moduleOffsets, so values
            // outside 0 to 3 would throw.
            int proposedOffset = clicked_mod == 9 ? 3 : moduleOffsets[clicked_mod];

            // Clamps the offset so a 300dp-wide list ends 10dp before the right edge. Example:
            // width 720, density 2, offset 356 gives 356+600 > 700, so the offset becomes
            // 720-20-600 = 100.
            if (proposedOffset+300*getDensity() > getDisplayMetrics2().widthPixels-getDensity()*10) {
                proposedOffset = Math.round(getDisplayMetrics2().widthPixels-getDensity()*10-300*getDensity());
            }

            mic_params.setMargins(proposedOffset, 0, 0, 0);
            findViewById(R.id.modules_list_container).setLayoutParams(mic_params);

            pendingState = clicked_mod;
            int[] positions = new int[0];
            // Marks each row: 0 means compatible, 3 means a gun the current turret can't mount
            // (turreted tanks only), 4 means a turret that can't carry the current gun. Marked
            // rows are taller in the height sum below.
            switch (clicked_mod) {
                case 1:
                    positions = new int[tankData.guns.size()];
                    for (int i = 0; i < positions.length; i++) {
                        positions[i] = 0;
                    }
                    for (int q = 0; q < tankData.guns.size(); q++) {
                        // Compatibility is judged by slug membership in the turret's gunNames, not
                        // by the gun name used in selectModule.
                        if (tankData.turrets.get(turretIndex).gunNames.contains(tankData.guns.get(q).slug)) {
                            positions[q] = 0;
                        }
                        else if (!tankData.turretless) {
                            positions[q] = 3;
                        }
                    }
                    break;
                case 2:
                    positions = new int[tankData.turrets.size()];
                    for (int i = 0; i < positions.length; i++) {
                        positions[i] = 0;
                    }
                    for (int q = 0; q < tankData.turrets.size(); q++) {
                        // The current gun comes from the turret's own gun list via gunIndex, so
                        // gunIndex must be valid for turretIndex here.
                        if (tankData.turrets.get(q).gunNames.contains(tankData.turrets.get(turretIndex).guns.get(gunIndex).slug)) {
                            positions[q] = 0;
                        }
                        else {
                            positions[q] = 4;
                        }
                    }
                    break;
            }

            // Height is 59dp per plain row and 74dp per marked row, with 4dp between rows and 10dp
            // added at the end. Example at density 1, three rows with the middle one marked:
            // 59+4+74+4+59 = 200, then 210.
            int h = 0;
            for (int i = 0; i < positions.length; i++) {
                if (positions[i] == 0) {
                    h += Math.round(59 * getDensity());
                } else {
                    h += Math.round(74 * getDensity());
                }
                if (i != positions.length - 1) {
                    h += Math.round(4 * getDensity());
                }
            }
            h = Math.round(h + getDensity() * 10);
            // Cap is screen height minus the action bar and 20 plus density plus 103dp. Example:
            // density 2, screen 1280, bar 112 gives 1280-112-228 = 940.
            int maxListHeight = getDisplayMetrics2().heightPixels - getSupportActionBar().getHeight() -
                    Math.round(20 + getDensity() + 83 * getDensity() + 20 * getDensity());
            if (h > maxListHeight) {
                h = maxListHeight;
            }

            RelativeLayout.LayoutParams mic_params2 = (RelativeLayout.LayoutParams)findViewById(R.id.modules_list_container).getLayoutParams();
            mic_params2.height = h;
            findViewById(R.id.modules_list_container).setLayoutParams(mic_params2);

            LinearLayout.LayoutParams ml_params = (LinearLayout.LayoutParams)findViewById(R.id.modules_list).getLayoutParams();
            // The inner list is 10dp shorter than its container.
            ml_params.height = Math.round(h-Math.round(10 * getDensity()));
            findViewById(R.id.modules_list).setLayoutParams(ml_params);

            ((ModuleAdapter2) ((ListView) findViewById(R.id.modules_list)).getAdapter()).setSelection(
                    dropdownGunIndex, turretIndex, 0, 0, 0, 0, 0, clicked_mod, positions);
            ((ModuleAdapter2) ((ListView) findViewById(R.id.modules_list)).getAdapter()).notifyDataSetChanged();

            findViewById(R.id.modules_list_container).setVisibility(View.VISIBLE);
            // The item click listener reads this tag back as the EquipmentSlot type.
            findViewById(R.id.modules_list).setTag(clicked_mod);
            ready = true;
            switch (pendingState) {
                case 1:
                    findViewById(R.id.gun_container).setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                case 2:
                    findViewById(R.id.turret_container).setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends one section to camos_container. An empty name builds the single "without camouflage"
     * entry; any other name adds a bold header and the tank's camouflages of that kind as rows of
     * four 69dp tiles. The first view of each section reports its measured height; rows of tiles
     * add a fixed 75dp each.
     */
    public void addCamoSection(String camotype_name, RelativeLayout tab_3dcamos) {
        camoCount++;
        if (camotype_name.equals("") ) {
            // The anonymous subclass exists only for onSizeChanged, which adds the measured height
            // and, on the report that brings loadedCamoCount up to camoCount, sizes the lists.
            RelativeLayout camo_holder = new RelativeLayout(this) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    contentHeight += h;
                    loadedCamoCount++;
                    if (loadedCamoCount == camoCount) {
                        updateListHeights();
                    }
                }
            };
            RelativeLayout nocamo_item = (RelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.nocamo_item, null);
            ((TextView) nocamo_item.findViewById(R.id.nocamo_text)).setText(
                    getString(R.string.without_camo).replace("\n", " "));
            camo_holder.addView(nocamo_item);

            camo_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping it while no camouflage is selected does nothing; otherwise it clears
                    // the choice, closes the list, and requests a full renderer reload.
                    if (-1 == selectedCamo) {
                        return;
                    }
                    selectedCamo = -1;
                    CamoClick(null);
                    refreshCamo(true);
                }
            });
            ((LinearLayout) tab_3dcamos.findViewById(R.id.camos_container)).addView(camo_holder);
        }
        else {
            TextView camo_section = new TextView(this) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    contentHeight += h;
                    loadedCamoCount++;
                    if (loadedCamoCount == camoCount) {
                        updateListHeights();
                    }
                }
            };
            // The header text is looked up by the resource name "camo_" plus the kind; a name with
            // no matching string makes getIdentifier return 0, and getString then throws.
            camo_section.setText(getString(getResources().getIdentifier("camo_" + camotype_name, "string", getPackageName())));
            camo_section.setTextSize(16.0f);
            camo_section.setTypeface(null, Typeface.BOLD);
            camo_section.setTextColor(Color.parseColor("#cccccc"));
            camo_section.setGravity(Gravity.LEFT);
            ((LinearLayout) tab_3dcamos.findViewById(R.id.camos_container)).addView(camo_section);

            int inByRow = (int) Math.floor(4);

            int position = 0;
            LinearLayout cam_holder = new LinearLayout(this);
            cam_holder.setOrientation(LinearLayout.HORIZONTAL);
            cam_holder.setGravity(Gravity.LEFT);
            List<Camouflage> camos = new ArrayList<Camouflage>();
            // Each matching camouflage is stamped with its position in the full list, so tile tags
            // match the indices selectedCamo and refreshCamo use.
            for (int t = 0; t < tankData.camouflages.size(); t++) {
                if (tankData.camouflages.get(t).kind.equals(camotype_name)) {
                    tankData.camouflages.get(t).index = t;
                    camos.add(tankData.camouflages.get(t));
                }
            }

            for (int i = 0; i < camos.size(); i++) {
                // A new row starts at the first tile and at every fourth; the finished row is
                // added first with 75dp counted. Example with six tiles: the row holding 0 to 3 is
                // added at i=4, and the row holding 4 and 5 at i=5, giving 150dp.
                if (i == 0 || position%inByRow == 0) {
                    if (i != 0) {
                        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params4.setMargins(Math.round(4 * getDensity()), Math.round(3 * getDensity()), 0, 0);
                        ((LinearLayout) tab_3dcamos.findViewById(R.id.camos_container)).addView(cam_holder, params4);
                        contentHeight += Math.round(75*getDensity());
                    }
                    cam_holder = new LinearLayout(this);
                    cam_holder.setOrientation(LinearLayout.HORIZONTAL);
                    cam_holder.setGravity(Gravity.LEFT);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Math.round(69 * getDensity()), Math.round(69 * getDensity()));
                params.setMargins(0, Math.round(3 * getDensity()), 0, 0);

                // The tile's tag is the camouflage's full-list index as a String, which the click
                // listener parses back.
                RelativeLayout camo_item = camos.get(i).createView(getBaseContext(), picasso);
                camo_item.setTag(Integer.toString(camos.get(i).index));
                camo_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int new_camo = Integer.parseInt((String) v.getTag());
                        // Re-tapping the selected camouflage is ignored, so no reload or analytics
                        // event fires.
                        if (new_camo == selectedCamo) {
                            return;
                        }
                        selectedCamo = new_camo;
                        CamoClick(null);
                        refreshCamo(true);
                    }
                });
                cam_holder.addView(camo_item, params);

                position++;

                // The last tile adds the final row, which may hold fewer than four tiles; a kind
                // with no camouflages contributes only its header.
                if (i == camos.size()-1) {
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(Math.round(4 * getDensity()), Math.round(3 * getDensity()), 0, 0);
                    ((LinearLayout) tab_3dcamos.findViewById(R.id.camos_container)).addView(cam_holder, params2);
                    contentHeight += Math.round(75*getDensity());
                }
            }
        }
    }

    /**
     * Applies the chosen module; returns true only when a gun choice had to switch the turret.
     */
    public boolean selectModule(EquipmentSlot equip_slot) {
        switch (equip_slot.type) {
            case 1:
                // Case 1 is a gun picked by its dropdown index; it is looked up by name in the
                // current turret's gun list to find gunIndex.
                String gunName = tankData.guns.get(equip_slot.index).name;
                boolean foundInCurrentTurret = false;

                for (int q = 0; q < tankData.turrets.get(turretIndex).guns.size(); q++) {
                    if (tankData.turrets.get(turretIndex).guns.get(q).name.equals(gunName)) {
                        foundInCurrentTurret = true;
                        gunIndex = q;
                        break;
                    }
                }
                // Only turretless tanks search every turret for the gun. The inner break leaves
                // only the inner loop, so the last turret carrying the gun wins.
                if (tankData.turretless && !foundInCurrentTurret) {
                    for (int t = 0; t < tankData.turrets.size(); t++) {
                        for (int q = 0; q < tankData.turrets.get(t).guns.size(); q++) {
                            if (tankData.turrets.get(t).guns.get(q).name.equals(gunName)) {
                                turretIndex = t;
                                gunIndex = q;
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < tankData.guns.size(); i++) {
                        if (tankData.guns.get(i).name.equals(gunName)) {
                            dropdownGunIndex = i;
                            break;
                        }
                    }
                    ((RelativeLayout) findViewById(R.id.gun_container)).removeAllViews();
                    ((RelativeLayout) findViewById(R.id.gun_container)).addView(TankItemFactory.createGunModuleView(
                            this, 1, tankData.turrets.get(turretIndex).guns.get(gunIndex), 0),
                            new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
                    return true;
                }
                else {
                    for (int i = 0; i < tankData.guns.size(); i++) {
                        if (tankData.guns.get(i).name.equals(gunName)) {
                            dropdownGunIndex = i;
                            break;
                        }
                    }
                    ((RelativeLayout) findViewById(R.id.gun_container)).removeAllViews();
                    ((RelativeLayout) findViewById(R.id.gun_container)).addView(TankItemFactory.createGunModuleView(
                            this, 1, tankData.turrets.get(turretIndex).guns.get(gunIndex), 0),
                            new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
                break;
            // Case 2 moves to the new turret but keeps the same gun by name, updating gunIndex and
            // the dropdown index.
            case 2:
                String gunName2 = tankData.turrets.get(turretIndex).guns.get(gunIndex).name;
                turretIndex = equip_slot.index;
                for (int q = 0; q < tankData.turrets.get(turretIndex).guns.size(); q++) {
                    if (tankData.turrets.get(turretIndex).guns.get(q).name.equals(gunName2)) {
                        gunIndex = q;
                        break;
                    }
                }
                for (int i = 0; i < tankData.guns.size(); i++) {
                    if (tankData.guns.get(i).name.equals(gunName2)) {
                        dropdownGunIndex = i;
                        break;
                    }
                }

                ((RelativeLayout) findViewById(R.id.turret_container)).removeAllViews();
                ((RelativeLayout) findViewById(R.id.turret_container)).addView(TankItemFactory.createTurretModuleView(
                        this, 1, tankData.turrets.get(turretIndex), 0),
                        new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
                break;
            // Case 6 changes no selection; it redraws the gun button from the current indices and
            // resyncs dropdownGunIndex with the gun's name.
            case 6:
                ((RelativeLayout) findViewById(R.id.gun_container)).removeAllViews();
                ((RelativeLayout) findViewById(R.id.gun_container)).addView(TankItemFactory.createGunModuleView(
                        this, 1, tankData.turrets.get(turretIndex).guns.get(gunIndex), 0),
                        new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
                String gunName3 = tankData.turrets.get(turretIndex).guns.get(gunIndex).name;
                for (int i = 0; i < tankData.guns.size(); i++) {
                    if (tankData.guns.get(i).name.equals(gunName3)) {
                        dropdownGunIndex = i;
                        break;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Redraws the camouflage button from selectedCamo, logging an analytics event on each call,
     * including the resetCamo call during layout. With update_renderer, it also shows the loading
     * state and flags the renderer to reload everything.
     */
    public void refreshCamo(boolean update_renderer) {
        GoogleAnalyticsTracker.trackEvent(this, "3D View", "Change camo");
        ((RelativeLayout) findViewById(R.id.camo_container)).removeAllViews();

        if (selectedCamo != -1) {
            ((RelativeLayout) findViewById(R.id.camo_container)).addView(TankItemFactory.createCamouflageView(
                    getBaseContext(), tankData.camouflages.get(selectedCamo), picasso),
                    new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        else {
            ((RelativeLayout) findViewById(R.id.camo_container)).addView(TankItemFactory.createWithoutCamoView(this),
                    new RelativeLayout.LayoutParams(Math.round(59 * getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        if (update_renderer) {
            // Any exception from showing the loading state or setting the flag is printed, and the
            // button redraw above still stands.
            try {
                showLoading();
                camoRenderer.reloadAll = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only states 1 and 2 open a dialog; while the camouflage list is open (9) the choice is
     * ignored.
     */
    public void applyModuleChoice(int choiceMade) {
        switch (pendingState) {
            case 1:
                TankInfoDialogs.showGunDialog(choiceMade, tankData, this, getDensity());
                break;
            case 2:
                TankInfoDialogs.showModuleDialog(choiceMade, tankData, this, getDensity());
                break;
        }
    }

    /**
     * Caps contentHeight with the same screen limit as ModuleClick and hides the container. It
     * then posts the size changes to each view's queue so they apply on the UI thread after the
     * current layout pass. The container uses the camouflage slot offset with the same right-edge
     * clamp and is shown again; the camouflage list is 10dp shorter.
     */
    public void updateListHeights() {
        int finalHeight = contentHeight;
        int maxListHeight = getDisplayMetrics2().heightPixels - getSupportActionBar().getHeight() -
                Math.round(20+getDensity() + 83 * getDensity() + 20 * getDensity());
        if (finalHeight > maxListHeight) {
            finalHeight = maxListHeight;
        }

        findViewById(R.id.modules_list_container).setVisibility(View.GONE);
        final int finalHeight2 = finalHeight;
        findViewById(R.id.modules_list_container).post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams mic_params = (RelativeLayout.LayoutParams)findViewById(R.id.modules_list_container).getLayoutParams();
                mic_params.height = finalHeight2;
                int proposedOffset = moduleOffsets[3];
                if (proposedOffset+300*getDensity() > getDisplayMetrics2().widthPixels-getDensity()*10) {
                    proposedOffset = Math.round(getDisplayMetrics2().widthPixels-getDensity()*10-300*getDensity());
                }
                mic_params.setMargins(proposedOffset, 0, 0, 0);
                findViewById(R.id.modules_list_container).setLayoutParams(mic_params);
                findViewById(R.id.modules_list_container).setVisibility(View.VISIBLE);

            }
        });

        final int finalHeight3 = finalHeight;
        findViewById(R.id.camo_list).post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams ml_params = (LinearLayout.LayoutParams)findViewById(R.id.camo_list).getLayoutParams();
                ml_params.height = Math.round(finalHeight3-Math.round(10 * getDensity()));
                findViewById(R.id.camo_list).setLayoutParams(ml_params);
            }
        });
    }

    /**
     * Redraws the camouflage button only; the renderer is not asked to reload.
     */
    public void resetCamo() {
        refreshCamo(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so this activity must be started with an extras
        // bundle.
        isSkin = getIntent().getExtras().getBoolean("is_skin", false);

        // A saved choice takes precedence over the intent's, so a rotated or restored activity
        // keeps the user's camouflage.
        if (savedInstanceState != null) {
            selectedCamo = savedInstanceState.getInt("selected_camo", -1);
        }
        else {
            selectedCamo = getIntent().getExtras().getInt("selected_camo", -1);
        }
        // The panel is built from gunIndex and turretIndex as they stand here, before buildLayout
        // runs in onResume.
        tankPanel = new SkillSelectionListener(tankData, this);
        tankPanel.selectedGun = gunIndex;
        tankPanel.selectedTurret = turretIndex;

        picasso = new Picasso.Builder(getBaseContext()).addRequestHandler(new ObbRequestHandler(getBaseContext())).build();

        if (isSkin) {
            GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Skin");
            GoogleAnalyticsTracker.trackEvent(this, "tanks", "skin");
        }
        else {
            GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Appearance");
            GoogleAnalyticsTracker.trackEvent(this, "tanks", "appearance");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tankopedia_3d_skin_menu, menu);
        // The legend action is made visible only for skins.
        if (isSkin) {
            menu.findItem(R.id.legend_action).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        switch (item.getItemId()) {
            case R.id.legend_action:
                // Builds the legend dialog from the shared custom_dialog shell with the legend
                // layout inside its content area; both OK and the close button dismiss it.
                final FullscreenDialog dialog = new FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

                RelativeLayout dialog_holder = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
                setDialogWidth(dialog_holder);

                ((TextView) dialog_holder.findViewById(R.id.dialog_title)).setText(R.string.legend_title);

                ScrollView legend_holder = (ScrollView) LayoutInflater.from(this).inflate(R.layout.legend_dialog, null);
                legend_holder.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog_holder.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                ((RelativeLayoutBounded) dialog_holder.findViewById(R.id.dialog_content)).addView(legend_holder);
                dialog.setContentView(dialog_holder);
                dialog.show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a resume where no surface has been created yet; buildLayout then
        // replaces the content with a new surface.
        if (glView != null) {
            glView.onResume();
        }
        buildLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the choice that onCreate reads back ahead of the intent extra.
        savedInstanceState.putInt("selected_camo", selectedCamo);
    }
}
