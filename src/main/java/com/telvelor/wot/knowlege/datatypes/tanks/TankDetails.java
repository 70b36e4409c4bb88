/*
 * Loads one vehicle's full specification from the local SQLite database in a single constructor
 * and exposes it as public fields for the rest of the app. The constructor runs a fixed sequence
 * of queries keyed by the tank id: the main tank row, then hull models, chassis, engines, radios,
 * turrets, unlocks, equipment, optional devices, camouflages, battle levels, crew and hull
 * tilings. It then closes the database, parses the stored tech-tree JSON and finally builds the
 * derived characteristics from the filled object. Fitting is modelled by two three-entry index
 * arrays that point into equipmentList and deviceList, where index 0 is a placeholder meaning
 * empty. The query methods at the end read only those arrays and lists.
 */
package com.telvelor.wot.knowlege.datatypes.tanks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.Camouflage;
import com.telvelor.wot.knowlege.datatypes.TankTreeNode;
import com.telvelor.wot.knowlege.datatypes.tanks.characteristics.Characts;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.CrewMember;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.TankCrew;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Artefact;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.ArtefactPreview;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Chassis;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Engine;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Gun;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Radio;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.TurretInfo;
import com.telvelor.wot.knowlege.datatypes.videos.VideoList;
import com.telvelor.wot.knowlege.datatypes.visual.BoundsInfo;
import com.telvelor.wot.knowlege.datatypes.visual.ItemInfo;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TankDetails implements Serializable {
	/**
	 * One entry per objects3D_hulls row for this tank, copied in query order from a temporary
	 * list; an empty array when the tank has no hull model rows.
	 */
	public ItemInfo[] hullTextures;
	/**
	 * Raw tech-tree JSON from the tank row's new_tree column; parseTreeJson turns it into treeRows
	 * at the end of the constructor.
	 */
	public String treeJson;
	/**
	 * Each element is one row of the tree. A node is either an arrow carrying only a class, or a
	 * vehicle node with id, class, XP cost and gun slug.
	 */
	public ArrayList<TankTreeNode[]> treeRows;
	/**
	 * Built last, from this object, after every other field is loaded and the database is closed.
	 */
	public Characts characteristics;
	public int selectedSlot = 0;
	public ArrayList<Chassis> chassis = new ArrayList<Chassis>();
	public ArrayList<Engine> engines = new ArrayList<Engine>();
	public ArrayList<Radio> radios = new ArrayList<Radio>();
	public ArrayList<TurretInfo> turrets = new ArrayList<TurretInfo>();
	public ArrayList<Gun> gunList = new ArrayList<Gun>();
	public ArrayList<Gun> guns = new ArrayList<Gun>();
	public ArrayList<String> extraNames = new ArrayList<String>();
	public ArrayList<Boolean> flagList = new ArrayList<Boolean>();
	/**
	 * Index 0 is the demount placeholder added before the query, so real entries start at 1 and a
	 * slot value of 0 means nothing is fitted.
	 */
	public ArrayList<ArtefactPreview> equipmentList = new ArrayList<ArtefactPreview>();
	/**
	 * Same layout as equipmentList: index 0 is a placeholder with id -1 and real devices start at
	 * 1.
	 */
	public ArrayList<Artefact> deviceList = new ArrayList<Artefact>();
	/**
	 * Both strings stay empty when the tank has no battle_levels rows. Otherwise levels 4, 5 and 6
	 * give "4, 5, 6" here and "4,5,6" in the CSV form.
	 */
	public String battleLevelsText = "";
	public String battleLevelsCsv = "";
	public String wikiUrl = "";
	public boolean hasHistory = false;
	public float weightFactor = 1.0f;
	/**
	 * Read from the hangar_passport preference, false when it is unset.
	 */
	public boolean hangarPassport = false;
	public boolean superTest = false;
	public VideoList tankImages;
	public int tankId;
	/**
	 * Set from whether the app's shared helper reports this id as contained.
	 */
	public boolean owned;
	/**
	 * Slug read from stok_gun_sug and matched against the first turret's gun slugs to find
	 * stockGunIndex.
	 */
	public String stockGunName;
	/**
	 * Stays 0 when no gun slug matches, including when stockGunName is null, since equals(null)
	 * returns false.
	 */
	public int stockGunIndex;
	public boolean withCamo = false;
	/**
	 * Same values as battleLevelsText, kept as integers in ascending order.
	 */
	public ArrayList<Integer> battleLevels;
	public String tankType;
	public String slug;
	public String name;
	public String shortName;
	public ObbRange iconRange;
	public String nation;
	public int level;
	public boolean isGold;
	public boolean notInShop;
	/**
	 * Three fitted-device slots, each an index into deviceList. The value 0 means empty, and every
	 * slot starts at 0.
	 */
	public Integer[] optionalDeviceSlots;
	/**
	 * Three fitted-equipment slots, each an index into equipmentList, with 0 meaning empty.
	 */
	public Integer[] equipmentSlots;
	public int price;
	public int ingameId;
	public String ingameNationId;
	public TankCrew crew;

	public float ammoBayMaxHealth;
	public float ammoBayMaxRegenHealth;
	public float ammoBayRepairCost;
	public float camouflagePriceFactor;
	public ArrayList<Camouflage> camouflages = new ArrayList<Camouflage>();
	public float repairCost;
	public float fuelTankMaxHealth;
	public float fuelTankRepairCost;
	public float fuelTankMaxRegenHealth;
	public int fuelTankWeight;
	public float turretOffsetX;
	public float turretOffsetY;
	public float turretOffsetZ;
	public boolean hasSkin;
	public float hullArmorBack;
	public float hullArmorSide;
	public float hullArmorFront;
	public int hullHealth;
	public int hullWeight;
	public int maxSpeedBack;
	public int maxSpeedForward;
	/**
	 * Bonus above the base factor: a crewXpFactor of 1.1 gives round(0.1 * 100) = 10.
	 */
	public int crewXpPercent;
	/**
	 * The whole factor as a percent, not just the part above 1: a factor of 1.5 gives 150.
	 */
	public int premiumXpPercent;
	public int topGunId;
	public boolean elite;
	public boolean turretless;
	/**
	 * This and the invisibility fields are filled with getFloat, so they are non-null once a tank
	 * row is read. They stay null only when the main query returns no row.
	 */
	public Float clearance;
	public ObbRange hullModel;
	public ObbRange hullModelPath;
	public BoundsInfo hullCamoMask;
	/**
	 * Read from the nation row joined to the tank and handed to every Camouflage built, so all
	 * camouflages of one tank share this background range.
	 */
	private ObbRange camoBgRange;
	public Float invisibilityMoving;
	public Float invisibilityStill;
	public Float invisibilityCamouflageBonus;
	public Float invisibilityCamouflageNetBonus;
	public Float invisibilityFirePenalty;
	/**
	 * Tilings keyed by identifier, taken from rows with a non-empty identifier. The
	 * empty-identifier row goes to hullCamoMask instead.
	 */
	public HashMap<String, BoundsInfo> hullCamoMasks;

	/**
	 * Does all loading synchronously, opening its own readable database and closing it at the end.
	 * The block order matters in three ways. Turrets must exist before the stock-gun lookup. The
	 * unlock pass needs the module lists already filled. The open database is passed into the
	 * Chassis, TurretInfo, Artefact and CrewMember constructors before it is closed.
	 */
	public TankDetails(final int id, final Context context) {
		hangarPassport = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hangar_passport", false);
		this.tankId = id;
		this.owned = BaseActivity.getDbHelper(context).contains(id);
		// All slots start at index 0, the placeholder, so a new object has nothing fitted.
		this.optionalDeviceSlots = new Integer[] {
				0, 0, 0
		};
		this.equipmentSlots = new Integer[] {
				0, 0, 0
		};
		// A separate helper from the one used for owned. Its database serves every query below and
		// is closed after the last one.
		final DatabaseHelper db = new DatabaseHelper(context);
		final SQLiteDatabase dbi = db.getReadableDatabase();
		Cursor cursor = null;
		// Inner joins: if the tank has no matching fuel tank or nation row, no row comes back and
		// every field in the block keeps its default, meaning null strings and zero numbers. Each
		// have_* column is 1 for non-empty text, 0 for empty text and NULL for a NULL column.
		cursor = dbi.rawQuery("SELECT  tb3.camo_bg_offset as camo_bg_offset, tb3.camo_bg_size as camo_bg_size, tb2.weight as fuelTank_weight, tb2.maxHealth as fuelTank_maxHealth, tb2.maxRegenHealth as fuelTank_maxRegenHealth, tb2.repairCost as fuelTankrepairCost,  tb1.*, (tb1.tank_gamenames not like '') as `have_names`, (tb1.tank_descr not like '') as `have_descr`, (tb1.history not like '') as `have_history`, (tb1.wiki_descr not like '') as `have_wiki_descr`, (tb1.advantages not like '') as `have_advantages`, (tb1.disadvantages not like '') as `have_disadvantages`, tb1.turretPositionX, tb1.turretPositionY, tb1.turretPositionZ FROM tanks tb1 JOIN fueltanks tb2 on tb1.fueltankID = tb2.id JOIN ord_nations tb3 on tb3.nation_id = tb1.tank_nation WHERE tank_id=" + Integer.toString(id), null);
		if (cursor.moveToNext()) {
			// Flags use > 0, so any positive stored integer counts as true.
			this.superTest = cursor.getInt(cursor.getColumnIndex("supertest")) > 0;
			tankType = cursor.getString(cursor.getColumnIndex("tank_type"));
			nation = cursor.getString(cursor.getColumnIndex("tank_nation"));
			shortName = cursor.getString(cursor.getColumnIndex("tank_shortname"));
			name = cursor.getString(cursor.getColumnIndex("tank_name"));
			slug = cursor.getString(cursor.getColumnIndex("tank_slug"));
			iconRange = new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size")));
			level = cursor.getInt(cursor.getColumnIndex("tank_level"));
			price = cursor.getInt(cursor.getColumnIndex("tank_price"));
			ingameId = cursor.getInt(cursor.getColumnIndex("ingame_id"));
			ingameNationId = cursor.getString(cursor.getColumnIndex("ingame_nation_id"));
			isGold = cursor.getInt(cursor.getColumnIndex("tank_gold")) > 0;
			notInShop = cursor.getInt(cursor.getColumnIndex("tank_notInShop")) > 0;
			hasSkin = cursor.getInt(cursor.getColumnIndex("have_skin")) > 0;
			// Armor values are read with getInt, so the stored number is taken as a whole number
			// before being kept as a float.
			hullArmorBack = cursor.getInt(cursor.getColumnIndex("tank_hullArmorBack"));
			hullArmorSide = cursor.getInt(cursor.getColumnIndex("tank_hullArmorSide"));
			hullArmorFront = cursor.getInt(cursor.getColumnIndex("tank_hullArmorFront"));
			hullHealth = cursor.getInt(cursor.getColumnIndex("tank_hullHealth"));
			hullWeight = cursor.getInt(cursor.getColumnIndex("tank_hullWeight"));
			maxSpeedBack = cursor.getInt(cursor.getColumnIndex("tank_maxSpeedBack"));
			maxSpeedForward = cursor.getInt(cursor.getColumnIndex("tank_maxSpeedForvard"));
			turretless = cursor.getInt(cursor.getColumnIndex("noturret")) > 0;
			// fuel tanks
			fuelTankWeight = cursor.getInt(cursor.getColumnIndex("fuelTank_weight"));
			fuelTankMaxHealth = cursor.getFloat(cursor.getColumnIndex("fuelTank_maxHealth"));
			fuelTankMaxRegenHealth = cursor.getFloat(cursor.getColumnIndex("fuelTank_maxRegenHealth"));
			topGunId = cursor.getInt(cursor.getColumnIndex("topgun_id"));
			ammoBayMaxHealth = cursor.getFloat(cursor.getColumnIndex("ammoBayMaxHealth"));
			ammoBayMaxRegenHealth = cursor.getFloat(cursor.getColumnIndex("ammoBayMaxRegenHealth"));
			elite = cursor.getInt(cursor.getColumnIndex("elite")) > 0;
			// camouflages
			camouflagePriceFactor = cursor.getFloat(cursor.getColumnIndex("camuflagePriceFactor"));
			// repair costs:
			repairCost = cursor.getFloat(cursor.getColumnIndex("repairCost"));
			fuelTankRepairCost = cursor.getFloat(cursor.getColumnIndex("fuelTankrepairCost"));
			ammoBayRepairCost = cursor.getFloat(cursor.getColumnIndex("ammoBayrepairCost"));
			treeJson = cursor.getString(cursor.getColumnIndex("new_tree"));
			wikiUrl = cursor.getString(cursor.getColumnIndex("wiki_url"));
			stockGunName = cursor.getString(cursor.getColumnIndex("stok_gun_sug"));
			// True only when history is non-empty: the computed have_history is 0 for empty text
			// and NULL for a missing one, and getInt returns 0 for NULL.
			hasHistory = cursor.getInt(cursor.getColumnIndex("have_history")) > 0;
			turretOffsetX = cursor.getFloat(cursor.getColumnIndex("turretPositionX"));
			turretOffsetY = cursor.getFloat(cursor.getColumnIndex("turretPositionY"));
			turretOffsetZ = cursor.getFloat(cursor.getColumnIndex("turretPositionZ"));
			crewXpPercent = Math.round((cursor.getFloat(cursor.getColumnIndex("crewXpFactor")) - 1.0f) * 100.0f);
			premiumXpPercent = Math.round(cursor.getFloat(cursor.getColumnIndex("premiumVehicleXPFactor")) * 100.0f);
			clearance = cursor.getFloat(cursor.getColumnIndex("clearance"));
			hullModel = new ObbRange(cursor.getInt(cursor.getColumnIndex("tank_hull_model_offset")), cursor.getInt(cursor.getColumnIndex("tank_hull_model_size")));
			hullModelPath = new ObbRange(cursor.getInt(cursor.getColumnIndex("tank_hull_collision_offset")), cursor.getInt(cursor.getColumnIndex("tank_hull_collision_size")));
			camoBgRange = new ObbRange(cursor.getInt(cursor.getColumnIndex("camo_bg_offset")), cursor.getInt(cursor.getColumnIndex("camo_bg_size")));
			invisibilityMoving = cursor.getFloat(cursor.getColumnIndex("invisibility_moving"));
			invisibilityStill = cursor.getFloat(cursor.getColumnIndex("invisibility_still"));
			invisibilityCamouflageBonus = cursor.getFloat(cursor.getColumnIndex("invisibility_camouflageBonus"));
			invisibilityCamouflageNetBonus = cursor.getFloat(cursor.getColumnIndex("invisibility_camouflageNetBonus"));
			invisibilityFirePenalty = cursor.getFloat(cursor.getColumnIndex("invisibility_firePenalty"));
		}
		cursor.close();
		// Built after the main row because it needs ingameId and ingameNationId from it.
		tankImages = new VideoList(context, "t", ingameId, ingameNationId);
		// Hull models:
		cursor = dbi.rawQuery("SELECT * from objects3D_hulls where tank_id=" + Integer.toString(tankId), null);
		final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		while (cursor.moveToNext()) {
			// Here camo must be exactly 1, unlike the > 0 flags used elsewhere.
			final ItemInfo item = new ItemInfo(cursor.getString(cursor.getColumnIndex("filename")), cursor.getString(cursor.getColumnIndex("name")), (cursor.getInt(cursor.getColumnIndex("camo")) == 1 ? true : false), cursor.getFloat(cursor.getColumnIndex("scale_factor")), new ObbRange(cursor.getInt(cursor.getColumnIndex("texture_offset")), cursor.getInt(cursor.getColumnIndex("texture_size"))), new ObbRange(cursor.getInt(cursor.getColumnIndex("skin_offset")), cursor.getInt(cursor.getColumnIndex("skin_size"))));
			items.add(item);
		}
		cursor.close();
		// Copied into a fixed array sized to the row count.
		hullTextures = new ItemInfo[items.size()];
		for (int count = 0; count < items.size(); count++) {
			hullTextures[count] = items.get(count);
		}
		// ------------------------------------
		// Chassis:
		cursor = dbi.rawQuery("SELECT tb2.*,tb1.ord FROM chassis_tanks tb1 JOIN chassis tb2 on (tb1.chassis_id = tb2.chassis_id) WHERE tb1.tank_id = " + Integer.toString(id) + " ORDER BY tb2.chassis_level ASC, tb1.ord ASC", null);
		while (cursor.moveToNext()) {
			// Chassis receives the still-open database handle as its last argument.
			this.chassis.add(new Chassis(cursor.getInt(cursor.getColumnIndex("chassis_id")), cursor.getString(cursor.getColumnIndex("chassis_slug")), cursor.getInt(cursor.getColumnIndex("chassis_level")), cursor.getInt(cursor.getColumnIndex("chassis_maxload")), cursor.getFloat(cursor.getColumnIndex("chassis_maxModuleHealth")), cursor.getFloat(cursor.getColumnIndex("chassis_maxModuleRegenHealth")), cursor.getString(cursor.getColumnIndex("chassis_name")), cursor.getInt(cursor.getColumnIndex("chassis_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("chassis_price")), cursor.getInt(cursor.getColumnIndex("chassis_rotationSpeed")), cursor.getInt(cursor.getColumnIndex("chassis_weight")), cursor.getFloat(cursor.getColumnIndex("repairCost")),
					cursor.getInt(cursor.getColumnIndex("maxClimbAngle")), cursor.getFloat(cursor.getColumnIndex("vehicleRotationDispersionFactor")), cursor.getFloat(cursor.getColumnIndex("vehicleMovementDispersionFactor")), cursor.getFloat(cursor.getColumnIndex("hardTerra")), cursor.getFloat(cursor.getColumnIndex("mediumTerra")), cursor.getFloat(cursor.getColumnIndex("softTerra")), cursor.getFloat(cursor.getColumnIndex("hullPositionX")), cursor.getFloat(cursor.getColumnIndex("hullPositionY")), cursor.getFloat(cursor.getColumnIndex("hullPositionZ")), new ObbRange(cursor.getInt(cursor.getColumnIndex("model_offset")), cursor.getInt(cursor.getColumnIndex("model_size"))), new ObbRange(cursor.getInt(cursor.getColumnIndex("collision_offset")), cursor.getInt(cursor.getColumnIndex("collision_size"))), dbi));
		}
		cursor.close();
		// ------------------------------------
		// Engines:
		cursor = dbi.rawQuery("SELECT tb2.*,tb1.ord FROM engine_tanks tb1 JOIN engines tb2 on (tb1.engine_id = tb2.engine_id) WHERE tb1.tank_id = " + Integer.toString(id) + " ORDER BY tb2.engine_level ASC, tb1.ord ASC", null);
		while (cursor.moveToNext()) {
			this.engines.add(new Engine(cursor.getInt(cursor.getColumnIndex("engine_id")), cursor.getString(cursor.getColumnIndex("engine_slug")), cursor.getInt(cursor.getColumnIndex("engine_fireStartingChance")), cursor.getFloat(cursor.getColumnIndex("engine_maxModuleHealth")), cursor.getFloat(cursor.getColumnIndex("engine_maxModuleRegenHealth")), cursor.getString(cursor.getColumnIndex("engine_name")), cursor.getInt(cursor.getColumnIndex("engine_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("engine_power")), cursor.getInt(cursor.getColumnIndex("engine_price")), cursor.getString(cursor.getColumnIndex("engine_type")), cursor.getInt(cursor.getColumnIndex("engine_weight")), cursor.getInt(cursor.getColumnIndex("engine_level")), cursor.getFloat(cursor.getColumnIndex("repairCost"))));
		}
		cursor.close();
		// ------------------------------------
		// Radios:
		cursor = dbi.rawQuery("SELECT tb2.*,tb1.ord FROM radios_tanks tb1 JOIN radios tb2 on (tb1.radio_id = tb2.radio_id) WHERE tb1.tank_id = " + Integer.toString(id) + " ORDER BY tb2.radio_level ASC, tb1.ord ASC", null);
		while (cursor.moveToNext()) {
			this.radios.add(new Radio(cursor.getInt(cursor.getColumnIndex("radio_id")), cursor.getString(cursor.getColumnIndex("radio_slug")), cursor.getInt(cursor.getColumnIndex("radio_level")), cursor.getInt(cursor.getColumnIndex("radio_distance")), cursor.getFloat(cursor.getColumnIndex("radio_maxModuleHealth")), cursor.getFloat(cursor.getColumnIndex("radio_maxModuleRegenHealth")), cursor.getString(cursor.getColumnIndex("radio_name")), cursor.getInt(cursor.getColumnIndex("radio_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("radio_price")), cursor.getInt(cursor.getColumnIndex("radio_weight")), cursor.getFloat(cursor.getColumnIndex("repairCost"))));
		}
		cursor.close();
		// ------------------------------------
		// Turrets:
		cursor = dbi.rawQuery("SELECT tb2.*,tb1.ord FROM turrets_tanks tb1 JOIN turrets tb2 on (tb1.turret_id = tb2.turret_id) WHERE tb1.tank_id = " + Integer.toString(id) + " ORDER BY tb2.turret_level ASC, tb1.ord ASC", null);
		while (cursor.moveToNext()) {
			// Each TurretInfo receives the open database, the tank id, tankType already set from
			// the main row, and this object itself. It gets this object before the equipment,
			// crew, camouflage, tree and characteristics fields are filled.
			this.turrets.add(new TurretInfo(dbi, id, cursor.getInt(cursor.getColumnIndex("turret_id")), cursor.getString(cursor.getColumnIndex("turret_slug")), cursor.getFloat(cursor.getColumnIndex("turret_ArmorBack")), cursor.getFloat(cursor.getColumnIndex("turret_ArmorFront")), cursor.getFloat(cursor.getColumnIndex("turret_ArmorSide")), cursor.getInt(cursor.getColumnIndex("turret_level")), cursor.getInt(cursor.getColumnIndex("turret_maxHealth")), cursor.getFloat(cursor.getColumnIndex("turret_maxSurveyingDeviceModuleHealth")),
					cursor.getFloat(cursor.getColumnIndex("turret_maxSurveyingDeviceRegenHealth")), cursor.getFloat(cursor.getColumnIndex("turret_maxTurretRotatorModuleHealth")), cursor.getFloat(cursor.getColumnIndex("turret_maxTurretRotatorModuleRegenHealth")), cursor.getString(cursor.getColumnIndex("turret_name")), cursor.getInt(cursor.getColumnIndex("turret_notInShop")) > 0, cursor.getInt(cursor.getColumnIndex("turret_price")), cursor.getInt(cursor.getColumnIndex("turret_rotationSpeed")), cursor.getInt(cursor.getColumnIndex("turret_vision")), cursor.getInt(cursor.getColumnIndex("turret_weight")), this, cursor.getFloat(cursor.getColumnIndex("SurveyingDevicerepairCost")), cursor.getFloat(cursor.getColumnIndex("TurretRotatorrepairCost")), tankType, cursor.getFloat(cursor.getColumnIndex("gunPositionX")), cursor.getFloat(cursor.getColumnIndex("gunPositionY")), cursor.getFloat(cursor.getColumnIndex("gunPositionZ")), cursor.getFloat(cursor.getColumnIndex("tankLengthWithoutGun")), new ObbRange(cursor.getInt(cursor.getColumnIndex("model_offset")), cursor.getInt(cursor.getColumnIndex("model_size"))), new ObbRange(cursor.getInt(cursor.getColumnIndex("collision_offset")), cursor.getInt(cursor.getColumnIndex("collision_size"))), cursor.getFloat(cursor.getColumnIndex("invisibilityFactor"))));
		}
		cursor.close();
		// Index of the stock gun on the first turret
		for (int count = 0; count < this.turrets.get(0).guns.size(); count++) {
			if (this.turrets.get(0).guns.get(count).slug.equals(this.stockGunName)) {
				this.stockGunIndex = count;
				break;
			}
		}
		// Unlocks:
		cursor = dbi.rawQuery("SELECT * FROM unlocks WHERE tank_from_id=" + Integer.toString(id), null);
		while (cursor.moveToNext()) {
			// Each unlock row gives the XP cost of one module reachable from this tank.
			final String type = cursor.getString(cursor.getColumnIndex("type"));
			final int exp = cursor.getInt(cursor.getColumnIndex("xp_cost"));
			final int to = cursor.getInt(cursor.getColumnIndex("to_id"));
			final String toName = cursor.getString(cursor.getColumnIndex("to_slug"));
			// Chassis, engines, radios and turrets are matched by numeric id. A repeated target
			// keeps the cost from the last row read, and a type not handled below is ignored.
			if (type.equals("chassis")) {
				for (int j = 0; j < this.chassis.size(); j++) {
					if (this.chassis.get(j).id == to) {
						this.chassis.get(j).experience = exp;
					}
				}
			}
			if (type.equals("engine")) {
				for (int j = 0; j < this.engines.size(); j++) {
					if (this.engines.get(j).id == to) {
						this.engines.get(j).experience = exp;
					}
				}
			}
			if (type.equals("radio")) {
				for (int j = 0; j < this.radios.size(); j++) {
					if (this.radios.get(j).id == to) {
						this.radios.get(j).experience = exp;
					}
				}
			}
			if (type.equals("turret")) {
				for (int j = 0; j < this.turrets.size(); j++) {
					if (this.turrets.get(j).id == to) {
						this.turrets.get(j).experience = exp;
					}
				}
			}
			// Guns are matched by slug in gunList rather than by id.
			if (type.equals("gun")) {
				for (int j = 0; j < this.gunList.size(); j++) {
					if (this.gunList.get(j).slug.equals(toName)) {
						this.gunList.get(j).experience = exp;
					}
				}
			}
		}
		cursor.close();
		// Equipment, first entry is the demount option
		this.equipmentList.add(new ArtefactPreview("", false, "", "", context.getString(R.string.demontate_devices_equip), 0, "", ""));
		// Only shop items (notInShop=0) are listed, gold items first and then by name.
		cursor = dbi.rawQuery("SELECT tb2.* FROM tanks_equipments tb1 join equipments tb2 on (tb1.equip_id=tb2.equip_id) WHERE tb1.tank_id = " + Integer.toString(id) + " AND tb2.notInShop=0 ORDER BY equip_gold DESC,equip_name ASC", null);
		while (cursor.moveToNext()) {
			final ArtefactPreview artefact = new ArtefactPreview(cursor.getString(cursor.getColumnIndex("equip_slug")), cursor.getInt(cursor.getColumnIndex("equip_gold")) > 0, cursor.getString(cursor.getColumnIndex("equip_descr")), cursor.getString(cursor.getColumnIndex("equip_icon")), cursor.getString(cursor.getColumnIndex("equip_name")), cursor.getInt(cursor.getColumnIndex("equip_price")), cursor.getString(cursor.getColumnIndex("equip_shortDescr")), cursor.getString(cursor.getColumnIndex("type")));
			try {
				// Every key of the extra JSON is copied into factors as a string. A missing or
				// malformed extra is caught and its stack trace printed, and the artefact is still
				// added with whatever keys were copied before the failure.
				final JSONObject extra = new JSONObject(cursor.getString(cursor.getColumnIndex("extra")));
				for (final Iterator<String> i = extra.keys(); i.hasNext();) {
					final String key = i.next();
					artefact.factors.put(key, extra.getString(key));
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			equipmentList.add(artefact);
		}
		cursor.close();
		// Unmount:
		deviceList.add(new Artefact(-1, "", "", "", false, 0, 0, context.getString(R.string.demontate_devices_equip), 0, "", "", dbi));
		// Devices are not filtered by shop availability; they are only ordered by name, after the
		// placeholder.
		cursor = dbi.rawQuery("SELECT tb2.* FROM tanks_optional_devices tb1 join optional_devices tb2 on (tb1.device_id = tb2.device_id) WHERE tank_id = " + Integer.toString(id) + " ORDER BY device_name ASC", null);
		while (cursor.moveToNext()) {
			this.deviceList.add(new Artefact(cursor.getInt(cursor.getColumnIndex("device_id")), cursor.getString(cursor.getColumnIndex("device_descr")), cursor.getString(cursor.getColumnIndex("device_shortDescr")), cursor.getString(cursor.getColumnIndex("device_icon")), cursor.getInt(cursor.getColumnIndex("device_removable")) > 0, cursor.getFloat(cursor.getColumnIndex("device_vehicleWeightFraction")), cursor.getInt(cursor.getColumnIndex("device_weight")), cursor.getString(cursor.getColumnIndex("device_name")), cursor.getInt(cursor.getColumnIndex("device_price")), cursor.getString(cursor.getColumnIndex("device_slug")), cursor.getString(cursor.getColumnIndex("type")), dbi));
		}
		cursor.close();
		// Camouflages:
		cursor = dbi.rawQuery("SELECT tb2.*, tb1.tiling0 as tiling0, tb1.tiling1 as tiling1, tb1.tiling2 as tiling2, tb1.tiling3 as tiling3 FROM camuflages_tanks tb1 join camuflages tb2 on (tb1.camuflage_id = tb2.id) WHERE tb1.tank_id=" + Integer.toString(id) + " ORDER BY kind ASC", null);
		while (cursor.moveToNext()) {
			camouflages.add(new Camouflage(cursor.getFloat(cursor.getColumnIndex("invisibilityFactor")), cursor.getString(cursor.getColumnIndex("kind")), cursor.getString(cursor.getColumnIndex("filename")), cursor.getFloat(cursor.getColumnIndex("tiling0")), cursor.getFloat(cursor.getColumnIndex("tiling1")), cursor.getFloat(cursor.getColumnIndex("tiling2")), cursor.getFloat(cursor.getColumnIndex("tiling3")), cursor.getString(cursor.getColumnIndex("description")), cursor.getString(cursor.getColumnIndex("title")), new ObbRange(cursor.getInt(cursor.getColumnIndex("offset")), cursor.getInt(cursor.getColumnIndex("size"))), new ObbRange(cursor.getInt(cursor.getColumnIndex("icon_offset")), cursor.getInt(cursor.getColumnIndex("icon_size"))), camoBgRange));
		}
		cursor.close();
		// Battle levels:
		cursor = dbi.rawQuery("SELECT battle_level FROM battle_levels WHERE tank_id=" + Integer.toString(id) + " ORDER BY battle_level ASC", null);
		// Holds the same values as strings for the join helper.
		ArrayList<String> levels = new ArrayList<String>();
		battleLevels = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			this.battleLevels.add(cursor.getInt(cursor.getColumnIndex("battle_level")));
			levels.add(Integer.toString(cursor.getInt(cursor.getColumnIndex("battle_level"))));
		}
		if (levels.size() > 0) {
			this.battleLevelsText = BaseActivity.join(levels, ", ");
			this.battleLevelsCsv = BaseActivity.join(levels, ",");
		}
		cursor.close();
		// Crew:
		this.crew = new TankCrew(this);
		cursor = dbi.rawQuery("SELECT tb1.id as `id`, tb2.man_name as `man_name`, tb2.man_slug as `man_slug` FROM tank_crew tb1 join tankmen tb2 on (tb1.tankmen_id = tb2.man_id) WHERE tb1.tank_id=" + Integer.toString(id) + " ORDER BY tb1.id ASC", null);
		while (cursor.moveToNext()) {
			final CrewMember crewMember = new CrewMember(cursor.getString(cursor.getColumnIndex("man_slug")), cursor.getString(cursor.getColumnIndex("man_name")), dbi, context);
			// Extra roles for one crew slot are looked up by that slot's tank_crew row id. A slot
			// with no role rows is added without any addSkillForRole call.
			final Cursor cursor2 = dbi.rawQuery("SELECT tb2.man_name as `man_name`, tb2.man_slug as `man_slug` from tank_crew_roles tb1 join tankmen tb2 on (tb1.role_id = tb2.man_id) WHERE tb1.tank_tankman_id = " + Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))), null);
			while (cursor2.moveToNext()) {
				crewMember.addSkillForRole(cursor2.getString(cursor2.getColumnIndex("man_slug")), cursor2.getString(cursor2.getColumnIndex("man_name")), dbi, context);
			}
			cursor2.close();
			// Added only after all its roles are attached.
			this.crew.addMember(crewMember);
		}
		cursor.close();
		// Hull tiling:
		cursor = dbi.rawQuery("SELECT * FROM tilings_hulls WHERE tank_id = " + Integer.toString(this.tankId) + " AND identifier=''", null);
		// Only the first row with an empty identifier is used; with none, hullCamoMask stays null.
		// A NULL identifier matches neither this query nor the next one, since SQL comparisons
		// with NULL are never true.
		if (cursor.moveToFirst()) {
			this.hullCamoMask = new BoundsInfo(cursor.getFloat(cursor.getColumnIndex("tiling0")), cursor.getFloat(cursor.getColumnIndex("tiling1")), cursor.getFloat(cursor.getColumnIndex("tiling2")), cursor.getFloat(cursor.getColumnIndex("tiling3")), new ObbRange(cursor.getInt(cursor.getColumnIndex("offset")), cursor.getInt(cursor.getColumnIndex("size"))), cursor.getString(cursor.getColumnIndex("camo_filename")));
		}
		cursor.close();
		// Specific tiling for other parts:
		this.hullCamoMasks = new HashMap<String, BoundsInfo>();
		cursor = dbi.rawQuery("SELECT * FROM tilings_hulls WHERE tank_id = " + Integer.toString(this.tankId) + " AND identifier!=''", null);
		while (cursor.moveToNext()) {
			// A repeated identifier replaces the earlier map entry.
			this.hullCamoMasks.put(cursor.getString(cursor.getColumnIndex("identifier")), new BoundsInfo(cursor.getFloat(cursor.getColumnIndex("tiling0")), cursor.getFloat(cursor.getColumnIndex("tiling1")), cursor.getFloat(cursor.getColumnIndex("tiling2")), cursor.getFloat(cursor.getColumnIndex("tiling3")), new ObbRange(cursor.getInt(cursor.getColumnIndex("offset")), cursor.getInt(cursor.getColumnIndex("size"))), cursor.getString(cursor.getColumnIndex("camo_filename"))));
		}
		cursor.close();
		// All queries and all constructors that received dbi have finished by here; nothing after
		// this line reads the database.
		dbi.close();
		// Tree parsing and characteristics come last, so Characts receives the fully loaded
		// object.
		parseTreeJson();
		characteristics = new Characts(this);
	}

	private void parseTreeJson() {
		// Reset first. On bad JSON it keeps the rows parsed before the failure, and never a
		// half-built row, because a row is added only after all its nodes exist.
		this.treeRows = new ArrayList<TankTreeNode[]>();
		try {
			final JSONArray rows = new JSONArray(this.treeJson);
			for (int i = 0; i < rows.length(); i++) {
				final JSONArray rowJson = rows.getJSONArray(i);
				final TankTreeNode[] nodes = new TankTreeNode[rowJson.length()];
				for (int j = 0; j < rowJson.length(); j++) {
					final JSONObject nodeJson = rowJson.getJSONObject(j);
					// Any node whose type is not arrow is read as a full vehicle node. A missing
					// id, expcost or gun_slug key raises JSONException and stops parsing of the
					// remaining rows.
					if (nodeJson.getString("type").equals("arrow")) {
						nodes[j] = new TankTreeNode(nodeJson.getString("class"));
					} else {
						nodes[j] = new TankTreeNode(nodeJson.getInt("id"), nodeJson.getString("class"), nodeJson.getInt("expcost"), nodeJson.getString("gun_slug"));
					}
				}
				this.treeRows.add(nodes);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This returns the crew level bonus from the fitted slots. Each fitted device adds its
	 * "miscAttrs/crewLevelIncrease" factor, and each fitted equipment whose type is
	 * "stimulator" adds 10. Example: one device with factor "5" plus one stimulator gives 15.
	 */
	public float getCrewXpBonus() {
		float result = 0;
		// Each slot value is used directly as a deviceList index, so it must be below the list
		// size.
		for (final int i : this.optionalDeviceSlots) {
			if (i != 0) {
				if (deviceList.get(i).params.containsKey("miscAttrs/crewLevelIncrease")) {
					// The factor string is parsed as a float; a non-numeric value throws
					// NumberFormatException.
					result += Float.parseFloat(deviceList.get(i).params.get("miscAttrs/crewLevelIncrease"));
				}
			}
		}
		for (final int i : this.equipmentSlots) {
			if (i != 0) {
				// Any stimulator adds a flat 10, whichever one it is.
				if (equipmentList.get(i).type.equals("stimulator")) {
					result += 10;
				}
			}
		}
		return result;
	}

	/**
	 * This is true if any fitted equipment slot has this type. Empty slots (index 0) are
	 * ignored.
	 */
	public boolean hasEquipmentType(final String string) {
		// Returns at the first match; a slot index must be within equipmentList.
		for (final int i : this.equipmentSlots) {
			if (i != 0) {
				if (equipmentList.get(i).type.equals(string)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This matches the equipment slug. Empty slots (index 0) are ignored.
	 */
	public boolean hasEquipmentSlug(final String string) {
		// Slug comparison is exact and case-sensitive.
		for (final int i : this.equipmentSlots) {
			if (i != 0) {
				if (equipmentList.get(i).slug.equals(string)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This compares the device's type. Empty slots (index 0) are ignored.
	 */
	public boolean hasDeviceSlug(final String string) {
		// Each slot value indexes deviceList directly and is checked at the first match.
		for (final int i : this.optionalDeviceSlots) {
			if (i != 0) {
				if (deviceList.get(i).type.equals(string)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This compares the device's slug. Empty slots (index 0) are ignored.
	 */
	public boolean hasDeviceName(final String string) {
		// Returns false when every slot is 0.
		for (final int i : this.optionalDeviceSlots) {
			if (i != 0) {
				if (deviceList.get(i).slug.equals(string)) {
					return true;
				}
			}
		}
		return false;
	}
}
