package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import java.io.Serializable;

/**
 * Engine module of the new schema (columns of the engines table, in TankDetails' order). Modelled
 * on the earlier version's modules.Engine.
 */
public class Engine implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String slug, name, type;
	public int id, fireChance, power, price, weight, level;
	/**
	 * Unlock xp; there is no constructor argument, TankDetails sets it from the unlocks table.
	 */
	public int experience = 0;
	public float maxHealth, maxRegenHealth;
	public boolean notInShop;
	public float repairCost;
	
	public Engine(int id, String slug, int fireChance, float maxHealth, float maxRegenHealth, String name, boolean notInShop, int power, int price, String type, int weight, int level, float repairCost) {
		
		this.id = id;
		this.slug = slug;
		this.fireChance = fireChance;
		this.maxHealth = maxHealth;
		this.maxRegenHealth = maxRegenHealth;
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
