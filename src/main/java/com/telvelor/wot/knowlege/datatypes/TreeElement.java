/*
 * Describes one node of a research tree: id, type, experience cost, a gun slug and down/right
 * values, with the ints starting at zero.
 */
package com.telvelor.wot.knowlege.datatypes;

import java.io.Serializable;

public class TreeElement implements Serializable	{
	
	private static final long serialVersionUID = 1L;
	public int id = 0, expcost = 0, down = 0, right = 0;
	public String gun_slug;
	public String type;
	
	public TreeElement(int id, String type, int expcost) {
		this.id = id;
		this.type = type;
		this.expcost = expcost;
		this.gun_slug = "";
	}
	
	public TreeElement(int id, String type, int expcost, String gun_slug) {
		this.id = id;
		this.type = type;
		this.expcost = expcost;
		this.gun_slug = gun_slug;
	}
	
	/**
	 * This form leaves id, cost, down and right at zero and gun_slug null, while the other
	 * constructors set id and cost and give gun_slug a string.
	 */
	public TreeElement(String type) {
		this.type = type;
	}

}
