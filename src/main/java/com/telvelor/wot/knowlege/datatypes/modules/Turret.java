/*
 * Holds one turret's armor, health, rotation, vision and price values and, during construction,
 * loads the guns that fit it from the tank_guns table. Each row becomes a Gun added to guns, its
 * slug is recorded once in guns_slugs, and the same Gun is also registered on the passed Tank,
 * whose uniq_guns, uniq_guns_slugs, uniq_guns_visible and guns lists are shared by every turret
 * built for it. The database is opened and closed inside the constructor.
 */
package com.telvelor.wot.knowlege.datatypes.modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

import java.io.Serializable;
import java.util.Vector;

public class Turret implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int id, maxHealth, survey_maxModuleHealth, rotator_maxModuleHealth,
			 rotationSpeed, vision, weight, level, price;
	/**
	 * expost is declared with 0 and the constructor never assigns it.
	 */
	public int rotator_maxModuleRegenHealth, expost = 0;
	public String slug, name;
	public boolean notInShop;
	/**
	 * Armor values are boxed Float and are stored exactly as the caller passes them, null
	 * included.
	 */
	public Float armor_back, armor_front, armor_side;
	public float survey_maxModuleRegenHealth;
	public float SurveyingDevicerepairCost, TurretRotatorrepairCost;
	public Vector<Gun> guns = new Vector<Gun>();
	public Vector<String> guns_slugs = new Vector<String>();
	
	public Turret(Context context, int tank_id, int id, String slug, Float armor_back, Float armor_front, Float armor_side, int level, int maxHealth, int survey_maxModuleHealth, float survey_maxModuleRegenHealth, int rotator_maxModuleHealth, int rotator_maxModuleRegenHealth, String name, boolean notInShop, int price, int rotationSpeed, int vision, int weight, Tank tank, 
			float SurveyingDevicerepairCost,
			float TurretRotatorrepairCost, String tank_type
		) {
		
		this.id = id;
		this.slug = slug;
		this.armor_back = armor_back;
		this.armor_front = armor_front;
		this.armor_side = armor_side;
		this.maxHealth = maxHealth;
		this.survey_maxModuleHealth = survey_maxModuleHealth;
		this.survey_maxModuleRegenHealth = survey_maxModuleRegenHealth;
		this.rotator_maxModuleHealth = rotator_maxModuleHealth;
		this.rotator_maxModuleRegenHealth = rotator_maxModuleRegenHealth;
		this.name = name;
		this.notInShop = notInShop;
		this.price = price;
		this.rotationSpeed = rotationSpeed;
		this.vision = vision;
		this.weight = weight;
		this.level = level;
		this.SurveyingDevicerepairCost = SurveyingDevicerepairCost;
		this.TurretRotatorrepairCost = TurretRotatorrepairCost;
		// load the guns available on this turret and register them with the tank
		SQLiteDatabase db = new DbProvider(context).getRedableDatabase();
		// Rows are limited to this tank and this turret id and sorted by level then ord, so guns
		// and the tank lists receive guns lowest level first.
		Cursor c = db.rawQuery("SELECT * FROM tank_guns WHERE tank_id = " + Integer.toString(tank_id) + " AND turret_id=" + Integer.toString(id) + " ORDER BY level ASC, ord ASC", null);
		// Gun names are read from the column name_ followed by this language code.
		String lang = _ActivityLayout.getLang(context);
		while (c.moveToNext()) {
			this.guns.add(
					new Gun(
						c.getInt(c.getColumnIndex("id")),
						c.getString(c.getColumnIndex("gun_slug")),
						c.getFloat(c.getColumnIndex("afterShotDispersionFactor")),
						c.getFloat(c.getColumnIndex("aimingTime")),
						c.getInt(c.getColumnIndex("clips_count")),
						c.getInt(c.getColumnIndex("clips_rate")),
						c.getInt(c.getColumnIndex("level")),
						c.getInt(c.getColumnIndex("maxModuleHealth")),
						c.getInt(c.getColumnIndex("maxModuleRegenHealth")),
						c.getString(c.getColumnIndex("name_" + lang)),
						c.getInt(c.getColumnIndex("price")),
						c.getFloat(c.getColumnIndex("reloadTime")),
						c.getFloat(c.getColumnIndex("turretRotationDispersionFactor")),
						c.getString(c.getColumnIndex("vertical_angle_limits")),
						c.getInt(c.getColumnIndex("weight")),
						c.getFloat(c.getColumnIndex("whileGunDamagedDispersionFactor")),
						c.getInt(c.getColumnIndex("maxAmmo")),
						c.getFloat(c.getColumnIndex("rotationSpeed")),
						c.getFloat(c.getColumnIndex("shotDispersionRadius")),
						context,
						c.getInt(c.getColumnIndex("burst_count")),
						c.getInt(c.getColumnIndex("burst_rate")),
						c.getFloat(c.getColumnIndex("repairCost")),
						tank_type,
						c.getString(c.getColumnIndex("horizontal_angle_limits"))
					)
				);
			// guns may hold repeated slugs, but guns_slugs keeps each slug once.
			if (this.guns_slugs.contains(c.getString(c.getColumnIndex("gun_slug"))) == false) this.guns_slugs.add(c.getString(c.getColumnIndex("gun_slug")));
			// The first turret constructed that carries a slug makes it visible: its Gun goes into
			// uniq_guns with a true flag and into tank.guns. Later repeats still go into uniq_guns
			// but flagged false, so uniq_guns and uniq_guns_visible stay the same length and
			// index-aligned while tank.guns holds one Gun per slug. The order in which turrets are
			// built therefore decides which Gun object stands for a shared slug.
			if (tank.uniq_guns_slugs.contains(c.getString(c.getColumnIndex("gun_slug"))) == false) {
				tank.uniq_guns.add(this.guns.get(this.guns.size() - 1));
				tank.uniq_guns_slugs.add(c.getString(c.getColumnIndex("gun_slug")));
				tank.uniq_guns_visible.add(true);
				tank.guns.add(this.guns.get(this.guns.size() - 1));
			} else {
				tank.uniq_guns.add(this.guns.get(this.guns.size() - 1));
				tank.uniq_guns_visible.add(false);
			}
		}
		c.close();
		db.close();
	}

}
