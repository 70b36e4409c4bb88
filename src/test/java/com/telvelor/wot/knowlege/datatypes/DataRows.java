/*
 * Fills the app's main database with one complete small tank, so the data tests can build
 * TankDetails, Tank and crew objects from real rows. tankOne opens the database through
 * DatabaseHelper, runs each INSERT in array order and closes it. The numbers are chosen so tests
 * can trace them. For example, the module weights 10000 + 500 + 9000 + 700 + 100 + 1500 + 1200 sum
 * to 23000, and each module kind has its own unlock xp value.
 */
package com.telvelor.wot.knowlege.datatypes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

/**
 * Rows of one small tank in the main database, written with plain SQL: tank 1 ("t1", nation
 * "ussr") with one chassis, engine, radio, turret and gun, two shells, one device, one equipment,
 * a commander and a gunner, and an unlock row for each module. Tank 2 ("t2") is unlocked from it.
 */
public class DataRows {
    /**
     * This must run before any TankDetails or Tank for id 1 or 2 is built, because those
     * constructors read these rows.
     */
    public static void tankOne(Context context) {
        // The database is opened writable because every statement below is an INSERT; the tables
        // and columns they name must exist in the schema this helper provides.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Inserts without a column list, such as the link rows, the unlock rows and
        // tanks_optional_devices, fill columns by position, so they depend on the column order the
        // tables are created with. Tank 2 names only some columns and leaves the rest to the table
        // defaults, with visible 0. fueltankID 1 points at the fueltanks row (weight 500), and
        // stok_gun_sug matches the gun slug 'gun75'. tank_guns ties gun 61 to turret 51, and the
        // guns_shells ord values 0 and 1 put the AP shell before the HE shell.
        String[] rows = {
            "INSERT INTO tanks (tank_id, tank_slug, tank_name, tank_shortname, tank_type, tank_nation, tank_level, tank_price, tank_gold, tank_gift, tank_notInShop, tank_secret, elite, visible, ingame_id, ingame_nation_id, fueltankID, noturret, tank_hullHealth, tank_hullWeight, tank_maxSpeedForvard, tank_maxSpeedBack, new_tree, stok_gun_sug, icon_offset, icon_size)"
                + " VALUES (1, 't1', 'Tank One', 'T1', 'mediumTank', 'ussr', 5, 350000, 0, 0, 0, 0, 1, 1, 11, 'ussr', 1, 0, 400, 10000, 50, 20, '[]', 'gun75', 0, 0)",
            "INSERT INTO tanks (tank_id, tank_slug, tank_name, tank_shortname, tank_type, tank_nation, tank_level, tank_price, visible, ingame_id, ingame_nation_id, fueltankID, new_tree, icon_offset, icon_size)"
                + " VALUES (2, 't2', 'Tank Two', 'T2', 'heavyTank', 'ussr', 6, 900000, 0, 12, 'ussr', 1, '[]', 10, 20)",
            "INSERT INTO fueltanks (id, weight, maxHealth) VALUES (1, 500, 200)",
            "INSERT INTO ord_nations (nation_id, ord) VALUES ('ussr', 1)",
            "INSERT INTO chassis (chassis_id, chassis_slug, chassis_name, chassis_level, chassis_maxload, chassis_maxModuleHealth, chassis_price, chassis_rotationSpeed, chassis_weight, maxClimbAngle)"
                + " VALUES (21, 'tracks_slug', 'Tracks', 5, 30000, 120, 4000, 40, 9000, 25)",
            "INSERT INTO chassis_tanks VALUES (1, 21, 0)",
            "INSERT INTO engines (engine_id, engine_slug, engine_name, engine_level, engine_fireStartingChance, engine_power, engine_price, engine_weight)"
                + " VALUES (31, 'engine_slug', 'Engine', 5, 15, 500, 6000, 700)",
            "INSERT INTO engine_tanks VALUES (1, 31, 0)",
            "INSERT INTO radios (radio_id, radio_slug, radio_name, radio_level, radio_distance, radio_weight) VALUES (41, 'radio_slug', 'Radio', 4, 450, 100)",
            "INSERT INTO radios_tanks VALUES (1, 41, 0)",
            "INSERT INTO turrets (turret_id, turret_slug, turret_name, turret_ArmorBack, turret_ArmorFront, turret_ArmorSide, turret_level, turret_maxHealth, turret_maxSurveyingDeviceRegenHealth, turret_price, turret_rotationSpeed, turret_vision, turret_weight)"
                + " VALUES (51, 'turret_slug', 'Turret', 40, 80, 60, 5, 120, 2, 9000, 44, 350, 1500)",
            "INSERT INTO turrets_tanks VALUES (1, 51, 0)",
            "INSERT INTO tank_guns (id, tank_id, turret_id, level, ord, gun_slug, name, price, weight, reloadTime, aimingTime, yaw_limit_left, yaw_limit_right)"
                + " VALUES (61, 1, 51, 5, 0, 'gun75', '75 mm Gun', 20000, 1200, 4.5, 2.3, -180, 180)",
            "INSERT INTO shells (shell_id, caliber, damage, kind, name, price, icon) VALUES (71, 75, 110, 'ARMOR_PIERCING', 'AP', 50, 'ap')",
            "INSERT INTO shells (shell_id, caliber, damage, kind, name, price, icon) VALUES (72, 75, 75, 'HIGH_EXPLOSIVE', 'HE', 40, 'he')",
            "INSERT INTO guns_shells (gun_id, shell_id, ord, piercingPower, piercingPower500, maxDistance, flyTime) VALUES (61, 71, 0, 110, 90, 720, 0.5)",
            "INSERT INTO guns_shells (gun_id, shell_id, ord, piercingPower, piercingPower500, maxDistance, flyTime) VALUES (61, 72, 1, 38, 38, 720, 0.6)",
            "INSERT INTO unlocks VALUES (1, 'chassis', 21, 'tracks_slug', 1100)",
            "INSERT INTO unlocks VALUES (1, 'engine', 31, 'engine_slug', 1200)",
            "INSERT INTO unlocks VALUES (1, 'radio', 41, 'radio_slug', 1300)",
            "INSERT INTO unlocks VALUES (1, 'turret', 51, 'turret_slug', 1400)",
            "INSERT INTO unlocks VALUES (1, 'gun', 61, 'gun75', 1500)",
            "INSERT INTO unlocks VALUES (1, 'vehicle', 2, 't2', 25000)",
            "INSERT INTO optional_devices (device_id, device_slug, device_name, device_icon, type, device_removable, device_weight, device_price, device_vehicleWeightFraction)"
                + " VALUES (81, 'grousers', 'Grousers', 'grousers', 'Grousers', 0, 0, 5000, 0.1)",
            "INSERT INTO tanks_optional_devices VALUES (1, 81)",
            "INSERT INTO equipments (equip_id, equip_slug, equip_gold, equip_name, equip_icon, type, equip_price, notInShop, extra) VALUES (91, 'gasoline105', 1, 'Fuel', 'fuel', 'fuel', 10, 0, '{}')",
            "INSERT INTO tanks_equipments VALUES (1, 91)",
            "INSERT INTO tankmen (man_id, man_name, man_slug) VALUES (1, 'Commander', 'commander')",
            "INSERT INTO tankmen (man_id, man_name, man_slug) VALUES (2, 'Gunner', 'gunner')",
            "INSERT INTO tank_crew (id, tank_id, tankmen_id) VALUES (1, 1, 1)",
            "INSERT INTO tank_crew (id, tank_id, tankmen_id) VALUES (2, 1, 2)",
            "INSERT INTO skills (skill_id, skill_role_id, skill_slug, skill_name, skill_icon, skill_typename, skill_value1) VALUES (1, 0, 'camouflage', 'Camouflage', 'camo.png', 'skill', 1)",
            "INSERT INTO skills (skill_id, skill_role_id, skill_slug, skill_name, skill_icon, skill_typename, skill_value1) VALUES (2, 1, 'commander_eagleEye', 'Eagle Eye', 'eye.png', 'skill', 1)",
        };
        // Statements run one by one in array order. A statement that fails throws SQLException out
        // of the loop, so the rows before it stay written and the rest are skipped.
        for (String row : rows) {
            db.execSQL(row);
        }
        // Closing here leaves no connection open when the tests open their own through new
        // DatabaseHelper instances.
        db.close();
    }
}
