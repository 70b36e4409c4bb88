/*
 * Serializable record of one radio module; the constructor copies each value into the public
 * fields unchanged.
 */
package com.telvelor.wot.knowlege.datatypes.modules;

import java.io.Serializable;

public class Radio implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * expcost has no initializer and no constructor parameter, so it holds the int default 0
	 * unless assigned later.
	 */
	public int id, level, distance, maxModuleHealth, maxModuleRegenHealth, price, weight, expcost;
	public boolean notInShop;
	public float repairCost;
	public String slug, name;
	
	public Radio(int id, String slug, int level, int distance, int maxModuleHealth, int maxModuleRegenHealth, String name, boolean notInShop, int price, int weight, float repairCost) {
		
		this.id = id;
		this.slug = slug;
		this.level = level;
		this.distance = distance;
		this.maxModuleHealth= maxModuleHealth;
		this.maxModuleRegenHealth = maxModuleRegenHealth;
		this.name = name;
		this.notInShop = notInShop;
		this.price = price;
		this.weight = weight;
		this.repairCost = repairCost;
		
	}
}
