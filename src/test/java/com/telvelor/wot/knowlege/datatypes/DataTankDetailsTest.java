/*
 * Checks that TankDetails and Tank read the sample rows from DataRows into their fields. The first
 * test covers turret armour, module weights and names, gun values with shells, and unlock xp for
 * each module kind. The second covers the xp cost shown on a tank tile, which depends on the tank
 * it is unlocked from.
 */
package com.telvelor.wot.knowlege.datatypes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Gun;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.TurretInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataTankDetailsTest {

    @Test
    public void loadsEachColumnIntoTheFieldNamedForIt() {
        Context context = RuntimeEnvironment.application;
        DataRows.tankOne(context);
        TankDetails tank = new TankDetails(1, context);

        TurretInfo turret = tank.turrets.get(0);
        assertEquals(80f, turret.armorFront, 0f);
        assertEquals(60f, turret.armorSide, 0f);
        assertEquals(40f, turret.armorBack, 0f);
        assertEquals(1500, turret.weight);
        assertEquals("Turret", turret.name);
        assertEquals(9000, tank.chassis.get(0).weight);
        assertEquals(30000, tank.chassis.get(0).maxLoad);
        assertEquals("Tracks", tank.chassis.get(0).name);
        assertEquals(15, tank.engines.get(0).fireChance);
        assertEquals(450, tank.radios.get(0).distance);

        Gun gun = tank.guns.get(0);
        assertEquals("75 mm Gun", gun.name);
        assertEquals("gun75", gun.slug);
        assertEquals(1200, gun.weight);
        assertEquals(4.5f, gun.reloadTime, 0f);
        // The summary is built from the shell damages in ord order: AP 110, then HE 75.
        assertEquals("110 / 75", gun.damageSummary);
        assertEquals(110, (int) gun.damageValues.get(0));
        assertEquals("HIGH_EXPLOSIVE", gun.shells.get(1).type);
        // The gun row's yaw limits of -180 and 180 are read as unlimited traverse.
        assertEquals(true, gun.yawLimits.unlimited);

        // unlock xp from the unlocks table reaches every module kind
        assertEquals(1100, tank.chassis.get(0).experience);
        assertEquals(1200, tank.engines.get(0).experience);
        assertEquals(1300, tank.radios.get(0).experience);
        assertEquals(1400, turret.experience);
        assertEquals(1500, gun.experience);
    }

    @Test
    public void tankTileTakesTheUnlockXpCost() {
        Context context = RuntimeEnvironment.application;
        DataRows.tankOne(context);
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Tank next = new Tank(2, db, context);
        // The argument after the name is 1 here and null on the next line. With 1, the cost comes
        // from the unlocks row (1, 'vehicle', 2, 't2', 25000); with null, the cost stays 0.
        Tank fromOne = new Tank(2, 6, "T2", "t2", 900000, false, false, false, false, "heavyTank", "ussr", "Tank Two", false, 1, 10, 20, db, context);
        Tank fromNone = new Tank(2, 6, "T2", "t2", 900000, false, false, false, false, "heavyTank", "ussr", "Tank Two", false, null, 10, 20, db, context);
        // Closing before the asserts works because both constructors read everything they need
        // while the database is open.
        db.close();

        assertEquals("T2", next.shortName);
        // The id-only constructor finds the same 25000 in the unlock row that targets tank 2.
        assertEquals(25000, next.xpCost);
        assertEquals(25000, fromOne.xpCost);
        assertEquals(0, fromNone.xpCost);
    }
}
