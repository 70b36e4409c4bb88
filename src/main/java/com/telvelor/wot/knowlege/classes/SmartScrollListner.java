/*
 * A callback for scroll changes that receives the new and old left and top offsets.
 */
package com.telvelor.wot.knowlege.classes;

public interface SmartScrollListner {
	public void onScrollChanged(int l, int t, int oldl, int oldt);
}
