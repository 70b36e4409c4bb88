/*
 * Pairs a navigation id with the label shown for it.
 */
package com.telvelor.wot.knowlege.tankactivities.navigations;

public class NavItem{

	public int id;
	public String title;
	
	public NavItem (int id,String title) {
		
		this.id = id;
		this.title = title;
		
	}
	
}
