/*
 * Records one ray hit on one armour polygon: the armour item, the surface normal and the two end
 * points. From these it derives the angle between the normal and the ray, and the distance used to
 * sort hits. simulateShot sorts a list of these hits by that distance, turns each into an
 * ArmorPlate, and wraps the plates in a PenetrationCalculator. isArmorPlate decides which items
 * count as main armour.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics;

import com.telvelor.wot.knowlege.datatypes.colormap.MapItem;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShellShot {
    public boolean hasHit = false;
    public float effectiveThickness;
    public float impactAngle;
    public SimpleVector offset;
    public SimpleVector launchVector;
    public SimpleVector targetPos;
    public SimpleVector shooterPos;
    public float sortKey;
    public MapItem shell;
    public Matrix hullTransform;
    public Matrix hullInverse;
    public double impactAngleDeg;
    /**
     * Orders shots by ascending sortKey. It is shared by every call to simulateShot.
     */
    private static ShellAngleComparator angleOrder = new ShellAngleComparator();

    private static class ShellAngleComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            return compareShells((ShellShot) first, (ShellShot) second);
        }

        public int compareShells(ShellShot a, ShellShot b) {
            return a.sortKey > b.sortKey ? 1 : a.sortKey < b.sortKey ? -1 : 0;
        }
    }

    public ShellShot(MapItem shell, SimpleVector launchVector,
                     Matrix turretTransform, SimpleVector startPos, SimpleVector targetPos) {

        this.shell = shell;

        this.launchVector = launchVector;

        this.hullTransform = turretTransform;
        this.hullInverse = this.hullTransform.invert();

        this.targetPos = targetPos;
        this.shooterPos = startPos;

        // offset runs from shooterPos to targetPos. Its angle with launchVector, in radians, is
        // the impact angle, and the same distance becomes the sortKey.
        this.offset = this.targetPos.calcSub(this.shooterPos);
        this.sortKey = this.shooterPos.distance(this.targetPos);

        this.impactAngle = this.launchVector.calcAngle(
                this.offset
        );


        // The thickness along the shot, as in simulateShot: e.g. 100 at 60° → 200.
        this.effectiveThickness = (float) (shell.id / Math.cos(this.impactAngle));
        this.impactAngleDeg = this.impactAngle * 180.0 / Math.PI;
    }

    public static PenetrationCalculator simulateShot(ArrayList<ShellShot> shots) {
        return simulateShot(shots, false);
    }

    public static PenetrationCalculator simulateShot(ArrayList<ShellShot> shots, boolean simDamage) {
        // Sorts the caller's list in place, nearest first, so the plates are taken in the order
        // the ray meets them.
        Collections.sort(shots, angleOrder);
        double sumArmor = 0;
        double spaced = 0;
        ArrayList<ArmorPlate> plates = new ArrayList<ArmorPlate>();
        boolean foundMainArmor = false;
        double calc;
        for (int i = 0; i < shots.size(); i++) {
            calc = shots.get(i).shell.id / Math.cos(shots.get(i).impactAngle);
            sumArmor += calc;
            if (i > 0) {
                // armorDistance is the gap from the previous hit's shooterPos; the first plate
                // gets 0.
                spaced = shots.get(i).shooterPos.distance(shots.get(i - 1).shooterPos);
            }
            plates.add(new ArmorPlate(shots.get(i).shell.name,
                    shots.get(i).impactAngle, calc,
                    shots.get(i).shell.id,
                    shots.get(i).shell.selected, spaced, isArmorPlate(shots.get(i).shell)));

            if (foundMainArmor
                    || isArmorPlate(shots.get(i).shell)) {
                foundMainArmor = true;
            }

            // Without simDamage the list stops at the first main-armour plate. With simDamage
            // every hit is kept.
            if (foundMainArmor && !simDamage) {
                break;
            }
        }
        return new com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.PenetrationCalculator(sumArmor, plates, foundMainArmor);
    }

    /**
     * Main armour is any item that is not selected, is not named gun_gun, and whose second
     * underscore-separated part is none of the four listed. A name without an underscore is
     * checked only against selected and gun_gun.
     */
    public static boolean isArmorPlate(MapItem item) {
        {
            String name = item.name;
            String prefix = "";
            if (name.contains("_")) {
                prefix = name.split("_")[1];
            }

            return (!item.selected
                    && !name.equals("gun_gun")
                    && !prefix.equals("leftTrack")
                    && !prefix.equals("rightTrack")
                    && !prefix.equals("surveyingDevice")
                    && !prefix.equals("gunBreech")
            );
        }
    }
}
