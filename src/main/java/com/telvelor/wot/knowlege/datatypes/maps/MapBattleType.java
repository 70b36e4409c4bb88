/*
 * Groups one battle type's id, name, slug and round length with a MapPoint list that starts empty
 * for callers to fill.
 */
package com.telvelor.wot.knowlege.datatypes.maps;

import java.util.Vector;

public class MapBattleType {

	public int id, roundLength;
	public String name, slug;
	public Vector<MapPoint> points = new Vector<MapPoint>();
	
	public MapBattleType(int id, String name, String slug, int roundLength) {
		this.id = id;
		this.name = name;
		this.slug = slug;
		this.roundLength = roundLength;
	}
	
}
