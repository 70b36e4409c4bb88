package com.telvelor.wot.knowlege.datatypes;

import java.util.Locale;

/**
 * One suggestion of the tank search box.
 */
public class TankInfo2 {

	public String name;
	public String shortName;
	public int id;

	public TankInfo2(String name, String shortName, int id) {
		this.name = name;
		this.shortName = shortName;
		this.id = id;
	}

	/**
	 * query is already lower-case; it matches a part of the name or of the short name.
	 */
	public boolean matches(String query) {
		return name.toLowerCase(Locale.ENGLISH).contains(query) || shortName.toLowerCase(Locale.ENGLISH).contains(query);
	}

	@Override
	public String toString() {
		return name;
	}
}
