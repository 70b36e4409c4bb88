package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.datatypes.visual.BoundsInfo;
import com.telvelor.wot.knowlege.datatypes.visual.ItemInfo;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chassis module data plus its 3D models and tilings, all read from db inside the constructor, so
 * db must be open for the whole call.
 */
public class Chassis implements Serializable {
	public int chassisId;
	public String name;
	public int level;
	public int hitPoints;
	public float maxSpeed;
	public float acceleration;
	public String icon;
	public boolean premium;
	
	public int armor, hp;
	public int crew;
	public float turnRate;
	public int weight;
	
	public float viewRange, sightRange, radioRange;
	public float fuelCapacity, repairTime, reloadTime, traverseSpeed;
	public float aimTime;
	
	/**
	 * The constructor never sets this, so it stays 0 unless a caller assigns it.
	 */
	public int hasFlag = 0;
	
	public ItemInfo[] models;
	public BoundsInfo tiling;
	
	public ObbRange hullRange, turretRange;
	
	public HashMap<String, BoundsInfo> tilingsByIdentifier;
	
	
	public Chassis (
			int chassisId, 
			String name, 
			int level, 
			int hitPoints, 
			float maxSpeed, 
			float acceleration,
			String icon,
			boolean premium,
			int armor,
			int hp,
			int crew,
			float turnRate,
			int weight,
			float viewRange, float sightRange, float radioRange,
			float fuelCapacity, float repairTime, float reloadTime, float traverseSpeed,
			float aimTime,
			ObbRange hullRange, ObbRange turretRange,
			SQLiteDatabase db
	) {
		this.chassisId = chassisId;
		this.name = name;
		this.level = level;
		this.hitPoints = hitPoints;
		this.maxSpeed = maxSpeed;
		this.acceleration = acceleration;
		this.icon = icon;
		this.premium = premium;
		this.armor = armor;
		this.hp = hp;
		this.crew = crew;
		this.turnRate = turnRate;
		this.weight = weight;
		this.viewRange = viewRange;
		this.sightRange= sightRange;
		this.radioRange = radioRange;
		this.fuelCapacity = fuelCapacity;
		this.repairTime = repairTime;
		this.reloadTime = reloadTime;
		this.traverseSpeed = traverseSpeed;
		this.aimTime = aimTime;
		this.hullRange = hullRange;
		this.turretRange = turretRange;
		
		// One ItemInfo per objects3D_chassis row for this id. camo is true only when the column
		// holds exactly 1, and any other value reads as false.
		ArrayList<ItemInfo> models = new ArrayList<ItemInfo>();
		Cursor cursor = db.rawQuery("SELECT * from objects3D_chassis where chassis_id="+Integer.toString((chassisId)), null);
		while ( cursor.moveToNext() )
		{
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
		cursor.close();
		
		// Copied into an array in query order. With no rows the array is empty, not null.
		this.models = new ItemInfo[models.size()];
		
		for(int i=0;i<models.size();i++)
			this.models[i] = models.get(i);
		
		// Rows with an empty identifier give the default tiling. Only the first such row is used,
		// and with none, tiling stays null.
		cursor = db.rawQuery("SELECT * FROM tilings_chassis WHERE chassis_id = "+Integer.toString(chassisId)+" AND identifier=''", null);
		if(cursor.moveToFirst()) {
			tiling =  new BoundsInfo(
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
		
		tilingsByIdentifier = new HashMap<String,BoundsInfo>();
		// Named tilings are keyed by identifier. If two rows share an identifier, the later row
		// replaces the earlier one.
		cursor = db.rawQuery("SELECT * FROM tilings_chassis WHERE chassis_id = "+Integer.toString(chassisId)+" AND identifier!=''", null);
		
		while(cursor.moveToNext())
		{
			tilingsByIdentifier.put(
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
