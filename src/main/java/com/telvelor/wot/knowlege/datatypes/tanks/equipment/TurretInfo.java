/*
 * Builds one turret record from the constructor arguments, then reads its 3D model parts,
 * camouflage tilings and guns from the SQLite database it is given. Four queries run in sequence
 * on one reused cursor variable, and each cursor is closed before the next opens. Every gun row is
 * also recorded in the TankDetails passed in, so the slug de-duplication there spans only turrets
 * built with the same td. All the work happens in the constructor, so a TurretInfo is complete
 * once constructed.
 */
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

public class TurretInfo implements Serializable {
	public int id;
	
	 public String slug;

	 public  Float armorBack;
	 public Float armorFront;
	 public Float armorSide;
	 public int level;
	 public int health;
	 public float triplexMaxHealth;
	 public float triplexMaxRegenHealth;
	 public float rotatorMaxHealth;
	 public float rotatorMaxRegenHealth;
	 public String name;
	public boolean notInShop;
	public int price;
	public int rotationSpeed;
	public int visionRadius;

	public int weight;
	public BoundsInfo camoMask;
	/**
	 * Non-default tilings keyed by identifier. If two rows share an identifier, the one read last
	 * replaces the earlier one.
	 */
	public HashMap<String, BoundsInfo> camoMasks;
	 public float triplexRepairCost;
	 
	 public float rotatorRepairCost;
	 public float gunOffsetX;
	 public float gunOffsetY;
	 public float gunOffsetZ;
	 public Float lengthWithoutGun;
	 
	 public ObbRange model;
	 public ObbRange modelPath;
	 
	public Float invisibilityFactor;
	 
	 /**
	  * Holds the objects3D_turrets rows in the order the query returns them, which no ORDER BY
	  * fixes. The array is empty, not null, when there are no rows.
	  */
	 public ItemInfo[] textures;
	 /**
	  * Guns for this tank and turret pair only, in level order and then ord order. Every matching
	  * row adds an entry, even when its slug was already seen.
	  */
	 public ArrayList<Gun> guns = new ArrayList<Gun>();
	 /**
	  * Each gun slug appears here once, while guns may hold several Gun objects with that slug.
	  */
	 public ArrayList<String> gunNames = new ArrayList<String>();
	 /**
	  * The constructor never assigns this, so it stays 0 after construction.
	  */
	 public int experience = 0;
	 
	/**
	 * Stores the arguments, then queries models, default tiling, other tilings and guns in that
	 * order. db and guntankObjectsDir are handed on to each Gun, and td is used only for the gun
	 * bookkeeping at the end.
	 */
	public TurretInfo(SQLiteDatabase db, int tankId, int id, String slug, 
			Float armorBack, Float armorFront, Float armorSide,
			int level, int health, float triplexMaxHealth, float triplexMaxRegenHealth,
			float rotatorMaxHealth, float rotatorMaxRegenHealth, String name, boolean notInShop,
			int price, int rotationSpeed, int visionRadius,
			int weight,
			TankDetails td, float triplexRepairCost, float rotatorRepairCost, String guntankObjectsDir, float gunOffsetX,
			float gunOffsetY, float gunOffsetZ, float lengthWithoutGun,
			ObbRange model, ObbRange modelPath, Float invisibilityFactor) {
		
		this.id = id;
		 this.slug = slug;
		 
		 this.armorBack = armorBack;
		 this.armorFront = armorFront;
		 this.armorSide = armorSide;
		 

		 this.health = health;
		 this.triplexMaxHealth = triplexMaxHealth;
		 this.triplexMaxRegenHealth = triplexMaxRegenHealth;
		 this.rotatorMaxHealth = rotatorMaxHealth;
		 this.rotatorMaxRegenHealth = rotatorMaxRegenHealth;
		 this.name = name;
		this.notInShop = notInShop;
		this.price = price;
		this.rotationSpeed = rotationSpeed;
		this.visionRadius = visionRadius;
		
		this.triplexRepairCost = triplexRepairCost; 
		
		this.weight = weight;
		this.level = level;
		
		this.rotatorRepairCost = rotatorRepairCost;
		this.gunOffsetX = gunOffsetX;
		this.gunOffsetY = gunOffsetY;
		this.gunOffsetZ = gunOffsetZ;
		this.lengthWithoutGun = lengthWithoutGun;
		
		this.model = model;
		this.modelPath = modelPath;
		this.invisibilityFactor = invisibilityFactor;
	
		
		 
		 // Rows are gathered in a list because their count is unknown until the cursor is drained.
		 // They are then copied into the fixed-size textures array.
		 ArrayList<ItemInfo> models = new ArrayList<ItemInfo>();
		 
		 // Each row becomes an ItemInfo with its filename, name, a camo flag (true only when the
		 // column is 1), scale factor, and texture and skin ranges built from offset and size
		 // columns.
		 Cursor data = db.rawQuery("SELECT * from " +
			 		"objects3D_turrets where turret_id=" + Integer.toString(this.id), null);
		 while (data.moveToNext()) {
			 models.add(new ItemInfo(data.getString(data.getColumnIndex("filename")), data.getString(data.getColumnIndex("name")),
					 data.getInt(data.getColumnIndex("camo"))==1, data.getFloat(data.getColumnIndex("scale_factor")),
					 new ObbRange(data.getInt(data.getColumnIndex("texture_offset")),data.getInt(data.getColumnIndex("texture_size"))),
					 new ObbRange(data.getInt(data.getColumnIndex("skin_offset")),data.getInt(data.getColumnIndex("skin_size")))));
		 }
		 // The cursor must be closed here because the data variable is reassigned to the next
		 // query's cursor.
		 data.close();
		 
		 this.textures = new ItemInfo[models.size()];
		 for(int i =0; i<models.size();i++) {
			 this.textures[i] = models.get(i);
		 }
		
				// The default tiling is the row with an empty identifier. Only the first such row
				// is used, and camoMask stays null if there is none.
				data = db.rawQuery("SELECT * FROM tilings_turrets WHERE turret_id = "+Integer.toString(this.id)
						+" AND identifier=''", null);
				if (data.moveToFirst()) 	 {
					this.camoMask = new BoundsInfo(data.getFloat(data.getColumnIndex("tiling0")),
								data.getFloat(data.getColumnIndex("tiling1")), data.getFloat(data.getColumnIndex("tiling2")), data.getFloat(data.getColumnIndex("tiling3")), 
								new ObbRange(data.getInt(data.getColumnIndex("offset")),data.getInt(data.getColumnIndex("size"))), data.getString(data.getColumnIndex("camo_filename")) );

				}	
				data.close();
				
				// The map is always created, so camoMasks is empty rather than null when only a
				// default tiling exists.
				this.camoMasks = new HashMap<String, BoundsInfo>();
				data = db.rawQuery("SELECT * FROM tilings_turrets WHERE turret_id = "+
						Integer.toString(this.id) + " AND identifier!=''", null);
				while (data.moveToNext()) {
					this.camoMasks.put(data.getString(data.getColumnIndex("identifier")), 
								new BoundsInfo(data.getFloat(data.getColumnIndex("tiling0")),
								data.getFloat(data.getColumnIndex("tiling1")), data.getFloat(data.getColumnIndex("tiling2")), data.getFloat(data.getColumnIndex("tiling3")), 
								new ObbRange(data.getInt(data.getColumnIndex("offset")),data.getInt(data.getColumnIndex("size"))), data.getString(data.getColumnIndex("camo_filename")) ) );
				}
				data.close();
		
				// Filtering by tankId as well as turret id limits the rows to this tank's pairing.
				// The ORDER BY fixes the order in which guns, gunNames and td's lists grow.
				data = db.rawQuery("SELECT * FROM tank_guns WHERE tank_id = "+Integer.toString(tankId) +" AND turret_id=" + Integer.toString(id) + " ORDER BY level ASC, ord ASC",
						null);
				while(data.moveToNext()) {
					// Every column is read by name through getColumnIndex. The shared db is passed
					// into each Gun while this cursor is still open.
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
					 // gunNames lists each slug once, in first-seen order, for this turret only.
					 if(!gunNames.contains(data.getString(data.getColumnIndex("gun_slug")))) {
						 gunNames.add(data.getString(data.getColumnIndex("gun_slug")));
					 }
					// td.extraNames spans every turret that shares td, so the flag is true only
					// the first time a slug appears for the tank. gunList and flagList gain one
					// entry per row and stay the same length. extraNames and guns grow
					// together, only on a slug's first appearance. guns.get(guns.size() - 1) is
					// the gun just added.
					if(!td.extraNames.contains(data.getString(data.getColumnIndex("gun_slug")))) {
						td.gunList.add(guns.get(guns.size() - 1));
						td.extraNames.add(data.getString(data.getColumnIndex("gun_slug")));
						td.flagList.add(true);
						td.guns.add(guns.get(guns.size() - 1));
					}
					else {
						// A repeated slug still adds the new Gun object to gunList, paired with
						// false in flagList, so the two lists stay the same length.
						td.gunList.add(guns.get(guns.size() - 1));
						td.flagList.add(false);
					}
				}
				// Last cursor closed; after this, textures, camoMask, camoMasks, guns and gunNames
				// are final for this turret.
				data.close();
		 
	}
}
