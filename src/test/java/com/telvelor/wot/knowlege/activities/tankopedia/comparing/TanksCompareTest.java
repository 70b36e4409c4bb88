package com.telvelor.wot.knowlege.activities.tankopedia.comparing;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.TanksRows;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TanksCompareTest {

    @Rule
    public final TanksRows rows = new TanksRows();

    /** The texts (or, with colors, the text colors) of the row titled title, one per column. */
    static ArrayList<String> row(CompareActivity compare, String title, boolean colors) {
        ViewGroup titles = (ViewGroup) compare.findViewById(R.id.titles);
        ViewGroup columns = (ViewGroup) compare.findViewById(R.id.content);
        ArrayList<String> cells = new ArrayList<>();
        for (int j = 0; j < titles.getChildCount(); j++) {
            if (((TextView) titles.getChildAt(j)).getText().toString().equals(title)) {
                for (int i = 0; i < 3 && i < columns.getChildCount(); i++) {
                    View view = ((ViewGroup) columns.getChildAt(i)).getChildAt(j);
                    // a cell of one value per shell shows its first one in info_1
                    TextView cell = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.info_1);
                    cells.add(colors ? Integer.toHexString(cell.getCurrentTextColor()) : cell.getText().toString());
                }
            }
        }
        return cells;
    }

    /** Saves compare rows, each (tank_id, gun, turret, engine, radio, chassis, device_1..3, equip_1..3, crew, passport, with_camo). */
    static void save(String... rows) {
        SQLiteDatabase db = new DatabaseHelper(TanksRows.CONTEXT).getWritableDatabase();
        for (String row : rows) {
            db.execSQL("INSERT INTO compare (tank_id, gun, turret, engine, radio, chassis, device_1, device_2, device_3, equip_1, equip_2, equip_3, crew, passport, with_camo) VALUES " + row);
        }
        db.close();
    }

    static boolean shown(CompareActivity compare) {
        return TanksRows.waitFor(() -> compare.findViewById(R.id.compare_global).getVisibility() == View.VISIBLE, 300);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TanksRows.waitFor(() -> false, 1);
    }

    @Test
    public void everySavedRowIsAColumnWithBestAndWorstMarkedAndCanBeRemoved() {
        // t1 top kit with grousers, fuel and a full crew; t1 stock in passport mode; t2 stock
        save("(1, 0, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, '[{\"num\":0,\"level\":100,\"skills\":[]},{\"num\":1,\"level\":100,\"skills\":[]}]', 0, 1)",
            "(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '', 1, 0)", "(2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '', 1, 0)");

        CompareActivity compare = TanksRows.start(CompareActivity.class, new Intent());
        assertTrue(shown(compare));
        ViewGroup names = (ViewGroup) compare.findViewById(R.id.tank_names);
        assertEquals(3, names.getChildCount());
        assertEquals("T2", ((TextView) names.getChildAt(2).findViewById(R.id.tank_title)).getText().toString());
        // hull + fuel tank + the kit's modules, the top kit's grousers adding a tenth
        assertEquals("[27 445, 23 000, 13 000]", row(compare, "Weight", false).toString());
        // the top kit's gasoline adds a tenth to its engine
        assertEquals("[660, 500, 500]", row(compare, "Engine power", false).toString());
        assertEquals("[" + Integer.toHexString(Color.parseColor("#0db23f")) + ", " + Integer.toHexString(Color.parseColor("#f32b0d")) + ", " + Integer.toHexString(Color.parseColor("#f32b0d")) + "]", row(compare, "Engine power", true).toString());
        assertEquals("[1, 1, -]", row(compare, "Commander", false).toString());
        // one value per shell: the 85 mm gun's 144 mm is the best penetration, and the 75 mm
        // gun's smaller loss over distance is the best there
        String green = Integer.toHexString(Color.parseColor("#0db23f")), red = Integer.toHexString(Color.parseColor("#f32b0d"));
        assertEquals("[144, 110, 110]", row(compare, "Penetration, mm", false).toString());
        assertEquals("[" + green + ", " + red + ", " + red + "]", row(compare, "Penetration, mm", true).toString());
        assertEquals("[" + red + ", " + green + ", " + green + "]", row(compare, "Penetration loss over distance, mm", true).toString());

        names.getChildAt(2).performClick();
        confirm();
        assertEquals("2", TanksRows.query("SELECT count(*) FROM compare"));
        assertTrue(shown(compare));
        assertEquals(2, names.getChildCount());
        // as a fresh start builds it: without T2's aiming-angle row, the filler up to the edge
        assertEquals("[]", row(compare, "Horizontal aiming angles", false).toString());
        ViewGroup content = (ViewGroup) compare.findViewById(R.id.content);
        CompareActivity fresh = TanksRows.start(CompareActivity.class, new Intent());
        assertTrue(shown(fresh));
        ViewGroup freshContent = (ViewGroup) fresh.findViewById(R.id.content);
        assertEquals(freshContent.getChildAt(2).getWidth(), content.getChildAt(2).getWidth());

        shadowOf(compare).clickMenuItem(R.id.actionbar_compareclear);
        confirm();
        assertEquals("0", TanksRows.query("SELECT count(*) FROM compare"));
        assertTrue(compare.isFinishing());
    }

    @Test
    public void aPauseWhileLoadingOrMeasuringBuildsTheTableOnceAndLeavingEndsTheMeasuring() {
        save("(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '', 1, 0)", "(2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '', 1, 0)");
        // loads wait here until the test runs them
        ArrayList<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);

        // paused and resumed while the first load is still in the background
        ActivityController<CompareActivity> controller = Robolectric.buildActivity(CompareActivity.class, new Intent(TanksRows.CONTEXT, CompareActivity.class)).setup();
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        while (!loads.isEmpty()) loads.remove(0).run();
        CompareActivity compare = controller.get();
        assertTrue(shown(compare));
        assertEquals(2, ((ViewGroup) compare.findViewById(R.id.tank_names)).getChildCount());
        int columns = ((ViewGroup) compare.findViewById(R.id.content)).getChildCount();

        // paused and resumed after the load, while the table is being measured
        controller.pause().resume();
        loads.remove(0).run();
        shadowOf(getMainLooper()).idle();
        controller.pause().resume();
        while (!loads.isEmpty()) loads.remove(0).run();
        assertTrue(shown(compare));
        assertEquals(columns, ((ViewGroup) compare.findViewById(R.id.content)).getChildCount());
        assertEquals("[23 000, 13 000, ]", row(compare, "Weight", false).toString());

        // left after the table's views are added, before they are measured: nothing keeps polling
        controller.pause().resume();
        loads.remove(0).run();
        ViewGroup names = (ViewGroup) compare.findViewById(R.id.tank_names);
        while (names.getChildCount() == 0) shadowOf(getMainLooper()).runOneTask();
        controller.pause().stop().destroy();
        TanksRows.waitFor(() -> false, 40);
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }
}
