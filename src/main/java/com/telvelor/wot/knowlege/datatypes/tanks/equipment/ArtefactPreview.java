package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import java.io.Serializable;
import java.util.HashMap;

public class ArtefactPreview implements Serializable {
	public String name;
	public boolean premium;
	public String nation;
	public String imagePath;
	public String kind;
	public int level;
	public String icon;
	public String description;
	public HashMap<String,String> factors;
	
	public ArtefactPreview(String name, boolean premium, String nation, String imagePath, String kind, int level, String icon, String description) {
		this.name = name;
		this.premium = premium;
		this.nation = nation; 
		// The extension is added here, unlike in Artefact, so "x" becomes "artefact/x.png".
		this.imagePath = "artefact/"+imagePath+".png";
		this.kind = kind;
		this.level = level;
		this.icon = icon;
		this.description = description;
		// Starts empty, and this class never fills it.
		factors = new  HashMap<String,String>();
	}
}
