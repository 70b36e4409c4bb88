package com.telvelor.wot.knowlege.datatypes.tanks.crew;

import java.io.Serializable;

/**
 * One skill row. value starts at 0; one_value comes from skill_value1.
 */
public class CrewSkill implements Serializable  {
	private static final long serialVersionUID = 1L;		
	public String slug;
	public int old_value;
	public int value = 0;
	public float one_value;
	public String icon;
	public String type;
	public String name;
	
	public CrewSkill(String slug,String icon, float value1, String type, String name){
		this.slug = slug;
		this.one_value = value1;
		
		this.icon = icon;
		this.type = type;
		this.name = name;
		this.value = 0;
	}
}
