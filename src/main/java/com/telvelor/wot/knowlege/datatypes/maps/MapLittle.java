/*
 * Serializable map summary whose size text is built once from two string resources; the Activity
 * is used only in the constructor and is not kept.
 */
package com.telvelor.wot.knowlege.datatypes.maps;

import android.app.Activity;

import com.telvelor.wot.knowlege.R;

import java.io.Serializable;

public class MapLittle implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int id;
	public String name, minimap_path, battle_types, size;
	
	public MapLittle(int id, String name, String minimap_path, String size, String battle_types, Activity activity) {
		this.id = id;
		this.name = name;
		this.minimap_path = minimap_path;
		this.battle_types = battle_types;
		// A size of 1000 yields the title text, two spaces, 1000, a space, then the meters text.
		this.size = activity.getString(R.string.maps_size_title) + "  " + size + " " + activity.getString(R.string.maps_meters);
	}
	
}
