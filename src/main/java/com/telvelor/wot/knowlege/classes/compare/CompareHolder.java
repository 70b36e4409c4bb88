/*
 * Pairs a comparison text view with a kind code, 2 or 3 depending on the constructor used; label
 * starts null.
 */
package com.telvelor.wot.knowlege.classes.compare;

public class CompareHolder {
	
	public CompareTankLabel label;
	
	public CompateTextView textView;
	public int kind;
	public CompareHolder(CompateTextView tv){
		textView = tv;
		kind = 2;
	}
	public CompareHolder(CompateTextView tv,boolean tmp){
		textView = tv;
		kind = 3;
	}
	
}
