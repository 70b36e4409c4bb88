package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An optional device whose factors are loaded from optional_devices_factors while it is being
 * constructed.
 */
public class Artefact implements Serializable {
	public String name;
	public String texturePath;
	public boolean premium;
	public float price;
	public int level;
	public String description;
	public int deviceId;
	public String icon;
	public String kind;
	public String nation;
	
	public HashMap<String,String> factors;
	
	/**
	 * The deviceId parameter selects the factor rows, and -1 skips the query so factors stays
	 * empty. The deviceId field is set from deviceRealId instead.
	 */
	public Artefact(int deviceId, String name, String icon, String texturePath, boolean premium, float price, int level, String description, int deviceRealId, String kind, String nation, SQLiteDatabase db) {
		this.name = name;
		// Only the folder prefix is added here, with no extension, so "x" becomes "artefact/x".
		this.texturePath = "artefact/"+texturePath;
		this.premium = premium;
		this.price = price;
		this.level = level;
		this.description = description;
		this.deviceId = deviceRealId;
		this.icon = icon;
		this.kind = kind;
		this.nation = nation;
		
		factors = new  HashMap<String,String>();
		if(deviceId !=-1) {
			// Weight entries are left out. If two rows share a name, the later row wins.
			Cursor cursor = db.rawQuery("SELECT name, value FROM optional_devices_factors WHERE name!='weight' AND name!='vehicleWeightFraction' and device_id="+Integer.toString(deviceId), null);
			while (cursor.moveToNext()) {
				factors.put(
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("value"))
				);
			}
			cursor.close();
			
			// Store the factor (or else the value) under the name given by the "attribute" entry
			if(factors.containsKey("attribute")) {
				
					// The "attribute" key and the value key used are removed afterwards, so only
					// the remapped entry remains.
					if(factors.get("factor")!=null) {
						factors.put(factors.get("attribute"), factors.get("factor"));
						factors.remove("attribute");
						factors.remove("factor");
					} else {
						factors.put(factors.get("attribute"), factors.get("value"));
						factors.remove("attribute");
						factors.remove("value");
					}
			}
		}
	
	
	}

}
