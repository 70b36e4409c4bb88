/*
 * Holds one crew role, with an image path built from its slug and a skills vector that starts
 * empty and is filled by callers.
 */
package com.telvelor.wot.knowlege.datatypes.skills;

import java.io.Serializable;
import java.util.Vector;

public class Tankman implements Serializable {

	private static final long serialVersionUID = 1L;
	public Tankman(int tankman_id, String slug, String name) {
		this.man_id = tankman_id;
		if (tankman_id == 6) this.man_id = 0; // id 6 is stored as 0
		this.slug = slug;
		this.name = name;
		// A slug of "gunner" gives "tankmen/roles/gunner.png".
		this.image_path = "tankmen/roles/" + slug + ".png";
		this.skills = new Vector<Skill>();
	}
	
	public Vector<Skill> skills; // vector of skills
	
	// main data
	public int man_id;
	public String name;
	public String slug;
	public String image_path;
}
