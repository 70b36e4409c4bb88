package com.telvelor.wot.knowlege.datatypes;

import java.io.Serializable;

/**
 * One cell of a tank's module tree (TankDetails.treeRows, from the new_tree JSON). kind is "arrow"
 * for arrows and "module" otherwise; type is the arrow direction or the module class (vehicle,
 * chassis, engine, radio, turret, gun); state is the unlock xp cost. The earlier version's
 * counterpart is TreeElement.
 */
public class TankTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	public String kind;
	public String type;
	public int id = 0;
	public int state = 0;
	public String slug;

	public TankTreeNode(String type) {
		this.kind = "arrow";
		this.type = type;
	}

	public TankTreeNode(int id, String type, int expcost, String gunSlug) {
		this.kind = "module";
		this.id = id;
		this.type = type;
		this.state = expcost;
		this.slug = gunSlug;
	}
}
