/*
 * Shows one tank's hangar parameters tab: a row of module slots (gun, turret, radio, engine,
 * chassis), a drop-down list for swapping the module in one slot, a stock/top loadout switch, a
 * passport switch and a long table of computed characteristics. All selection state lives on the
 * hosting TankHangarActivity (gunIndex, turretIndex, the top* indices, topComplect, tankData), and
 * the fragment reads and writes those fields directly, so it works only when attached to that
 * activity. onCreateView lays out the slots and stores their pixel offsets in moduleOffsets, which
 * ModuleClick later uses to place the drop-down. A pick from the list goes through setEquipment,
 * which updates the indices, redraws that slot and may call finishWithResult. onResume reapplies
 * every slot and then fillTankInfo rebuilds the table.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar.params;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.adapters.ModuleAdapter2;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar.TankHangarActivity;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.HangarScrollView;
import com.telvelor.wot.knowlege.classes.TankInfoDialogs;
import com.telvelor.wot.knowlege.classes.TankItemFactory;
import com.telvelor.wot.knowlege.classes.TestListView;
import com.telvelor.wot.knowlege.datatypes.EquipmentSlot;

import static com.telvelor.wot.knowlege.activities.BaseActivity.formatInt;
import static com.telvelor.wot.knowlege.activities.BaseActivity.formatRoundedFloat;
import static com.telvelor.wot.knowlege.activities.BaseActivity.joinFloats;
import static com.telvelor.wot.knowlege.activities.BaseActivity.joinInts;

/**
 * Slot numbers 1 to 5 mean gun, turret, radio, engine and chassis throughout: in the tag-derived
 * position in ModuleClick, in selectedModule, in the moduleOffsets indices and in the slot type
 * that onItemClick passes to setEquipment.
 */
public class HangarParamsFragment extends Fragment {
    /**
     * Slot number of the last drop-down that was opened. It stays set after the list closes, and
     * applyModuleEffect reads it to choose a dialog. Its default of 0 matches no case.
     */
    private int selectedModule;
    /**
     * Left margin in pixels of each slot container, written for indices 1 to 5 in onCreateView.
     * Index 0 is never written. Index 2 stays 0 for turretless tanks because the turret column is
     * skipped.
     */
    private int[] moduleOffsets = new int[6];
    /**
     * True while the drop-down list is shown. ModuleClick uses it to decide between opening and
     * closing, and toggleStokTop does nothing while it is set.
     */
    private boolean moduleListVisible = false;

    /**
     * Toggles the drop-down for the slot whose container was clicked. The slot number comes from
     * the container's tag, which is cast to String and parsed, so a container without a numeric
     * string tag throws here.
     */
    public void ModuleClick(View view) {
        int position = Integer.parseInt((String) view.getTag());
        TankHangarActivity parent = ((TankHangarActivity) getActivity());
        // Closing branch: hides the list and clears the highlight of the slot that opened it,
        // which may differ from the slot just clicked.
        if (moduleListVisible) {
            getView().findViewById(R.id.modules_list_container).setVisibility(View.GONE);
            switch (selectedModule) {
                case 1: {
                    getView().findViewById(R.id.gun_container).setBackgroundColor(0);
                    break;
                }
                case 2: {
                    getView().findViewById(R.id.turret_container).setBackgroundColor(0);
                    break;
                }
                case 3: {
                    getView().findViewById(R.id.radio_container).setBackgroundColor(0);
                    break;
                }
                case 4: {
                    getView().findViewById(R.id.engine_container).setBackgroundColor(0);
                    break;
                }
                case 5: {
                    getView().findViewById(R.id.chassis_container).setBackgroundColor(0);
                    break;
                }
            }
            moduleListVisible = false;
            // Clicking a different slot while a list is open reopens the list for that slot.
            // moduleListVisible is already false at this point, so the recursive call takes the
            // opening branch once and does not recurse again.
            if (selectedModule != position) {
                ModuleClick(view);
            }
        } else {
            // Opening branch: first places the list horizontally so it starts at the clicked
            // slot's left edge.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getView().findViewById(R.id.modules_list_container).getLayoutParams();
            int margin = moduleOffsets[position];

            // If a 300dp-wide list would come within 10dp of the right screen edge, it is moved
            // left so its right edge lines up with the right edge of the 59dp chassis slot.
            // Example at density 2 on a 1080px screen with five slots: the engine offset is 684,
            // and 684 + 600 = 1284 exceeds 1080 - 20 = 1060, so the margin becomes 896 + 118 - 600
            // = 414.
            if (margin + 300 * parent.getDensity() > parent.getDisplayMetrics2().widthPixels - 10 * parent.getDensity()) {
                margin = Math.round(moduleOffsets[5] + 59 * parent.getDensity() - 300 * parent.getDensity());
            }


            p.setMargins(margin, 0, 0, 0);

            getView().findViewById(R.id.modules_list_container).setLayoutParams(p);
            // Set before the availability scan so the highlight switch below and later calls to
            // applyModuleEffect see the new slot.
            selectedModule = position;
            // 0 - available, 1 - too heavy for the chassis, 2 - over the chassis load,
            // 3 - gun does not fit the turret, 4 - turret does not fit the gun
            int[] availableModules = new int[0];
            // char_weight is the weight of the current loadout. Each weight check below subtracts
            // the weight of the module now fitted in the slot and adds the candidate's weight
            // times weightFactor.
            int characterKilos = parent.tankData.characteristics.char_weight;
            switch (position) {
                // Guns: a gun whose slug is not among the current turret's gunNames gets 3, except
                // on turretless tanks, where mounting is not checked. Otherwise, if the loadout
                // weight minus the current gun plus the candidate gun times weightFactor exceeds
                // char_chassis_maxload, the gun gets 1.
                case 1: {
                    availableModules = new int[parent.tankData.guns.size()];
                    for (int i = 0; i < availableModules.length; i++)
                        availableModules[i] = 0;

                    for (int i = 0; i < parent.tankData.guns.size(); i++) {
                        if (!parent.tankData.turrets.get(parent.turretIndex).gunNames.contains(parent.tankData.guns.get(i).slug)
                                && !parent.tankData.turretless) {
                            if (!parent.tankData.turretless)
                                availableModules[i] = 3;
                        } else {
                            // The current gun is read from the current turret's own gun list
                            // through gunIndex, while candidates come from the tank's full gun
                            // list through i.
                            float newWeight = characterKilos
                                    - parent.tankData.turrets.get(parent.turretIndex).guns.get(parent.gunIndex).weight;
                            if (parent.tankData.guns.get(i).weight * parent.tankData.weightFactor + newWeight > parent.tankData.characteristics.char_chassis_maxload)
                                availableModules[i] = 1;
                        }
                    }
                    break;
                }
                // Turrets: a turret whose gunNames lack the slug of the gun now mounted gets 4.
                // Otherwise the same weight rule as for guns gives 1.
                case 2: {
                    availableModules = new int[parent.tankData.turrets.size()];
                    for (int i = 0; i < availableModules.length; i++)
                        availableModules[i] = 0;

                    for (int i = 0; i < parent.tankData.turrets.size(); i++) {
                        if (!parent.tankData.turrets.get(i).gunNames
                                .contains(parent.tankData.turrets.get(parent.turretIndex).guns.get(parent.gunIndex).slug))
                            availableModules[i] = 4;
                        else {
                            float newWeight = characterKilos
                                    - parent.tankData.turrets.get(parent.turretIndex).weight;
                            if (parent.tankData.turrets.get(i).weight * parent.tankData.weightFactor + newWeight > parent.tankData.characteristics.char_chassis_maxload)
                                availableModules[i] = 1;
                        }
                    }
                    break;
                }
                // Radios are checked only for weight, so their codes are 0 or 1.
                case 3: {
                    availableModules = new int[parent.tankData.radios.size()];
                    for (int i = 0; i < availableModules.length; i++)
                        availableModules[i] = 0;

                    for (int i = 0; i < parent.tankData.radios.size(); i++) {
                        float newWeight = characterKilos
                                - parent.tankData.radios.get(parent.radioIndex).weight;
                        if (parent.tankData.radios.get(i).weight * parent.tankData.weightFactor + newWeight > parent.tankData.characteristics.char_chassis_maxload)
                            availableModules[i] = 1;
                    }
                    break;
                }
                // Engines follow the same weight-only rule as radios.
                case 4: {
                    availableModules = new int[parent.tankData.engines.size()];
                    for (int i = 0; i < availableModules.length; i++)
                        availableModules[i] = 0;

                    for (int i = 0; i < parent.tankData.engines.size(); i++) {
                        float newWeight = characterKilos
                                - parent.tankData.engines.get(parent.engineIndex).weight;
                        if (parent.tankData.engines.get(i).weight * parent.tankData.weightFactor + newWeight > parent.tankData.characteristics.char_chassis_maxload)
                            availableModules[i] = 1;
                    }
                    break;
                }
                // Chassis: each candidate is compared with its own maxLoad rather than with
                // char_chassis_maxload, because a new chassis brings its own limit, and exceeding
                // it gives 2. Example: weight 30000, current chassis 5000, candidate 6000 with
                // factor 1 and maxLoad 30500 gives 30000 - 5000 + 6000 = 31000 > 30500, so the
                // code is 2.
                case 5: {
                    availableModules = new int[parent.tankData.chassis.size()];
                    for (int i = 0; i < availableModules.length; i++)
                        availableModules[i] = 0;

                    for (int i = 0; i < parent.tankData.chassis.size(); i++) {
                        if (characterKilos - parent.tankData.chassis.get(parent.chassisIndex).weight
                                + parent.tankData.chassis.get(i).weight * parent.tankData.weightFactor
                                > parent.tankData.chassis.get(i).maxLoad)
                            availableModules[i] = 2;
                    }
                    break;
                }
            }

            // Length of the list in pixels: 59dp for each available entry, 74dp for each entry
            // with a warning code, 4dp between entries (the same as the divider height set in
            // onCreateView) and 10dp extra. Each term is rounded on its own. Example at density 2
            // for codes [0, 1, 0]: 118 + 8 + 148 + 8 + 118 = 400, plus 20 gives 420 pixels.
            int width = 0;
            for (int i = 0; i < availableModules.length; i++) {
                if (availableModules[i] == 0) {
                    width +=Math.round( 59 * parent.getDensity());
                } else {
                    width += Math.round(74 * parent.getDensity());
                }
                if (i != availableModules.length - 1)
                    width += Math.round(4 * parent.getDensity());
            }
            width = Math.round(width + 10 * parent.getDensity());
            // Screen height left after the action bar, the tab layout and a further 109dp. The
            // computed list length is capped at this value.
            int availableHeight = parent.getDisplayMetrics2().heightPixels
                    - parent.getSupportActionBar().getHeight()
                    - parent.findViewById(R.id.tab_layout).getHeight()
                    - Math.round(10 * parent.getDensity()
                    + 83 * parent.getDensity()
                    + 16 * parent.getDensity());
            if (width > availableHeight) {
                width = availableHeight;
            }
            // Although the variable is named width, its value is applied as the container's
            // height. The inner list gets 10dp less than the container.
            p = (RelativeLayout.LayoutParams) getView().findViewById(R.id.modules_list_container).getLayoutParams();
            p.height = width;
            getView().findViewById(R.id.modules_list_container).setLayoutParams(p);

            LinearLayout.LayoutParams s = (LinearLayout.LayoutParams) getView().findViewById(R.id.modules_list).getLayoutParams();
            s.height = Math.round(width - Math.round(10 * parent.getDensity()));
            getView().findViewById(R.id.modules_list).setLayoutParams(s);
            ((ModuleAdapter2) ((TestListView) getView().findViewById(R.id.modules_list)).getAdapter()).setSelection(parent.gunListIndex, parent.turretIndex, parent.radioIndex, parent.engineIndex, parent.chassisIndex, 0, 0, position, availableModules);
            ((ModuleAdapter2) ((TestListView) getView().findViewById(R.id.modules_list)).getAdapter()).notifyDataSetChanged();
            // The adapter has already been given the current indices (the gun by its full-list
            // index gunListIndex), the slot and the availability codes, and has been told to
            // redraw, so the list is up to date when it becomes visible.
            getView().findViewById(R.id.modules_list_container).setVisibility(View.VISIBLE);
            // onItemClick reads this tag as the slot type for setEquipment, so it must use the
            // same numbering as setEquipment's cases.
            getView().findViewById(R.id.modules_list).setTag(position);
            moduleListVisible = true;

            // Highlights the opened slot. Every closing path resets the same container to a
            // transparent background with setBackgroundColor(0).
            switch (selectedModule) {
                case 1: {
                    getView().findViewById(R.id.gun_container).setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                }
                case 2: {
                    getView().findViewById(R.id.turret_container).setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                }
                case 3: {
                    getView().findViewById(R.id.radio_container).setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                }
                case 4: {
                    getView().findViewById(R.id.engine_container).setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                }
                case 5: {
                    getView().findViewById(R.id.chassis_container).setBackgroundResource(R.drawable.module_dropdown_showed);
                    break;
                }
            }
        }
    }

    /**
     * Closes the drop-down and clears the slot highlight without reopening anything, and does
     * nothing when no list is shown. It repeats the closing half of ModuleClick and the closing
     * code in onItemClick, so the three must be changed together.
     */
    public void hideModuleList() {
        if (moduleListVisible) {
            getView().findViewById(R.id.modules_list_container).setVisibility(View.GONE);
            switch (selectedModule) {
                case 1: {
                    getView().findViewById(R.id.gun_container).setBackgroundColor(0);
                    break;
                }
                case 2: {
                    getView().findViewById(R.id.turret_container).setBackgroundColor(0);
                    break;
                }
                case 3: {
                    getView().findViewById(R.id.radio_container).setBackgroundColor(0);
                    break;
                }
                case 4: {
                    getView().findViewById(R.id.engine_container).setBackgroundColor(0);
                    break;
                }
                case 5: {
                    getView().findViewById(R.id.chassis_container).setBackgroundColor(0);
                    break;
                }
            }
            moduleListVisible = false;
        }
    }

    /**
     * Row parity for the info table: a row added while this is true gets the tileinfo background,
     * which gives alternating stripes.
     */
    private boolean odd = false;

    /**
     * Adds a section title to the info table and resets the parity, so the first row under every
     * header is unstriped.
     */
    public void addGroupHeader(int res) {
        TextView tv = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.tankinfogroup, null);
        tv.setText(res);
        // The view is inflated with no parent, so full-width layout params are passed to addView
        // explicitly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) getView().findViewById(R.id.tank_info_container)).addView(tv, lp);
        odd = false;
    }

    /**
     * Adds one value/title row. Layout weights give the value 30% and the title 70% of the row
     * width.
     */
    public void addInfoRow(String value, String title) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.tankinfoitem, null);
        ((TextView) ll.findViewById(R.id.info_value)).setText(value);
        ((TextView) ll.findViewById(R.id.info_title)).setText(title);
        LinearLayout.LayoutParams val = (LinearLayout.LayoutParams) ll.findViewById(R.id.info_value).getLayoutParams();
        val.weight = .30f;
        ll.findViewById(R.id.info_value).setLayoutParams(val);
        LinearLayout.LayoutParams ti = (LinearLayout.LayoutParams) ll.findViewById(R.id.info_title).getLayoutParams();
        ti.weight = .70f;
        ll.findViewById(R.id.info_title).setLayoutParams(ti);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Stripes every other row, then flips the parity for the next row.
        if (odd)
            ll.setBackgroundResource(R.drawable.tileinfo);
        ((LinearLayout) getView().findViewById(R.id.tank_info_container)).addView(ll, lp);
        odd = !odd;
    }

    /**
     * Same as the String overload, but the value keeps its text spans.
     */
    public void addInfoRow(Spanned value, String title) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.tankinfoitem, null);
        ((TextView) ll.findViewById(R.id.info_value)).setText(value);
        ((TextView) ll.findViewById(R.id.info_title)).setText(title);
        LinearLayout.LayoutParams val = (LinearLayout.LayoutParams) ll.findViewById(R.id.info_value).getLayoutParams();
        val.weight = .30f;
        ll.findViewById(R.id.info_value).setLayoutParams(val);
        LinearLayout.LayoutParams ti = (LinearLayout.LayoutParams) ll.findViewById(R.id.info_title).getLayoutParams();
        ti.weight = .70f;
        ll.findViewById(R.id.info_title).setLayoutParams(ti);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (odd)
            ll.setBackgroundResource(R.drawable.tileinfo);
        ((LinearLayout) getView().findViewById(R.id.tank_info_container)).addView(ll, lp);
        odd = !odd;
    }

    /**
     * Switches the whole loadout between stock and top. Stock uses tankData.stockGunIndex for the
     * gun and index 0 for the turret, engine, radio and chassis. Top uses the top* indices
     * computed in onCreateView. The click is ignored while a drop-down is open.
     */
    public void toggleStokTop(View view) {
        final TankHangarActivity parent = (TankHangarActivity) getActivity();
        if (!moduleListVisible) {
            parent.topComplect = !parent.topComplect;
            if (parent.topComplect) {
                ((ImageView) getView().findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_top);
            } else {
                ((ImageView) getView().findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_stok);
            }

            // All five indices are set before any slot is applied, so each applyEquipment call
            // below already sees the complete new loadout.
            parent.gunIndex = !parent.topComplect ? parent.tankData.stockGunIndex : parent.topGunIndex;
            parent.turretIndex = !parent.topComplect ? 0 : parent.topTurretIndex;
            parent.engineIndex = !parent.topComplect ? 0 : parent.topEngineIndex;
            parent.radioIndex = !parent.topComplect ? 0 : parent.topRadioIndex;
            parent.chassisIndex = parent.topComplect ? parent.topChassisIndex : 0;

            // The turret is applied first. Its case looks the current gun up by name on the turret
            // and resets gunListIndex, and the gun slot applied after it redraws from the indices
            // as they now stand. applyEquipment does not finish, so finishWithResult runs once
            // after all five slots.
            applyEquipment(new EquipmentSlot(EquipmentSlot.TURRET, parent.turretIndex));
            applyEquipment(new EquipmentSlot(EquipmentSlot.FAKE_GUN, parent.gunIndex));
            applyEquipment(new EquipmentSlot(EquipmentSlot.RADIO, parent.radioIndex));
            applyEquipment(new EquipmentSlot(EquipmentSlot.ENGINE, parent.engineIndex));
            applyEquipment(new EquipmentSlot(EquipmentSlot.CHASSIS, parent.chassisIndex));
            parent.finishWithResult();
        }
    }

    /**
     * Applies a slot without calling finishWithResult. Callers that change several slots use it
     * and finish once themselves.
     */
    public void applyEquipment(EquipmentSlot s) {
        setEquipment(s, false);
    }

    /**
     * Records a module choice on the activity and redraws that slot. s.type selects the slot using
     * the same numbers as selectedModule. s.index is a position in the tank's full list for that
     * module; case 6 ignores it and redraws the gun from the current indices. A type outside 1 to
     * 6 changes nothing here, but the selection is still mirrored and refreshGarage is still
     * honoured.
     */
    public void setEquipment(EquipmentSlot s, boolean refreshGarage) {
        final TankHangarActivity parent = (TankHangarActivity) getActivity();

        // Each case ends by emptying the slot's container and adding a freshly built view 59dp
        // wide, the slot width assumed by the layout code in onCreateView and ModuleClick.
        switch (s.type) {
            case 1: {
                // The gun is picked from the full gun list, but gunIndex must point into the
                // current turret's own gun list, so the gun is matched by name.
                String gunName = parent.tankData.guns.get(s.index).name;
                boolean foundInCurrentVehicle = false;
                for (int i = 0; i < parent.tankData.turrets.get(parent.turretIndex).guns.size(); i++) {
                    if (parent.tankData.turrets.get(parent.turretIndex).guns.get(i).name.equals(gunName)) {
                        parent.gunIndex = i;
                        foundInCurrentVehicle = true;
                        break;
                    }
                }

                // For a turretless tank, when the current turret entry lacks the gun, every turret
                // is searched and turretIndex moves to one that carries it. The break leaves only
                // the inner loop, so if several turrets carry the name, the last one wins. For a
                // turreted tank whose turret lacks the gun, gunIndex is left unchanged.
                if (parent.tankData.turretless
                        && !foundInCurrentVehicle) {
                    for (int i = 0; i < parent.tankData.turrets.size(); i++) {
                        for (int j = 0; j < parent.tankData.turrets.get(i).guns.size(); j++) {
                            if (parent.tankData.turrets.get(i).guns.get(j).name.equals(gunName)) {
                                parent.turretIndex = i;
                                parent.gunIndex = j;
                                break;
                            }
                        }
                    }
                }

                // gunListIndex is the first position of that name in the full gun list, and
                // ModuleClick passes it to the adapter.
                for (int i = 0; i < parent.tankData.guns.size(); i++) {
                    if (parent.tankData.guns.get(i).name.equals(gunName)) {
                        parent.gunListIndex = i;
                        break;
                    }
                }
                ((RelativeLayout) getView().findViewById(R.id.gun_container)).removeAllViews();
                ((RelativeLayout) getView().findViewById(R.id.gun_container)).addView(TankItemFactory
                                .createGunModuleView(parent, 1,
                                        parent.tankData.turrets.get(parent.turretIndex).guns
                                                .get(parent.gunIndex), 0),
                        new RelativeLayout.LayoutParams(Math.round(59 * parent.getDensity()),
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                break;
            }
            case 2: {
                // Read before turretIndex changes, so it names the gun mounted on the old turret.
                // The new turret keeps that gun when it has one with the same name; otherwise
                // gunIndex keeps its old value.
                String oldGunName = parent.tankData.turrets.get(parent.turretIndex).guns.get(parent.gunIndex).name;
                parent.turretIndex = s.index;
                for (int i = 0; i < parent.tankData.turrets.get(parent.turretIndex).guns.size(); i++) {
                    if (parent.tankData.turrets.get(parent.turretIndex).guns.get(i).name.equals(oldGunName)) {
                        parent.gunIndex = i;
                        break;
                    }
                }
                for (int i = 0; i < parent.tankData.guns.size(); i++) {
                    if (parent.tankData.guns.get(i).name.equals(oldGunName)) {
                        parent.gunListIndex = i;
                        break;
                    }
                }
                ((RelativeLayout) getView().findViewById(R.id.turret_container)).removeAllViews();
                ((RelativeLayout) getView().findViewById(R.id.turret_container)).addView(TankItemFactory
                                .createTurretModuleView(parent, 1,
                                        parent.tankData.turrets.get(parent.turretIndex),
                                        0),
                        new RelativeLayout.LayoutParams(Math.round(59 * parent.getDensity()),
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                break;
            }
            // Radio, engine and chassis are plain index swaps that do not touch any other slot.
            case 3: {
                parent.radioIndex = s.index;
                ((RelativeLayout) getView().findViewById(R.id.radio_container)).removeAllViews();
                ((RelativeLayout) getView().findViewById(R.id.radio_container)).addView(TankItemFactory
                                .createRadioModuleView(parent, 1,
                                        parent.tankData.radios.get(parent.radioIndex), 0),
                        new RelativeLayout.LayoutParams(Math.round(59 * parent.getDensity()),
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                break;
            }
            case 4: {
                parent.engineIndex = s.index;
                ((RelativeLayout) getView().findViewById(R.id.engine_container)).removeAllViews();
                ((RelativeLayout) getView().findViewById(R.id.engine_container)).addView(TankItemFactory
                                .createEngineModuleView(parent, 1,
                                        parent.tankData.engines.get(parent.engineIndex), 0),
                        new RelativeLayout.LayoutParams(Math.round(59 * parent.getDensity()),
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                break;
            }
            case 5: {
                parent.chassisIndex = s.index;
                ((RelativeLayout) getView().findViewById(R.id.chassis_container)).removeAllViews();
                ((RelativeLayout) getView().findViewById(R.id.chassis_container)).addView(TankItemFactory
                                .createTankModuleView(parent, 1,
                                        parent.tankData.chassis.get(parent.chassisIndex), 0),
                        new RelativeLayout.LayoutParams(Math.round(59 * parent.getDensity()),
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                break;
            }
            // Redraws the gun view from gunIndex and turretIndex as they stand, then
            // resynchronises gunListIndex by name. s.index is not read.
            case 6: {
                ((RelativeLayout) getView().findViewById(R.id.gun_container)).removeAllViews();
                ((RelativeLayout) getView().findViewById(R.id.gun_container)).addView(TankItemFactory
                                .createGunModuleView(parent, 1,
                                        parent.tankData.turrets.get(parent.turretIndex).guns
                                                .get(parent.gunIndex), 0),
                        new RelativeLayout.LayoutParams(Math.round(59 * parent.getDensity()),
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                String oldGunName = parent.tankData.turrets.get(parent.turretIndex).guns.get(parent.gunIndex).name;
                for (int i = 0; i < parent.tankData.guns.size(); i++) {
                    if (parent.tankData.guns.get(i).name.equals(oldGunName)) {
                        parent.gunListIndex = i;
                        break;
                    }
                }
                break;
            }
        }
        // Mirrors the gun and turret choice into tankSelection for every slot, since a turret
        // change can also move gunIndex.
        parent.tankSelection.selectedGun = parent.gunIndex;
        parent.tankSelection.selectedTurret = parent.turretIndex;
        // Only onItemClick passes true here, which sends the new loadout back through
        // finishWithResult straight away.
        if (refreshGarage)
            parent.finishWithResult();
        // Asks the JVM to collect garbage after the slot views are replaced. The call is only a
        // request.
        System.gc();

    }

    /**
     * Flips passport mode, swaps the switch image (complekt_top when on) and reports the change
     * through finishWithResult. The passport click reaches it only through PurchaseManager's
     * onFinished callback.
     */
    public void togglePassport() {
        final TankHangarActivity parent = (TankHangarActivity) getActivity();
        parent.tankData.hangarPassport = !parent.tankData.hangarPassport;
        if (parent.tankData.hangarPassport) {
            ((ImageView) getView().findViewById(R.id.passport_switcher)).setImageResource(R.drawable.complekt_top);
        } else {
            ((ImageView) getView().findViewById(R.id.passport_switcher)).setImageResource(R.drawable.complekt_stok);
        }
        parent.finishWithResult();
    }

    /**
     * Opens the detail dialog for the slot whose list was last opened. The effect value comes from
     * the tag of the view clicked in the adapter.
     */
    public void applyModuleEffect(int effect) {
        TankHangarActivity activity = (TankHangarActivity) getActivity();
        switch (selectedModule) {
            case 1: {
                TankInfoDialogs.showGunDialog(effect, activity.tankData, activity,
                        activity.getDensity());
                break;
            }
            case 2: {
                TankInfoDialogs.showModuleDialog(effect, activity.tankData, activity,
                        activity.getDensity());
                break;
            }
            case 3: {
                TankInfoDialogs.showRadioDialog(effect, activity.tankData, activity,
                        activity.getDensity());
                break;
            }
            case 4: {
                TankInfoDialogs.showEngineDialog(effect, activity.tankData, activity,
                        activity.getDensity());
                break;
            }
            case 5: {
                TankInfoDialogs.showChassisDialog(effect, activity.tankData, activity,
                        activity.getDensity());
                break;
            }
        }

    }
    /**
     * Recomputes the characteristics for the current five indices and rebuilds the info table from
     * scratch in fixed groups. Some rows depend on the mounted gun (clips or bursts), the tank
     * type, whether the tank has a turret, and the fitted devices. The method reads the gun at
     * gunIndex within turretIndex's gun list, so both indices must already agree, which is why
     * onResume calls it last.
     */
    public void fillTankInfo() {
        final TankHangarActivity parent = (TankHangarActivity) getActivity();
        // Must run before any char_ field below is read, because those fields describe the loadout
        // passed in here.
        parent.tankData.characteristics.countCharacteristics(parent.gunIndex, parent.turretIndex,
                parent.radioIndex, parent.engineIndex, parent.chassisIndex);

        ((LinearLayout) getView().findViewById(R.id.tank_info_container)).removeAllViews();
        // The container was cleared just above, so repeated calls do not stack rows.
        addGroupHeader(R.string.tankinfo_group_fire);
        // Array-valued characteristics are shown as their elements joined with " / ".
        addInfoRow(
                joinInts(parent.tankData.characteristics.char_damage, " / "), getString(R.string.tank_info_sr_damage));
        addInfoRow(joinInts(parent.tankData.characteristics.char_piercing, " / "),
                getString(R.string.info_piercing)+", "+getString(R.string.info_mm));
        addInfoRow(
                joinFloats(parent.tankData.characteristics.char_piercing_down,
                        " / "), getString(R.string.pierch_down_speed)+", "+getString(R.string.info_mm));
        addInfoRow(
                joinFloats(parent.tankData.characteristics.char_exp_radius,
                        " / "), getString(R.string.info_splash)+", "+getString(R.string.info_m));
        // A gun with clips (clipCount not 0) shows damage per clip in place of damage per minute.
        if (parent.tankData.turrets.get(parent.turretIndex).guns
                .get(parent.gunIndex).clipCount != 0) {
            addInfoRow(joinInts(parent.tankData.characteristics.char_baraban_damage, " / "),
                    getString(R.string.tank_info_baraban));
        } else {
            addInfoRow(
                    joinFloats(parent.tankData.characteristics.char_dpm, " / "),
                    getString(R.string.tank_info_dpm));
        }
        // A single-shot gun shows reload time and fire rate. A clip gun also shows the clip count,
        // labels the reload as a clip reload and adds the in-clip reload time.
        if (parent.tankData.turrets.get(parent.turretIndex).guns
                .get(parent.gunIndex).clipCount == 0) {
            addInfoRow(
                    formatRoundedFloat(parent.tankData.characteristics.char_reload_time),
                    getString(R.string.tank_info_reload_time));
            addInfoRow(
                    formatRoundedFloat(parent.tankData.characteristics.char_fire_rate),
                    getString(R.string.tank_info_fire_rate));
        } else {
            addInfoRow(Integer.toString(parent.tankData.characteristics.char_clips_count),
                    getString(R.string.tank_info_clips_count));
            addInfoRow(
                    formatRoundedFloat(parent.tankData.characteristics.char_reload_time),
                    getString(R.string.tank_info_casete_reload_time));
            addInfoRow(
                    formatRoundedFloat(parent.tankData.characteristics.char_fire_rate),
                    getString(R.string.tank_info_fire_rate));
            addInfoRow(
                    formatRoundedFloat(parent.tankData.characteristics.char_incasete_reloadtime),
                    getString(R.string.tank_info_incasete_reloadtime));
        }
        // Burst rows appear only when the mounted gun has a non-zero burstCount.
        if (parent.tankData.turrets.get(parent.turretIndex).guns
                .get(parent.gunIndex).burstCount != 0) {
            addInfoRow(Integer.toString(parent.tankData.characteristics.char_burst_count),
                    getString(R.string.tank_info_burst_count));
            addInfoRow(
                    formatRoundedFloat(parent.tankData.characteristics.char_burst_rate),
                    getString(R.string.tank_info_burst_rate));
        }
        addInfoRow(Integer.toString(parent.tankData.characteristics.char_max_ammo),
                getString(R.string.tank_info_shells_count));
        // Shell flight time shows the same char_flytime array in every case; only the label
        // changes. For tank type SPG the label depends on the gun's hasFlyMax flag, and every
        // other type uses the 350 label.
        if (parent.tankData.tankType.equals("SPG")) {

            if (parent.tankData.turrets.get(parent.turretIndex).guns
                    .get(parent.gunIndex).hasFlyMax)
                addInfoRow(
                        joinFloats(parent.tankData.characteristics.char_flytime,
                                " / "), getString(R.string.tank_info_fly_time_max));
            else
                addInfoRow(
                        joinFloats(parent.tankData.characteristics.char_flytime,
                                " / "), getString(R.string.tank_info_fly_time_800));
        } else {
            addInfoRow(
                    joinFloats(parent.tankData.characteristics.char_flytime,
                            " / "), getString(R.string.tank_info_fly_time_350));
        }

        addInfoRow(joinInts(parent.tankData.characteristics.char_module_damage, " / "), getString(R.string.info_module_damage));
        addGroupHeader(R.string.tankinfo_group_live);
        addInfoRow(formatInt(parent.tankData.characteristics.char_health),
                getString(R.string.tank_info_health));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_hull_armor_front) + " / "
                        + formatRoundedFloat(parent.tankData.characteristics.char_hull_armor_side) + " / "
                        + formatRoundedFloat(parent.tankData.characteristics.char_hull_armor_back),
                getString(R.string.tank_info_hull_armor));
        // Turret armour is left out for turretless tanks.
        if (!parent.tankData.turretless) {
            addInfoRow(formatRoundedFloat(parent.tankData.characteristics.char_turret_armor_front)
                            + " / "
                            + formatRoundedFloat(parent.tankData.characteristics.char_turret_armor_side) + " / "
                            + formatRoundedFloat(parent.tankData.characteristics.char_turret_armor_back),
                    getString(R.string.tank_info_turret_armor));
        }

        addInfoRow(
                Integer.toString(parent.tankData.characteristics.char_vision),
                getString(R.string.tank_info_vision));

        // The stereoscope vision row needs that device fitted and is left out in passport mode.
        if (parent.tankData.hasDeviceName("stereoscope") && !parent.tankData.hangarPassport) {
            addInfoRow(Integer.toString(parent.tankData.characteristics.char_vision_stereoscope), getString(R.string.tank_info_vision_stereo));
        }
        addInfoRow(Integer.toString(parent.tankData.characteristics.char_fire_chance)+getString(R.string.percent),
                getString(R.string.tank_info_engine_fire_chance));

        addGroupHeader(R.string.tankinfo_group_aim);
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_aim_time),
                getString(R.string.tank_info_aim_time));

        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_shot_dispersion_radius),
                getString(R.string.tank_info_dispersion));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_after_shot_dispersion_radius),
                getString(R.string.tank_info_afterShotDispersion));
        // Turretless tanks get a different label for the same turret-movement dispersion value.
        if (parent.tankData.turretless) {
            addInfoRow(
                    formatRoundedFloat(parent.tankData.characteristics.char_after_turret_move_dispersion_radius),
                    getString(R.string.tank_info_turretRotationDispersionSPG));
        } else {
            addInfoRow(
                    formatRoundedFloat(parent.tankData.characteristics.char_after_turret_move_dispersion_radius),
                    getString(R.string.tank_info_turretRotationDispersion));
        }
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_after_chassis_rotation_dispersion_radius),
                getString(R.string.tank_info_chassisRotationDispersion));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_after_tank_move_dispersion_radius),
                getString(R.string.tank_info_vehicleRotationDispersion));

        // Horizontal aim limits are shown only when they are not unlimited.
        if (!parent.tankData.characteristics.char_yaw_limits.unlimited) {
            addInfoRow(
                    parent.tankData.characteristics.char_yaw_limits.format(),
                    getString(R.string.tank_info_hor_aim_angels));
        }
        // Uniform pitch limits take a single row formatted from the front sector. Otherwise the
        // front row always appears, and the side and back rows appear only when present.
        if (parent.tankData.characteristics.char_pitch_limits.isUniform()) {
            addInfoRow(
                    parent.tankData.characteristics.char_pitch_limits.format("front"),
                    getString(R.string.tank_info_ver_aim_angels));
        } else {
            addInfoRow(
                    parent.tankData.characteristics.char_pitch_limits.format("front"),
                    getString(R.string.tank_info_ver_aim_angels_front));
            if (parent.tankData.characteristics.char_pitch_limits.hasSide()) {
                addInfoRow(
                        parent.tankData.characteristics.char_pitch_limits.format("side"),
                        getString(R.string.tank_info_ver_aim_angels_side));
            }
            if (parent.tankData.characteristics.char_pitch_limits.hasBack()) {
                addInfoRow(
                        parent.tankData.characteristics.char_pitch_limits.format("back"),
                        getString(R.string.tank_info_ver_aim_angels_bask));
            }
        }

        addInfoRow(
                Integer.toString(parent.tankData.characteristics.char_turret_rotation_speed),
                getString(R.string.tank_info_hor_aim_speed));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_vertical_aim_speed),
                getString(R.string.tank_info_ver_aim_speed));
        addGroupHeader(R.string.tankinfo_group_moving);
        addInfoRow(
                Integer.toString(parent.tankData.characteristics.char_max_speed_forvard),
                getString(R.string.tank_info_max_forvard_speed));
        addInfoRow(
                Integer.toString(parent.tankData.characteristics.char_max_speed_back),
                getString(R.string.tank_info_max_back_speed));
        // These are the same char_weight and char_chassis_maxload values that ModuleClick compares
        // when it marks modules as too heavy.
        addInfoRow(formatInt(parent.tankData.characteristics.char_weight),
                getString(R.string.tank_info_mass));
        addInfoRow(formatInt(parent.tankData.characteristics.char_chassis_maxload),
                getString(R.string.tank_info_max_mass));
        addInfoRow(formatInt(parent.tankData.characteristics.char_engine_power),
                getString(R.string.tank_info_engine_power));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_udel_power),
                getString(R.string.tank_info_udel_power));
        addInfoRow(
                Integer.toString(parent.tankData.characteristics.char_rotation_speed),
                getString(R.string.tank_info_rotation_speed));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_hard_terra_resist),
                getString(R.string.tank_info_terraHard));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_medium_terra_resist),
                getString(R.string.tank_info_terraMedium));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_soft_terra_resist),
                getString(R.string.tank_info_terraSoft));
        addInfoRow(
                Integer.toString(parent.tankData.characteristics.char_max_climb_angle),
                getString(R.string.tank_info_max_climb_angle));

        addGroupHeader(R.string.tankinfo_group_invisibility);
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_invisibility_still),
                getString(R.string.tank_info_invisibility_still));
        // Both camouflage-net rows appear only when that device is fitted.
        if (parent.tankData.hasDeviceName("camouflageNet"))
            addInfoRow(formatRoundedFloat(parent.tankData.characteristics.char_invisibility_still_camo_net),
                    getString(R.string.tank_info_invisibility_still_camo_net));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_invisibility_still_after_shot),
                getString(R.string.tank_info_invisibility_still_after_shot));
        if (parent.tankData.hasDeviceName("camouflageNet"))
            addInfoRow(formatRoundedFloat(parent.tankData.characteristics.char_invisibility_still_after_shot_camo_net),
                    getString(R.string.tank_info_invisibility_still_after_shot_camo_net));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_invisibility_moving),
                getString(R.string.tank_info_invisibility_moving));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_invisibility_moving_after_shot),
                getString(R.string.tank_info_invisibility_moving_after_shot));

        addGroupHeader(R.string.tankinfo_group_other);
        addInfoRow(
                Integer.toString(parent.tankData.characteristics.char_radio_distance),
                getString(R.string.tank_info_distance));
        addInfoRow(formatInt(parent.tankData.characteristics.char_min_repair_cost),
                getString(R.string.tank_info_min_repairCost));
        addInfoRow(formatInt(parent.tankData.characteristics.char_max_repair_cost),
                getString(R.string.tank_info_max_repairCost));
        // Battle levels are joined with ", " rather than " / ".
        addInfoRow(joinInts(parent.tankData.characteristics.char_battle_levels, ", "),
                getString(R.string.battlelevels));
        // XP bonuses are shown only when non-zero, as a plus sign and a percent, so 50 gives
        // "+50%".
        if (parent.tankData.premiumXpPercent != 0) {
            addInfoRow(
                    "+"
                            + Integer.toString(parent.tankData.premiumXpPercent)
                            + "%",
                    getString(R.string.tank_info_tank_xp_bonus));
        }
        if (parent.tankData.crewXpPercent != 0) {
            addInfoRow(
                    "+"
                            + Integer.toString(parent.tankData.crewXpPercent)
                            + "%",
                    getString(R.string.tank_info_crew_xp_bonus));
        }

        addGroupHeader(R.string.bounding_box_title);
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_tankWidth),
                getString(R.string.bounding_box_width)+", "+getString(R.string.info_m));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_tankHeight),
                getString(R.string.bounding_box_height)+", "+getString(R.string.info_m));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_tankLengthWithoutGun),
                getString(R.string.bounding_box_length_wo_gun)+", "+getString(R.string.info_m));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_tankLengthWithGun),
                getString(R.string.bounding_box_length_w_gun)+", "+getString(R.string.info_m));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_clearance),
                getString(R.string.bounding_box_clearance)+", "+getString(R.string.info_m));

        // Each internal module gets two rows: maximum health, then the health it regenerates to.
        addGroupHeader(R.string.tankinfo_group_modules_hp);
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_fuel_tank_max_health),
                getString(R.string.tank_info_fuelTankMaxHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_fuel_tank_max_regen_health),
                getString(R.string.tank_info_fuelTankMaxRegenHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_ammo_bay_max_health),
                getString(R.string.tank_info_ammoBayMaxHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_ammo_bay_max_regen_health),
                getString(R.string.tank_info_ammoBayMaxRegenHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_gun_max_health),
                getString(R.string.tank_info_gunHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_gun_max_regen_health),
                getString(R.string.tank_info_gunMaxRegenHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_triplex_max_health),
                getString(R.string.tank_info_survey_maxModuleHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_triplex_max_regen_health),
                getString(R.string.tank_info_survey_maxModuleRegenHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_turret_rotator_max_health),
                getString(R.string.tank_info_rotator_maxModuleHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_turret_rotator_max_regen_health),
                getString(R.string.tank_info_rotator_maxModuleRegenHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_engine_max_health),
                getString(R.string.tank_info_engineHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_engine_max_regen_health),
                getString(R.string.tank_info_engineMaxRegenHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_chassis_max_health),
                getString(R.string.tank_info_chassisHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_chassis_max_regen_health),
                getString(R.string.tank_info_chassisMaxRegenHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_radio_max_health),
                getString(R.string.tank_info_radioHealth));
        addInfoRow(
                formatRoundedFloat(parent.tankData.characteristics.char_radio_max_regen_health),
                getString(R.string.tank_info_radioMaxRegenHealth));
    }

    /**
     * Inflates the tab, wires the slot clicks, positions the slots, works out the top loadout, and
     * sets up the drop-down list and both switches. It writes the top* indices and topComplect on
     * the activity, which toggleStokTop and onItemClick rely on later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tank_tab_hangar_params, container, false);
        final TankHangarActivity parent = (TankHangarActivity) getActivity();
        // Logs one analytics event each time the view is created.
        GoogleAnalyticsTracker.trackEventDetailed(parent,
                "tanks", "hangar", "params");

        // The passport switch shows the stok image only for a pro user with passport mode off.
        // Every other combination shows the top image.
        if (!parent.tankData.hangarPassport && PurchaseManager.isPro) {
            ((ImageView) v.findViewById(R.id.passport_switcher)).setImageResource(R.drawable.complekt_stok);
        } else {
            ((ImageView) v.findViewById(R.id.passport_switcher)).setImageResource(R.drawable.complekt_top);
        }


        // All five slot containers go to ModuleClick, which tells them apart by their tags.
        v.findViewById(R.id.gun_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModuleClick(view);
            }
        });
        v.findViewById(R.id.turret_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModuleClick(view);
            }
        });
        v.findViewById(R.id.radio_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModuleClick(view);
            }
        });
        v.findViewById(R.id.engine_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModuleClick(view);
            }
        });
        v.findViewById(R.id.chassis_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModuleClick(view);
            }
        });

        // The slots share the screen width. A turretless tank hides the turret slot, which leaves
        // four columns.
        int modules = 5;
        if (parent.tankData.turretless) {
            v.findViewById(R.id.turret_container).setVisibility(View.GONE);
            modules = 4;
        }
        int counter = 0;
        // Column width in dp is the screen width in dp minus 10, divided by the column count. Each
        // slot's left margin in pixels is (column * moduleW + moduleW / 2 - 29) * density, which
        // centres the 59dp container in its column. Example at density 2 on a 1080px screen with
        // five slots: moduleW = (540 - 10) / 5 = 106, and the gun margin = (0 + 53 - 29) * 2 = 48.
        float moduleW = (parent.getDisplayMetrics2().widthPixels / parent
                .getDensity() - 10) / modules;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.findViewById(R.id.gun_container).getLayoutParams();
        p.setMargins(Math
                .round((counter * moduleW + moduleW / 2 - 29)
                        * parent.getDensity()), 0, 0, 0);
        v.findViewById(R.id.gun_container).setLayoutParams(p);
        // The same pixel margin is stored so ModuleClick can line the drop-down up with this slot.
        moduleOffsets[1] = Math
                .round((counter * moduleW + moduleW / 2 - 29)
                        * parent.getDensity());

        // The turret takes column 1 only when it exists. Otherwise the radio moves into column 1
        // and moduleOffsets[2] is not written.
        if (!parent.tankData.turretless) {
            counter++;
            p = (RelativeLayout.LayoutParams) v.findViewById(R.id.turret_container).getLayoutParams();
            p.setMargins(Math.round((counter * moduleW + moduleW / 2 - 29)
                    * parent.getDensity()), 0, 0, 0);
            v.findViewById(R.id.turret_container).setLayoutParams(p);
            moduleOffsets[2] = Math
                    .round((counter * moduleW + moduleW / 2 - 29)
                            * parent.getDensity());
        }
        // Radio, engine and chassis each take the next column, so the chassis ends in column 4, or
        // column 3 on a turretless tank.
        counter++;
        p = (RelativeLayout.LayoutParams) v.findViewById(R.id.radio_container).getLayoutParams();
        p.setMargins(Math.round((counter * moduleW + moduleW / 2 - 29)
                * parent.getDensity()), 0, 0, 0);
        v.findViewById(R.id.radio_container).setLayoutParams(p);
        moduleOffsets[3] = Math
                .round((counter * moduleW + moduleW / 2 - 29)
                        * parent.getDensity());
        counter++;
        p = (RelativeLayout.LayoutParams) v.findViewById(R.id.engine_container).getLayoutParams();
        p.setMargins(Math.round((counter * moduleW + moduleW / 2 - 29)
                * parent.getDensity()), 0, 0, 0);
        v.findViewById(R.id.engine_container).setLayoutParams(p);
        moduleOffsets[4] = Math
                .round((counter * moduleW + moduleW / 2 - 29)
                        * parent.getDensity());
        counter++;
        p = (RelativeLayout.LayoutParams) v.findViewById(R.id.chassis_container).getLayoutParams();
        p.setMargins(Math.round((counter * moduleW + moduleW / 2 - 29)
                * parent.getDensity()), 0, 0, 0);
        v.findViewById(R.id.chassis_container).setLayoutParams(p);
        moduleOffsets[5] = Math
                .round((counter * moduleW + moduleW / 2 - 29)
                        * parent.getDensity());
        // The top loadout defaults to the last entry of each list, and the top gun to the last gun
        // of the top turret.
        parent.topTurretIndex = parent.tankData.turrets.size() - 1;
        parent.topGunIndex = parent.tankData.turrets.get(parent.topTurretIndex).guns
                .size() - 1;
        parent.topRadioIndex = parent.tankData.radios.size() - 1;
        parent.topEngineIndex = parent.tankData.engines.size() - 1;
        parent.topChassisIndex = parent.tankData.chassis.size() - 1;

        // A non-zero topGunId replaces that default with the top turret's gun of that id. If no
        // gun matches, the last gun stays.
        if (parent.tankData.topGunId != 0) {
            for (int i = 0; i < parent.tankData.turrets.get(parent.topTurretIndex).guns
                    .size(); i++) {
                int gunID = parent.tankData.turrets.get(parent.topTurretIndex).guns
                        .get(i).id;
                if (gunID == parent.tankData.topGunId) {
                    parent.topGunIndex = i;
                    break;
                }
            }
        }
        // topComplect is true only when all five current indices equal the top ones, and the
        // switch image follows it.
        if (parent.chassisIndex == parent.topChassisIndex
                && parent.engineIndex == parent.topEngineIndex
                && parent.gunIndex == parent.topGunIndex
                && parent.radioIndex == parent.topRadioIndex
                && parent.turretIndex == parent.topTurretIndex) {
            parent.topComplect = true;
            ((ImageView) v.findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_top);
        } else {
            parent.topComplect = false;
            ((ImageView) v.findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_stok);
        }
        // The stok/top switch is hidden for elite and gold tanks.
        if (parent.tankData.elite
                || parent.tankData.isGold)
            v.findViewById(R.id.stok_top_container).setVisibility(View.GONE);

        ((TestListView) v.findViewById(R.id.modules_list))
                .setAdapter(new ModuleAdapter2(parent.tankData,
                        parent.getDensity(), parent,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The adapter calls this listener with a view whose tag holds the
                                // effect value. The cast unboxes the tag, so a missing tag throws.
                                applyModuleEffect((int) view.getTag());
                            }
                        }));

        // While a finger is on the list, the enclosing HangarScrollView has touchEnabled turned
        // off so it does not take the gesture; up or cancel turns it back on. Every event is
        // handed to the list's own onTouchEvent and true is returned, so the listener consumes the
        // event while the list still handles it.
        v.findViewById(R.id.modules_list).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((HangarScrollView) getView().findViewById(R.id.scroll_conatiner)).touchEnabled = false;
                        break;
                    // ACTION_UP falls through into the ACTION_CANCEL case. Other actions, such as
                    // moves, leave the flag as it is.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((HangarScrollView) getView().findViewById(R.id.scroll_conatiner)).touchEnabled = true;
                }
                view.onTouchEvent(motionEvent);
                return true;
            }
        });

        ((TestListView) v.findViewById(R.id.modules_list))
                .setDivider(getResources().getDrawable(
                        R.drawable.blank_pixel));
        ((TestListView) v.findViewById(R.id.modules_list))
                .setDividerHeight(Math.round(parent.getDensity() * 4));
        ((TestListView) v.findViewById(R.id.modules_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tag set in ModuleClick supplies the slot type, and the row position is the
                // index into that module's full list. Passing true makes setEquipment finish with
                // the new loadout.
                setEquipment(new EquipmentSlot((int) adapterView.getTag(), i), true);
                TankHangarActivity parent = (TankHangarActivity) getActivity();
                // A pick may make the loadout match the top one or stop matching it, so
                // topComplect and the switch image are recomputed the same way as in onCreateView.
                if (parent.chassisIndex == parent.topChassisIndex
                        && parent.engineIndex == parent.topEngineIndex
                        && parent.gunIndex == parent.topGunIndex
                        && parent.radioIndex == parent.topRadioIndex
                        && parent.turretIndex == parent.topTurretIndex) {
                    parent.topComplect = true;
                    ((ImageView) getView().findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_top);
                } else {
                    parent.topComplect = false;
                    ((ImageView) getView().findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_stok);
                }
                // Closes the list and clears the highlight like hideModuleList, but without
                // checking moduleListVisible first.
                getView().findViewById(R.id.modules_list_container).setVisibility(View.GONE);
                switch (selectedModule) {
                    case 1: {
                        getView().findViewById(R.id.gun_container).setBackgroundColor(0);
                        break;
                    }
                    case 2: {
                        getView().findViewById(R.id.turret_container).setBackgroundColor(0);
                        break;
                    }
                    case 3: {
                        getView().findViewById(R.id.radio_container).setBackgroundColor(0);
                        break;
                    }
                    case 4: {
                        getView().findViewById(R.id.engine_container).setBackgroundColor(0);
                        break;
                    }
                    case 5: {
                        getView().findViewById(R.id.chassis_container).setBackgroundColor(0);
                        break;
                    }
                }
                moduleListVisible = false;
            }
        });

        // The stok/top switch goes to toggleStokTop, which ignores the click while a drop-down is
        // open.
        v.findViewById(R.id.stok_top_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleStokTop(view);
            }
        });

        v.findViewById(R.id.passport_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // togglePassport runs from the purchase check's onFinished callback rather than
                // straight away.
                PurchaseManager.checkAndShowPurchase((AppCompatActivity) getActivity(), new PurchaseManager.PurchaseCallback() {
                    @Override
                    public void onFinished() {
                        togglePassport();
                    }
                });
            }
        });
        return v;
    }

    /**
     * Registers with the activity and reapplies every slot from the activity's indices, falling
     * back to the top ones where an index is null. The gun is applied before the turret, and
     * again after it, so a gun that only the restored turret carries is found there.
     * fillTankInfo runs once after all slots are set, since applyEquipment does not refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        TankHangarActivity activity = (TankHangarActivity) getActivity();
        // Registering again on each resume means the activity's paramsFragment field holds the
        // instance that is currently resumed.
        activity.paramsFragment = this;
        if (activity.selectedGun != null) {
            applyEquipment(new EquipmentSlot(EquipmentSlot.GUN, activity.selectedGun));
        } else {
            applyEquipment(new EquipmentSlot(EquipmentSlot.GUN, activity.topGunIndex));
        }

        if (activity.selectedTurret != null) {
            applyEquipment(new EquipmentSlot(EquipmentSlot.TURRET, activity.selectedTurret));
        } else {
            applyEquipment(new EquipmentSlot(EquipmentSlot.TURRET, activity.topTurretIndex));
        }
        if (activity.selectedGun != null) {
            applyEquipment(new EquipmentSlot(EquipmentSlot.GUN, activity.selectedGun));
        }
        if (activity.selectedRadio != null) {
            applyEquipment(new EquipmentSlot(EquipmentSlot.RADIO, activity.selectedRadio));
        } else {
            applyEquipment(new EquipmentSlot(EquipmentSlot.RADIO, activity.topRadioIndex));
        }
        if (activity.selectedEngine != null) {
            applyEquipment(new EquipmentSlot(EquipmentSlot.ENGINE, activity.selectedEngine));
        } else {
            applyEquipment(new EquipmentSlot(EquipmentSlot.ENGINE, activity.topEngineIndex));
        }

        if (activity.selectedChassis != null) {
            applyEquipment(new EquipmentSlot(EquipmentSlot.CHASSIS, activity.selectedChassis));
        } else {
            applyEquipment(new EquipmentSlot(EquipmentSlot.CHASSIS, activity.topChassisIndex));
        }

        fillTankInfo();
    }
}
