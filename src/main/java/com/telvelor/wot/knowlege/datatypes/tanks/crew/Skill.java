/*
 * A serializable crew skill holding its slug, icon, type, name and first value. Level is forced to
 * 0, and pendingLevel gets no value here, so it stays 0.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.crew;

import java.io.Serializable;

/**
 * One skill row. level starts at 0; one_value comes from skill_value1.
 */
public class Skill implements Serializable  {
	private static final long serialVersionUID = 1L;		
	public String slug;
	public int pendingLevel;
	public int level = 0;
	public float one_value;
	public String icon;
	public String type;
	public String name;
	
	public Skill(String slug,String icon, float value1, String type, String name){
		this.slug = slug;
		this.one_value = value1;
		
		this.icon = icon;
		this.type = type;
		this.name = name;
		// Repeats the field initialiser; both leave level at 0.
		this.level = 0;
	}
}
