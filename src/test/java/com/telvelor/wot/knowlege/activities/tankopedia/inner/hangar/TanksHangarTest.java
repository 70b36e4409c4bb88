/*
 * Robolectric tests for the hangar section, TankHangarActivity, with data and start-up from the
 * TanksRows rule. Helpers read a characteristic by its title, turn a slot's dropdown into a string
 * of pickable rows, tap a row, and check and dismiss the latest dialog. The tests combine these to
 * trace how module, crew, device and equipment changes move Weight and Engine power. They also
 * check which unpaid controls only offer the purchase, and what kits reach the compare table.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.TanksRows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TanksHangarTest {

    @Rule
    public final TanksRows rows = new TanksRows();

    /**
     * Opens section 0 as a TankHangarActivity, then waits on a condition that is never true, so
     * waitFor runs to its full limit of 3 before the hangar is returned.
     */
    static TankHangarActivity hangar() {
        TankHangarActivity hangar = TanksRows.section(0, TankHangarActivity.class);
        TanksRows.waitFor(() -> false, 3);
        return hangar;
    }

    /** The value of the characteristic titled title. */
    static String value(TankHangarActivity hangar, String title) {
        // Scans the rows of tank_info_container for an info_title equal to title and returns that
        // row's info_value text. Rows without an info_title are skipped, and null comes back when
        // no row matches.
        ViewGroup rows = (ViewGroup) hangar.paramsFragment.getView().findViewById(R.id.tank_info_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView rowTitle = (TextView) rows.getChildAt(i).findViewById(R.id.info_title);
            if (rowTitle != null && rowTitle.getText().toString().equals(title)) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.info_value)).getText().toString();
            }
        }
        return null;
    }

    /** Opens a slot's list (the container view is tapped) and answers which rows can be picked. */
    static String open(TankHangarActivity hangar, int container, int list) {
        // Gives one character per adapter row, in order: "+" when the row is enabled and "-" when
        // it is not, so "+-" means only the first row can be picked.
        hangar.findViewById(container).performClick();
        ListView rows = (ListView) hangar.findViewById(list);
        StringBuilder enabled = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            enabled.append(rows.getAdapter().isEnabled(i) ? "+" : "-");
        }
        return enabled.toString();
    }

    static void pick(TankHangarActivity hangar, int list, int row) {
        ((ListView) hangar.findViewById(list)).performItemClick(null, row, 0);
    }

    /**
     * Returns true only when the latest dialog is an AlertDialog that is showing. The dialog is
     * dismissed either way, so one must have been shown before the call.
     */
    static boolean offered() {
        boolean shown = ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }

    @Test
    public void modulesChangeTheCharacteristicsAndUnpaidControlsOfferThePurchase() {
        final TankHangarActivity hangar = hangar();
        // unpaid: passport mode; the top kit (turret 2 with its only gun, 85 mm)
        assertTrue(hangar.tankData.hangarPassport);
        // These are the top kit's figures before any module changes.
        assertEquals("24 950", value(hangar, "Weight"));
        assertEquals("600", value(hangar, "Engine power"));
        // 0.38 m times the hull traverse of 46, or the top speed of 50, times the chassis' factors
        assertEquals("1.75", value(hangar, "Dispersion on hull traverse"));
        assertEquals("3.8", value(hangar, "Dispersion on the move"));
        // the 75 mm gun does not fit turret 2; the 85 mm one is mounted
        assertEquals("--", open(hangar, R.id.gun_container, R.id.modules_list));
        hangar.findViewById(R.id.gun_container).performClick();
        // Only turret row 0 can be picked, and taking it lowers Weight by 1 000 to 23 950.
        assertEquals("+-", open(hangar, R.id.turret_container, R.id.modules_list));
        pick(hangar, R.id.modules_list, 0);
        assertEquals("23 950", value(hangar, "Weight"));
        // With turret 1 mounted, gun row 0 becomes pickable and takes 400 more off, to 23 550.
        // Engine row 0 then lowers power from 600 to 500.
        assertEquals("+-", open(hangar, R.id.gun_container, R.id.modules_list));
        pick(hangar, R.id.modules_list, 0);
        assertEquals("23 550", value(hangar, "Weight"));
        assertEquals("+-", open(hangar, R.id.engine_container, R.id.modules_list));
        pick(hangar, R.id.modules_list, 0);
        assertEquals("500", value(hangar, "Engine power"));

        // the stock/top switch goes back to the top kit
        hangar.findViewById(R.id.stok_top_container).performClick();
        assertEquals("24 950", value(hangar, "Weight"));
        hangar.findViewById(R.id.stok_top_container).performClick();
        // The second tap gives the stock kit at 23 000, lighter than the 23 550 reached by picking
        // modules by hand.
        assertEquals("23 000", value(hangar, "Weight"));

        // Each of these unpaid controls shows the purchase offer instead of acting: passport mode
        // stays on and the devices list stays hidden.
        hangar.findViewById(R.id.passport_container).performClick();
        assertTrue(offered());
        assertTrue(hangar.tankData.hangarPassport);
        hangar.findViewById(R.id.device_container_1).performClick();
        assertTrue(offered());
        assertEquals(View.GONE, hangar.findViewById(R.id.devices_list_container).getVisibility());
        hangar.findViewById(R.id.auto_skill_100_percent).performClick();
        assertTrue(offered());
        ((ViewGroup) hangar.findViewById(R.id.crew_container)).getChildAt(0).performClick();
        assertTrue(offered());

        // the stock kit, then the current one (the stock modules now), go to compare
        Toolbar toolbar = (Toolbar) hangar.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.add_stok_complect, 0);
        toolbar.getMenu().performIdentifierAction(R.id.add_current_complect, 0);
        // Both compare rows hold 0 for every module and 1 for passport, so after the switch the
        // current kit is the stock kit.
        assertEquals("0 0 0 0 0 1 | 0 0 0 0 0 1", TanksRows.query("SELECT gun, turret, engine, radio, chassis, passport FROM compare ORDER BY id"));
        // The menu item that leads to compare must become visible within a wait of 20.
        assertTrue(TanksRows.waitFor(() -> ((Toolbar) hangar.findViewById(R.id.toolbar)).getMenu().findItem(R.id.tanks_go_to_compare).isVisible(), 20));
    }

    @Test
    public void paidCrewDevicesAndEquipmentChangeTheCharacteristics() {
        // With TanksRows.paid applied first, the hangar opens with passport mode off and shows a
        // one-time hint.
        TanksRows.paid(TanksRows.page(1, 0));
        TankHangarActivity hangar = hangar();
        // the one-time hint for Pro users
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(hangar.tankData.hangarPassport);

        // The 75% auto-skill button sets the crew level, and the commander row then reads 75%.
        hangar.findViewById(R.id.auto_skill_75_percent).performClick();
        ViewGroup crew = (ViewGroup) hangar.findViewById(R.id.crew_container);
        assertEquals("Commander: 75%", ((TextView) crew.getChildAt(0).findViewById(R.id.skill_level)).getText().toString());
        // the commander's dialog: full level and the common Camouflage skill learned
        crew.getChildAt(0).performClick();
        Dialog person = ShadowDialog.getLatestDialog();
        // The first group in the skill container has the Camouflage skill's own 100% button at
        // child 1. The dialog's main 100% button then raises the level.
        ViewGroup skills = (ViewGroup) ((ViewGroup) person.findViewById(R.id.skill_container)).getChildAt(0);
        skills.getChildAt(1).findViewById(R.id.main_skill_100_percent).performClick();
        person.findViewById(R.id.main_skill_100_percent).performClick();
        person.findViewById(R.id.ok).performClick();
        assertEquals("Commander: 100%", ((TextView) crew.getChildAt(0).findViewById(R.id.skill_level)).getText().toString());
        // After OK, the commander row shows 100% and two views in its skills container.
        assertEquals(2, ((ViewGroup) crew.getChildAt(0).findViewById(R.id.skills_container)).getChildCount());

        // Both device rows are pickable. Device row 1 brings Weight to 27 445, and equipment row 1
        // brings power to 660.
        assertEquals("++", open(hangar, R.id.device_container_1, R.id.devices_list));
        pick(hangar, R.id.devices_list, 1);
        assertEquals("27 445", value(hangar, "Weight"));
        open(hangar, R.id.equip_container_1, R.id.devices_list);
        pick(hangar, R.id.devices_list, 1);
        assertEquals("660", value(hangar, "Engine power"));

        ((Toolbar) hangar.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_current_complect, 0);
        // In the saved current kit, device_1 and equip_1 hold 1, the picked rows, while device_2
        // and equip_2 hold 0 and passport is 0.
        assertEquals("0 1 1 1 1 1 0 1 0 0", TanksRows.query("SELECT gun, turret, engine, radio, chassis, device_1, device_2, equip_1, equip_2, passport FROM compare"));
        // The crew column holds JSON, with the commander (num 0) at level 100 and camouflage at
        // 100.
        assertTrue(TanksRows.query("SELECT crew FROM compare").contains("{\"num\":0,\"level\":100,\"skills\":[{\"slug\":\"camouflage\",\"value\":100}"));
    }
}
