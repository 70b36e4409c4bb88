/*
 * Lays out a nation's tech tree from the fixture's positions and node lines. It checks where each
 * tank view lands, the arrow segments, and that tapping a tank opens its page, and that a nation
 * with no placed tanks still lists them.
 */
package com.telvelor.wot.knowlege.activities.tankopedia;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner._TankActivity;
import com.telvelor.wot.knowlege.datatypes.tree.ArrowView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes views draw and measure with the real Android graphics library rather
 * than stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TanksTreeTest {

    @Rule
    public final TanksRows rows = new TanksRows();

    @Test
    public void treePlacesTanksWithArrowsAndUnplacedBelowAndOpensATank() {
        final TreeActivity tree = TanksRows.start(TreeActivity.class, new Intent().putExtra("nation", "ussr"));
        final ViewGroup content = (ViewGroup) tree.findViewById(R.id.tree_content);
        // Three tank views, then one ArrowView; waitFor returns false if the background build has
        // not added them within 100 rounds.
        assertTrue(TanksRows.waitFor(() -> content.getChildCount() == 4, 100));
        int column = tree.columnWidth, row = tree.rowHeight;
        // t0 at (1,1), t1 at (2,1), then t2 (no position) in the row below, then the arrows
        String[] names = {"T0", "T1", "T2"};
        // Grid position (1,1) maps to pixel (0,0) and (2,1) to one column width across; t2, with
        // no tree position, is expected one row lower at x = column.
        int[][] at = {{0, 0}, {column, 0}, {column, row}};
        for (int i = 0; i < 3; i++) {
            View tank = content.getChildAt(i);
            assertEquals(names[i], ((TextView) tank.findViewById(R.id.onetank_title)).getText().toString());
            AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) tank.getLayoutParams();
            assertEquals(at[i][0], place.x);
            assertEquals(at[i][1], place.y);
        }
        assertTrue(content.getChildAt(3) instanceof ArrowView);
        // three points of the node give two segments; the last ends at t1 and has the head
        assertEquals(2, tree.connectors.size());
        // The node's points are (128,17), (150,17) and (0,17); the second segment starts at 150
        // times density, e.g. 300 px at density 2, and ends at t1's left edge.
        float density = tree.getDensity();
        assertEquals(Math.round(150 * density), tree.connectors.get(1).start.x);
        assertEquals(column, tree.connectors.get(1).end.x);
        assertTrue(tree.connectors.get(1).withHead);

        content.getChildAt(1).performClick();
        Intent tank = shadowOf(tree).getNextStartedActivity();
        assertEquals(_TankActivity.class.getName(), tank.getComponent().getClassName());
        assertEquals(1, tank.getIntExtra("tank_id", 0));
    }

    @Test
    public void aNationWithNoPlacedTanksListsThemAllBelow() {
        final TreeActivity tree = TanksRows.start(TreeActivity.class, new Intent().putExtra("nation", "germany"));
        final ViewGroup content = (ViewGroup) tree.findViewById(R.id.tree_content);
        // t3 in the row below an empty tree, then the arrows
        assertTrue(TanksRows.waitFor(() -> content.getChildCount() == 2, 100));
        // With no germany positions the tree is empty, so t3 is placed below it as the first
        // child, followed by the arrow view.
        assertEquals("T3", ((TextView) content.getChildAt(0).findViewById(R.id.onetank_title)).getText().toString());
    }
}
