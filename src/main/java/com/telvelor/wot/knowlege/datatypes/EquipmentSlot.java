/*
 * Holds a module kind code (one of the constants below), an index and a turret number, all set by
 * the constructors; nothing here reads or checks them.
 */
package com.telvelor.wot.knowlege.datatypes;

public class EquipmentSlot {

	public int type;
	public int index;
	public int turret_num;
	
	/**
	 * Allowed values of type.
	 */
	public static final int GUN = 1;
	public static final int TURRET = 2;
	public static final int RADIO = 3;
	public static final int ENGINE = 4;
	public static final int CHASSIS = 5;
	public static final int FAKE_GUN = 6;
	public static final int SHOT_GUN = 7;
	public static final int SHOT_SHELL = 8;
	
	public EquipmentSlot(int type, int index, int turret_num) {
		this.type = type;
		this.index = index;
		this.turret_num = turret_num;
	}
	
	/**
	 * turret_num stays 0 with this constructor.
	 */
	public EquipmentSlot(int type, int index) {
		this.type = type;
		this.index = index;
	}
	
}
