/*
 * Decides, plate by plate along a shot, whether a shell ricochets, passes, is stopped or damages
 * main armour, and with what probability. ShellShot.simulateShot builds it from the sorted plates.
 * simulate then takes the shell's parameters, adjusts its power, and routes it by shell type to
 * one of three loops, each filling a ShotResult with one label and factor per plate. The remaining
 * power is carried from plate to plate as threshold and reduced by each plate passed. Each loop
 * stops at the first main-armour plate it passes or may pass.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics;

import org.math.stat.distribution.continuous.GaussianDistribution;

import java.util.ArrayList;

public class PenetrationCalculator {
    public final ArrayList<ArmorPlate> plates;
    /**
     * True when the plate list reached a plate that isArmorPlate accepts.
     */
    public final boolean wasMainArmorReached;
    /**
     * The total effective thickness along the shot, as summed by the caller.
     */
    public double resultArmor = -1;
    /**
     * Shared by all instances. Each step cuts armour-piercing power by 25%; for example, a value
     * of 2 halves it.
     */
    public static int crewRating = 0;
    /**
     * Set by simulate for each shell type before any loop reads it.
     */
    private boolean hasNormalization = false;
    private boolean canRicochet;
    private float shellPower;
    private float impactAngle;
    private float ricochetAngle;
    private float penetrationFactor;
    private float shellCaliber;
    private String shellType;

    public PenetrationCalculator(double resultArmor, ArrayList<ArmorPlate> plates, boolean wasMainArmorReached) {
        this.resultArmor = resultArmor;
        this.plates = plates;
        this.wasMainArmorReached = wasMainArmorReached;
    }

    private ShotResult calcArmorPiercing() {
        {
            float threshold = this.shellPower;
            ShotResult armorRatios = new com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShotResult();

            double shellPower, maxPen;
            ArmorPlate plate;
            double j;
            float oblique = 0;
            boolean normalized;

            for (int i = 0; i < this.plates.size(); i++) {
                // Power driven below zero by earlier plates is clamped, so the pass band never
                // goes negative.
                if (threshold < 0) threshold = 0;
                // A plate no thicker than 75% of the power is always passed, and one thicker than
                // 125% never is. At a power of 100, a plate of 70 passes, 130 does not, and 100
                // falls in the random band.
                shellPower = threshold * 0.75;
                maxPen = threshold * 1.25;

                plate = this.plates.get(i);

                oblique = plate.angle;
                {
                    // Normalisation turns the plate angle toward flat by factor × impactAngle ×
                    // 1.4 and recomputes the thickness as base / cos. With factor 1/1.4, a 60°
                    // plate and a 5° impact give 55°, so a base of 100 becomes about 174.3.
                    float obliqueFactor = obliquityFactor(plate.baseThickness);
                    normalized = isPlateNormalized(plate.baseThickness);
                    if (hasNormalization) {
                        oblique = (float) (oblique - obliqueFactor * impactAngle * 1.4);
                        // Clamped before the cosine, so a normalised angle below 0 counts as flat.
                        oblique = Math.max(0, oblique);

                        double horizontalThickness = Math.cos(oblique);
                        if (horizontalThickness > 0) {
                            // The result replaces the plate's own effectiveThickness. A cosine of
                            // 0 or less keeps the old value.
                            plate.effectiveThickness = plate.baseThickness / horizontalThickness;
                        }
                    }
                }

                // A ricochet is possible only on plates that are not normalised and sit at or past
                // ricochetAngle. After a ricochet the loop moves on to the next plate with the
                // power unchanged.
                if (canRicochet && !normalized && oblique >= ricochetAngle) {
                    armorRatios.add(plate, "RICOCHET", 1);
                } else if (shellPower >= plate.effectiveThickness) {
                    if (plate.mainArmor) {
                        armorRatios.add(plate, "DAMAGED", 1);
                        break;
                    } else {
                        armorRatios.add(plate, "PENETRATION", 1);
                        threshold = (float) (threshold - plate.effectiveThickness);
                    }
                } else if (maxPen < plate.effectiveThickness) {
                    // No break follows, so later plates are still tested with the same power.
                    armorRatios.add(plate, "NO_PIERCE", 1);
                } else {
                    // Inside the band, the pass chance is the normal CDF with the plate's
                    // thickness as mean and an eighth of the power as spread. At a power of 100, a
                    // thickness of 100 gives 0.5 and 112.5 gives about 0.16.
                    GaussianDistribution dmgDist = new GaussianDistribution(plate.effectiveThickness, threshold / 8);
                    j = dmgDist.cumulative(threshold);

                    if (plate.mainArmor) {
                        armorRatios.add(plate, "DAMAGED", j);
                        break;
                    } else {
                        armorRatios.add(plate, "PENETRATION", j);
                        threshold = (float) (threshold - plate.effectiveThickness);
                    }
                }
            }
            return armorRatios;
        }
    }

    /**
     * For example, a factor of 300 on a 100 plate counts as normalised, while 250 does not; a
     * plate of zero thickness never does.
     */
    private boolean isPlateNormalized(double thickness) {
        return (thickness > 0) &&
                (this.penetrationFactor / thickness >= 3);
    }

    /**
     * Above twice the thickness the factor is penetrationFactor / thickness. Otherwise it is
     * 1/1.4, which the callers' × 1.4 turns into exactly impactAngle.
     */
    private float obliquityFactor(double thickness) {
        if (thickness > 0 && this.penetrationFactor > thickness * 2) {
            return (float) (this.penetrationFactor / thickness);
        } else {
            return (float) (1.0f / 1.4f);
        }
    }

    /**
     * HE has no normalisation, ricochet or random band: a plate is passed when the power is at
     * least its effective thickness, which costs that much power; the first plate it is not
     * stops the shell, and main armour ends the run.
     */
    private ShotResult calcHighExplosive() {
        float threshold = this.shellPower;
        ShotResult armorRatios = new ShotResult();
        for (ArmorPlate plate : this.plates) {
            if (threshold < plate.effectiveThickness) {
                armorRatios.add(plate, "NO_PIERCE", 1);
                break;
            } else if (plate.mainArmor) {
                armorRatios.add(plate, "DAMAGED", 1);
                break;
            }
            armorRatios.add(plate, "PENETRATION", 1);
            threshold = (float) (threshold - plate.effectiveThickness);
        }
        return armorRatios;
    }

    /**
     * Uses the same bands and probability as the armour-piercing loop, with two differences. A
     * NO_PIERCE ends the run. After each plate passed, the power also loses 5% per 0.1 of the next
     * plate's armorDistance; for example, 80 left with the next plate 0.2 away gives 72.
     */
    private ShotResult calcSpacedArmor() {
        {
            float threshold = this.shellPower;
            ShotResult armorRatios = new com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.ballistics.ShotResult();

            double shellPower, maxPen;
            ArmorPlate plate;
            double j;
            float oblique = 0;
            boolean normalized;


            for (int i = 0; i < this.plates.size(); i++) {
                if (threshold < 0) threshold = 0;
                shellPower = threshold * 0.75;
                maxPen = threshold * 1.25;

                plate = this.plates.get(i);

                oblique = plate.angle;

                {
                    float obliqueFactor = obliquityFactor(plate.baseThickness);
                    normalized = isPlateNormalized(plate.baseThickness);
                    // simulate reaches this loop only with hasNormalization false, so the angles
                    // and effective thicknesses stay as they were given.
                    if (hasNormalization) {
                        oblique = (float) (oblique - obliqueFactor * impactAngle * 1.4);
                        oblique = Math.max(0, oblique);

                        double horizontalThickness = Math.cos(oblique);
                        if (horizontalThickness > 0) {
                            plate.effectiveThickness = plate.baseThickness / horizontalThickness;
                        }

                    }
                }

                if (canRicochet && !normalized && oblique >= ricochetAngle) {
                    armorRatios.add(plate, "RICOCHET", 1);
                } else if (shellPower >= plate.effectiveThickness) {
                    if (plate.mainArmor) {
                        armorRatios.add(plate, "DAMAGED", 1);
                        break;
                    } else {
                        armorRatios.add(plate, "PENETRATION", 1);
                        threshold = (float) (threshold - plate.effectiveThickness);
                        if (i < this.plates.size() - 1) {
                            threshold = (float) (threshold - (threshold * 0.05 * (this.plates.get(i + 1).armorDistance / 0.1)));
                        }
                    }

                } else if (maxPen < plate.effectiveThickness) {
                    armorRatios.add(plate, "NO_PIERCE", 1);
                    break;
                } else {
                    GaussianDistribution dmgDist = new GaussianDistribution(plate.effectiveThickness, threshold / 8);
                    j = dmgDist.cumulative(threshold);

                    if (plate.mainArmor) {
                        armorRatios.add(plate, "DAMAGED", j);
                        break;
                    } else {
                        armorRatios.add(plate, "PENETRATION", j);
                        threshold = (float) (threshold - plate.effectiveThickness);
                        if (i < this.plates.size() - 1) {
                            threshold = (float) (threshold - (threshold * 0.05 * (this.plates.get(i + 1).armorDistance / 0.1)));
                        }
                    }
                }
            }

            return armorRatios;
        }
    }

    private ShotResult calcArmorPiercingCr() {
        // Runs the same loop as armour-piercing.
        return calcArmorPiercing();
    }

    public ShotResult simulate(String shellType, float shellPower,
                               float impactAngle, float ricochetProbability, float ricochetAngle,
                               float penetrationFactor, float shellCaliber) {
        // Ricochets count only when ricochetProbability is exactly 1.0; any other value disables
        // them.
        this.canRicochet = true;
        if (ricochetProbability != 1.0f) {
            this.canRicochet = false;
        }
        this.shellType = shellType;

        if (shellType.equals("ARMOR_PIERCING") || shellType.equals("ARMOR_PIERCING_CR")) {
            this.shellPower = (float) (shellPower * (1.0 - PenetrationCalculator.crewRating * 0.25));
        } else {
            this.shellPower = shellPower;
        }
        // Angles arrive in degrees and are kept in radians for the loops.
        this.impactAngle = (float) Math.toRadians(impactAngle);
        this.ricochetAngle = (float) Math.toRadians(ricochetAngle);
        this.penetrationFactor = penetrationFactor;
        this.shellCaliber = shellCaliber;

        ShotResult armorRatios = null;

        // A shell type that matches no branch returns null.
        if (shellType.equals("ARMOR_PIERCING")) {
            this.hasNormalization = true;
            armorRatios = this.calcArmorPiercing();
        } else if (shellType.equals("ARMOR_PIERCING_CR")) {
            this.hasNormalization = true;
            armorRatios = this.calcArmorPiercingCr();
        } else if (shellType.equals("HOLLOW_CHARGE")) {
            this.hasNormalization = false;
            armorRatios = this.calcSpacedArmor();
        } else if (shellType.equals("HIGH_EXPLOSIVE")) {
            this.hasNormalization = false;
            armorRatios = this.calcHighExplosive();
        }

        return armorRatios;
    }

    @Override
    public String toString() {
        return String.format("Result armor = %.2f, num armors = %d, wasMainArmorReached = %b", this.resultArmor, this.plates.size(), this.wasMainArmorReached);
    }

}
