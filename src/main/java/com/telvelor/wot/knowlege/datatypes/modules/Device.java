/*
 * Serializable record of one device; the constructor copies its values and prefixes the icon with
 * the asset folder artefact/.
 */
package com.telvelor.wot.knowlege.datatypes.modules;

import java.io.Serializable;

public class Device implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String descr, name, icon;
	public int price, weight;
	public boolean removable;
	public float weightFactor;
	
	public Device(String descr, String icon, boolean removable, float weightFactor, int weight, String name, int price) {
		this.descr = descr;
		// For example, x.png is stored as artefact/x.png.
		this.icon = "artefact/" + icon;
		this.removable = removable;
		this.weightFactor = weightFactor;
		this.weight = weight;
		this.name = name;
		this.price = price;
	}
}
