/*
 * Opens each tank section screen on its own through TanksRows.section with a section id, then
 * checks what it lists and what its taps start. It covers info and history texts, device and
 * equipment rows, the camouflage purchase check, battle-level and squad lists, the research tree
 * and cached videos. Texts are read with TanksRows.texts, which joins several views' texts with "
 * | ", and started activities through the Robolectric shadow. The videos test writes to the cache
 * database and the default preferences itself before opening its section.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.TanksRows;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.modelcamo.Tank3DActivity;
import com.telvelor.wot.knowlege.classes.database.CacheDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TanksSectionsTest {

    /**
     * JUnit runs this public rule around each test, and the static TanksRows helpers below work on
     * what it sets up.
     */
    @Rule
    public final TanksRows rows = new TanksRows();

    @Test
    public void infoAndHistoryShowTheTankTextsAndTheWikiOpens() {
        // Section 8 is TankInfo. The tank_descr view holds two paragraphs split by a blank line,
        // so the joined string has "\n\n" inside its second part.
        TankInfo info = TanksRows.section(8, TankInfo.class);
        assertEquals("Tank One (game) | From the wiki.\n\nA medium tank. | Fast | Thin", TanksRows.texts(info.findViewById(android.R.id.content),
                R.id.tank_gamenames, R.id.tank_descr, R.id.tank_advantages, R.id.tank_disadvantages));
        // Only part of the crew text is checked, so the test does not depend on how the rest of
        // the crew list is worded.
        assertTrue(TanksRows.texts(info.findViewById(android.R.id.content), R.id.tank_crew).contains("Commander"));
        info.findViewById(R.id.wiki_image_2).performClick();
        // The wiki tap starts an activity whose data string is the tank's wiki address.
        assertEquals("https://wiki.example/t1", shadowOf(info).getNextStartedActivity().getDataString());

        // Section 11 is TankHistory. Its text sits in the same tank_descr id, so the view is
        // looked up and then read by that id again.
        assertEquals("Built in 1940.", TanksRows.texts(TanksRows.section(11, TankHistory.class).findViewById(R.id.tank_descr), R.id.tank_descr));
    }

    @Test
    public void devicesAndEquipmentListTheirRows() {
        ViewGroup devices = (ViewGroup) TanksRows.section(3, TankDevices.class).findViewById(R.id.tank_devices_conainer);
        // The fixture gives this tank a single device row.
        assertEquals(1, devices.getChildCount());
        View grousers = devices.getChildAt(0);
        assertEquals("Grousers | Better on soft ground. | 10% of vehicle weight | 5 000",
                TanksRows.texts(grousers, R.id.equip_name, R.id.equip_descr, R.id.equip_mass, R.id.equip_price));
        // For grousers the gold-removal marker shows.
        assertEquals(View.VISIBLE, grousers.findViewById(R.id.equp_remove_gold).getVisibility());

        ViewGroup equipment = (ViewGroup) TanksRows.section(4, TankEquip.class).findViewById(R.id.tank_devices_conainer);
        View fuel = equipment.getChildAt(0);
        // An equipment row fills the second price field too, so four fields are read where a
        // device row uses a mass field instead.
        assertEquals("Fuel | More engine power. | 10 | 4 000", TanksRows.texts(fuel, R.id.equip_name, R.id.equip_descr, R.id.equip_price, R.id.equip_price_2));
    }

    @Test
    public void aCamouflagePickPassesThePurchaseCheck() {
        // Section 5 is TankCamouflages.
        final TankCamouflages camouflages = TanksRows.section(5, TankCamouflages.class);
        ViewGroup list = (ViewGroup) camouflages.findViewById(R.id.camo_container);
        // summer title, Summer, winter title, Winter, desert title
        assertEquals(5, list.getChildCount());
        // With title rows between the camouflage rows, index 3 is the Winter row rather than the
        // fourth camouflage.
        final View winter = list.getChildAt(3);
        assertEquals("Winter", TanksRows.texts(winter, R.id.camo_name));
        final ImageView icon = (ImageView) ((ViewGroup) winter.findViewById(R.id.camo_image)).getChildAt(0).findViewById(R.id.camufage_image);
        // The icon is filled later than the row, so the check polls until a bitmap arrives, with a
        // budget of 200.
        assertTrue(TanksRows.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable, 200));

        winter.performClick();
        // Before the purchase check passes, a tap only raises an AlertDialog and starts nothing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(null, shadowOf(camouflages).getNextStartedActivity());

        // Marks the purchase as made, so the same tap now gets past the check.
        TanksRows.paid(camouflages);
        winter.performClick();
        Intent model = shadowOf(camouflages).getNextStartedActivity();
        assertEquals(Tank3DActivity.class.getName(), model.getComponent().getClassName());
        assertEquals(1, model.getIntExtra("selected_camo", -1));
        // Opening the 3D view with the picked camouflage also ends the list screen.
        assertTrue(camouflages.isFinishing());
    }

    @Test
    public void battleLevelsAndSquadListTheTanksThatMeetAndOpenThem() {
        TankBattleLevels levels = TanksRows.section(7, TankBattleLevels.class);
        // Section 7 lists the battle levels the tank meets as one comma-separated text.
        assertEquals("5, 6", TanksRows.texts(levels.findViewById(R.id.battle_levels), R.id.battle_levels));
        // Each "|" is the header row of a group. Two groups come first, and after grouping by
        // nation a single header leads all three tanks.
        assertEquals("[|, T0, T1, |, T2]", TanksRows.tanks(levels));
        shadowOf(levels).clickMenuItem(R.id.group_by_nation);
        assertEquals("[|, T0, T1, T2]", TanksRows.tanks(levels));
        // Switching off filter slot 3 takes effect only once finishWithResult applies it, which
        // drops T0 from the list.
        levels.levelFilter[3] = false;
        levels.finishWithResult();
        assertEquals("[|, T1, T2]", TanksRows.tanks(levels));
        shadowOf(levels).clickMenuItem(R.id.menu_all_tanks);
        assertEquals("[]", TanksRows.tanks(levels));
        levels.findViewById(R.id.help_link).performClick();
        assertEquals(levels.getString(R.string.bt_lvls_help_url), shadowOf(levels).getNextStartedActivity().getDataString());

        TankSquad squad = TanksRows.section(12, TankSquad.class);
        // In the squad list position 0 is the header, so adapter position 1 is T0, whose tap below
        // carries tank_id 4.
        assertEquals("[|, T0, T1]", TanksRows.tanks(squad));
        // The wait gives the RecyclerView time to lay out, so findViewHolderForAdapterPosition has
        // a holder to return.
        TanksRows.waitFor(() -> false, 1);
        ((RecyclerView) squad.findViewById(R.id.tank_list_container)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(4, shadowOf(squad).getNextStartedActivity().getIntExtra("tank_id", 0));
    }

    @Test
    public void treeModuleCellsOpenTheirDialogAndVehicleCellsTheirTank() {
        TankTreeActivity tree = TanksRows.section(1, TankTreeActivity.class);
        ViewGroup rows = (ViewGroup) tree.findViewById(R.id.tank_tree_container);
        ViewGroup first = (ViewGroup) rows.getChildAt(0), second = (ViewGroup) rows.getChildAt(1);
        // The first tree row holds three cells and the second four.
        assertEquals("[3, 4]", "[" + first.getChildCount() + ", " + second.getChildCount() + "]");
        // Cell 1 of the first row is an image with a drawable, not a clickable module cell, so it
        // is left out of the cells below.
        assertTrue(((ImageView) first.getChildAt(1)).getDrawable() != null);
        String[] titles = {"Tracks Two", "Engine Two", "Radio Two", "Turret Two", "85 mm Gun"};
        View[] cells = {first.getChildAt(2), second.getChildAt(0), second.getChildAt(1), second.getChildAt(2), second.getChildAt(3)};
        for (int i = 0; i < cells.length; i++) {
            // Each module cell opens its own dialog, and the latest dialog's title is read right
            // after each tap.
            cells[i].performClick();
            assertEquals(titles[i], TanksRows.texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title), R.id.dialog_title));
        }
        // Cell 0 of the first row is a vehicle, and its tap opens tank 4 with this tank 1 as the
        // previous one.
        first.getChildAt(0).performClick();
        Intent tank = shadowOf(tree).getNextStartedActivity();
        assertEquals(4, tank.getIntExtra("tank_id", 0));
        assertEquals(1, tank.getIntExtra("prev_tank_id", 0));
    }

    @Test
    public void videosListTheTanksCachedVideos() {
        // def_locale is set to "en", the language that both videos_langs rows carry.
        PreferenceManager.getDefaultSharedPreferences(TanksRows.CONTEXT).edit().putString("def_locale", "en").commit();
        SQLiteDatabase cache = new CacheDatabase(TanksRows.CONTEXT).getWritableDatabase();
        cache.execSQL("INSERT INTO videos_channels VALUES (1, 'Channel')");
        cache.execSQL("INSERT INTO videos VALUES (1, 1, 't', 11, 'ussr', 'abc', '30', 'T1 review', '10:00', 1500000000, 5, 1)");
        cache.execSQL("INSERT INTO videos VALUES (2, 1, 't', 12, 'ussr', 'def', '0', 'T2 review', '09:00', 1500000000, 5, 1)");
        cache.execSQL("INSERT INTO videos_langs VALUES (1, 'en', 1), (2, 'en', 1)");
        // Closed before the section opens, so the rows are written before the screen reads the
        // cache.
        cache.close();

        TankVideos videos = TanksRows.section(13, TankVideos.class);
        ListView list = (ListView) videos.findViewById(R.id.videos_container);
        // Two videos are cached, but only one is listed for this tank.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The watch link is built from the listed row's "abc" and "30" columns, as v=abc&t=30.
        assertEquals("https://www.youtube.com/watch?v=abc&t=30", shadowOf(videos).getNextStartedActivity().getDataString());
    }
}
