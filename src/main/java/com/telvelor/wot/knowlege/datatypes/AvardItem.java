/*
 * Holds one list row that is either a section header or an entry, told apart by type; each
 * constructor fills only its own fields and leaves the others null.
 */
package com.telvelor.wot.knowlege.datatypes;

public class AvardItem {
	
	public static int AVARD_SECTION = 0;
	public static int AVARD = 1;
	
	public int type;
	public String section_name;
	public String section_slug;
	
	public String avard_name;
	public String avard_descr;
	public String avard_image;
	
	public AvardItem(String name, String slug) {
		type = AVARD_SECTION;
		section_name = name;
		section_slug = slug;
	}
	
	public AvardItem(String name, String descr, String img) {
		type = AVARD;
		avard_descr = descr;
		avard_name = name;
		avard_image = img;
	}

}
