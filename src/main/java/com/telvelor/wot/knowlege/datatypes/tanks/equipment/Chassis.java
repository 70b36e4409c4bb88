/*
 * Builds a chassis from row values the caller passes in and from three queries on db run inside
 * the constructor, so db must be open for the whole call; it is not kept afterwards. The first
 * query fills textures with the 3D part rows for this id. The second reads the default tiling into
 * camoMask, and the third collects the named tilings into camoMasks by identifier. The many scalar
 * fields are copied from the arguments unchanged.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.datatypes.visual.BoundsInfo;
import com.telvelor.wot.knowlege.datatypes.visual.ItemInfo;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Chassis implements Serializable {
	public int id;
	public String slug;
	public int level;
	public int maxLoad;
	public float maxHealth;
	public float maxRegenHealth;
	public String name;
	public boolean notInShop;
	
	public int price, rotationSpeed;
	public int weight;
	public float repairCost;
	public int maxClimbAngle;
	
	public float rotationDispersionFactor, movementDispersionFactor, hardTerrainResistance;
	public float mediumTerrainResistance, softTerrainResistance, hullOffsetX, hullOffsetY;
	public float hullOffsetZ;
	
	/**
	 * The constructor never sets this; TankDetails writes the unlock xp of this chassis here.
	 */
	public int experience = 0;
	
	/**
	 * One ItemInfo per objects3D_chassis row for this id, and an empty array, not null, when there
	 * are none.
	 */
	public ItemInfo[] textures;
	public BoundsInfo camoMask;
	
	public ObbRange model, modelPath;
	
	/**
	 * Created in the constructor, so it is never null afterwards, but it is empty when the chassis
	 * has no named tiling rows.
	 */
	public HashMap<String, BoundsInfo> camoMasks;
	
	
	public Chassis (
			int id, 
			String slug, 
			int level, 
			int maxLoad, 
			float maxHealth, 
			float maxRegenHealth,
			String name,
			boolean notInShop,
			int price,
			int rotationSpeed,
			int weight,
			float repairCost,
			int maxClimbAngle,
			float rotationDispersionFactor, float movementDispersionFactor, float hardTerrainResistance,
			float mediumTerrainResistance, float softTerrainResistance, float hullOffsetX, float hullOffsetY,
			float hullOffsetZ,
			ObbRange model, ObbRange modelPath,
			SQLiteDatabase db
	) {
		this.id = id;
		this.slug = slug;
		this.level = level;
		this.maxLoad = maxLoad;
		this.maxHealth = maxHealth;
		this.maxRegenHealth = maxRegenHealth;
		this.name = name;
		this.notInShop = notInShop;
		this.price = price;
		this.rotationSpeed = rotationSpeed;
		this.weight = weight;
		this.repairCost = repairCost;
		this.maxClimbAngle = maxClimbAngle;
		this.rotationDispersionFactor = rotationDispersionFactor;
		this.movementDispersionFactor= movementDispersionFactor;
		this.hardTerrainResistance = hardTerrainResistance;
		this.mediumTerrainResistance = mediumTerrainResistance;
		this.softTerrainResistance = softTerrainResistance;
		this.hullOffsetX = hullOffsetX;
		this.hullOffsetY = hullOffsetY;
		this.hullOffsetZ = hullOffsetZ;
		this.model = model;
		this.modelPath = modelPath;
		
		// Rows go into a list because the row count is not read ahead. Below they are copied into
		// textures in the order the query returns them, and the query has no ORDER BY.
		ArrayList<ItemInfo> models = new ArrayList<ItemInfo>();
		Cursor cursor = db.rawQuery("SELECT * from objects3D_chassis where chassis_id="+Integer.toString((id)), null);
		while ( cursor.moveToNext() )
		{
			// camo is true only when the column is exactly 1. The two ObbRange values pair
			// texture_offset with texture_size and skin_offset with skin_size.
			models.add(new ItemInfo(
					cursor.getString(cursor.getColumnIndex("filename")),
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getInt(cursor.getColumnIndex("camo")) ==1 ? true : false,
					cursor.getFloat(cursor.getColumnIndex("scale_factor")),
					new ObbRange(
							cursor.getInt(cursor.getColumnIndex("texture_offset")),
							cursor.getInt(cursor.getColumnIndex("texture_size"))
					),
					new ObbRange(
							cursor.getInt(cursor.getColumnIndex("skin_offset")),
							cursor.getInt(cursor.getColumnIndex("skin_size"))
					) 
			));
		}
		// Closed before the cursor variable is reused for the tiling queries.
		cursor.close();
		
		this.textures = new ItemInfo[models.size()];
		
		for(int i=0;i<models.size();i++)
			this.textures[i] = models.get(i);
		
		// Rows with an empty identifier give the default tiling. Only the first such row is used,
		// and with none, camoMask stays null.
		cursor = db.rawQuery("SELECT * FROM tilings_chassis WHERE chassis_id = "+Integer.toString(id)+" AND identifier=''", null);
		if(cursor.moveToFirst()) {
			camoMask =  new BoundsInfo(
				cursor.getFloat(cursor.getColumnIndex("tiling0")),
				cursor.getFloat(cursor.getColumnIndex("tiling1")),
				cursor.getFloat(cursor.getColumnIndex("tiling2")),
				cursor.getFloat(cursor.getColumnIndex("tiling3")),
				new ObbRange(
							cursor.getInt(cursor.getColumnIndex("offset")),
							cursor.getInt(cursor.getColumnIndex("size"))
						),
						cursor.getString(cursor.getColumnIndex("camo_filename"))
			);
		}
		cursor.close();
		
		camoMasks = new HashMap<String,BoundsInfo>();
		// identifier!='' leaves out the default row read above. In SQL a NULL identifier matches
		// neither this query nor the default one, so such a row is never loaded.
		cursor = db.rawQuery("SELECT * FROM tilings_chassis WHERE chassis_id = "+Integer.toString(id)+" AND identifier!=''", null);
		
		while(cursor.moveToNext())
		{
			// Keys are the identifier strings, and a later row with the same identifier replaces
			// the earlier one.
			camoMasks.put(
				cursor.getString(cursor.getColumnIndex("identifier")),
				new BoundsInfo(
					cursor.getFloat(cursor.getColumnIndex("tiling0")),
					cursor.getFloat(cursor.getColumnIndex("tiling1")),
					cursor.getFloat(cursor.getColumnIndex("tiling2")),
					cursor.getFloat(cursor.getColumnIndex("tiling3")),
					new ObbRange(
							cursor.getInt(cursor.getColumnIndex("offset")),
							cursor.getInt(cursor.getColumnIndex("size"))
					),
					cursor.getString(cursor.getColumnIndex("camo_filename"))
				)
			);
		}
		cursor.close();
		
	}
}
