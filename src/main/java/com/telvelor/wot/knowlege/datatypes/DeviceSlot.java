package com.telvelor.wot.knowlege.datatypes;

/**
 * A device or equipment slot of the hangar: slot 1-3 are optional devices, 4-6 equipment; index is
 * the position in TankDetails.deviceList or equipmentList.
 */
public class DeviceSlot {

	public int slot;
	public int index;

	public DeviceSlot(int slot, int index) {
		this.slot = slot;
		this.index = index;
	}
}
