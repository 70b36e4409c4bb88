package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.visual.BoundsInfo;
import com.telvelor.wot.knowlege.datatypes.visual.ItemInfo;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turret stats plus its 3D models, camouflage tilings and guns. The constructor reads these from
 * the database.
 */
public class TurretInfo implements Serializable {
	public int turretId;
	
	 public String turretName;

	 public  Float armorFront;
	 public Float armorSide;
	 public Float armorRear;
	 public int viewRange;
	 public int tier;
	 public float hitPoints;
	 public float weight;
	 public float speedLimit;
	 public float turnRate;
	 public String nation;
	public boolean hasCamo;
	public int crew;
	public int clipSize;
	public int reloadRate;

	public int tilingCount;
	public BoundsInfo tilingDefault;
	public HashMap<String, BoundsInfo> tilingsByIdentifier;
	 public float traverseSpeed;
	 
	 public float elevationMin;
	 public float elevationMax;
	 public float depression;
	 public float sightRange;
	 public Float tankWeight;
	 
	 public ObbRange modelRange;
	 public ObbRange skinRange;
	 
	public Float repairCost;
	 
	 public ItemInfo[] models;
	 public ArrayList<Gun> guns = new ArrayList<Gun>();
	 public ArrayList<String> gunSlugs = new ArrayList<String>();
	 public int counter = 0;
	 
	/**
	 * Runs four queries on the calling thread. Appends this turret's guns to td's lists, so
	 * several turrets built with one td add to the same lists.
	 */
	public TurretInfo(SQLiteDatabase db, int tankId, int turretId, String turretName, 
			Float armorFront, Float armorSide, Float armorRear,
			int viewRange, int tier, float hitPoints, float weight,
			float speedLimit, float turnRate, String nation, boolean hasCamo,
			int crew, int clipSize, int reloadRate,
			int tilingCount,
			TankDetails td, float traverseSpeed, float elevationMin, String guntankObjectsDir, float elevationMax,
			float dep, float sightRadius, float tankWeight,
			ObbRange modelRange, ObbRange skinRange, Float repairCost) {
		
		this.turretId = turretId;
		 this.turretName = turretName;
		 
		 this.armorFront = armorFront;
		 this.armorSide = armorSide;
		 this.armorRear = armorRear;
		 

		 this.tier = tier;
		 this.hitPoints = hitPoints;
		 this.weight = weight;
		 this.speedLimit = speedLimit;
		 this.turnRate = turnRate;
		 this.nation = nation;
		this.hasCamo = hasCamo;
		this.crew = crew;
		this.clipSize = clipSize;
		this.reloadRate = reloadRate;
		
		this.traverseSpeed = traverseSpeed; 
		
		this.tilingCount = tilingCount;
		this.viewRange = viewRange;
		
		this.elevationMin = elevationMin;
		this.elevationMax = elevationMax;
		this.depression = dep;
		this.sightRange = sightRadius;
		this.tankWeight = tankWeight;
		
		this.modelRange = modelRange;
		this.skinRange = skinRange;
		this.repairCost = repairCost;
	
		
		 
		 ArrayList<ItemInfo> models = new ArrayList<ItemInfo>();
		 
		 // Models keep query order. No matching rows gives an empty array, not null.
		 Cursor data = db.rawQuery("SELECT * from " +
			 		"objects3D_turrets where turret_id=" + Integer.toString(this.turretId), null);
		 while (data.moveToNext()) {
			 models.add(new ItemInfo(data.getString(data.getColumnIndex("filename")), data.getString(data.getColumnIndex("name")),
					 data.getInt(data.getColumnIndex("camo"))==1, data.getFloat(data.getColumnIndex("scale_factor")),
					 new ObbRange(data.getInt(data.getColumnIndex("texture_offset")),data.getInt(data.getColumnIndex("texture_size"))),
					 new ObbRange(data.getInt(data.getColumnIndex("skin_offset")),data.getInt(data.getColumnIndex("skin_size")))));
		 }
		 data.close();
		 
		 this.models = new ItemInfo[models.size()];
		 for(int i =0; i<models.size();i++) {
			 this.models[i] = models.get(i);
		 }
		
				// The default tiling is the row with an empty identifier. Only the first such row
				// is used, and tilingDefault stays null if there is none.
				data = db.rawQuery("SELECT * FROM tilings_turrets WHERE turret_id = "+Integer.toString(this.turretId)
						+" AND identifier=''", null);
				if (data.moveToFirst()) 	 {
					this.tilingDefault = new BoundsInfo(data.getFloat(data.getColumnIndex("tiling0")),
								data.getFloat(data.getColumnIndex("tiling1")), data.getFloat(data.getColumnIndex("tiling2")), data.getFloat(data.getColumnIndex("tiling3")), 
								new ObbRange(data.getInt(data.getColumnIndex("offset")),data.getInt(data.getColumnIndex("size"))), data.getString(data.getColumnIndex("camo_filename")) );

				}	
				data.close();
				
				// The map is always created, even when empty. If two rows share an identifier, the
				// later row replaces the earlier one.
				this.tilingsByIdentifier = new HashMap<String, BoundsInfo>();
				data = db.rawQuery("SELECT * FROM tilings_turrets WHERE turret_id = "+
						Integer.toString(this.turretId) + " AND identifier!=''", null);
				while (data.moveToNext()) {
					this.tilingsByIdentifier.put(data.getString(data.getColumnIndex("identifier")), 
								new BoundsInfo(data.getFloat(data.getColumnIndex("tiling0")),
								data.getFloat(data.getColumnIndex("tiling1")), data.getFloat(data.getColumnIndex("tiling2")), data.getFloat(data.getColumnIndex("tiling3")), 
								new ObbRange(data.getInt(data.getColumnIndex("offset")),data.getInt(data.getColumnIndex("size"))), data.getString(data.getColumnIndex("camo_filename")) ) );
				}
				data.close();
		
				// Sorted by level, then ord. guns and all td lists follow this order.
				data = db.rawQuery("SELECT * FROM tank_guns WHERE tank_id = "+Integer.toString(tankId) +" AND turret_id=" + Integer.toString(turretId) + " ORDER BY level ASC, ord ASC",
						null);
				while(data.moveToNext()) {
					guns.add(new Gun(data.getInt(data.getColumnIndex("id")),
							data.getString(data.getColumnIndex("gun_slug")),
							data.getFloat(data.getColumnIndex("afterShotDispersionFactor")), 
							data.getFloat(data.getColumnIndex("aimingTime")), data.getInt(data.getColumnIndex("clips_count")), data.getInt(data.getColumnIndex("clips_rate")), 
							data.getInt(data.getColumnIndex("level")),
						data.getFloat(data.getColumnIndex("maxModuleHealth")), 
						data.getFloat(data.getColumnIndex("maxModuleRegenHealth")), data.getString(data.getColumnIndex("name")), 
						data.getInt(data.getColumnIndex("price")), data.getFloat(data.getColumnIndex("reloadTime")), data.getFloat(data.getColumnIndex("turretRotationDispersionFactor")),
						data.getInt(data.getColumnIndex("weight")),data.getFloat(data.getColumnIndex("whileGunDamagedDispersionFactor")),
						data.getInt(data.getColumnIndex("maxAmmo")), data.getFloat(data.getColumnIndex("rotationSpeed")), data.getFloat(data.getColumnIndex("shotDispersionRadius")),
						db, data.getInt(data.getColumnIndex("burst_count")), data.getInt(data.getColumnIndex("burst_rate")), data.getFloat(data.getColumnIndex("repairCost")),
						guntankObjectsDir, data.getFloat(data.getColumnIndex("yaw_limit_left")), data.getFloat(data.getColumnIndex("yaw_limit_right")),
						data.getFloat(data.getColumnIndex("tankWidth")), data.getFloat(data.getColumnIndex("tankHeight")),
						data.getFloat(data.getColumnIndex("tankLengthWithGun")),
						new ObbRange(data.getInt(data.getColumnIndex("model_offset")),data.getInt(data.getColumnIndex("model_size"))),
						new ObbRange(data.getInt(data.getColumnIndex("collision_offset")),data.getInt(data.getColumnIndex("collision_size"))),
						data.getFloat(data.getColumnIndex("invisibilityFactorAtShot"))));
					 // gunSlugs lists each slug once, in first-seen order, for this turret only.
					 if(!gunSlugs.contains(data.getString(data.getColumnIndex("gun_slug")))) {
						 gunSlugs.add(data.getString(data.getColumnIndex("gun_slug")));
					 }
					// td.extraNames spans every turret that shares td, so the flag is true only
					// the first time a slug appears for the tank. gunList and flagList gain one
					// entry per row and stay the same length. extraNames and altGunList grow
					// together, only on a slug's first appearance. guns.get(guns.size() - 1) is
					// the gun just added.
					if(!td.extraNames.contains(data.getString(data.getColumnIndex("gun_slug")))) {
						td.gunList.add(guns.get(guns.size() - 1));
						td.extraNames.add(data.getString(data.getColumnIndex("gun_slug")));
						td.flagList.add(true);
						td.altGunList.add(guns.get(guns.size() - 1));
					}
					else {
						td.gunList.add(guns.get(guns.size() - 1));
						td.flagList.add(false);
					}
				}
				data.close();
		 
	}
}
