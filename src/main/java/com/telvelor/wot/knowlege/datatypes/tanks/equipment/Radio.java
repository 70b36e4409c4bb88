package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import java.io.Serializable;

/**
 * Radio module of the new schema (columns of the radios table, in TankDetails' order). Modelled
 * on the earlier version's modules.Radio.
 */
public class Radio implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int id, level, distance, price, weight;
	/**
	 * Unlock xp; there is no constructor argument, TankDetails sets it from the unlocks table.
	 */
	public int experience = 0;
	public float maxHealth, maxRegenHealth;
	public boolean notInShop;
	public float repairCost;
	public String slug, name;
	
	public Radio(int id, String slug, int level, int distance, float maxHealth, float maxRegenHealth, String name, boolean notInShop, int price, int weight, float repairCost) {
		
		this.id = id;
		this.slug = slug;
		this.level = level;
		this.distance = distance;
		this.maxHealth= maxHealth;
		this.maxRegenHealth = maxRegenHealth;
		this.name = name;
		this.notInShop = notInShop;
		this.price = price;
		this.weight = weight;
		this.repairCost = repairCost;
		
	}
}
