/*
 * Entry of a mixed list that is either a section heading or a map; type says which, and only the
 * matching field is set while the other stays null.
 */
package com.telvelor.wot.knowlege.datatypes.maps;

import java.io.Serializable;

public class MapContainer implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final int TYPE_SECTION = 0;
	public static final int TYPE_MAP = 1;
	
	public int type;
	public MapLittle map;
	public String section_name;
	
	public MapContainer(MapLittle map) {
		this.map = map;
		this.type = TYPE_MAP;
	}
	
	public MapContainer(String section_name) {
		this.section_name = section_name;
		this.type = TYPE_SECTION;
	}
	
}
