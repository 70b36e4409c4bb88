/*
 * Opens the info dialogs from the tank tree's module cells and from the hangar's device and
 * equipment lists, then checks their text. shown() turns the latest dialog into a single line
 * (name, row values, install text and, when visible, the guns list), so each check is one string
 * compare.
 */
package com.telvelor.wot.knowlege.classes;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.TanksRows;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankTreeActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar.TankHangarActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The info dialogs (TankInfoDialogs) as the tree's module cells and the hangar's lists open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TanksDialogsTest {

    @Rule
    public final TanksRows rows = new TanksRows();

    /** The latest dialog as "name: value; ...; install | turret guns", the values in row order. */
    static String shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView();
        // The dialog's name starts the line, followed by a colon.
        StringBuilder out = new StringBuilder(TanksRows.texts(view, R.id.dialog_device_name)).append(":");
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.dilog_device_line);
        // One value per row of the dialog's value list, each ending in a semicolon, in row order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.append(" ").append(TanksRows.texts(rows.getChildAt(i), R.id.info_value)).append(";");
        }
        out.append(" ").append(TanksRows.texts(view, R.id.dilog_device_tank_install));
        View guns = dialog.findViewById(R.id.dilog_device_tank_turrent_guns);
        // The guns line is added after " | " only when it is visible, so dialogs without one end
        // at the install text.
        if (guns.getVisibility() == View.VISIBLE) {
            out.append(" | ").append(((TextView) guns).getText());
        }
        return out.toString();
    }

    @Test
    public void moduleDialogsShowTheValuesOfTheirRows() {
        TankTreeActivity tree = TanksRows.section(1, TankTreeActivity.class);
        ViewGroup rows = (ViewGroup) tree.findViewById(R.id.tank_tree_container);
        // The first and second child of the tree container hold the module cells clicked below.
        ViewGroup first = (ViewGroup) rows.getChildAt(0), second = (ViewGroup) rows.getChildAt(1);

        // chassis: traverse, terrain resistances, load limit, health, health after repair, weight
        first.getChildAt(2).performClick();
        assertEquals("Tracks Two: 46; 0; 0; 0; 36 000; 150; 0; 9 500; T1", shown());
        // engine: power, fire chance, healths, weight
        second.getChildAt(0).performClick();
        assertEquals("Engine Two: 600; 20%; 0; 0; 750; T1", shown());
        second.getChildAt(1).performClick();
        assertEquals("Radio Two: 600; 0; 0; 100; T1", shown());
        // turret: armour, health with the hull's, traverse, view range, four healths, weight
        second.getChildAt(2).performClick();
        // The turret dialog also lists the gun mounted on it after the bar.
        assertEquals("Turret Two: 100 / 70 / 50; 540; 40; 370; 0; 0; 0; 0; 2 500; T1 | 85 mm Gun", shown());
        // gun: damage, penetration, elevation speed, angles, aiming, dispersion, reload and rate of
        // fire on its two turrets, ammunition, healths, weight; its one shell is listed below
        second.getChildAt(3).performClick();
        // The gun dialog pairs its reload and rate of fire, for example "6 / 5", one value for
        // each of its two turrets, whose names follow the bar.
        assertEquals("85 mm Gun: 110; 144; 40; -6° ... 18°; 2; 0.38; 6 / 5; 10 / 12; 50; 110.0; 50.0; 1 600; T1 | Turret, Turret Two", shown());
        assertEquals(1, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.device_shells_container)).getChildCount());
    }

    @Test
    public void deviceAndEquipmentDialogsShowTheirRows() {
        TanksRows.paid(TanksRows.page(1, 0));
        TankHangarActivity hangar = TanksRows.section(0, TankHangarActivity.class);
        // The condition is never true, so this only runs the looper for its full budget of 3 while
        // the hangar loads.
        TanksRows.waitFor(() -> false, 3);
        ListView list = (ListView) hangar.findViewById(R.id.devices_list);

        hangar.findViewById(R.id.device_container_1).performClick();
        // Opening slot 1 fills the shared list; the info button of row 1 opens that item's dialog.
        list.getAdapter().getView(1, null, list).findViewById(R.id.info_button).performClick();
        Dialog device = ShadowDialog.getLatestDialog();
        assertEquals("Grousers | Better on soft ground. | 10 % of vehicle weight",
                TanksRows.texts(device.getWindow().getDecorView(), R.id.dialog_device_name, R.id.equip_descr, R.id.equip_mass));
        // A device dialog shows the gold removal option.
        assertEquals(View.VISIBLE, device.findViewById(R.id.equp_remove_gold).getVisibility());

        hangar.findViewById(R.id.equip_container_1).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.info_button).performClick();
        Dialog equipment = ShadowDialog.getLatestDialog();
        assertEquals("Fuel | 10 | 4 000", TanksRows.texts(equipment.getWindow().getDecorView(), R.id.dialog_device_name, R.id.gold, R.id.price));
        // An equipment dialog hides the mass line that a device dialog shows.
        assertEquals(View.GONE, equipment.findViewById(R.id.equip_mass).getVisibility());
    }
}
