/*
 * Robolectric tests for the tank table grid in TanksTableActivity_, started through TanksRows with
 * its data. The adapter's items form three rows of three cells: a corner and two type headers,
 * then one row per nation with its tank or nothing in each column. The tests check icons, dimming
 * and what a tap opens, the search box's suggestions, and the hangar item's server picker before
 * and after logIn.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.table;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner._TankActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.TanksRows;
import com.telvelor.wot.knowlege.activities.tankopedia.TreeActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.table.adapter.TankTableAdapter;
import com.telvelor.wot.knowlege.activities.tankopedia.table.model.TankItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.TankListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TanksTableTest {

    @Rule
    public final TanksRows rows = new TanksRows();

    @Test
    public void tableShowsTopIconsDimsWithoutGoldAndOpensTreesAndLists() {
        TanksTableActivity_ table = TanksRows.start(TanksTableActivity_.class, new Intent());
        RecyclerView grid = (RecyclerView) table.findViewById(R.id.main_tanks_container);
        TankTableAdapter adapter = (TankTableAdapter) grid.getAdapter();
        // corner, medium, heavy | ussr, t1 (level 5 above t0), t2 | germany, none, t3
        assertEquals(9, adapter.items.size());
        // The loader offset is 0 for t1 and TanksRows.red for t2, and the empty cell is dimmed.
        assertEquals(0, ((TankItem) adapter.items.get(4)).loader.offset);
        assertEquals(TanksRows.red, ((TankItem) adapter.items.get(5)).loader.offset);
        assertTrue(((TankItem) adapter.items.get(7)).isDimmed);
        final ImageView icon = grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.image);
        // The test waits up to 200 for a bitmap before reading the icon's pixel.
        assertTrue(TanksRows.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable, 200));
        assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1));
        // each nation row shows its nation's image
        int[] nationColors = {0xffb01010, 0xff404040};
        for (int i = 0; i < 2; i++) {
            final ImageView nation = grid.findViewHolderForAdapterPosition(3 + 3 * i).itemView.findViewById(R.id.image);
            assertTrue(TanksRows.waitFor(() -> nation.getDrawable() instanceof BitmapDrawable, 200));
            assertEquals(nationColors[i], ((BitmapDrawable) nation.getDrawable()).getBitmap().getPixel(1, 1));
        }

        // After the all-tanks item, t1 at 4 is dimmed and t3 at 8 is not.
        shadowOf(table).clickMenuItem(R.id.menu_all_tanks);
        assertTrue(((TankItem) adapter.items.get(4)).isDimmed);
        assertFalse(((TankItem) adapter.items.get(8)).isDimmed);

        // A tap on the dimmed t1 starts nothing. A tap on t3 opens a nation_type list for germany
        // heavy tanks with gold set.
        tap(grid, 4);
        assertEquals(null, shadowOf(table).getNextStartedActivity());
        tap(grid, 8);
        Intent list = shadowOf(table).getNextStartedActivity();
        assertEquals(TankListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("nation_type", list.getStringExtra("activity_style"));
        assertEquals("germany", list.getStringExtra("nation"));
        assertEquals("heavyTank", list.getStringExtra("type"));
        assertTrue(list.getBooleanExtra("gold", false));

        // A type header opens a type list for its column, and a nation cell opens that nation's
        // tree.
        tap(grid, 1);
        list = shadowOf(table).getNextStartedActivity();
        assertEquals("type", list.getStringExtra("activity_style"));
        assertEquals("mediumTank", list.getStringExtra("type"));
        tap(grid, 3);
        Intent tree = shadowOf(table).getNextStartedActivity();
        assertEquals(TreeActivity.class.getName(), tree.getComponent().getClassName());
        assertEquals("ussr", tree.getStringExtra("nation"));
    }

    /**
     * Each query must narrow the suggestions to exactly one within a wait of 100. Picking it opens
     * _TankActivity with that tank's id: 3 for "three" and 4 for "t0".
     */
    @Test
    public void searchFindsVisibleTanksByNameOrShortNameAndOpensThePick() {
        TanksTableActivity_ table = TanksRows.start(TanksTableActivity_.class, new Intent());
        Menu menu = ((Toolbar) table.findViewById(R.id.toolbar)).getMenu();
        // The search action is expanded first, so that its action view holds the search_textview
        // box.
        menu.performIdentifierAction(R.id.action_search, 0);
        final AutoCompleteTextView box = (AutoCompleteTextView) menu.findItem(R.id.action_search).getActionView().findViewById(R.id.search_textview);
        String[] queries = {"three", "t0"};
        int[] found = {3, 4};
        for (int i = 0; i < queries.length; i++) {
            box.setText(queries[i]);
            assertTrue(TanksRows.waitFor(() -> box.getAdapter().getCount() == 1, 100));
            box.getOnItemClickListener().onItemClick(null, null, 0, 0);
            Intent tank = shadowOf(table).getNextStartedActivity();
            assertEquals(_TankActivity.class.getName(), tank.getComponent().getClassName());
            assertEquals(found[i], tank.getIntExtra("tank_id", 0));
        }
    }

    @Test
    public void hangarGoesThroughTheServerPickerUntilLoggedIn() {
        TanksTableActivity_ table = TanksRows.start(TanksTableActivity_.class, new Intent());
        // While not logged in, the hangar item shows a server picker with five servers and starts
        // nothing. After TanksRows.logIn, the same item starts a list with activity_style hangar.
        shadowOf(table).clickMenuItem(R.id.hangar);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(5, ((ViewGroup) picker.findViewById(R.id.servers_list)).getChildCount());
        assertEquals(null, shadowOf(table).getNextStartedActivity());

        TanksRows.logIn();
        shadowOf(table).clickMenuItem(R.id.hangar);
        assertEquals("hangar", shadowOf(table).getNextStartedActivity().getStringExtra("activity_style"));
    }

    /**
     * Waits with a never-true condition for its limit of 1, then taps the item view of the holder
     * at position. A laid-out holder must exist there, or the call fails.
     */
    static void tap(RecyclerView list, int position) {
        TanksRows.waitFor(() -> false, 1);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
