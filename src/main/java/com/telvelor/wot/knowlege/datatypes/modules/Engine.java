/*
 * Serializable record of one engine module; the constructor copies each stat unchanged, keeping
 * fire_chance and type as strings.
 */
package com.telvelor.wot.knowlege.datatypes.modules;

import java.io.Serializable;

public class Engine implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String slug, fire_chance, name, type;
	/**
	 * Only expcost has an initializer here; the constructor does not take it, so it stays 0 until
	 * set elsewhere.
	 */
	public int id, maxModuleHealth, maxModuleRegenHealth, power, price, weight, level, expcost = 0;
	public boolean notInShop;
	public float repairCost;
	
	public Engine(int id, String slug, String fire_chance, int maxModuleHealth, int maxModuleRegenHealth, String name, boolean notInShop, int power, int price, String type, int weight, int level, float repairCost) {
		
		this.id = id;
		this.slug = slug;
		this.fire_chance = fire_chance;
		this.maxModuleHealth = maxModuleHealth;
		this.maxModuleRegenHealth = maxModuleRegenHealth;
		this.name = name;
		this.notInShop = notInShop;
		this.power = power;
		this.type = type;
		this.weight = weight;
		this.level = level;
		this.price = price;
		this.repairCost = repairCost;
		
	}
}
