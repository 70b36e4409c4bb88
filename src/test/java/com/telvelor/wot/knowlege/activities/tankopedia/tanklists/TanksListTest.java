/*
 * Robolectric tests for TankListActivity in its type, hangar and favorites styles, started through
 * the TanksRows rule. The tests read the rows as a string through TanksRows.tanks and tap cells by
 * adapter position. They then check grouping, unlock costs, filtering, hangar marks, and what a
 * selection does to compare and favorites.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.TanksRows;
import com.telvelor.wot.knowlege.activities.tankopedia.inner._TankActivity;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;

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
public class TanksListTest {

    @Rule
    public final TanksRows rows = new TanksRows();

    /**
     * Starts the list with an activity style, a tank type (null for styles that take none) and
     * gold off.
     */
    static TankListActivity open(String style, String type) {
        return TanksRows.start(TankListActivity.class, new Intent().putExtra("activity_style", style).putExtra("type", type).putExtra("gold", false));
    }

    /**
     * Waits for its limit of 1, then returns the item view at position; a holder must exist there.
     */
    static View cell(TankListActivity list, int position) {
        TanksRows.waitFor(() -> false, 1);
        return ((RecyclerView) list.findViewById(R.id.tank_list_container)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void typeListGroupsByNationWithUnlockXpFiltersAndOpensTheTank() {
        TankListActivity list = open("type", "heavyTank");
        // nations in their fixed order: germany, then ussr
        assertEquals("[|, T3, |, T2]", TanksRows.tanks(list));
        // Cell 3 is T2, which shows an unlock cost of 25 000, while cell 1, T3, shows no cost.
        assertEquals("25 000", ((TextView) cell(list, 3).findViewById(R.id.onetank_xpcost)).getText().toString());
        assertEquals(View.GONE, cell(list, 1).findViewById(R.id.onetank_xpcost).getVisibility());

        // Tapping cell 1 opens _TankActivity for tank id 3.
        cell(list, 1).performClick();
        Intent tank = shadowOf(list).getNextStartedActivity();
        assertEquals(_TankActivity.class.getName(), tank.getComponent().getClassName());
        assertEquals(3, tank.getIntExtra("tank_id", 0));

        // The all-tanks item drops T2 and its group, leaving only T3.
        shadowOf(list).clickMenuItem(R.id.menu_all_tanks);
        assertEquals("[|, T3]", TanksRows.tanks(list));
        shadowOf(list).clickMenuItem(R.id.tanks_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) ((LinearLayout) filter.findViewById(R.id.col_2)).getChildAt(2)).setChecked(false);
        // Unchecking the third box of the filter's second column and applying empties the list,
        // and no_data_label is shown.
        filter.findViewById(R.id.apply).performClick();
        assertEquals("[]", TanksRows.tanks(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_label).getVisibility());
    }

    @Test
    public void hangarListMarksHangarTanksAndGroupsByTypeOrNation() {
        // Two hangar rows, for in-game ids 11 and 13, are written before logIn, and the hangar
        // list shows them as T1 and T3.
        SQLiteDatabase hangar = new HangarDbHelper(TanksRows.CONTEXT).getWritableDatabase();
        hangar.execSQL("INSERT INTO hangar (tank_ingame_id, nation) VALUES (11, 'ussr')");
        hangar.execSQL("INSERT INTO hangar (tank_ingame_id, nation) VALUES (13, 'germany')");
        hangar.close();
        TanksRows.logIn();

        TankListActivity list = open("hangar", null);
        assertEquals("[|, T1, |, T3]", TanksRows.tanks(list));
        // The hangar tank in cell 1 gets the hangar background resource.
        assertEquals(R.drawable.tanklist_tank_bg_hangar, shadowOf(cell(list, 1).findViewById(R.id.tanklist_onetank_item).getBackground()).getCreatedFromResId());
        // Grouping by nation puts T3 before T1.
        shadowOf(list).clickMenuItem(R.id.group_by_nation);
        assertEquals("[|, T3, |, T1]", TanksRows.tanks(list));
    }

    @Test
    public void selectedTanksGoToCompareAndFavorites() {
        TankListActivity list = open("type", "heavyTank");
        // A long click on cell 3 starts selection and a click on cell 1 adds to it, giving two
        // ids.
        cell(list, 3).performLongClick();
        cell(list, 1).performClick();
        assertEquals(2, list.selectionMode.selectedIds.size());
        assertTrue(list.actionMode.getMenu().findItem(R.id.add_stok_complect_short).isVisible());
        // The top-kit action closes the action mode, and the compare menu item must appear within
        // a wait of 100.
        list.selectionMode.onActionItemClicked(list.actionMode, list.actionMode.getMenu().findItem(R.id.add_top_complect_short));
        assertEquals(null, list.actionMode);
        assertTrue(TanksRows.waitFor(() -> shadowOf(list).getOptionsMenu().findItem(R.id.tanks_go_to_compare).isVisible(), 100));

        cell(list, 3).performLongClick();
        cell(list, 1).performClick();
        // The same two tanks go to favorites, where they show as T2 and T3 under one group.
        // Removing cell 1, T2, leaves T3.
        list.selectionMode.onActionItemClicked(list.actionMode, list.actionMode.getMenu().findItem(R.id.fav_add));
        TankListActivity favorites = open("favorites", null);
        assertEquals("[|, T2, T3]", TanksRows.tanks(favorites));
        cell(favorites, 1).performLongClick();
        favorites.selectionMode.onActionItemClicked(favorites.actionMode, favorites.actionMode.getMenu().findItem(R.id.fav_remove));
        assertEquals("[|, T3]", TanksRows.tanks(favorites));
    }
}
