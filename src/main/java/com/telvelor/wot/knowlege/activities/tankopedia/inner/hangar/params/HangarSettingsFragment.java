/*
 * Runs the settings tab of TankHangarActivity: three optional device slots, three equipment slots,
 * a crew list with skill icons, a camouflage toggle and auto-skill buttons, all read from and
 * written to activity.tankData. Tapping a slot passes a PurchaseManager check and then opens a
 * dropdown list whose entries carry error codes built from chassis load and from items already
 * fitted elsewhere. Picking an entry goes through setDeviceSlot with save set, which stores the
 * index and calls activity.finishWithResult. onCreateView builds the tagged views and slot
 * margins, and onResume then redraws every slot and the crew list from tankData, so
 * refreshCrewList needs the crew layouts that onCreateView created.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar.params;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.adapters.ModuleAdapter;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.skills.SkillsView;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar.TankHangarActivity;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.HangarScrollView;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.TankInfoDialogs;
import com.telvelor.wot.knowlege.classes.TankItemFactory;
import com.telvelor.wot.knowlege.classes.TestListView;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;
import com.telvelor.wot.knowlege.datatypes.DeviceSlot;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.CrewMember;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.Skill;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.SkillGroup;
import com.telvelor.wot.knowlege.libs.image.ScaleTransformation;

/**
 * The type Hangar settings fragment.
 */
public class HangarSettingsFragment extends Fragment {
    /**
     * Number (1 to 6) of the slot whose dropdown is open or was opened last: 1 to 3 are optional
     * devices, 4 to 6 are equipment. showDeviceInfo and the close paths use it to pick the list
     * and the container to un-highlight.
     */
    private int selectedSlot;
    /**
     * True while the dropdown list container is visible; the open and close paths keep it in step
     * with the container's visibility.
     */
    private boolean deviceListOpen = false;
    /**
     * Left margins in pixels of the six slot containers, filled in onCreateView at indexes 1 to 6
     * (index 0 is never set) and used to place the dropdown under the tapped slot.
     */
    private int[] slotLeftMargins = new int[7];

    /**
     * Builds one skill icon: the level as "N%" and the icon file from the app assets, scaled
     * through ScaleTransformation with a factor of 2.
     */
    private RelativeLayout createSkillView(Skill skill) {
        RelativeLayout skillView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hangar_params_one_skill, null);
        ((TextView)skillView.findViewById(R.id.skill_level)).setText(Integer.toString(skill.level)+"%");
        // Picasso loads the image asynchronously, so the ImageView may fill in after the view has
        // already been added to its container.
        Picasso.with(getContext()).load("file:///android_asset/tankmen/skills/"+skill.icon).transform(new ScaleTransformation(getContext(), 2)).into((ImageView)skillView.findViewById(R.id.tankman_skill_image));
        return skillView;
    }
    /**
     * Builds a placeholder that looks like a skill cell at 0% but is INVISIBLE, so it still takes
     * part in layout without being drawn; callers add it with a width of 1 pixel.
     */
    private RelativeLayout createEmptySkillView() {
        RelativeLayout skillView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hangar_params_one_skill, null);
        ((TextView)skillView.findViewById(R.id.skill_level)).setText("0%");
        Picasso.with(getContext()).load("file:///android_asset/tankmen/skills/brotherhood.png").transform(new ScaleTransformation(getContext(), 2)).into((ImageView)skillView.findViewById(R.id.tankman_skill_image));
        skillView.setVisibility(View.INVISIBLE);
        return skillView;
    }
    /**
     * Marks devices that would overload the chassis: 2 for every device when the tank is
     * already overloaded, 1 for each device that would exceed the maximum load.
     */
    private int[] markOverweightDevices(int[] errors, int slot, int selectedWeight, boolean addSelected, float selectedRatio) {
        // The slot argument here is a device index taken from optionalDeviceSlots, not a UI slot
        // number; index 0 is the empty entry, which setDeviceSlot shows as the add view.
        TankHangarActivity activity = ((TankHangarActivity)getActivity());
        int removeWeight = 0;
        // When the slot holds a device with a chassisMaxLoadFactor, removeWeight is the extra load
        // it provides: maxload minus maxload / factor. For example, a maxload of 40000 with a
        // factor of 1.1 gives 40000 - 36364, about 3636, which is taken off the limit because that
        // device would be swapped out.
        if (slot != 0) {
            removeWeight = Math.round(activity.tankData.deviceList.get(slot).params.containsKey("chassisMaxLoadFactor") ?
                    activity.tankData.characteristics.char_chassis_maxload - activity.tankData.characteristics.char_chassis_maxload/Float.parseFloat(activity.tankData.deviceList.get(slot).params.get("chassisMaxLoadFactor")) : 0);
        }
        // When the tank is already heavier than the limit without the swapped device, every entry
        // from index 0 up is flagged.
        if (activity.tankData.characteristics.char_weight > activity.tankData.characteristics.char_chassis_maxload - removeWeight) {
            for (int i=0;i<activity.tankData.deviceList.size();i++) {
                errors[i] = 2;
            }
        } else {
            // Index 0, the empty entry, is skipped, and so is the device already in this slot,
            // because choosing it again changes nothing.
            for (int i=1;i<activity.tankData.deviceList.size();i++) {
                if (i != slot) {
                    int neededWeight;
                    // A fixed-weight device adds its own weight. A ratio device adds a share of
                    // the tank weight without the selected device; for example, 30000 with a
                    // weightFactor of 0.1 gives 3000.
                    if (activity.tankData.deviceList.get(i).weightFactor == 0) {
                        neededWeight = activity.tankData.deviceList.get(i).weight;
                    } else {
                        // selectedWeight is what the device now in the slot contributes, so the
                        // base weight is the tank as if that slot were empty.
                        float weight = activity.tankData.characteristics.char_weight - selectedWeight;
                        neededWeight = Math.round((weight) * activity.tankData.deviceList.get(i).weightFactor);
                    }
                    // When addSelected is set, the candidate's weight is raised by selectedRatio;
                    // the compound assignment narrows the float result back to int.
                    if (addSelected) {
                        neededWeight += neededWeight * selectedRatio;
                    }
                    // Flags the candidate with 1 when the base weight plus its weight would pass
                    // the limit. For example, a base of 30000, a need of 3000 and a limit of 32000
                    // give 33000 > 32000, so it is flagged.
                    if ((activity.tankData.characteristics.char_weight - selectedWeight) + neededWeight > activity.tankData.characteristics.char_chassis_maxload - removeWeight) {
                        errors[i] = 1;
                    }
                }
            }
        }
        return errors;
    }
    /**
     * Refresh crew list.
     */
    public void refreshCrewList() {
        // Updates the crew views in place: each member's layout was tagged with its Integer index
        // in onCreateView and is found again here through findViewWithTag(i).
        final TankHangarActivity activity = ((TankHangarActivity)getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.crew_container);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Runs over every crew member; members and tagged layouts must line up one to one or
        // findViewWithTag returns null.
        for (int i=0; i<activity.tankData.crew.members.length;i++) {
            CrewMember member = activity.tankData.crew.members[i];
            RelativeLayout tankman_image = (RelativeLayout) linearLayout.findViewWithTag(i);
            TextView skill_percentage = ((TextView) linearLayout.findViewWithTag(i).findViewById(R.id.skill_level));
            // The member value is rounded up before display, so 87.2 shows as 88%.
            skill_percentage.setText(member.getDisplayName()+": "+Long.toString(Math.round(Math.ceil(activity.tankData.crew.getMemberValue(i)))) + "%");
            ((LinearLayout)tankman_image.findViewById(R.id.skills_container)).removeAllViews();
            ((LinearLayout)tankman_image.findViewById(R.id.skills_container)).addView(createEmptySkillView(), param);
            // Finished skills (level 100) are added first, so they appear ahead of partly trained
            // ones; an invisible 1-pixel placeholder always leads the row.
            for (SkillGroup skillGroup : member.skillGroups) {
                for (Skill skill : skillGroup.skills) {
                    if (skill.level == 100) {
                        ((LinearLayout)tankman_image.findViewById(R.id.skills_container)).addView(createSkillView(skill), params);
                    }
                }
            }
            // Second pass adds the partly trained skills (level above 0 and not 100); skills at
            // level 0 are not shown at all.
            for (SkillGroup skillGroup : member.skillGroups) {
                for (Skill skill : skillGroup.skills) {
                    if (skill.level != 100 && skill.level > 0) {
                        ((LinearLayout)tankman_image.findViewById(R.id.skills_container)).addView(createSkillView(skill), params);
                    }
                }
            }
        }
    }
    /**
     * Show device info.
     */
    public void showDeviceInfo(final int pos) {
        TankHangarActivity activity = ((TankHangarActivity)getActivity());
        // pos indexes deviceList for slots 1 to 3 and equipmentList for slots 4 to 6; any other
        // selectedSlot value shows no dialog.
        switch (selectedSlot) {
            case 1:
            case 2:
            case 3:
                TankInfoDialogs.showDeviceDialog(activity.tankData.deviceList.get(pos), activity, activity.getDensity());
                break;
            case 4:
            case 5:
            case 6:
                TankInfoDialogs.showEquipmentDialog(activity.tankData.equipmentList.get(pos), activity, activity.getDensity());
                break;
        }
    }
    /**
     * On device container click.
     */
    public void onDeviceContainerClick(final View v) {
        // Each slot container must carry a String tag holding its slot number ("1" to "6"), or the
        // cast or the parse throws.
        final int slot = Integer.parseInt((String) v.getTag());
        final TankHangarActivity activity = ((TankHangarActivity)getActivity());
        // Tapping while the list is open closes it and clears the highlight of the slot that
        // opened it.
        if (deviceListOpen) {
            getView().findViewById(R.id.devices_list_container).setVisibility(View.GONE);
            switch (selectedSlot) {
                case 1:
                    getView().findViewById(R.id.device_container_1).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 2:
                    getView().findViewById(R.id.device_container_2).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 3:
                    getView().findViewById(R.id.device_container_3).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 4:
                    getView().findViewById(R.id.equip_container_1).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 5:
                    getView().findViewById(R.id.equip_container_2).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 6:
                    getView().findViewById(R.id.equip_container_3).setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            deviceListOpen = false;
            // When a different slot was tapped, the method calls itself; deviceListOpen is now
            // false, so that call opens the list for the new slot in a single tap.
            if (selectedSlot != slot) {
                onDeviceContainerClick(v);
            }
        } else {
            // The list opens only through the purchase callback, so all layout and error work
            // below runs inside onFinished.
            PurchaseManager.checkAndShowPurchase(activity, new PurchaseManager.PurchaseCallback() {
                @Override
                public void onFinished() {
                    // Places the 300dp-wide list under the tapped slot.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getView().findViewById(R.id.devices_list_container).getLayoutParams();
                    int left = slotLeftMargins[slot];
                    // When the list would run past the screen width minus 10dp, it is aligned so
                    // its right edge meets the right edge of the last slot (its margin plus 59dp).
                    // For example, at density 2 on a 1080px screen, a left of 900 gives 900 + 600
                    // > 1060, so left becomes slotLeftMargins[6] + 118 - 600.
                    if (left + 300 * activity.getDensity() > (activity.getDisplayMetrics2().widthPixels - 10 * activity.getDensity())) {
                        left = Math.round(slotLeftMargins[6] + 59 * activity.getDensity() - 300 * activity.getDensity());
                    }
                    params.setMargins(left, 0, 0, 0);
                    getView().findViewById(R.id.devices_list_container).setLayoutParams(params);
                    // This sets the field; the local declared a few lines below shadows it for the
                    // rest of the callback, which is why the highlight switch at the end names
                    // HangarSettingsFragment.this.selectedSlot.
                    selectedSlot = slot;
                    // For slots 1 to 3 the array gets one entry per device and for 4 to 6 one per
                    // equipment item, so indexes match the list the adapter shows.
                    int[] errorCode = new int[0];
                    int selectedWeight = 0;
                    float selectedRatio = 1;
                    // The local holds the index (0 to 2) of the optional-device slot whose current
                    // device is ratio based, or -1 otherwise.
                    int selectedSlot = -1;
                    boolean add = false;
                    // For each device slot, selectedWeight is the load added by the device now
                    // fitted there: computed from the ratio for ratio devices, or its fixed weight
                    // otherwise. When the slot is empty (index 0), selectedWeight stays 0 and
                    // selectedRatio stays 1.
                    switch (slot) {
                        case 1:
                            if (activity.tankData.optionalDeviceSlots[0] != 0) {
                                if (activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[0]).weightFactor != 0) {
                                    // For a ratio-based device its share is the tank weight less
                                    // the tank weight divided by (1 + ratio). For example, 30000
                                    // with a ratio of 0.25 gives 6000.
                                    selectedWeight = Math.round(activity.tankData.characteristics.char_weight - activity.tankData.characteristics.char_weight/(1 + activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[0]).weightFactor));
                                    selectedRatio = activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[0]).weightFactor;
                                    selectedSlot = 0;
                                    add = true;
                                } else {
                                    if (activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[0]).weight != 0) {
                                        selectedWeight = activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[0]).weight;
                                        add = false;
                                    }
                                }
                            }
                            // Created only after the inspection above, so a fresh array of the
                            // full device-list length is passed to markOverweightDevices.
                            errorCode = new int[activity.tankData.deviceList.size()];
                            break;
                        case 2:
                            if (activity.tankData.optionalDeviceSlots[1] != 0) {
                                if (activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[1]).weightFactor != 0) {
                                    selectedWeight = Math.round(activity.tankData.characteristics.char_weight - activity.tankData.characteristics.char_weight/(1 + activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[1]).weightFactor));
                                    selectedRatio = activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[1]).weightFactor;
                                    selectedSlot = 1;
                                    add = true;
                                } else {
                                    if (activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[1]).weight != 0) {
                                        selectedWeight = activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[1]).weight;
                                        add = false;
                                    }
                                }
                            }
                            errorCode = new int[activity.tankData.deviceList.size()];
                            break;
                        case 3:
                            if (activity.tankData.optionalDeviceSlots[2] != 0) {
                                if (activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[2]).weightFactor != 0) {
                                    selectedRatio = activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[2]).weightFactor;
                                    selectedWeight = Math.round(activity.tankData.characteristics.char_weight - activity.tankData.characteristics.char_weight/(1 + activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[2]).weightFactor));
                                    selectedSlot = 2;
                                    add = true;
                                } else {
                                    if (activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[2]).weight != 0) {
                                        selectedWeight = activity.tankData.deviceList.get(activity.tankData.optionalDeviceSlots[2]).weight;
                                        add = false;
                                    }
                                }
                            }
                            errorCode = new int[activity.tankData.deviceList.size()];
                            break;
                        case 4:
                        case 5:
                        case 6:
                            errorCode = new int[activity.tankData.equipmentList.size()];
                            break;
                    }
                    // Starts every entry at 0, meaning no error.
                    for (int i = 0; i < errorCode.length; i++) {
                        errorCode[i] = 0;
                    }
                    // 3 marks items already installed in another slot
                    switch (slot) {
                        // Weight checks come first; the marking of items fitted in the other two
                        // slots then overwrites them, so a 3 always wins over a 1 or 2 for those
                        // entries.
                        case 1:
                            errorCode = markOverweightDevices(errorCode, activity.tankData.optionalDeviceSlots[0], selectedWeight, add && selectedSlot!=0, selectedRatio);
                            for (int i=1;i<errorCode.length;i++) {
                                if (activity.tankData.optionalDeviceSlots[1] == i || activity.tankData.optionalDeviceSlots[2] == i) {
                                    errorCode[i] = 3;
                                }
                            }
                            break;
                        case 2:
                            errorCode = markOverweightDevices(errorCode, activity.tankData.optionalDeviceSlots[1], selectedWeight, add && selectedSlot!=1, selectedRatio);
                            for (int i=1;i<errorCode.length;i++) {
                                if (activity.tankData.optionalDeviceSlots[0] == i || activity.tankData.optionalDeviceSlots[2] == i) {
                                    errorCode[i] = 3;
                                }
                            }
                            break;
                        case 3:
                            errorCode = markOverweightDevices(errorCode, activity.tankData.optionalDeviceSlots[2], selectedWeight, add && selectedSlot!=2, selectedRatio);
                            for (int i=1;i<errorCode.length;i++) {
                                if (activity.tankData.optionalDeviceSlots[1] == i || activity.tankData.optionalDeviceSlots[0] == i) {
                                    errorCode[i] = 3;
                                }
                            }
                            break;
                        case 4:
                            // Equipment has no weight check. Besides items in the other two
                            // equipment slots, every fuel-type entry gets 3 while
                            // tankData.hasEquipmentType("fuel") is true.
                            for (int i=1;i<errorCode.length;i++) {
                                if (activity.tankData.equipmentSlots[1] == i || activity.tankData.equipmentSlots[2] == i || (activity.tankData.hasEquipmentType("fuel") && activity.tankData.equipmentList.get(i).type.equals("fuel"))) {
                                    errorCode[i] = 3;
                                }
                            }
                            break;
                        case 5:
                            for (int i=1;i<errorCode.length;i++) {
                                if (activity.tankData.equipmentSlots[0] == i || activity.tankData.equipmentSlots[2] == i || (activity.tankData.hasEquipmentType("fuel") && activity.tankData.equipmentList.get(i).type.equals("fuel"))) {
                                    errorCode[i] = 3;
                                }
                            }
                            break;
                        case 6:
                            for (int i=1;i<errorCode.length;i++) {
                                if (activity.tankData.equipmentSlots[0] == i || activity.tankData.equipmentSlots[1] == i || (activity.tankData.hasEquipmentType("fuel") && activity.tankData.equipmentList.get(i).type.equals("fuel"))) {
                                    errorCode[i] = 3;
                                }
                            }
                            break;
                    }
                    // The list height is built to match the adapter rows: 59dp for entry 0, then
                    // 59dp per entry without an error or 63dp per entry with one, plus the 4dp
                    // divider between entries. For example, at density 1 with three entries where
                    // entry 2 is flagged: 59 + 59 + 4 + 63 = 185, and 195 once the 10dp padding is
                    // added.
                    int height = Math.round(59 * activity.getDensity());
                    for (int i=1;i<errorCode.length;i++) {
                        if (errorCode[i] == 0) {
                            height += Math.round(59 * activity.getDensity());
                        } else {
                            height += Math.round(63 * activity.getDensity());
                        }
                        if (i != errorCode.length-1) {
                            height += Math.round(4 * activity.getDensity());
                        }
                    }
                    height = Math.round(height + (10*activity.getDensity()));
                    params = (RelativeLayout.LayoutParams) getView().findViewById(R.id.devices_list_container).getLayoutParams();
                    // Caps the height at the screen height minus the action bar, the tab layout
                    // and 76dp; the inner list scrolls when there are more entries than fit.
                    int maxHeight = activity.getDisplayMetrics2().heightPixels - activity.getSupportActionBar().getHeight() - activity.findViewById(R.id.tab_layout).getHeight() - Math.round(76 * activity.getDensity());
                    if (height > maxHeight) {
                        height = maxHeight;
                    }
                    params.height = height;
                    getView().findViewById(R.id.devices_list_container).setLayoutParams(params);
                    LinearLayout.LayoutParams list_params = (LinearLayout.LayoutParams) getView().findViewById(R.id.devices_list).getLayoutParams();
                    list_params.height = Math.round(height - Math.round(10 * activity.getDensity()));
                    getView().findViewById(R.id.devices_list).setLayoutParams(list_params);
                    ((ModuleAdapter) ((TestListView) getView().findViewById(R.id.devices_list)).getAdapter()).setTypeAndErrors(slot, errorCode);
                    ((ModuleAdapter) ((TestListView) getView().findViewById(R.id.devices_list)).getAdapter()).notifyDataSetChanged();
                    getView().findViewById(R.id.devices_list_container).setVisibility(View.VISIBLE);
                    // The list's tag records the slot it was opened for; onItemClick reads it back
                    // through adapterView.getTag() to build the DeviceSlot.
                    getView().findViewById(R.id.devices_list).setTag(slot);
                    deviceListOpen = true;
                    // Highlights the opened slot using the field, since the local selectedSlot
                    // here holds a different value.
                    switch (HangarSettingsFragment.this.selectedSlot) {
                        case 1:
                            getView().findViewById(R.id.device_container_1).setBackgroundResource(R.drawable.device_dropdown_showed);
                            break;
                        case 2:
                            getView().findViewById(R.id.device_container_2).setBackgroundResource(R.drawable.device_dropdown_showed);
                            break;
                        case 3:
                            getView().findViewById(R.id.device_container_3).setBackgroundResource(R.drawable.device_dropdown_showed);
                            break;
                        case 4:
                            getView().findViewById(R.id.equip_container_1).setBackgroundResource(R.drawable.device_dropdown_showed);
                            break;
                        case 5:
                            getView().findViewById(R.id.equip_container_2).setBackgroundResource(R.drawable.device_dropdown_showed);
                            break;
                        case 6:
                            getView().findViewById(R.id.equip_container_3).setBackgroundResource(R.drawable.device_dropdown_showed);
                            break;
                    }
                }
            });
        }
    }
    /**
     * Sets device slot without updating the hangar.
     */
    public void setDeviceSlot(DeviceSlot slot) {
        // Used by onResume to redraw slots from tankData without ending the activity.
        setDeviceSlot(slot, false);
    }
    /**
     * Sets device slot.
     */
    public void setDeviceSlot(DeviceSlot slot, boolean save) {
        // Stores the chosen index in tankData (slots 1 to 3 go to optionalDeviceSlots[0..2], slots
        // 4 to 6 to equipmentSlots[0..2]) and rebuilds that slot's container with a single
        // 50dp-wide child.
        TankHangarActivity activity = ((TankHangarActivity)getActivity());
        // The 50dp width matches the 25dp half-width subtracted when the slot margins are computed
        // in onCreateView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(50 * activity.getDensity()), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Slot numbers outside 1 to 6 change nothing, although save still applies.
        switch (slot.slot) {
            case 1:
                activity.tankData.optionalDeviceSlots[0] = slot.index;
                ((RelativeLayout) getView().findViewById(R.id.device_container_1)).removeAllViews();
                // Index 0 means nothing is fitted and shows the add view; any other index must be
                // valid in the matching list.
                if (slot.index == 0) {
                    ((RelativeLayout) getView().findViewById(R.id.device_container_1)).addView(TankItemFactory.createAddDeviceView(getActivity()), params);
                } else {
                    ((RelativeLayout) getView().findViewById(R.id.device_container_1)).addView(TankItemFactory.createDeviceView(activity.tankData.deviceList.get(slot.index), getActivity()), params);
                }
                break;
            case 2:
                activity.tankData.optionalDeviceSlots[1] = slot.index;
                ((RelativeLayout) getView().findViewById(R.id.device_container_2)).removeAllViews();
                if (slot.index == 0) {
                    ((RelativeLayout) getView().findViewById(R.id.device_container_2)).addView(TankItemFactory.createAddDeviceView(getActivity()), params);
                } else {
                    ((RelativeLayout) getView().findViewById(R.id.device_container_2)).addView(TankItemFactory.createDeviceView(activity.tankData.deviceList.get(slot.index), getActivity()), params);
                }
                break;
            case 3:
                activity.tankData.optionalDeviceSlots[2] = slot.index;
                ((RelativeLayout) getView().findViewById(R.id.device_container_3)).removeAllViews();
                if (slot.index == 0) {
                    ((RelativeLayout) getView().findViewById(R.id.device_container_3)).addView(TankItemFactory.createAddDeviceView(getActivity()), params);
                } else {
                    ((RelativeLayout) getView().findViewById(R.id.device_container_3)).addView(TankItemFactory.createDeviceView(activity.tankData.deviceList.get(slot.index), getActivity()), params);
                }
                break;
            case 4:
                activity.tankData.equipmentSlots[0] = slot.index;
                ((RelativeLayout) getView().findViewById(R.id.equip_container_1)).removeAllViews();
                if (slot.index == 0) {
                    ((RelativeLayout) getView().findViewById(R.id.equip_container_1)).addView(TankItemFactory.createAddEquipmentView(getActivity()), params);
                } else {
                    ((RelativeLayout) getView().findViewById(R.id.equip_container_1)).addView(TankItemFactory.createEquipmentView(activity.tankData.equipmentList.get(slot.index), getActivity()), params);
                }
                break;
            case 5:
                activity.tankData.equipmentSlots[1] = slot.index;
                ((RelativeLayout) getView().findViewById(R.id.equip_container_2)).removeAllViews();
                if (slot.index == 0) {
                    ((RelativeLayout) getView().findViewById(R.id.equip_container_2)).addView(TankItemFactory.createAddEquipmentView(getActivity()), params);
                } else {
                    ((RelativeLayout) getView().findViewById(R.id.equip_container_2)).addView(TankItemFactory.createEquipmentView(activity.tankData.equipmentList.get(slot.index), getActivity()), params);
                }
                break;
            case 6:
                activity.tankData.equipmentSlots[2] = slot.index;
                ((RelativeLayout) getView().findViewById(R.id.equip_container_3)).removeAllViews();
                if (slot.index == 0) {
                    ((RelativeLayout) getView().findViewById(R.id.equip_container_3)).addView(TankItemFactory.createAddEquipmentView(getActivity()), params);
                } else {
                    ((RelativeLayout) getView().findViewById(R.id.equip_container_3)).addView(TankItemFactory.createEquipmentView(activity.tankData.equipmentList.get(slot.index), getActivity()), params);
                }
                break;
        }
        // save is true only for a choice made in the dropdown, and then the activity is finished
        // with a result.
        if (save) {
            activity.finishWithResult();
        }
        // Requests a garbage collection after the old slot views have been dropped.
        System.gc();
    }
    /**
     * Hide device list.
     */
    public void hideDeviceList() {
        // Does nothing when the list is already closed; otherwise it hides the container and
        // clears the highlight the same way the tap-to-close path does.
        if (deviceListOpen) {
            getView().findViewById(R.id.devices_list_container).setVisibility(View.GONE);
            switch (selectedSlot) {
                case 1:
                    getView().findViewById(R.id.device_container_1).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 2:
                    getView().findViewById(R.id.device_container_2).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 3:
                    getView().findViewById(R.id.device_container_3).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 4:
                    getView().findViewById(R.id.equip_container_1).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 5:
                    getView().findViewById(R.id.equip_container_2).setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 6:
                    getView().findViewById(R.id.equip_container_3).setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            deviceListOpen = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the tab layout and records the tab switch with two analytics events before
        // wiring listeners.
        View rootView = inflater.inflate(R.layout.tank_tab_hangar_settings, container, false);
        GoogleAnalyticsTracker.trackEvent(getActivity(), "Tank Hangar", "Switch to Settings");
        GoogleAnalyticsTracker.trackEventDetailed(getActivity(), "tanks", "hangar", "settings");
        final TankHangarActivity activity = ((TankHangarActivity)getActivity());

        // All six containers route to onDeviceContainerClick, which tells them apart only by their
        // String tag.
        rootView.findViewById(R.id.device_container_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeviceContainerClick(view);
            }
        });
        rootView.findViewById(R.id.device_container_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeviceContainerClick(view);
            }
        });
        rootView.findViewById(R.id.device_container_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeviceContainerClick(view);
            }
        });
        rootView.findViewById(R.id.equip_container_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeviceContainerClick(view);
            }
        });
        rootView.findViewById(R.id.equip_container_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeviceContainerClick(view);
            }
        });
        rootView.findViewById(R.id.equip_container_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeviceContainerClick(view);
            }
        });
        // The full-kit image shows only when camo is on and the user is pro; otherwise the stock
        // image shows even if withCamo is set.
        if (activity.tankData.withCamo && PurchaseManager.isPro) {
            ((ImageView) rootView.findViewById(R.id.with_camo_switcher)).setImageResource(R.drawable.complekt_top);
        } else {
            ((ImageView) rootView.findViewById(R.id.with_camo_switcher)).setImageResource(R.drawable.complekt_stok);
        }

        // The toggle runs only after the purchase check; v is the with_camo view, and the switcher
        // image is looked up inside it.
        rootView.findViewById(R.id.with_camo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PurchaseManager.checkAndShowPurchase(activity, new PurchaseManager.PurchaseCallback() {
                    @Override
                    public void onFinished() {
                        // Flips the flag in shared tankData, so other readers of tankData see the
                        // change at once; the image follows the new value.
                        activity.tankData.withCamo = !activity.tankData.withCamo;
                        if (activity.tankData.withCamo) {
                            ((ImageView) v.findViewById(R.id.with_camo_switcher)).setImageResource(R.drawable.complekt_top);
                        } else {
                            ((ImageView) v.findViewById(R.id.with_camo_switcher)).setImageResource(R.drawable.complekt_stok);
                        }
                    }
                });
            }
        });

        // Screen width in dp minus 20dp, split into six equal columns, one per slot.
        float width = activity.getDisplayMetrics2().widthPixels / activity.getDensity() - 20;
        float equipWidth = width / 6;

        // Each 50dp container is centred in its column: column * equipWidth + equipWidth / 2 - 25,
        // in dp, then converted to pixels. For example, on a 360dp screen equipWidth is 340 / 6,
        // about 56.7, so slot 1 starts at about 3.3dp.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.device_container_1).getLayoutParams();
        params.setMargins(Math.round((0 * equipWidth + equipWidth / 2 - 25) * activity.getDensity()), 0, 0, 0);
        rootView.findViewById(R.id.device_container_1).setLayoutParams(params);
        // The same pixel value is kept for placing the dropdown; the margin set on the view and
        // the stored value must stay equal.
        slotLeftMargins[1] = Math.round((0 * equipWidth + equipWidth / 2 - 25) * activity.getDensity());

        params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.device_container_2).getLayoutParams();
        params.setMargins(Math.round((1 * equipWidth + equipWidth / 2 - 25) * activity.getDensity()), 0, 0, 0);
        rootView.findViewById(R.id.device_container_2).setLayoutParams(params);
        slotLeftMargins[2] = Math.round((1 * equipWidth + equipWidth / 2 - 25) * activity.getDensity());

        params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.device_container_3).getLayoutParams();
        params.setMargins(Math.round((2 * equipWidth + equipWidth / 2 - 25) * activity.getDensity()), 0, 0, 0);
        rootView.findViewById(R.id.device_container_3).setLayoutParams(params);
        slotLeftMargins[3] = Math.round((2 * equipWidth + equipWidth / 2 - 25) * activity.getDensity());

        params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.equip_container_1).getLayoutParams();
        // Equipment slots are shifted 10dp further right than the plain column centre; on a 360dp
        // screen slot 4 sits at about 183.3dp.
        params.setMargins(Math.round((3 * equipWidth + equipWidth / 2 - 25 + 10) * activity.getDensity()), 0, 0, 0);
        rootView.findViewById(R.id.equip_container_1).setLayoutParams(params);
        slotLeftMargins[4] = Math.round((3 * equipWidth + equipWidth / 2 - 25 + 10) * activity.getDensity());

        params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.equip_container_2).getLayoutParams();
        params.setMargins(Math.round((4 * equipWidth + equipWidth / 2 - 25 + 10) * activity.getDensity()), 0, 0, 0);
        rootView.findViewById(R.id.equip_container_2).setLayoutParams(params);
        slotLeftMargins[5] = Math.round((4 * equipWidth + equipWidth / 2 - 25 + 10) * activity.getDensity());

        params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.equip_container_3).getLayoutParams();
        params.setMargins(Math.round((5 * equipWidth + equipWidth / 2 - 25 + 10) * activity.getDensity()), 0, 0, 0);
        rootView.findViewById(R.id.equip_container_3).setLayoutParams(params);
        // Same value as the margin set above it, with the terms in another order.
        slotLeftMargins[6] = Math.round((equipWidth / 2 + 5 * equipWidth - 25 + 10) * activity.getDensity());

        // The first crew row uses plain params with no margin; later rows get a fresh params
        // object with a 5dp top margin.
        LinearLayout.LayoutParams params_crew = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params_skill = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Builds one row per crew member; refreshCrewList later fills in the text and skill icons.
        for (int i=0; i < activity.tankData.crew.members.length;i++) {
            RelativeLayout tankman_layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hangar_tankman_image, null);
            // The Integer tag is the member index, read back by findViewWithTag in refreshCrewList
            // and by crewClickListener.
            tankman_layout.setTag(i);
            tankman_layout.setOnClickListener(crewClickListener);
            if (i != 0) {
                params_crew = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_crew.setMargins(0, Math.round(5 * activity.getDensity()), 0, 0);
            }
            ((ImageView)tankman_layout.findViewById(R.id.one_man_image)).setScaleType(ImageView.ScaleType.FIT_XY);
            // The role image file is the member's roleSlug plus ".png" in the app assets.
            Picasso.with(getContext()).load("file:///android_asset/tankmen/roles/"+activity.tankData.crew.members[i].roleSlug+".png").transform(new ScaleTransformation(getContext(), 2)).into((ImageView)tankman_layout.findViewById(R.id.one_man_image));
            ((LinearLayout)tankman_layout.findViewById(R.id.skills_container)).addView(createEmptySkillView(), params_skill);
            ((LinearLayout)rootView.findViewById(R.id.crew_container)).addView(tankman_layout, params_crew);
        }

        // While a finger is down on the list, the HangarScrollView's touchEnabled flag is switched
        // off and it is switched on again on ACTION_UP; the event is then passed to the list
        // itself and reported as handled.
        rootView.findViewById(R.id.devices_list).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ((HangarScrollView)getView().findViewById(R.id.scroll_conatiner)).touchEnabled=false;
                        break;

                    case MotionEvent.ACTION_UP:
                        ((HangarScrollView)getView().findViewById(R.id.scroll_conatiner)).touchEnabled=true;
                        break;
                }
                view.onTouchEvent(motionEvent);
                return true;
            }
        });
        ((TestListView) rootView.findViewById(R.id.devices_list)).setAdapter(new ModuleAdapter(activity.tankData, activity.getDensity(), activity, new View.OnClickListener() {
            // The adapter's info listener receives a view whose tag is the Integer position of the
            // entry, passed on to showDeviceInfo.
            @Override
            public void onClick(View view) {
                // showDeviceInfo reads the field selectedSlot to decide between the device and
                // equipment lists.
                showDeviceInfo(((Integer) view.getTag()));
            }
        }));
        ((TestListView) rootView.findViewById(R.id.devices_list)).setDivider(getResources().getDrawable(R.drawable.blank_pixel));
        ((TestListView) rootView.findViewById(R.id.devices_list)).setDividerHeight(Math.round(4 * activity.getDensity()));
        ((TestListView) rootView.findViewById(R.id.devices_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A chosen row fits that list index into the slot stored as the list's tag and saves,
            // which calls finishWithResult, then closes the list like the other close paths.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // index is the list position, which equals the index in deviceList or
                // equipmentList because the adapter's entries are checked against those lists in
                // the same order.
                setDeviceSlot(new DeviceSlot(((Integer) adapterView.getTag()), index), true);
                getView().findViewById(R.id.devices_list_container).setVisibility(View.GONE);
                switch (selectedSlot) {
                    case 1:
                        getView().findViewById(R.id.device_container_1).setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case 2:
                        getView().findViewById(R.id.device_container_2).setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case 3:
                        getView().findViewById(R.id.device_container_3).setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case 4:
                        getView().findViewById(R.id.equip_container_1).setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case 5:
                        getView().findViewById(R.id.equip_container_2).setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case 6:
                        getView().findViewById(R.id.equip_container_3).setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                deviceListOpen = false;
            }
        });

        // The three buttons share one listener and are told apart by their String tags.
        rootView.findViewById(R.id.auto_skill_50_percent).setOnClickListener(autoSkillClickListener);
        rootView.findViewById(R.id.auto_skill_75_percent).setOnClickListener(autoSkillClickListener);
        rootView.findViewById(R.id.auto_skill_100_percent).setOnClickListener(autoSkillClickListener);
        return rootView;
    }

    /**
     * Fills the whole crew to a fixed skill level after the purchase check.
     */
    private View.OnClickListener autoSkillClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            PurchaseManager.checkAndShowPurchase((AppCompatActivity) getActivity(),
                    new PurchaseManager.PurchaseCallback() {
                        @Override
                        public void onFinished() {
                            // The tag must be one of the three strings handled below; any other
                            // value sets nothing but still ends the activity with a result.
                            String tag = (String) v.getTag();
                            final TankHangarActivity activity = ((TankHangarActivity) getActivity());

                            switch (tag) {
                                case "auto_skill_50":
                                    activity.tankData.crew.setAutoSkill(50);
                                    break;
                                case "auto_skill_75":
                                    activity.tankData.crew.setAutoSkill(75);
                                    break;
                                case "auto_skill_100":
                                    activity.tankData.crew.setAutoSkill(100);
                                    break;
                            }

                            // Every path through the callback ends the activity with a result so
                            // the caller can pick up the changed crew.
                            activity.finishWithResult();
                        }
                    }
            );

        }
    };

    /**
     * Opens a full-screen editor for one crew member, whose index is the Integer tag set on the
     * crew row in onCreateView.
     */
    private View.OnClickListener crewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            final Integer tag = (Integer)v.getTag();
            final TankHangarActivity activity = ((TankHangarActivity)getActivity());
            PurchaseManager.checkAndShowPurchase(activity, new PurchaseManager.PurchaseCallback() {
                @Override
                public void onFinished() {
                    // The dialog is built only after the purchase check: the custom_dialog frame
                    // holds the title and close button, and the scrolling content is added to it
                    // at the end.
                    final FullscreenDialog dialog = new FullscreenDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.custom_dialog, null);
                    activity.setDialogWidth(relativeLayout);
                    ((TextView) relativeLayout.findViewById(R.id.dialog_title)).setText(activity.tankData.crew.members[tag].title);
                    final ScrollView scrollView = (ScrollView) LayoutInflater.from(activity).inflate(R.layout.hangar_crew_person_dialog, null);
                    Picasso.with(getContext()).load("file:///android_asset/tankmen/roles/" + activity.tankData.crew.members[tag].roleSlug + ".png").transform(new ScaleTransformation(getContext(), 2)).into((ImageView) scrollView.findViewById(R.id.one_man_image));
                    String main_skill = activity.tankData.crew.members[tag].title;
                    // Adds one line per entry in skillRoles, reading skillNames at the same index,
                    // so skillNames needs at least as many entries.
                    for (int j = 0; j < activity.tankData.crew.members[tag].skillRoles.length; j++) {
                        main_skill += "\n" + getString(R.string.tankman_main_he_is) + " " + activity.tankData.crew.members[tag].skillNames[j];
                    }
                    ((TextView) scrollView.findViewById(R.id.main_secondary_skills_title)).setText(main_skill);
                    // The wheel covers 50 to 100, so item n stands for level n + 50; a level of 75
                    // shows as item 25.
                    NumericWheelAdapter percentageAdapter = new NumericWheelAdapter(activity, 50, 100, "%d");
                    percentageAdapter.setItemResource(R.layout.wheel_text_centered_dark_back);
                    percentageAdapter.setItemTextResource(R.id.text);
                    ((AbstractWheel) scrollView.findViewById(R.id.skill_whell)).setViewAdapter(percentageAdapter);
                    ((AbstractWheel) scrollView.findViewById(R.id.skill_whell)).setCurrentItem(activity.tankData.crew.members[tag].level - 50);
                    // Item 0 on the wheel is level 50, the lowest value the wheel offers.
                    scrollView.findViewById(R.id.main_skill_0_percent).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AbstractWheel) scrollView.findViewById(R.id.skill_whell)).setCurrentItem(0, true);
                        }
                    });
                    // Item 50 is level 100.
                    scrollView.findViewById(R.id.main_skill_100_percent).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((AbstractWheel) scrollView.findViewById(R.id.skill_whell)).setCurrentItem(50, true);
                        }
                    });
                    // OK saves only when at most one skill is partly trained (a level other than 0
                    // or 100).
                    scrollView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Counts the partly trained skills; the outer loop stops once the
                            // count passes 1, because that alone decides the outcome.
                            int notmax = 0;
                            for (int j = 0; j < activity.tankData.crew.members[tag].skillGroups.length; j++) {
                                for (int k = 0; k < activity.tankData.crew.members[tag].skillGroups[j].skills.length; k++) {
                                    if (activity.tankData.crew.members[tag].skillGroups[j].skills[k].level != 100) {
                                        if (activity.tankData.crew.members[tag].skillGroups[j].skills[k].level != 0) {
                                            notmax++;
                                        }
                                    }
                                }
                                if (notmax > 1) {
                                    break;
                                }
                            }
                            // With two or more partly trained skills a toast is shown and the
                            // dialog stays open with nothing saved.
                            if (notmax > 1) {
                                Toast.makeText(activity, R.string.hangar_skill_error_not100, Toast.LENGTH_LONG).show();
                            } else {
                                // The wheel item is turned back into a level by adding 50, then
                                // the dialog closes and the activity ends with a result.
                                activity.tankData.crew.members[tag].level = ((AbstractWheel) scrollView.findViewById(R.id.skill_whell)).getCurrentItem() + 50;
                                dialog.dismiss();
                                activity.finishWithResult();
                            }
                        }
                    });
                    // Cancel closes the dialog and sets every skill's level back to its
                    // pendingLevel; OK does not do this, so only OK keeps the current levels.
                    scrollView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            for (int j = 0; j < activity.tankData.crew.members[tag].skillGroups.length; j++) {
                                for (int k = 0; k < activity.tankData.crew.members[tag].skillGroups[j].skills.length; k++) {
                                    activity.tankData.crew.members[tag].skillGroups[j].skills[k].level = activity.tankData.crew.members[tag].skillGroups[j].skills[k].pendingLevel;
                                }
                            }
                        }
                    });
                    // The frame's close button does the same as Cancel: it dismisses and restores
                    // each level from pendingLevel.
                    relativeLayout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            for (int j = 0; j < activity.tankData.crew.members[tag].skillGroups.length; j++) {
                                for (int k = 0; k < activity.tankData.crew.members[tag].skillGroups[j].skills.length; k++) {
                                    activity.tankData.crew.members[tag].skillGroups[j].skills[k].level = activity.tankData.crew.members[tag].skillGroups[j].skills[k].pendingLevel;
                                }
                            }
                        }
                    });
                    ((LinearLayout) scrollView.findViewById(R.id.skill_container)).addView(new SkillsView(activity, activity.tankData.crew.members[tag]), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((RelativeLayoutBounded) relativeLayout.findViewById(R.id.dialog_content)).addView(scrollView);
                    // The scroll content goes into the frame's RelativeLayoutBounded area before
                    // the frame becomes the dialog content.
                    dialog.setContentView(relativeLayout);
                    dialog.show();
                }
            });

        }
    };

    /**
     * Runs each time the tab becomes visible, after onCreateView has built the views this needs.
     */
    @Override
    public void onResume() {
        super.onResume();
        TankHangarActivity activity = ((TankHangarActivity)getActivity());
        // Stores this fragment on the activity so the activity can reach it.
        activity.settingsFragment = this;
        // Redraws all six slots from tankData with save off, so showing the tab never ends the
        // activity.
        setDeviceSlot(new DeviceSlot(1, activity.tankData.optionalDeviceSlots[0]));
        setDeviceSlot(new DeviceSlot(2, activity.tankData.optionalDeviceSlots[1]));
        setDeviceSlot(new DeviceSlot(3, activity.tankData.optionalDeviceSlots[2]));
        setDeviceSlot(new DeviceSlot(4, activity.tankData.equipmentSlots[0]));
        setDeviceSlot(new DeviceSlot(5, activity.tankData.equipmentSlots[1]));
        setDeviceSlot(new DeviceSlot(6, activity.tankData.equipmentSlots[2]));
        // Crew rows are refreshed last; they depend on the tagged layouts added in onCreateView.
        refreshCrewList();
    }
}
