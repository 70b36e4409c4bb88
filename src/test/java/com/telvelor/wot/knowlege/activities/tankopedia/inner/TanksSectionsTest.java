package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.app.Activity;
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
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.TanksRows;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.modelcamo.Tank3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.adapters.TankListAdapter;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.ListItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem2;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.CacheDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TanksSectionsTest {

    @Before
    public void rows() throws Exception {
        TanksRows.install();
    }

    @After
    public void unpaidAgain() {
        IabHelper.answerPaidForTest();
        PurchaseManager.isPro = false;
        PurchaseManager.isAdFree = false;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void infoAndHistoryShowTheTankTextsAndTheWikiOpens() {
        TankInfo info = TanksRows.section(8, TankInfo.class);
        assertEquals("Tank One (game)", text(info, R.id.tank_gamenames));
        assertEquals("From the wiki.\n\nA medium tank.", text(info, R.id.tank_descr));
        assertEquals("Fast", text(info, R.id.tank_advantages));
        assertEquals("Thin", text(info, R.id.tank_disadvantages));
        assertTrue(text(info, R.id.tank_crew).contains("Commander"));
        info.findViewById(R.id.wiki_image_2).performClick();
        assertEquals("https://wiki.example/t1", shadowOf(info).getNextStartedActivity().getDataString());

        assertEquals("Built in 1940.", text(TanksRows.section(11, TankHistory.class), R.id.tank_descr));
    }

    @Test
    public void devicesAndEquipmentListTheirRows() {
        ViewGroup devices = (ViewGroup) TanksRows.section(3, TankDevices.class).findViewById(R.id.tank_devices_conainer);
        assertEquals(1, devices.getChildCount());
        View grousers = devices.getChildAt(0);
        assertEquals("Grousers | Better on soft ground. | 10% of vehicle weight | 5 000", text(grousers, R.id.equip_name) + " | "
                + text(grousers, R.id.equip_descr) + " | " + text(grousers, R.id.equip_mass) + " | " + text(grousers, R.id.equip_price));
        assertEquals(View.VISIBLE, grousers.findViewById(R.id.equp_remove_gold).getVisibility());

        ViewGroup equipment = (ViewGroup) TanksRows.section(4, TankEquip.class).findViewById(R.id.tank_devices_conainer);
        View fuel = equipment.getChildAt(0);
        assertEquals("Fuel | More engine power. | 10 | 4 000", text(fuel, R.id.equip_name) + " | " + text(fuel, R.id.equip_descr)
                + " | " + text(fuel, R.id.equip_price) + " | " + text(fuel, R.id.equip_price_2));
    }

    @Test
    public void aCamouflagePickPassesThePurchaseCheck() {
        final TankCamouflages camouflages = TanksRows.section(5, TankCamouflages.class);
        ViewGroup list = (ViewGroup) camouflages.findViewById(R.id.camo_container);
        // summer title, Summer, winter title, Winter, desert title
        assertEquals(5, list.getChildCount());
        final View winter = list.getChildAt(3);
        assertEquals("Winter", text(winter, R.id.camo_name));
        final ImageView icon = (ImageView) ((ViewGroup) winter.findViewById(R.id.camo_image)).getChildAt(0).findViewById(R.id.camufage_image);
        assertTrue(TanksRows.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable, 200));

        winter.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(null, shadowOf(camouflages).getNextStartedActivity());

        IabHelper.answerPaidForTest(PurchaseManager.SKU_PRO);
        PurchaseManager.setup(camouflages, () -> { });
        winter.performClick();
        Intent model = shadowOf(camouflages).getNextStartedActivity();
        assertEquals(Tank3DActivity.class.getName(), model.getComponent().getClassName());
        assertEquals(1, model.getIntExtra("selected_camo", -1));
        assertTrue(camouflages.isFinishing());
    }

    static String shown(Activity list) {
        ArrayList<String> names = new ArrayList<>();
        for (ListItem item : ((TankListAdapter) ((RecyclerView) list.findViewById(R.id.tank_list_container)).getAdapter()).items) {
            names.add(item instanceof TankItem2 ? ((TankItem2) item).shortName : "|");
        }
        return names.toString();
    }

    @Test
    public void battleLevelsAndSquadListTheTanksThatMeetAndOpenThem() {
        TankBattleLevels levels = TanksRows.section(7, TankBattleLevels.class);
        assertEquals("5, 6", text(levels, R.id.battle_levels));
        assertEquals("[|, T0, T1, |, T2]", shown(levels));
        shadowOf(levels).clickMenuItem(R.id.group_by_nation);
        assertEquals("[|, T0, T1, T2]", shown(levels));
        levels.levelFilter[3] = false;
        levels.finishWithResult();
        assertEquals("[|, T1, T2]", shown(levels));
        shadowOf(levels).clickMenuItem(R.id.menu_all_tanks);
        assertEquals("[]", shown(levels));
        levels.findViewById(R.id.help_link).performClick();
        assertEquals(levels.getString(R.string.bt_lvls_help_url), shadowOf(levels).getNextStartedActivity().getDataString());

        TankSquad squad = TanksRows.section(12, TankSquad.class);
        assertEquals("[|, T0, T1]", shown(squad));
        TanksRows.waitFor(() -> false, 1);
        ((RecyclerView) squad.findViewById(R.id.tank_list_container)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(4, shadowOf(squad).getNextStartedActivity().getIntExtra("tank_id", 0));
    }

    @Test
    public void treeModuleCellsOpenTheirDialogAndVehicleCellsTheirTank() {
        TankTreeActivity tree = TanksRows.section(1, TankTreeActivity.class);
        ViewGroup rows = (ViewGroup) tree.findViewById(R.id.tank_tree_container);
        ViewGroup first = (ViewGroup) rows.getChildAt(0), second = (ViewGroup) rows.getChildAt(1);
        assertEquals("[3, 4]", "[" + first.getChildCount() + ", " + second.getChildCount() + "]");
        assertTrue(((ImageView) first.getChildAt(1)).getDrawable() != null);
        String[] titles = {"Tracks Two", "Engine Two", "Radio Two", "Turret Two", "85 mm Gun"};
        View[] cells = {first.getChildAt(2), second.getChildAt(0), second.getChildAt(1), second.getChildAt(2), second.getChildAt(3)};
        for (int i = 0; i < cells.length; i++) {
            cells[i].performClick();
            assertEquals(titles[i], text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title), R.id.dialog_title));
        }
        first.getChildAt(0).performClick();
        Intent tank = shadowOf(tree).getNextStartedActivity();
        assertEquals(4, tank.getIntExtra("tank_id", 0));
        assertEquals(1, tank.getIntExtra("prev_tank_id", 0));
    }

    @Test
    public void videosListTheTanksCachedVideos() {
        PreferenceManager.getDefaultSharedPreferences(TanksRows.CONTEXT).edit().putString("def_locale", "en").commit();
        SQLiteDatabase cache = new CacheDatabase(TanksRows.CONTEXT).getWritableDatabase();
        cache.execSQL("INSERT INTO videos_channels VALUES (1, 'Channel')");
        cache.execSQL("INSERT INTO videos VALUES (1, 1, 't', 11, 'ussr', 'abc', '30', 'T1 review', '10:00', 1500000000, 5, 1)");
        cache.execSQL("INSERT INTO videos VALUES (2, 1, 't', 12, 'ussr', 'def', '0', 'T2 review', '09:00', 1500000000, 5, 1)");
        cache.execSQL("INSERT INTO videos_langs VALUES (1, 'en', 1), (2, 'en', 1)");
        cache.close();

        TankVideos videos = TanksRows.section(13, TankVideos.class);
        ListView list = (ListView) videos.findViewById(R.id.videos_container);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("https://www.youtube.com/watch?v=abc&t=30", shadowOf(videos).getNextStartedActivity().getDataString());
    }
}
