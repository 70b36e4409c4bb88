package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D;

import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ArmorPlate;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.PenetrationCalculator;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShellShot;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShotResult;
import com.telvelor.wot.knowlege.datatypes.colormap.MapItem;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The rules the shot and armour jobs rest on: ShellShot geometry and PenetrationCalculator. */
@RunWith(RobolectricTestRunner.class)
public class ThreeDBallisticsTest {

    @Before
    public void noRicochetsYet() {
        PenetrationCalculator.crewRating = 0;
    }

    /** A plate hit at the given angle (degrees from its normal), seen from a camera 10 units away. */
    private static ShellShot hit(String name, int thickness, boolean spaced, double degrees, float depth) {
        double a = Math.toRadians(degrees);
        SimpleVector normal = new SimpleVector((float) Math.sin(a), 0, (float) -Math.cos(a));
        return new ShellShot(new MapItem(name, thickness, spaced), normal, new Matrix(),
                new SimpleVector(0, 0, depth), new SimpleVector(0, 0, -10));
    }

    private static ShotResult shoot(String shell, float power, float caliber, float ricochet, ShellShot... shots) {
        PenetrationCalculator calc = ShellShot.simulateShot(new ArrayList<>(Arrays.asList(shots)));
        return calc.simulate(shell, power, shell.equals("ARMOR_PIERCING_CR") ? 2 : 4, ricochet,
                shell.equals("HOLLOW_CHARGE") ? 80 : 70, caliber, caliber);
    }

    @Test
    public void normalisationTurnsTheHitTowardsTheNormal() {
        ShellShot plate = hit("hull_front", 100, false, 60, 0);
        assertEquals(200, plate.effectiveThickness, 0.1);
        // 60 degrees less the 4 degree normalisation: 100 / cos(56) = 178.8 mm, below 0.75 * 240.
        ShotResult r = shoot("ARMOR_PIERCING", 240, 85, 1, plate);
        assertEquals("DAMAGED", r.getLabel(0));
        assertEquals(178.8, r.getPlate(0).effectiveThickness, 0.1);
        assertEquals(1.0, r.totalFactor(), 1e-9);

        // Behind a flat screen a plate keeps its own slope: 90 / cos(41) = 119.3 mm. The screen,
        // turned past its normal by the large calibre, counts flat at 10 mm.
        r = shoot("ARMOR_PIERCING", 140, 85, 1, hit("hull_screen", 10, true, 2, 0), hit("hull_front", 90, false, 45, 0.1f));
        assertEquals(10, r.getPlate(0).effectiveThickness, 0.1);
        assertEquals(119.3, r.getPlate(1).effectiveThickness, 0.1);
    }

    @Test
    public void steepHitsRicochetUnlessTheCalibreIsThreeTimesThePlate() {
        assertEquals("RICOCHET", shoot("ARMOR_PIERCING", 300, 50, 1, hit("hull_side", 20, false, 85, 0)).getLabel(0));
        // 100 mm against 20 mm: the three-calibre rule forbids the ricochet.
        assertEquals("DAMAGED", shoot("ARMOR_PIERCING", 300, 100, 1, hit("hull_side", 20, false, 85, 0)).getLabel(0));
        // No ricochet at all when it is switched off (HE shells).
        assertEquals("DAMAGED", shoot("ARMOR_PIERCING", 300, 50, 0, hit("hull_side", 20, false, 85, 0)).getLabel(0));
        // A ricochet before costs a quarter of an AP shell's power.
        PenetrationCalculator.crewRating = 1;
        assertEquals("NO_PIERCE", shoot("ARMOR_PIERCING", 100, 50, 1, hit("hull_side", 95, false, 0, 0)).getLabel(0));
    }

    @Test
    public void penetrationIsCertainSureOrGaussianInTheBand() {
        // Sure below 0.75 of the power, never above 1.25 of it.
        assertEquals(1.0, shoot("ARMOR_PIERCING", 200, 85, 1, hit("hull_front", 140, false, 0, 0)).totalFactor(), 1e-9);
        assertEquals("NO_PIERCE", shoot("ARMOR_PIERCING", 200, 85, 1, hit("hull_front", 260, false, 0, 0)).getLabel(0));
        // In between, the normal distribution around the thickness: 0.5 at the power itself, and
        // 0.8413 one standard deviation (power / 8) above the thickness.
        assertEquals(0.5, shoot("HOLLOW_CHARGE", 200, 85, 1, hit("hull_front", 200, false, 0, 0)).getFactor(0), 1e-6);
        assertEquals(0.8413, shoot("HOLLOW_CHARGE", 200, 85, 1, hit("hull_front", 175, false, 0, 0)).getFactor(0), 1e-4);
    }

    @Test
    public void spacedArmourCostsPowerWithTheGapBehindIt() {
        // A 10 mm screen and, 0.2 further along the ray, 70 mm of main armour.
        ShellShot main = hit("hull_front", 70, false, 0, 0.2f);
        ShellShot screen = hit("hull_screen", 10, true, 0, 0);
        PenetrationCalculator calc = ShellShot.simulateShot(new ArrayList<>(Arrays.asList(main, screen)));
        ArmorPlate first = calc.plates.get(0), second = calc.plates.get(1);
        assertEquals("hull_screen", first.name);
        assertEquals(0.2, second.armorDistance, 1e-4);
        assertEquals(false, first.mainArmor);

        ShotResult r = calc.simulate("HOLLOW_CHARGE", 100, 0, 1, 80, 75, 75);
        assertEquals("PENETRATION", r.getLabel(0));
        // 100 - 10 = 90, less 5 % per 0.1 of gap: 81 against 70 mm, inside the band.
        assertEquals("DAMAGED", r.getLabel(1));
        assertEquals(0.8614, r.getFactor(1), 1e-3);
    }

    @Test
    public void highExplosiveStopsAtTheFirstPlateItCannotPass() {
        ShotResult r = shoot("HIGH_EXPLOSIVE", 50, 152, 0, hit("hull_screen", 10, true, 0, 0), hit("hull_front", 45, false, 0, 0.1f));
        assertEquals(2, r.size());
        assertEquals("PENETRATION", r.getLabel(0));
        assertEquals("NO_PIERCE", r.getLabel(1));
        assertEquals("DAMAGED", shoot("HIGH_EXPLOSIVE", 50, 152, 0, hit("hull_front", 45, false, 0, 0)).getLabel(0));
    }
}
