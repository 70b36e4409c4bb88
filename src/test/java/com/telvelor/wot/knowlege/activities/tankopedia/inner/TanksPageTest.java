/*
 * Drives the tank page under Robolectric against the rows the TanksRows rule sets up. It checks
 * the neighbour tiles in the header, which sections the page offers, and how the toolbar menu
 * fills the compare table. Each test builds its pages with TanksRows.page and reads what a tap
 * started through the activity shadow, so each check sees only the intent of the tap just before
 * it. The static helpers turn views into strings, so one assertion can cover a whole tile or a
 * whole section list.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.TanksRows;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.CompareActivity;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TanksPageTest {

    /**
     * JUnit finds a rule only on a public field, and it runs the rule around each test.
     */
    @Rule
    public final TanksRows rows = new TanksRows();

    /** The section ids of the buttons, and of the spinner's rows after its header. */
    static String sections(_TankActivity page) {
        // Both lists hold Object, so List.equals compares them element by element. The grid's tags
        // must therefore be Integers to equal the spinner's ids, which come back as longs and are
        // cast to int and boxed here.
        ArrayList<Object> buttons = new ArrayList<>(), rows = new ArrayList<>();
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.buttons_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            buttons.add(grid.getChildAt(i).getTag());
        }
        Spinner spinner = (Spinner) page.findViewById(R.id.ics_spinner);
        // Starts at 1 because row 0 of the spinner is a header with no section. For tank 1's 13
        // sections the adapter counts 14 rows.
        for (int i = 1; i < spinner.getAdapter().getCount(); i++) {
            rows.add((int) spinner.getAdapter().getItemId(i));
        }
        // Fails the calling test when the grid and the spinner disagree, so one call checks both
        // ways of picking a section.
        assertEquals(buttons, rows);
        return buttons.toString();
    }

    static String tile(View tile) {
        // Joins the title, XP cost and price with single spaces, and the numbers keep their group
        // spaces. So "T0 9 000 120 000" reads as title T0, cost 9 000 and price 120 000.
        return ((TextView) tile.findViewById(R.id.onetank_title)).getText() + " " + ((TextView) tile.findViewById(R.id.onetank_xpcost)).getText()
                + " " + ((TextView) tile.findViewById(R.id.onetank_price)).getText();
    }

    @Test
    public void headerShowsTheNeighboursAndTheirTapsOpenThemOrGoBack() {
        _TankActivity page = TanksRows.page(1, 0);
        ViewGroup previous = (ViewGroup) page.findViewById(R.id.tank_prev_container);
        ViewGroup next = (ViewGroup) page.findViewById(R.id.tank_next_container);
        assertEquals("T0 9 000 120 000", tile(previous.getChildAt(0)));
        assertEquals("T2 25 000 900 000", tile(next.getChildAt(0)));
        assertEquals("350 000", ((TextView) page.findViewById(R.id.tank_big_price)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.supertest_warning).getVisibility());

        // The next tile's tap names both the tank to open and the tank it was opened from.
        next.getChildAt(0).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("tank_id", 0));
        assertEquals(1, opened.getIntExtra("prev_tank_id", 0));

        // Built with the same pair of ids that the tap above sent.
        _TankActivity second = TanksRows.page(2, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.supertest_warning).getVisibility());
        ((ViewGroup) second.findViewById(R.id.tank_prev_container)).getChildAt(0).performClick();
        // Tapping the previous tile, the tank this page came from, ends this page instead of
        // starting a new one.
        assertTrue(second.isFinishing());
    }

    @Test
    public void sectionsShowOnlyWhatTheTankHasAndOpenWithTheTank() {
        // t1: tree (not elite), history, camouflages; t3: elite (no tree), a skin
        _TankActivity page = TanksRows.page(1, 0);
        // Tank 1's grid holds 13 buttons, and index 12 is id 5, which the click below opens as
        // TankCamouflages. Id 6 shows only for tank 3, while 1, 11 and 5 show only for tank 1.
        assertEquals("[0, 1, 9, 2, 10, 7, 12, 13, 3, 4, 8, 11, 5]", sections(page));
        assertEquals("[0, 9, 2, 6, 10, 7, 12, 13, 3, 4, 8]", sections(TanksRows.page(3, 0)));

        ((ViewGroup) page.findViewById(R.id.buttons_grid)).getChildAt(12).performClick();
        Intent camouflages = shadowOf(page).getNextStartedActivity();
        assertEquals(TankCamouflages.class.getName(), camouflages.getComponent().getClassName());
        // The section gets the whole TankDetails as a serializable "tank" extra, not just an id.
        assertEquals(1, ((TankDetails) camouflages.getSerializableExtra("tank")).tankId);
        ((Spinner) page.findViewById(R.id.ics_spinner)).setSelection(11);
        // The condition is never true, so the call only spends its wait. That lets the selection
        // reach the page before the started activity is read.
        TanksRows.waitFor(() -> false, 1);
        assertEquals(TankInfo.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuAddsTopAndStockKitsToCompareAndThenOffersIt() {
        final _TankActivity page = TanksRows.page(1, 0);
        final Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        // The compare entry stays hidden while the compare table holds nothing from this page.
        assertFalse(menu.findItem(R.id.tanks_go_to_compare).isVisible());
        menu.performIdentifierAction(R.id.add_top_complect, 0);
        menu.performIdentifierAction(R.id.add_stok_complect, 0);
        // The menu is fetched again on each poll rather than reusing the one above, so a rebuilt
        // menu is still seen.
        assertTrue(TanksRows.waitFor(() -> ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.tanks_go_to_compare).isVisible(), 100));
        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.tanks_go_to_compare, 0);
        assertEquals(CompareActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // top: the last turret, engine, radio and chassis; stock: the stock gun and the first parts
        assertEquals("1 0 1 1 1 1 | 1 0 0 0 0 0", TanksRows.query("SELECT tank_id, gun, turret, engine, radio, chassis FROM compare ORDER BY id"));
        // elite tanks have no stock kit to add
        assertFalse(((Toolbar) TanksRows.page(3, 0).findViewById(R.id.toolbar)).getMenu().findItem(R.id.add_stok_complect).isVisible());
    }
}
