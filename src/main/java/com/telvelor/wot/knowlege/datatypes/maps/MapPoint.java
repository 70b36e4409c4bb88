/*
 * Named point on a map: team and type strings plus float x and y.
 */
package com.telvelor.wot.knowlege.datatypes.maps;

public class MapPoint {
	
	public String team, type;
	public float x, y;
	
	public MapPoint(String team, String type, float x, float y) {
		this.team = team;
		this.type = type;
		this.x = x;
		this.y = y;
	}

}
