/*
 * Pairs a tank with the indexes of its chosen chassis, engine, radio, turret and gun plus a record
 * id, and is Serializable as a whole.
 */
package com.telvelor.wot.knowlege.datatypes;

import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

import java.io.Serializable;

public class CompareTank implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int selected_gun;
	public int selected_turret;
	public int selected_radio;
	public int selected_engine;
	public int selected_chassis;
	public int record_id;
	public Tank tank;
	
	/**
	 * Parameter order (chassis, engine, radio, turret, gun) differs from the field order, so
	 * callers must follow the parameter list.
	 */
	public CompareTank(Tank tank, int chassis, int engine, int radio, int turret, int gun, int record_id) {
		this.tank = tank;
		selected_chassis = chassis;
		selected_engine = engine;
		selected_gun = gun;
		selected_radio = radio;
		selected_turret = turret;
		this.record_id = record_id;
	}

}
