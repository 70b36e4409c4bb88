/*
 * Holds the computed characteristics of one tank setup as public, individually assignable fields,
 * and is serializable along with them. The constructor only wraps the given TankDetails in a
 * CharsCounter. countCharacteristics then hands this object and the chosen module indexes to that
 * counter. Nothing here fills or checks the fields itself, so each keeps its default of null until
 * something assigns it.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.characteristics;

import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.tanks.gunlimits.AngleLimits;
import com.telvelor.wot.knowlege.datatypes.tanks.gunlimits.SectorLimits;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Класс, хранящий рассчитанные характеристики
 */
public class Characts implements Serializable {

    /**
     * Boxed Float and Integer types are used throughout, so an unset value is null rather than 0,
     * and unboxing one that was never assigned throws NullPointerException.
     */
    public Float char_udel_power;
    public Integer char_engine_power;
    public Float char_tankWidth;
    public Float char_tankHeight;
    public Float char_tankLengthWithGun;
    public Float char_tankLengthWithoutGun;
    public Float char_clearance;
    public Integer char_max_speed_forvard;
    public Integer char_max_speed_back;
    public Integer char_rotation_speed;
    public Integer char_max_climb_angle;
    public Float char_soft_terra_resist;
    public Float char_medium_terra_resist;
    public Float char_hard_terra_resist;

    public Integer char_vision;
    public Integer char_vision_stereoscope;
    public Integer char_fire_chance;
    public Float char_incasete_reloadtime;

    public Float char_vertical_aim_speed;
    public Integer char_turret_rotation_speed;
    public Float char_shot_dispersion_radius;
    public Float char_after_shot_dispersion_radius;
    public Float char_after_turret_move_dispersion_radius;
    public Float char_after_chassis_rotation_dispersion_radius;
    public Float char_after_tank_move_dispersion_radius;
    public Float char_invisibility_still;
    public Float char_invisibility_moving;
    public Float char_invisibility_still_after_shot;
    public Float char_invisibility_moving_after_shot;
    public Float char_invisibility_still_camo_net;
    public Float char_invisibility_still_after_shot_camo_net;
    public Float char_aim_time;
    public Integer char_radio_distance;
    public Integer char_clips_count;
    public Float char_burst_rate;
    public Integer char_burst_count;

    /**
     * List fields are null rather than empty until assigned, so callers must check before
     * iterating; nothing here ties the lengths of the lists to each other.
     */
    public ArrayList<Integer> char_damage;
    public ArrayList<Integer> char_piercing;
    public ArrayList<Float> char_piercing_down;
    public ArrayList<Float> char_dpm;
    public ArrayList<Float> char_flytime;
    /**
     * A Boolean, so it has three states: true, false, and null when never assigned.
     */
    public  Boolean char_is_fly_max;
    public ArrayList<Integer> char_max_fly_distance;
    //радиус вылета осколков для каждой пушки
    public ArrayList<Float> char_exp_radius;

    public ArrayList<Integer> char_module_damage;
    public ArrayList<Integer> char_baraban_damage;
    public ArrayList<Integer> char_battle_levels;
    public Float char_reload_time;
    public Float char_fire_rate;

    public Integer char_weight;
    public Integer char_max_repair_cost;
    public Integer char_min_repair_cost;
    public Integer char_health;
    public Float char_engine_max_health;
    public Float char_engine_max_regen_health;
    public Integer char_chassis_maxload;
    public Float char_chassis_max_health;
    public Float char_chassis_max_regen_health;
    public Float char_gun_max_health;
    public Float char_gun_max_regen_health;

    public Float char_ammo_bay_max_health;
    public Float char_ammo_bay_max_regen_health;
    public Float char_triplex_max_health;
    public Float char_triplex_max_regen_health;
    public Float char_fuel_tank_max_health;
    public Float char_fuel_tank_max_regen_health;

    public Float char_turret_rotator_max_health;
    public Float char_turret_rotator_max_regen_health;

    public Integer char_max_ammo;

    public Float char_radio_max_health;
    public Float char_radio_max_regen_health;

    public Float char_hull_armor_side;
    public Float char_hull_armor_front;
    public Float char_hull_armor_back;
    public Float char_turret_armor_side;
    public Float char_turret_armor_front;
    public Float char_turret_armor_back;

    /**
     * Turret yaw range; its unlimited is true only for exactly -180 to 180.
     */
    public AngleLimits char_yaw_limits;
    /**
     * Pitch limits stored per sector name; writing the side or back keys changes the flags that
     * SectorLimits reports.
     */
    public SectorLimits char_pitch_limits;




    /**
     * Not transient, so serializing a Characts also writes this counter, which must then be
     * Serializable itself or serialization fails.
     */
    private CharsCounter counter;

    /**
     * Creates only the counter; every characteristic field is left null by this constructor.
     */
    public Characts(TankDetails tank){
        counter = new CharsCounter(tank);
    }

    //посчитать все
    public void countCharacteristics(int gun, int turret, int radio, int engine, int chassis){
        // Hands this instance to the counter with the list indexes of the selected gun, turret,
        // radio, engine and chassis, passed on in this order.
        counter.countCharacteristics(this, gun, turret, radio, engine, chassis);
    }

}
