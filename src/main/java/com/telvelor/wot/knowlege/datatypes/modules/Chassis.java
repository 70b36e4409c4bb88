/*
 * Serializable record of one chassis module; the constructor copies every stat it is given
 * straight into public fields with no checks or conversion.
 */
package com.telvelor.wot.knowlege.datatypes.modules;

import java.io.Serializable;

public class Chassis implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String slug, name;
	public int id, level, maxload, maxModuleHealth, maxRegenModuleHealth, price, rotationSpeed, weight, maxClimbAngle;
	/**
	 * expcost is not a constructor parameter, so it stays 0 unless a caller assigns it afterwards.
	 */
	public int expcost = 0;
	public boolean notInShop;
	public float repairCost;
	/**
	 * hardTerra, mediumTerra and softTerra are stored as given, one value per terrain kind.
	 */
	public float vehicleRotationDispersionFactor, vehicleMovementDispersionFactor, hardTerra, mediumTerra, softTerra;
	
	/**
	 * Argument order differs from field declaration order (name comes after maxRegenModuleHealth),
	 * so callers must follow this signature.
	 */
	public Chassis(int id, String slug, int level, int maxload, int maxModuleHealth, int maxRegenModuleHealth, String name, boolean notInShop, int price, int rotationSpeed, int weight, float repairCost, int maxClimbAngle, float vehicleRotationDispersionFactor, float vehicleMovementDispersionFactor, float hardTerra, float mediumTerra, float softTerra) {
		
		this.id = id;
		this.slug = slug;
		this.level = level;
		this.maxload = maxload;
		this.maxModuleHealth = maxModuleHealth;
		this.maxRegenModuleHealth = maxRegenModuleHealth;
		this.name = name;
		this.notInShop = notInShop;
		this.price = price;
		this.rotationSpeed = rotationSpeed;
		this.weight = weight;
		this.repairCost = repairCost;
		this.maxClimbAngle = maxClimbAngle;
		this.vehicleRotationDispersionFactor = vehicleRotationDispersionFactor;
		this.vehicleMovementDispersionFactor = vehicleMovementDispersionFactor;
		this.hardTerra = hardTerra;
		this.mediumTerra = mediumTerra;
		this.softTerra = softTerra;
	}
}
