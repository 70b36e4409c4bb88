/*
 * Holds one plate met by a shot: its angle to the ray, its nominal and effective thickness, its
 * distance from the previous plate, and whether it counts as main armour. PenetrationCalculator
 * reads these values.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics;

public class ArmorPlate {
    public double angleDegrees;
    public double effectiveThickness;
    public int baseThickness;
    public final String name;
    public float angle;
    public boolean spaced;
    public double armorDistance;
    public boolean mainArmor;

    public ArmorPlate(String name, float angle, double effectiveThickness,
                      int baseThickness, boolean spaced, double armorDistance, boolean mainArmor) {
        this.angle = angle;
        this.name = name;
        // The degree value is fixed here for toString; a later change to angle does not update it.
        this.angleDegrees = Math.toDegrees(angle);
        // Not final, because PenetrationCalculator overwrites it when it normalises the angle.
        this.effectiveThickness = effectiveThickness;
        this.baseThickness = baseThickness;
        this.spaced = spaced;
        this.armorDistance = armorDistance;
        this.mainArmor = mainArmor;
    }

    @Override
    public String toString() {
        return String.format("%s: angle = %.2f, eff = %.2f (base %d), spaced=%b, armorDistance=%.3f",
                this.name,
                this.angleDegrees,
                this.effectiveThickness,
                this.baseThickness,
                this.spaced,
                this.armorDistance
        );
    }
}
