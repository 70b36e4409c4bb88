package com.telvelor.wot.knowlege.datatypes;

import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

import java.io.Serializable;

/**
 * One row of the compare table: the tank, the list indexes of its chosen modules, and the hangar
 * set-up stored with it, which is applied to the tank so its characteristics include it.
 */
public class CompareEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	public int gunId;
	public int turretId;
	public int radioId;
	public int engineId;
	public int chassisId;
	public int id;
	public TankDetails tank;

	/**
	 * Parameter order (chassis, engine, radio, turret, gun) differs from field order; callers must
	 * pass modules in this sequence.
	 */
	public CompareEntry(TankDetails tank, int chassis, int engine, int radio, int turret, int gun, int id,
			int device1, int device2, int device3, int equip1, int equip2, int equip3,
			boolean passport, String crew, boolean withCamo) {
		this.tank = tank;
		chassisId = chassis;
		engineId = engine;
		gunId = gun;
		radioId = radio;
		turretId = turret;
		this.id = id;
		tank.optionalDeviceSlots = new Integer[] {device1, device2, device3};
		tank.equipmentSlots = new Integer[] {equip1, equip2, equip3};
		tank.hangarPassport = passport;
		tank.crew.fromJson(crew);
		tank.withCamo = withCamo;
	}
}
