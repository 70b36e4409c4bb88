/*
 * Checks the derived characteristics of the sample tank from DataRows. A compare row is built for
 * tank 1, and countCharacteristics fills the Characts fields from the chosen modules. The test
 * then reads weight, engine power, specific power, health and turret armour. The second case flips
 * the row's boolean flag and expects the unmodified sums.
 */
package com.telvelor.wot.knowlege.datatypes;

import android.content.Context;

import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.tanks.characteristics.Characts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataCharsCounterTest {

    /**
     * A compare row with the device (weight fraction 0.1) and the equipment gasoline105 fitted,
     * counted the way the compare screen does.
     */
    @Test
    public void countsCharacteristicsOfTheFittedTank() {
        Context context = RuntimeEnvironment.application;
        // The rows must be in the database before TankDetails is built, since TankDetails loads
        // the tank from them.
        DataRows.tankOne(context);
        CompareEntry entry = new CompareEntry(new TankDetails(1, context), 0, 0, 0, 0, 0, 7, 1, 0, 0, 1, 0, 0, false, "", false);
        // This must run before any char_ field is read; the module ids come from the entry itself.
        entry.tank.characteristics.countCharacteristics(entry.gunId, entry.turretId, entry.radioId, entry.engineId, entry.chassisId);
        Characts ch = entry.tank.characteristics;

        // 10000 hull + 500 fuel tank + 9000 + 700 + 100 + 1500 + 1200 = 23000, plus 10 %
        assertEquals(25300, (int) ch.char_weight);
        assertEquals(0.1f, entry.tank.weightFactor, 0f);
        // 500 hp with gasoline105
        assertEquals(550, (int) ch.char_engine_power);
        // Specific power divides power by weight in tonnes: 550 / 25.3 ≈ 21.74.
        assertEquals(550f / 25.3f, ch.char_udel_power, 0.001f);
        // 400 hull + 120 turret
        assertEquals(520, (int) ch.char_health);
        assertEquals(80f, ch.char_turret_armor_front, 0f);
        assertEquals(40f, ch.char_turret_armor_back, 0f);
    }

    @Test
    public void passportModeKeepsTheBareValues() {
        Context context = RuntimeEnvironment.application;
        DataRows.tankOne(context);
        CompareEntry entry = new CompareEntry(new TankDetails(1, context), 0, 0, 0, 0, 0, 7, 1, 0, 0, 1, 0, 0, true, "", false);
        entry.tank.characteristics.countCharacteristics(0, 0, 0, 0, 0);

        assertEquals(23000, (int) entry.tank.characteristics.char_weight);
        assertEquals(500, (int) entry.tank.characteristics.char_engine_power);
    }
}
