/*
 * Checks how RangeTracker picks extremes among added values: a scalar row marks one min and one
 * max, a row of equal values marks nothing, and list rows are judged position by position, with
 * one flag per element.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.comparing;

import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.RangeTracker;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.lists.FloatList;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.lists.IntList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The best/worst marking of one compare row, fed the way CompareActivity feeds it: boxed values
 * for scalar rows, per-shell lists for list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TankopediaRangeTrackerTest {

    @Test
    public void scalarRowMarksOnlyTheExtremes() {
        RangeTracker reload = new RangeTracker();
        // Min is 5.2 and max 9.1, so the middle value 7.5 is neither.
        for (Float value : new Float[]{7.5f, 5.2f, 9.1f}) reload.add(value);
        assertTrue(reload.isMin(Float.valueOf(5.2f)));
        assertTrue(reload.isMax(Float.valueOf(9.1f)));
        assertFalse(reload.isMin(Float.valueOf(7.5f)) || reload.isMax(Float.valueOf(7.5f)));

        RangeTracker health = new RangeTracker();
        for (Integer value : new Integer[]{900, 1200, 1050}) health.add(value);
        assertTrue(health.isMax(Integer.valueOf(1200)));
        assertTrue(health.isMin(Integer.valueOf(900)));
    }

    @Test
    public void rowWhereAllTanksAgreeMarksNothing() {
        RangeTracker speed = new RangeTracker();
        // With only 50 added twice, min equals max, so neither check is true.
        speed.add(Integer.valueOf(50));
        speed.add(Integer.valueOf(50));
        assertFalse(speed.isMax(Integer.valueOf(50)));
        assertFalse(speed.isMin(Integer.valueOf(50)));
    }

    @Test
    public void listRowIsMarkedPerPosition() {
        IntList first = new IntList(new ArrayList<>(Arrays.asList(240, 320)));
        IntList second = new IntList(new ArrayList<>(Arrays.asList(390, 320, 515)));
        RangeTracker damage = new RangeTracker();
        damage.add(first);
        damage.add(second);
        // Position 0 compares 240 with 390, so first holds the minimum; position 1 is 320 in both,
        // a tie, so false.
        assertEquals(Arrays.asList(true, false), damage.isMin(first));
        // Second's 515 at position 2 has no counterpart in first and is not marked.
        assertEquals(Arrays.asList(true, false, false), damage.isMax(second));

        FloatList flight = new FloatList(new ArrayList<>(Arrays.asList(1.5f, 2.0f)));
        FloatList other = new FloatList(new ArrayList<>(Arrays.asList(1.1f, 2.0f)));
        RangeTracker times = new RangeTracker();
        times.add(flight);
        times.add(other);
        // At position 0, 1.5 is the max and 1.1 the min; 2.0 ties at position 1, so nothing is
        // marked there.
        assertEquals(Arrays.asList(true, false), times.isMax(flight));
        assertEquals(Arrays.asList(true, false), times.isMin(other));
    }
}
