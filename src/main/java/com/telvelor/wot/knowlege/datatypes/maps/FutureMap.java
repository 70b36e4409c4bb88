/*
 * Serializable holder pairing a public name with a public description, both assigned by the
 * constructor.
 */
package com.telvelor.wot.knowlege.datatypes.maps;

import java.io.Serializable;

public class FutureMap implements Serializable {
	
	/**
	 * An explicit version id keeps the serialized form stable across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	public String descr;
	public FutureMap(String name, String descr) {
		super();
		this.name = name;
		this.descr = descr;
	}
	
	
}
