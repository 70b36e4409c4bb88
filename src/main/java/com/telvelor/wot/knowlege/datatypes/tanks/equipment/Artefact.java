package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An optional device whose params are loaded from optional_devices_factors while it is being
 * constructed.
 */
public class Artefact implements Serializable {
	public String description;
	public String imagePath;
	public boolean removable;
	public float weightFactor;
	public int weight;
	public String name;
	public int price;
	public String shortDescription;
	public String slug;
	public String type;
	
	public HashMap<String,String> params;
	
	/**
	 * The deviceId parameter selects the factor rows, and -1 skips the query so params stays
	 * empty.
	 */
	public Artefact(int deviceId, String description, String shortDescription, String imagePath, boolean removable, float weightFactor, int weight, String name, int price, String slug, String type, SQLiteDatabase db) {
		this.description = description;
		// Only the folder prefix is added here, with no extension, so "x" becomes "artefact/x".
		this.imagePath = "artefact/"+imagePath;
		this.removable = removable;
		this.weightFactor = weightFactor;
		this.weight = weight;
		this.name = name;
		this.price = price;
		this.shortDescription = shortDescription;
		this.slug = slug;
		this.type = type;
		
		params = new  HashMap<String,String>();
		if(deviceId !=-1) {
			// Weight entries are left out. If two rows share a name, the later row wins.
			Cursor cursor = db.rawQuery("SELECT name, value FROM optional_devices_factors WHERE name!='weight' AND name!='vehicleWeightFraction' and device_id="+Integer.toString(deviceId), null);
			while (cursor.moveToNext()) {
				params.put(
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("value"))
				);
			}
			cursor.close();
			
			// Store the factor (or else the value) under the name given by the "attribute" entry
			if(params.containsKey("attribute")) {
				
					// The "attribute" key and the value key used are removed afterwards, so only
					// the remapped entry remains.
					if(params.get("factor")!=null) {
						params.put(params.get("attribute"), params.get("factor"));
						params.remove("attribute");
						params.remove("factor");
					} else {
						params.put(params.get("attribute"), params.get("value"));
						params.remove("attribute");
						params.remove("value");
					}
			}
		}
	
	
	}

}
