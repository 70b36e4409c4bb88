-- Schema of the main content database (DatabaseHelper). Every table and column the program's
-- queries name, and no content rows: the encyclopedia content itself does not ship.

CREATE TABLE tanks (tank_id INTEGER PRIMARY KEY, tank_slug TEXT, tank_name TEXT, tank_shortname TEXT, tank_type TEXT, tank_nation TEXT, tank_level INTEGER, tank_price INTEGER, tank_gold INTEGER, tank_gift INTEGER, tank_notInShop INTEGER, tank_secret INTEGER, elite INTEGER, visible INTEGER, supertest INTEGER, icon_offset INTEGER, icon_size INTEGER, ingame_id INTEGER, ingame_nation_id TEXT, fueltankID INTEGER, have_skin INTEGER, noturret INTEGER, topgun_id INTEGER, tank_hullArmorBack INTEGER, tank_hullArmorSide INTEGER, tank_hullArmorFront INTEGER, tank_hullHealth INTEGER, tank_hullWeight INTEGER, tank_maxSpeedBack INTEGER, tank_maxSpeedForvard INTEGER, ammoBayMaxHealth REAL, ammoBayMaxRegenHealth REAL, ammoBayrepairCost REAL, camuflagePriceFactor REAL, repairCost REAL, turretPositionX REAL, turretPositionY REAL, turretPositionZ REAL, crewXpFactor REAL, premiumVehicleXPFactor REAL, clearance REAL, invisibility_moving REAL, invisibility_still REAL, invisibility_camouflageBonus REAL, invisibility_camouflageNetBonus REAL, invisibility_firePenalty REAL, tank_hull_model_offset INTEGER, tank_hull_model_size INTEGER, tank_hull_collision_offset INTEGER, tank_hull_collision_size INTEGER, new_tree TEXT, wiki_url TEXT, stok_gun_sug TEXT, tank_gamenames TEXT, tank_descr TEXT, history TEXT, wiki_descr TEXT, advantages TEXT, disadvantages TEXT);
CREATE TABLE fueltanks (id INTEGER PRIMARY KEY, weight INTEGER, maxHealth REAL, maxRegenHealth REAL, repairCost REAL);
CREATE TABLE ord_nations (nation_id TEXT, ord INTEGER, camo_bg_offset INTEGER, camo_bg_size INTEGER);
CREATE TABLE ord_types (type_id TEXT, ord INTEGER);
CREATE TABLE unlocks (tank_from_id INTEGER, type TEXT, to_id INTEGER, to_slug TEXT, xp_cost INTEGER);

CREATE TABLE chassis_tanks (tank_id INTEGER, chassis_id INTEGER, ord INTEGER);
CREATE TABLE engine_tanks (tank_id INTEGER, engine_id INTEGER, ord INTEGER);
CREATE TABLE radios_tanks (tank_id INTEGER, radio_id INTEGER, ord INTEGER);
CREATE TABLE turrets_tanks (tank_id INTEGER, turret_id INTEGER, ord INTEGER);
CREATE TABLE chassis (chassis_id INTEGER PRIMARY KEY, chassis_slug TEXT, chassis_level INTEGER, chassis_maxload INTEGER, chassis_maxModuleHealth REAL, chassis_maxModuleRegenHealth REAL, chassis_name TEXT, chassis_notInShop INTEGER, chassis_price INTEGER, chassis_rotationSpeed INTEGER, chassis_weight INTEGER, repairCost REAL, maxClimbAngle INTEGER, vehicleRotationDispersionFactor REAL, vehicleMovementDispersionFactor REAL, hardTerra REAL, mediumTerra REAL, softTerra REAL, hullPositionX REAL, hullPositionY REAL, hullPositionZ REAL, model_offset INTEGER, model_size INTEGER, collision_offset INTEGER, collision_size INTEGER);
CREATE TABLE engines (engine_id INTEGER PRIMARY KEY, engine_slug TEXT, engine_level INTEGER, engine_fireStartingChance INTEGER, engine_maxModuleHealth REAL, engine_maxModuleRegenHealth REAL, engine_name TEXT, engine_notInShop INTEGER, engine_power INTEGER, engine_price INTEGER, engine_type TEXT, engine_weight INTEGER, repairCost REAL);
CREATE TABLE radios (radio_id INTEGER PRIMARY KEY, radio_slug TEXT, radio_level INTEGER, radio_distance INTEGER, radio_maxModuleHealth REAL, radio_maxModuleRegenHealth REAL, radio_name TEXT, radio_notInShop INTEGER, radio_price INTEGER, radio_weight INTEGER, repairCost REAL);
CREATE TABLE turrets (turret_id INTEGER PRIMARY KEY, turret_slug TEXT, turret_ArmorBack REAL, turret_ArmorFront REAL, turret_ArmorSide REAL, turret_level INTEGER, turret_maxHealth INTEGER, turret_maxSurveyingDeviceModuleHealth REAL, turret_maxSurveyingDeviceRegenHealth REAL, turret_maxTurretRotatorModuleHealth REAL, turret_maxTurretRotatorModuleRegenHealth REAL, turret_name TEXT, turret_notInShop INTEGER, turret_price INTEGER, turret_rotationSpeed INTEGER, turret_vision INTEGER, turret_weight INTEGER, SurveyingDevicerepairCost REAL, TurretRotatorrepairCost REAL, gunPositionX REAL, gunPositionY REAL, gunPositionZ REAL, tankLengthWithoutGun REAL, invisibilityFactor REAL, model_offset INTEGER, model_size INTEGER, collision_offset INTEGER, collision_size INTEGER);
CREATE TABLE tank_guns (id INTEGER, tank_id INTEGER, turret_id INTEGER, level INTEGER, ord INTEGER, gun_slug TEXT, name TEXT, price INTEGER, weight INTEGER, clips_count INTEGER, clips_rate INTEGER, burst_count INTEGER, burst_rate INTEGER, maxAmmo INTEGER, afterShotDispersionFactor REAL, aimingTime REAL, maxModuleHealth REAL, maxModuleRegenHealth REAL, reloadTime REAL, turretRotationDispersionFactor REAL, whileGunDamagedDispersionFactor REAL, rotationSpeed REAL, shotDispersionRadius REAL, repairCost REAL, yaw_limit_left REAL, yaw_limit_right REAL, tankWidth REAL, tankHeight REAL, tankLengthWithGun REAL, invisibilityFactorAtShot REAL, model_offset INTEGER, model_size INTEGER, collision_offset INTEGER, collision_size INTEGER);
CREATE TABLE tank_guns_pitch_limits (gun_id INTEGER, type TEXT, down REAL, up REAL);
CREATE TABLE tank_guns_limits_max (gun_id INTEGER, sector REAL, value REAL);
CREATE TABLE tank_guns_limits_min (gun_id INTEGER, sector REAL, value REAL);
CREATE TABLE guns_shells (id INTEGER, gun_id INTEGER, shell_id INTEGER, ord INTEGER, piercingPower INTEGER, piercingPower500 INTEGER, maxDistance INTEGER, flyIsMax INTEGER, flyTime REAL);
CREATE TABLE shells (shell_id INTEGER PRIMARY KEY, ingame_id INTEGER, ingame_nation_id TEXT, caliber REAL, damage INTEGER, explosionRadius REAL, gold INTEGER, kind TEXT, modulsDamage INTEGER, name TEXT, price INTEGER, icon TEXT);

CREATE TABLE tanks_equipments (tank_id INTEGER, equip_id INTEGER);
CREATE TABLE equipments (equip_id INTEGER PRIMARY KEY, equip_slug TEXT, equip_gold INTEGER, equip_descr TEXT, equip_icon TEXT, equip_name TEXT, equip_shortDescr TEXT, type TEXT, equip_price INTEGER, notInShop INTEGER, extra TEXT);
CREATE TABLE tanks_optional_devices (tank_id INTEGER, device_id INTEGER);
CREATE TABLE optional_devices (device_id INTEGER PRIMARY KEY, device_slug TEXT, device_name TEXT, device_descr TEXT, device_shortDescr TEXT, device_icon TEXT, type TEXT, device_removable INTEGER, device_weight INTEGER, device_price INTEGER, device_vehicleWeightFraction REAL);
CREATE TABLE optional_devices_factors (device_id INTEGER, name TEXT, value TEXT);
CREATE TABLE camuflages_tanks (tank_id INTEGER, camuflage_id INTEGER, tiling0 REAL, tiling1 REAL, tiling2 REAL, tiling3 REAL);
CREATE TABLE camuflages (id INTEGER PRIMARY KEY, kind TEXT, filename TEXT, description TEXT, title TEXT, invisibilityFactor REAL, offset INTEGER, size INTEGER, icon_offset INTEGER, icon_size INTEGER);

CREATE TABLE objects3D_hulls (tank_id INTEGER, filename TEXT, name TEXT, camo INTEGER, scale_factor REAL, texture_offset INTEGER, texture_size INTEGER, skin_offset INTEGER, skin_size INTEGER);
CREATE TABLE objects3D_turrets (turret_id INTEGER, filename TEXT, name TEXT, camo INTEGER, scale_factor REAL, texture_offset INTEGER, texture_size INTEGER, skin_offset INTEGER, skin_size INTEGER);
CREATE TABLE objects3D_chassis (chassis_id INTEGER, filename TEXT, name TEXT, camo INTEGER, scale_factor REAL, texture_offset INTEGER, texture_size INTEGER, skin_offset INTEGER, skin_size INTEGER);
CREATE TABLE objects3D_guns (gun_id INTEGER, filename TEXT, name TEXT, camo INTEGER, scale_factor REAL, texture_offset INTEGER, texture_size INTEGER, skin_offset INTEGER, skin_size INTEGER);
CREATE TABLE tilings_hulls (tank_id INTEGER, identifier TEXT, tiling0 REAL, tiling1 REAL, tiling2 REAL, tiling3 REAL, offset INTEGER, size INTEGER, camo_filename TEXT);
CREATE TABLE tilings_turrets (turret_id INTEGER, identifier TEXT, tiling0 REAL, tiling1 REAL, tiling2 REAL, tiling3 REAL, offset INTEGER, size INTEGER, camo_filename TEXT);
CREATE TABLE tilings_chassis (chassis_id INTEGER, identifier TEXT, tiling0 REAL, tiling1 REAL, tiling2 REAL, tiling3 REAL, offset INTEGER, size INTEGER, camo_filename TEXT);
CREATE TABLE tilings_guns (gun_id INTEGER, identifier TEXT, tiling0 REAL, tiling1 REAL, tiling2 REAL, tiling3 REAL, offset INTEGER, size INTEGER, camo_filename TEXT);
CREATE TABLE armors_hulls (tank_id INTEGER, armor_name TEXT, armor_value REAL, isEkran INTEGER);
CREATE TABLE armors_turrets (turret_id INTEGER, armor_name TEXT, armor_value REAL, isEkran INTEGER);
CREATE TABLE armors_chassis (chassis_id INTEGER, armor_name TEXT, armor_value REAL, isEkran INTEGER);
CREATE TABLE armors_guns (gun_id INTEGER, armor_name TEXT, armor_value REAL, isEkran INTEGER);

CREATE TABLE battle_levels (tank_id INTEGER, battle_level INTEGER);
CREATE TABLE battle_levels_text (tank_id INTEGER, battle_levels TEXT);
CREATE TABLE tankmen (man_id INTEGER PRIMARY KEY, man_name TEXT, man_slug TEXT);
CREATE TABLE tank_crew (id INTEGER PRIMARY KEY, tank_id INTEGER, tankmen_id INTEGER);
CREATE TABLE tank_crew_roles (tank_tankman_id INTEGER, role_id INTEGER);
CREATE TABLE skills (skill_id INTEGER, skill_role_id INTEGER, skill_slug TEXT, skill_name TEXT, skill_shortDescr TEXT, skill_descr TEXT, skill_icon TEXT, skill_type TEXT, skill_typename TEXT, skill_value1 REAL, skill_value2 REAL);
CREATE TABLE tree_tanks_positions (tank_slug TEXT, nation TEXT, x INTEGER, y INTEGER);
CREATE TABLE tree_nodes (id INTEGER PRIMARY KEY, from_slug TEXT, to_slug TEXT);
CREATE TABLE tree_lines (id INTEGER PRIMARY KEY, node_id INTEGER, x INTEGER, y INTEGER);

CREATE TABLE compare (id INTEGER PRIMARY KEY AUTOINCREMENT, tank_id INTEGER, gun INTEGER, turret INTEGER, engine INTEGER, radio INTEGER, chassis INTEGER, device_1 INTEGER, device_2 INTEGER, device_3 INTEGER, equip_1 INTEGER, equip_2 INTEGER, equip_3 INTEGER, crew TEXT, passport INTEGER, with_camo INTEGER);

CREATE TABLE achivments_sections (id INTEGER PRIMARY KEY, section_slug TEXT, title TEXT, ord INTEGER);
CREATE TABLE achievements (id INTEGER PRIMARY KEY, slug TEXT, section TEXT, name TEXT, descr TEXT, hist_info TEXT, icon_offset INTEGER, icon_size INTEGER);
CREATE TABLE faq (question TEXT, answer TEXT);

CREATE TABLE maps (map_id INTEGER PRIMARY KEY, map_name TEXT, map_slug TEXT, map_descr TEXT, size TEXT, vehicleCamouflageKind TEXT, bottomLeft_x REAL, bottomLeft_y REAL, upperRight_x REAL, upperRight_y REAL, ingame_id INTEGER, render_offset INTEGER, render_size INTEGER, heightmap_offset INTEGER, heightmap_size INTEGER, resist_offset INTEGER, resist_size INTEGER, minimap_offset INTEGER, minimap_size INTEGER);
CREATE TABLE gametypes (id INTEGER PRIMARY KEY, slug TEXT, name TEXT, ord INTEGER);
CREATE TABLE maps_gametypes (id INTEGER PRIMARY KEY, map_id INTEGER, gametype_id INTEGER, roundLength INTEGER, maxPlayersInTeam INTEGER, winPointsCAP INTEGER, winPointsForKill INTEGER);
CREATE TABLE maps_points (maps_gametype_id INTEGER, team TEXT, type TEXT, x REAL, y REAL);
CREATE TABLE maps_battlelevels (map_slug TEXT, battle_level INTEGER);

CREATE TABLE forts_buildings (id INTEGER PRIMARY KEY, slug TEXT, name TEXT, shortDescr TEXT, longDescr TEXT, descr TEXT, ResInfo TEXT, `order` TEXT, attached_players_limit INTEGER, offset INTEGER, size INTEGER, small_offset INTEGER, small_size INTEGER);
CREATE TABLE forts_buildings_levels (fortd_buildings_id INTEGER, level INTEGER, hp INTEGER, storage INTEGER, upgrade_cost INTEGER, max_orders_count INTEGER);
CREATE TABLE forts_orders (id INTEGER PRIMARY KEY, slug TEXT, name TEXT);
CREATE TABLE forts_orders_levels (order_id INTEGER, level INTEGER, effect_value INTEGER, effect_time INTEGER, production_cost INTEGER, production_time INTEGER, equipment TEXT);
CREATE TABLE fort_bonus_factors (level INTEGER, tankmenXP INTEGER, tankmenXPFactor INTEGER, xp INTEGER, credits INTEGER, freeXP INTEGER, premium INTEGER, gold INTEGER, items INTEGER);
CREATE TABLE forts_divisions (id INTEGER PRIMARY KEY, name TEXT, players_limit_min TEXT, players_limit_max TEXT, levels_limit_min TEXT, levels_limit_max TEXT, resource_bonus TEXT);
CREATE TABLE forts_divisions_maps (forts_division_id INTEGER, map_id INTEGER);

CREATE TABLE ibz_seasons (id INTEGER PRIMARY KEY, title TEXT, descr TEXT);
CREATE TABLE ibz_tiles (id INTEGER PRIMARY KEY, seasonID INTEGER, title TEXT, iconID TEXT);
CREATE TABLE ibz_quests (id INTEGER PRIMARY KEY, seasonID INTEGER, tile_id INTEGER, title TEXT, short_title TEXT, descr TEXT, advice TEXT, condition_main TEXT, condition_add TEXT, minLevel INTEGER, tags TEXT);
CREATE TABLE ibz_bonuses (quest_id INTEGER, bonus_type TEXT, bonus_value INTEGER, extra TEXT, main INTEGER);
CREATE TABLE boosters (ingame_id INTEGER, name TEXT, quality TEXT);

CREATE TABLE alt_descrs (lang TEXT, alt_lang TEXT);
CREATE TABLE translate_tables (tablename TEXT, keyfield TEXT);
CREATE TABLE translate_fields (tablename TEXT, fieldname TEXT);
CREATE TABLE translate_alt_tables (tablename TEXT, keyfield TEXT);
CREATE TABLE translate_alt_fields (tablename TEXT, fieldname TEXT);
CREATE TABLE translations (key TEXT PRIMARY KEY, value TEXT);
