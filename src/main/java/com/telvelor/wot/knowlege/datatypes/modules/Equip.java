/*
 * Serializable record of one item with long and short descriptions, a gold flag and a price; the
 * constructor prefixes icon with artefact/, the same asset folder Device uses.
 */
package com.telvelor.wot.knowlege.datatypes.modules;

import java.io.Serializable;

public class Equip implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String descr, slug, icon, shortDescr, name;
	public boolean gold;
	public int price;
	
	public Equip(String slug, boolean gold, String descr, String icon, String name, int price, String shortDescr) {
		this.slug = slug;
		this.gold = gold;
		this.descr = descr;
		this.icon = "artefact/" + icon;
		this.name = name;
		this.price = price;
		this.shortDescr = shortDescr;
	}
}
