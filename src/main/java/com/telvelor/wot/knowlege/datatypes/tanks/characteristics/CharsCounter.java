/*
 * Computes a tank's displayed characteristics from a TankDetails and the indexes of the chosen
 * gun, turret, radio, engine and chassis. countCharacteristics stores those indexes and then fills
 * each char_ field of a Characts object by calling the char_ method of the same name through
 * reflection. When tank.hangarPassport is set, most methods return the module's stored value.
 * Otherwise they scale it by the crew factor CREW_BASE_FACTOR + CREW_SKILL_FACTOR * qualification
 * / 100 and apply crew skills and fitted devices or consumables. Several results build on others:
 * the dispersion values build on shot dispersion and on the rotation speeds, and specific power
 * builds on engine power and weight.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.characteristics;

import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Artefact;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Gun;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.ShellInfo;
import com.telvelor.wot.knowlege.datatypes.tanks.gunlimits.AngleLimits;
import com.telvelor.wot.knowlege.datatypes.tanks.gunlimits.SectorLimits;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Every char_ method takes no arguments, which is the shape countCharacteristics looks up by name.
 */
public class CharsCounter implements Serializable {
    /**
     * The tank is kept by reference, and outside hangar-passport mode char_weight writes its
     * weightFactor.
     */
    private TankDetails tank;

    /**
     * These five fields index tank.turrets, the selected turret's guns, tank.radios, tank.engines
     * and tank.chassis. They are set by countCharacteristics and are 0 until then, and an index
     * with no entry makes the getters fail.
     */
    int selected_gun;
    int selected_turret;
    int selected_radio;
    int selected_engine;
    int selected_chassis;

    /**
     * CREW_BASE_FACTOR + CREW_SKILL_FACTOR is 1, so the crew factor CREW_BASE_FACTOR +
     * CREW_SKILL_FACTOR * q / 100 is exactly 1 at qualification 100 and 0.57 at 0. Example: q 50 gives 0.57 + 0.215 = 0.785.
     */
    private static final float CREW_BASE_FACTOR = 0.57f;
    private static final float CREW_SKILL_FACTOR = 0.43f;

    public CharsCounter(TankDetails t) {
        this.tank = t;
    }

    /**
     * Hard-ground resistance is scaled by the inverse of the crew factor of role 4. At
     * qualification 100 the factor is 1, and at 50 it is 1 / 0.785, about 1.274, so lower
     * qualification means more resistance.
     */
    private Float char_hard_terra_resist_factor() {
        return (float) 1 / (CREW_BASE_FACTOR + CREW_SKILL_FACTOR * tank.crew.getRoleQualification(4) / (float) 100);
    }

    /**
     * Medium ground adds two reductions to the hard-ground factor: each level of
     * driver_badRoadsKing takes off 0.00025, and a grousers device multiplies by 0.952. Example:
     * qualification 100, level 100 and grousers give 0.975 * 1 * 0.952, about 0.928.
     */
    private Float char_medium_terra_resist_factor() {
        return ((float) 1 - tank.crew.getSkillLevel(4, "driver_badRoadsKing") * (float) 0.00025)
                * ((float) 1 / (CREW_BASE_FACTOR + CREW_SKILL_FACTOR * tank.crew.getRoleQualification(4) / (float) 100))
                * (tank.hasDeviceName("grousers") ? (float) 0.952 : (float) 1);
    }

    /**
     * Soft ground has the same shape as medium with stronger terms, 0.001 per skill level and
     * 0.909 for grousers. Level 100 with grousers at qualification 100 gives 0.9 * 0.909, about
     * 0.818.
     */
    private Float char_soft_terra_resist_factor() {
        return ((float) 1 - tank.crew.getSkillLevel(4, "driver_badRoadsKing") * (float) 0.001)
                * ((float) 1 / (CREW_BASE_FACTOR + CREW_SKILL_FACTOR * tank.crew.getRoleQualification(4) / (float) 100))
                * (tank.hasDeviceName("grousers") ? (float) 0.909 : (float) 1);
    }


    /**
     * Spread while the hull turns is the shot dispersion times the computed hull rotation speed
     * times the chassis rotationDispersionFactor. char_shot_dispersion_radius and
     * char_rotation_speed switch on hangarPassport themselves, so the passport branch gets stored
     * values from them and only leaves out the stabilizer term.
     */
    public Float char_after_chassis_rotation_dispersion_radius() {
        if (tank.hangarPassport) {
            return char_shot_dispersion_radius() *
                    (float) char_rotation_speed() * tank.chassis.get(selected_chassis).rotationDispersionFactor;
        }
        // Either aiming stabilizer gives 0.8, and having both still gives 0.8 because the two
        // names are tested with a single or.
        return char_shot_dispersion_radius() *
                (float) char_rotation_speed() * tank.chassis.get(selected_chassis).rotationDispersionFactor
                * (tank.hasDeviceName("aimingStabilizer_Mk1") || tank.hasDeviceName("aimingStabilizer_Mk2") ? (float) 0.8 : (float) 1);
    }

    /**
     * Spread right after firing is the shot dispersion times the gun's afterShotDispersion, with
     * the same 0.8 stabilizer term outside passport mode.
     */
    public Float char_after_shot_dispersion_radius() {
        if (tank.hangarPassport) {
            return char_shot_dispersion_radius() *
                    tank.turrets.get(selected_turret).guns.get(selected_gun).afterShotDispersion;
        }
        return char_shot_dispersion_radius() * tank.turrets.get(selected_turret).guns.get(selected_gun).afterShotDispersion
                * (tank.hasDeviceName("aimingStabilizer_Mk1") || tank.hasDeviceName("aimingStabilizer_Mk2") ? (float) 0.8 : (float) 1);
    }

    /**
     * Spread while driving uses the tank's maxSpeedForward rather than any current speed, so the
     * value stands for moving at top forward speed.
     */
    public Float char_after_tank_move_dispersion_radius() {
        if (tank.hangarPassport) {
            return char_shot_dispersion_radius() *
                    (float) tank.maxSpeedForward * tank.chassis.get(selected_chassis).movementDispersionFactor;
        }
        // Each point of driver_smoothDriving skill value cuts the spread by 0.0004, so a value of
        // 100 gives 0.96 on top of the stabilizer's 0.8.
        return char_shot_dispersion_radius() *
                (float) tank.maxSpeedForward * tank.chassis.get(selected_chassis).movementDispersionFactor
                * (tank.hasDeviceName("aimingStabilizer_Mk1") || tank.hasDeviceName("aimingStabilizer_Mk2") ? (float) 0.8 : (float) 1)
                * (1 - tank.crew.getSkillValue(4, "driver_smoothDriving") * (float) 0.0004);
    }

    /**
     * Spread while the turret turns uses char_turret_rotation_speed, so crew qualification and the
     * gasoline consumables that speed the turret up also widen this spread.
     */
    public Float char_after_turret_move_dispersion_radius() {
        if (tank.hangarPassport) {
            return char_shot_dispersion_radius() *
                    tank.turrets.get(selected_turret).guns.get(selected_gun).turretRotationDispersion * (float) char_turret_rotation_speed();
        }

        // gunner_smoothTurret takes off 0.00075 per point of skill value, giving 0.925 at 100.
        return char_shot_dispersion_radius() *
                tank.turrets.get(selected_turret).guns.get(selected_gun).turretRotationDispersion * (float) char_turret_rotation_speed()
                * (tank.hasDeviceName("aimingStabilizer_Mk1") || tank.hasDeviceName("aimingStabilizer_Mk2") ? (float) 0.8 : (float) 1)
                * (1 - tank.crew.getSkillValue(2, "gunner_smoothTurret") * (float) 0.00075);
    }

    /**
     * Outside passport mode, aim time is 1 / ((1 / aimTime) * factor), which is the stored time
     * divided by the crew factor of role 2. A factor below 1 therefore lengthens it, and
     * enhancedAimDrives then takes off 10%.
     */
    public Float char_aim_time() {
        if (tank.hangarPassport) {
            return tank.turrets.get(selected_turret).guns.get(selected_gun).aimTime;
        }
        return
                ((float) 1 / (((float) 1 / tank.turrets.get(selected_turret).guns.get(selected_gun).aimTime)
                        * (CREW_BASE_FACTOR + CREW_SKILL_FACTOR * (tank.crew.getRoleQualification(2) / 100)))) *
                        (tank.hasDeviceName("enhancedAimDrives") ? (float) 0.9 : (float) 1);
    }

    /**
     * Ammo bay health grows only once loader_pedant reaches 100: below that the factor is 1, and
     * at 100 it is 1.125. Either wet combat pack multiplies by 1.5, so a base of 100 with pedant
     * 100 and a pack gives 168.75.
     */
    public Float char_ammo_bay_max_health() {
        if (tank.hangarPassport) {
            return tank.ammoBayMaxHealth;
        }

        float pedant = tank.crew.getSkillValue(5, "loader_pedant");

        return (pedant < 100 ? (float) 1 : ((float) 1 + pedant * (float) 0.00125))
                * tank.ammoBayMaxHealth
                * ((tank.hasDeviceName("wetCombatPack_class1") || tank.hasDeviceName("wetCombatPack_class2")) ? (float) 1.5 : (float) 1);
    }

    /**
     * Regen health is returned as stored in both modes.
     */
    public Float char_ammo_bay_max_regen_health() {
        return tank.ammoBayMaxRegenHealth;
    }

    /**
     * Damage of a whole clip for each entry of damageValues, kept in the same order: each value
     * times clipCount. Damage 150 with clipCount 4 gives 600, and a gun with clipCount 0 yields
     * only zeros.
     */
    public ArrayList<Integer> char_baraban_damage() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int value : tank.turrets.get(selected_turret).guns.get(selected_gun).damageValues) {
            int count_barrels = tank.turrets.get(selected_turret).guns.get(selected_gun).clipCount;
            result.add(value * count_barrels);
        }
        return result;
    }

    public ArrayList<Integer> char_battle_levels() {
        return tank.battleLevels;
    }

    public Integer char_burst_count() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).burstCount;
    }

    /**
     * Converts burstRate with 60 / rate, so a rate of 120 gives 0.5. Because this is float
     * division, a rate of 0 gives infinity rather than an exception.
     */
    public Float char_burst_rate() {
        return (float) 60 / tank.turrets.get(selected_turret).guns.get(selected_gun).burstRate;
    }

    /**
     * Outside passport mode the stored health is first truncated to a whole number, then raised
     * 20% when a device with slug EnhancedSuspension is fitted. For example, 250.7 becomes 250 *
     * 1.2 = 300.
     */
    public Float char_chassis_max_health() {
        if (tank.hangarPassport) {
            return tank.chassis.get(selected_chassis).maxHealth;
        }

        return (float) ((int) tank.chassis.get(selected_chassis).maxHealth) *
                (tank.hasDeviceSlug("EnhancedSuspension") ? 1.2f : 1f);
    }

    public Float char_chassis_max_regen_health() {
        return tank.chassis.get(selected_chassis).maxRegenHealth;
    }

    /**
     * Outside passport mode the load limit is multiplied by the chassisMaxLoadFactor param of each
     * fitted device and rounded after every device. Slot value 0 is an empty slot and is skipped.
     * Example: 30000 with a factor of 1.1 gives 33000. A param text that is not a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    public Integer char_chassis_maxload() {
        if (tank.hangarPassport) {
            return tank.chassis.get(selected_chassis).maxLoad;
        }
        int value = tank.chassis.get(selected_chassis).maxLoad;
        for (int i : tank.optionalDeviceSlots) {
            if (i != 0) {
                Artefact currentDevice = tank.deviceList.get(i);
                if (currentDevice.params.containsKey("chassisMaxLoadFactor")) {
                    value = Math.round((float)value *
                    Float.parseFloat(currentDevice.params.get("chassisMaxLoadFactor")));
                }
            }
        }
        return value;
    }

    public Float char_clearance() {
        return tank.clearance;
    }

    public Integer char_clips_count() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).clipCount;
    }

    public ArrayList<Integer> char_damage() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).damageValues;
    }

    /**
     * Damage per minute for each damage value uses 60 / char_reload_time() shots a minute, so crew
     * and rammers count but clip timing from char_fire_rate does not. Damage 100 with a 10 s
     * reload gives 6 shots and 600.
     */
    public ArrayList<Float> char_dpm() {
        Float rpm = (float) 60 / char_reload_time();
        ArrayList<Float> result = new ArrayList<Float>();
        for (Integer value : tank.turrets.get(selected_turret).guns.get(selected_gun).damageValues)
            result.add(value * rpm);
        return result;
    }

    /**
     * filterCyclone raises engine health by half outside passport mode.
     */
    public Float char_engine_max_health() {
        if (tank.hangarPassport) {
            return tank.engines.get(selected_engine).maxHealth;
        }
        return tank.engines.get(selected_engine).maxHealth *
                (tank.hasDeviceName("filterCyclone") ? 1.5f : 1f);
    }

    public Float char_engine_max_regen_health() {
        return tank.engines.get(selected_engine).maxRegenHealth;
    }

    /**
     * Outside passport mode every fitted consumable among the four slugs multiplies the power, and
     * the result is rounded up. Example: 500 with gasoline105 and qualityOil gives 500 * 1.1 *
     * 1.05 = 577.5, which becomes 578. Math.round after Math.ceil does not change the value; it
     * only yields a long for the int cast.
     */
    public Integer char_engine_power() {
        if (tank.hangarPassport) {
            return tank.engines.get(selected_engine).power;
        }
        return (int) Math.round(Math.ceil(tank.engines.get(selected_engine).power *
                (float) (tank.hasEquipmentSlug("gasoline105") ? 1.1 : 1) *
                (float) (tank.hasEquipmentSlug("gasoline100") ? 1.05 : 1) * (float) (tank.hasEquipmentSlug("qualityOil") ? 1.05 : 1)
                * (float) (tank.hasEquipmentSlug("lendLeaseOil") ? 1.05 : 1)));
    }

    public ArrayList<Float> char_exp_radius() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).explosionRadiusValues;
    }

    /**
     * Fire chance drops to 0.75 only when driver_tidyPerson's value is at least 100, and
     * autoExtinguishers take off another 10%. Example: 20 with both gives 13.5, rounded up to 14.
     */
    public Integer char_fire_chance() {
        if (tank.hangarPassport) {
            return tank.engines.get(selected_engine).fireChance;
        }
        return (int) Math.round(Math.ceil(tank.engines.get(selected_engine).fireChance *
                (float) (tank.crew.getSkillValue(4, "driver_tidyPerson") < 100 ? 1 : 0.75)
                * (float) (tank.hasEquipmentSlug("autoExtinguishers") ? 0.9 : 1)));
    }

    /**
     * Returns shots per minute. With clipCount 0 it is simply 60 / reload time. For clip guns one
     * cycle is the reload plus clipCount shots spaced 60 / clipFireRate seconds apart, shared over
     * clipCount shots. Example: reload 20 s, clipFireRate 30 and clipCount 4 give (20 + 2 * 4) / 4
     * = 7 s a shot, about 8.57 a minute.
     */
    public Float char_fire_rate() {
        Gun temp = tank.turrets.get(selected_turret).guns.get(selected_gun);
        if (tank.turrets.get(selected_turret).guns.get(selected_gun).clipCount == 0) {
            return (float) 60 / char_reload_time();
        }
        return (float) 60 / ((char_reload_time() + (float) 60 / temp.clipFireRate * temp.clipCount) / temp.clipCount);
    }

    public ArrayList<Float> char_flytime() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).flyTimeValues;
    }

    /**
     * carbonDioxide raises fuel tank health by half outside passport mode.
     */
    public Float char_fuel_tank_max_health() {
        if (tank.hangarPassport)
            return tank.fuelTankMaxHealth;
        return tank.fuelTankMaxHealth *
                (tank.hasDeviceName("carbonDioxide") ? 1.5f : 1f);
    }

    public Float char_fuel_tank_max_regen_health() {
        return tank.fuelTankMaxRegenHealth;
    }

    public Float char_gun_max_health() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).maxHealth;
    }

    public Float char_gun_max_regen_health() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).maxRegenHealth;
    }

    public Float char_hard_terra_resist() {
        return tank.hangarPassport ? tank.chassis.get(selected_chassis).hardTerrainResistance :
                tank.chassis.get(selected_chassis).hardTerrainResistance * char_hard_terra_resist_factor();
    }

    /**
     * Total hit points are the hull's plus the selected turret's, and neither the mode nor any
     * device changes them.
     */
    public Integer char_health() {
        return tank.hullHealth + tank.turrets.get(selected_turret).health;
    }

    public Float char_hull_armor_back() {
        return tank.hullArmorBack;
    }

    public Float char_hull_armor_front() {
        return tank.hullArmorFront;
    }

    public Float char_hull_armor_side() {
        return tank.hullArmorSide;
    }

    /**
     * Converts clipFireRate with 60 / rate, so 30 gives 2.
     */
    public Float char_incasete_reloadtime() {
        return (float) 60 / tank.turrets.get(selected_turret).guns.get(selected_gun).clipFireRate;
    }

    public Float char_invisibility_moving() {
        // In passport mode the qualification is taken as 100, so the stealth value is
        // left as base. The camouflage bonus is added only when
        // withCamo is set, and the result is in percent.
        float value = tank.hangarPassport ? 1f : (tank.crew.getCrewQualification() / (float) 100);
        // Example: invisibilityMoving 0.2, turret factor 1, qualification 100 and camouflage bonus
        // 0.05 give 0.2 * 1 * 1 * 100 + 5 = 25. Without camouflage, qualification 0 gives 0.2 *
        // 0.57 * 100 = 11.4.
        return tank.invisibilityMoving * tank.turrets.get(selected_turret).invisibilityFactor * (CREW_BASE_FACTOR + value * CREW_SKILL_FACTOR) * 100 +
                (tank.withCamo ? tank.invisibilityCamouflageBonus * 100 : 0);
    }

    /**
     * The after-shot factor scales the finished moving value, camouflage bonus included.
     */
    public Float char_invisibility_moving_after_shot() {
        float result = char_invisibility_moving();
        return result * tank.turrets.get(selected_turret).guns.get(selected_gun).afterShotInvisibilityFactor;
    }

    /**
     * Standing stealth uses the same crew and camouflage terms as char_invisibility_moving,
     * applied to invisibilityStill.
     */
    public Float char_invisibility_still() {
        float value = tank.hangarPassport ? 1f : (tank.crew.getCrewQualification() / (float) 100);
        return tank.invisibilityStill * tank.turrets.get(selected_turret).invisibilityFactor * (CREW_BASE_FACTOR + value * CREW_SKILL_FACTOR) * 100 +
                (tank.withCamo ? tank.invisibilityCamouflageBonus * 100 : 0);
    }

    public Float char_invisibility_still_after_shot() {
        float result = char_invisibility_still();
        return result * tank.turrets.get(selected_turret).guns.get(selected_gun).afterShotInvisibilityFactor;
    }

    /**
     * The net bonus is added after the after-shot factor, so firing does not reduce it; like the
     * other bonuses it is turned into percent by times 100.
     */
    public Float char_invisibility_still_after_shot_camo_net() {
        return char_invisibility_still_after_shot() + tank.invisibilityCamouflageNetBonus * 100;
    }

    public Float char_invisibility_still_camo_net() {
        return char_invisibility_still() + tank.invisibilityCamouflageNetBonus * 100;
    }


    /**
     * Reads flyMax from the gun's first shells entry only. A gun with no shells makes get(0) fail,
     * and an entry of another type fails the cast.
     */
    public Boolean char_is_fly_max() {
        return ((ShellInfo) tank.turrets.get(selected_turret).guns.get(selected_gun).shells.get(0)).flyMax;
    }


    public Integer char_max_ammo() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).maxAmmo;
    }

    public Integer char_max_climb_angle() {
        return tank.chassis.get(selected_chassis).maxClimbAngle;
    }

    public ArrayList<Integer> char_max_fly_distance() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).maxDistanceValues;
    }

    /**
     * Largest repair bill: each part's stored max health times its repair cost, summed over hull
     * plus turret, chassis, engine, radio, triplex, rotator, gun, fuel tank and ammo bay, then
     * rounded. Health raised by devices in other methods is not used. The hull-plus-turret term
     * alone for 1000 health at cost 2 is 2000.
     */
    public Integer char_max_repair_cost() {
        return Math.round((float)(tank.hullHealth + tank.turrets.get(selected_turret).health)*tank.repairCost +
                	(float)tank.chassis.get(selected_chassis).maxHealth * (float)tank.chassis.get(selected_chassis).repairCost +
                	(float)tank.engines.get(selected_engine).maxHealth * (float)tank.engines.get(selected_engine).repairCost +
                	(float)tank.radios.get(selected_radio).maxHealth * (float)tank.radios.get(selected_radio).repairCost +
                	(float)tank.turrets.get(selected_turret).triplexMaxHealth * (float)tank.turrets.get(selected_turret).triplexRepairCost +
                	(float)tank.turrets.get(selected_turret).rotatorMaxHealth * (float)tank.turrets.get(selected_turret).rotatorRepairCost +
                	(float)tank.turrets.get(selected_turret).guns.get(selected_gun).maxHealth * (float)tank.turrets.get(selected_turret).guns.get(selected_gun).repairCost +
                	(float)tank.fuelTankMaxHealth * tank.fuelTankRepairCost +
                	(float)tank.ammoBayMaxHealth * tank.ammoBayRepairCost);
    }

    public Integer char_max_speed_back() {
        return tank.maxSpeedBack;
    }

    public Integer char_max_speed_forvard() {
        return tank.maxSpeedForward;
    }

    public Float char_medium_terra_resist() {
        return tank.hangarPassport ? tank.chassis.get(selected_chassis).mediumTerrainResistance : tank.chassis.get(selected_chassis).mediumTerrainResistance * char_medium_terra_resist_factor();
    }

    /**
     * Cheapest repair bill counts only hull plus turret health times repairCost, which is the
     * first term of char_max_repair_cost.
     */
    public Integer char_min_repair_cost() {
        return Math.round((tank.hullHealth + tank.turrets.get(selected_turret).health) * tank.repairCost);
    }

    public ArrayList<Integer> char_module_damage() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).modulDamageValues;
    }

    public ArrayList<Integer> char_piercing() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).piercingValues;
    }

    public ArrayList<Float> char_piercing_down() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).piercingLossValues;
    }

    public SectorLimits char_pitch_limits() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).pitchLimits;
    }

    /**
     * Outside passport mode, range is the crew factor of role 3 times the stored distance. It is
     * raised by 0.002 per point of radioman_inventor skill value when that value is non-zero, then
     * rounded up. Example: qualification 100, distance 400 and inventor 100 give 1.2 * 400 = 480.
     */
    public Integer char_radio_distance() {
        if (tank.hangarPassport) {
            return tank.radios.get(selected_radio).distance;
        } else {
            float inventor = tank.crew.getSkillValue(3, "radioman_inventor");
            float d = tank.radios.get(selected_radio).distance;
            return (int) Math.round(Math.ceil(
                    (inventor == 0 ? (float) 1 : ((float) 1 + (float) 0.002 * inventor)) *
                    ((CREW_BASE_FACTOR + CREW_SKILL_FACTOR * (tank.crew.getRoleQualification(3) / 100)) * d)));
        }
    }

    public Float char_radio_max_health() {
        return tank.radios.get(selected_radio).maxHealth;
    }

    public Float char_radio_max_regen_health() {
        return tank.radios.get(selected_radio).maxRegenHealth;
    }

    /**
     * Reload time is the stored time divided by the crew factor of role 5, then multiplied by 0.9
     * for each rammer name found. The four names are tested separately, so two different rammers
     * give 0.81. Example: 10 s at qualification 100 with one rammer gives 9 s.
     */
    public Float char_reload_time() {
        if (tank.hangarPassport) {
            return tank.turrets.get(selected_turret).guns.get(selected_gun).reloadTime;
        } else {
            float rr = tank.turrets.get(selected_turret).guns.get(selected_gun).reloadTime;
            return ((float) 1 / (((float) 1 / rr) *
                    (CREW_BASE_FACTOR + CREW_SKILL_FACTOR * (tank.crew.getRoleQualification(5) / 100))))
                    * (tank.hasDeviceName("largeCaliberHowitzerRammer") ? (float) 0.9 : (float) 1)
                    * (tank.hasDeviceName("largeCaliberTankRammer") ? (float) 0.9 : (float) 1)
                    * (tank.hasDeviceName("mediumCaliberHowitzerRammer") ? (float) 0.9 : (float) 1)
                    * (tank.hasDeviceName("mediumCaliberTankRammer") ? (float) 0.9 : (float) 1);
        }
    }

    /**
     * Outside passport mode the stored traverse is divided by the average of the hard, medium and
     * soft terrain factors and by 1 - 0.0005 per level of driver_virtuoso. Example: qualification
     * 100, no skills and grousers average (1 + 0.952 + 0.909) / 3, about 0.954, so 30 becomes
     * about 31.46, rounded to 31.
     */
    public Integer char_rotation_speed() {
        if (tank.hangarPassport) {
            return tank.chassis.get(selected_chassis).rotationSpeed;
        } else {
            float res = (char_hard_terra_resist_factor() +
                    char_medium_terra_resist_factor() +
                    char_soft_terra_resist_factor()) / 3;
            float rr = tank.crew.getSkillLevel(4, "driver_virtuoso");
            return Math.round(tank.chassis.get(selected_chassis).rotationSpeed / (1 - rr * (float) 0.0005) / res);
        }
    }

    /**
     * Outside passport mode this is the stored dispersion divided by the crew factor of role 2. It
     * is the base that all four after_ dispersion methods scale.
     */
    public Float char_shot_dispersion_radius() {
        if (tank.hangarPassport) {
            return tank.turrets.get(selected_turret).guns.get(selected_gun).shotDispersion;
        }
        return (float) 1 / ((float) 1 / tank.turrets.get(selected_turret).guns.get(selected_gun).shotDispersion * ((CREW_BASE_FACTOR + CREW_SKILL_FACTOR * (tank.crew.getRoleQualification(2) / 100))));
    }

    public Float char_soft_terra_resist() {
        return tank.hangarPassport ? tank.chassis.get(selected_chassis).softTerrainResistance : tank.chassis.get(selected_chassis).softTerrainResistance *
                char_soft_terra_resist_factor();
    }

    public Float char_tankHeight() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).height;
    }

    public Float char_tankLengthWithGun() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).lengthWithGun;
    }

    public Float char_tankLengthWithoutGun() {
        return tank.turrets.get(selected_turret).lengthWithoutGun;
    }

    public Float char_tankWidth() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).width;
    }

    public Float char_triplex_max_health() {
        return tank.turrets.get(selected_turret).triplexMaxHealth;
    }

    public Float char_triplex_max_regen_health() {
        return tank.turrets.get(selected_turret).triplexMaxRegenHealth;
    }

    /**
     * A turretless tank reports 0 armor here without reading the turret's armor values.
     */
    public Float char_turret_armor_back() {
        return tank.turretless ? (float) 0 : tank.turrets.get(selected_turret).armorBack;
    }

    public Float char_turret_armor_front() {
        return tank.turretless ? (float) 0 : tank.turrets.get(selected_turret).armorFront;
    }

    public Float char_turret_armor_side() {
        return tank.turretless ? (float) 0 : tank.turrets.get(selected_turret).armorSide;
    }


    /**
     * Returns the stored speed rounded up in passport mode. Otherwise it scales by the crew factor
     * of role 2 and by the gasoline105 and gasoline100 boosts, which can both apply, then rounds
     * up. The second ceil does not change the value.
     */
    public Integer char_turret_rotation_speed() {
        float rs = tank.turrets.get(selected_turret).rotationSpeed;
        if (tank.hangarPassport) {
            return (int) Math.ceil(Math.ceil(rs));
        } else {
            float crew = (float) (CREW_BASE_FACTOR + CREW_SKILL_FACTOR * (tank.crew.getRoleQualification(2) / 100)) * rs;
            return (int) Math.ceil(Math.ceil(crew * (float) (tank.hasEquipmentSlug("gasoline105") ? 1.1 : 1) *
                    (float) (tank.hasEquipmentSlug("gasoline100") ? 1.05 : 1)));
        }
    }

    public Float char_turret_rotator_max_health() {
        return tank.turrets.get(selected_turret).rotatorMaxHealth;
    }

    public Float char_turret_rotator_max_regen_health() {
        return tank.turrets.get(selected_turret).rotatorMaxRegenHealth;
    }

    /**
     * Specific power is engine power per thousand units of weight: 500 power at weight 25000 gives
     * 500 / 25 = 20. It calls char_weight, so outside passport mode it also rewrites
     * tank.weightFactor.
     */
    public Float char_udel_power() {
        return ((float) char_engine_power()) / (((float) char_weight()) / (float) 1000);
    }

    /**
     * Same scaling as turret traverse, but the passport branch returns the stored float unrounded
     * while the other branch rounds up.
     */
    public Float char_vertical_aim_speed() {
        float rs = tank.turrets.get(selected_turret).guns.get(selected_gun).verticalAimSpeed;
        if (tank.hangarPassport) {
            return rs;
        } else {
            float crew = (float) (CREW_BASE_FACTOR + CREW_SKILL_FACTOR * (tank.crew.getRoleQualification(2) / 100)) * rs;
            return (float) Math.ceil(crew * (float) (tank.hasEquipmentSlug("gasoline105") ? 1.1 : 1) *
                    (float) (tank.hasEquipmentSlug("gasoline100") ? 1.05 : 1));
        }
    }

    /**
     * Outside passport mode, range is the crew factor of role 1 times the stored radius, times 1.1
     * with coatedOptics. It adds 0.0003 per level of radioman_finder and 0.0002 per level of
     * commander_eagleEye, each only when non-zero, and rounds to nearest. Radius 400 at
     * qualification 100 with coatedOptics and no skills gives 440.
     */
    public Integer char_vision() {
        if (tank.hangarPassport) {
            return tank.turrets.get(selected_turret).visionRadius;
        } else {
            float finder = tank.crew.getSkillLevel(3, "radioman_finder");
            float eagle = tank.crew.getSkillLevel(1, "commander_eagleEye");
            float crew = (tank.crew.getRoleQualification(1) / 100);
            float vr = tank.turrets.get(selected_turret).visionRadius;
            return Math.round(
                    (finder == 0 ? (float) 1 : ((float) 1 + (float) 0.0003 * finder)) *
                    ((float) (CREW_BASE_FACTOR + CREW_SKILL_FACTOR * (tank.crew.getRoleQualification(1) / 100)) * vr
                            * (float) (tank.hasDeviceName("coatedOptics") ? 1.1 : 1) *
                    (eagle == 0 ? (float) 1 : ((float) 1 + (float) 0.0002 * eagle))));
        }
    }

    /**
     * This has no passport branch, so the crew factor and skills always apply. It uses 1.25 for a
     * stereoscope instead of the coatedOptics term and rounds up. Radius 400 at qualification 100
     * with a stereoscope gives 500.
     */
    public Integer char_vision_stereoscope() {
        float finder = tank.crew.getSkillLevel(3, "radioman_finder");
        float eagle = tank.crew.getSkillLevel(1, "commander_eagleEye");
        float vr = tank.turrets.get(selected_turret).visionRadius;
        return (int) Math.round(Math.ceil(
                (finder == 0 ? (float) 1 : ((float) 1 + (float) 0.0003 * finder)) *
                ((float) (CREW_BASE_FACTOR + CREW_SKILL_FACTOR * (tank.crew.getRoleQualification(1) / 100)) * vr
                        * (float) (tank.hasDeviceName("stereoscope") ? 1.25 : 1) *
                (eagle == 0 ? (float) 1 : ((float) 1 + (float) 0.0002 * eagle)))));
    }

    /**
     * Base weight is hull plus fuel tank plus the five selected modules, and passport mode stops
     * there.
     */
    public Integer char_weight() {
        int tmp = (tank.hullWeight + tank.fuelTankWeight + tank.chassis.get(selected_chassis).weight +
                tank.engines.get(selected_engine).weight + tank.radios.get(selected_radio).weight +
                tank.turrets.get(selected_turret).weight + tank.turrets.get(selected_turret).guns.get(selected_gun).weight);
        if (tank.hangarPassport) {
            return tmp;
        }
        // The first pass adds the fixed weight of devices with weightFactor 0, so the factor
        // devices of the second pass scale a total that already includes those weights.
        for (int i : tank.optionalDeviceSlots) {
            if (i != 0) {
                Artefact currentDevice = tank.deviceList.get(i);
                if (currentDevice.weightFactor == 0) {
                    tmp += currentDevice.weight;
                }
            }
        }
        // This writes to the tank: weightFactor is reset to 1 and keeps only the factor of the last
        // factor device in slot order.
        tank.weightFactor = 1f;
        for (int i : tank.optionalDeviceSlots) {
            if (i != 0) {
                Artefact currentDevice = tank.deviceList.get(i);
                if (currentDevice.weightFactor != 0) {
                    // Each factor device grows the running total to tmp * (1 + f), rounded each
                    // time. Example: 20000 with f 0.1 gives 22000, and a second device with 0.05
                    // then gives 23100.
                    tmp = Math.round((float) tmp * currentDevice.weightFactor + tmp);
                    tank.weightFactor = currentDevice.weightFactor;
                }
            }

        }

        return tmp;
    }

    public AngleLimits char_yaw_limits() {
        return tank.turrets.get(selected_turret).guns.get(selected_gun).yawLimits;
    }

    /**
     * The five indexes are stored first because every char_ method invoked below reads them.
     */
    public void countCharacteristics(Characts ch, int gun, int turret, int radio, int engine, int chassis) {
        this.selected_chassis = chassis;
        this.selected_engine = engine;
        this.selected_gun = gun;
        this.selected_radio = radio;
        this.selected_turret = turret;

        // Every "char_" field of the target is filled by the method of the same name.
        Class<?>[] things_types = new Class<?>[0];
        // getDeclaredFields returns only fields declared on ch's runtime class, not inherited
        // ones, and in no set order, so the order of the char_ calls is not fixed.
        for (Field intrinsic : ch.getClass().getDeclaredFields()) {
            String field_name = intrinsic.getName();
            // The length check keeps substring from throwing on names shorter than five
            // characters.
            if (field_name.length() >= 5 && field_name.substring(0, 5).equals("char_")) {
                try {
                    // The lookup uses this object's runtime class and an empty parameter list, so
                    // only a no-argument method declared directly on that class matches. A char_
                    // field with no such method ends in NoSuchMethodException.
                    Method mtd = Class.forName(this.getClass().getName()).
                            getDeclaredMethod("char_" + field_name.substring(5), things_types);
                    Object ret_value = mtd.invoke(this);
                    // The returned object is stored as is, so its type must fit the field's type
                    // or set throws.
                    intrinsic.set(ch, ret_value);
                } catch (Exception e) {
                    // Any failure prints the trace and aborts with a RuntimeException that has no
                    // cause. Fields set before the failure keep their new values.
                    e.printStackTrace();
                    throw new RuntimeException();
                }
            }
        }
    }
}
