/*
 * Holds the list-view data of one piece of equipment. The constructor copies its arguments as
 * given, except that imagePath is built as "artefact/" + imagePath + ".png", so "net" becomes
 * "artefact/net.png", and factors starts as an empty map for the caller to fill.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import java.io.Serializable;
import java.util.HashMap;

public class ArtefactPreview implements Serializable {
	public String slug;
	public boolean premium;
	public String description;
	public String imagePath;
	public String name;
	public int price;
	public String shortDescription;
	public String type;
	public HashMap<String,String> factors;
	
	public ArtefactPreview(String slug, boolean premium, String description, String imagePath, String name, int price, String shortDescription, String type) {
		this.slug = slug;
		this.premium = premium;
		this.description = description; 
		this.imagePath = "artefact/"+imagePath+".png";
		this.name = name;
		this.price = price;
		this.shortDescription = shortDescription;
		this.type = type;
		// Starts empty; TankDetails fills it from the equipment row.
		factors = new  HashMap<String,String>();
	}
}
