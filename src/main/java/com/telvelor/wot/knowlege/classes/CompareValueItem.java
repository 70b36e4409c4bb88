/*
 * Holds either a compare label or a text view. type is 1 from the label constructor and 2 from the
 * text one, and only the matching field is set.
 */
package com.telvelor.wot.knowlege.classes;

import com.telvelor.wot.knowlege.classes.compare.CompareTankLabel;
import com.telvelor.wot.knowlege.classes.compare.CompateTextView;

public class CompareValueItem {
	public CompareTankLabel layout;
	public CompateTextView text;
	
	/*
	 * 1 = compare label
	 * 2 = text only
	 */
	public int type;
	
	public CompareValueItem(CompareTankLabel layout){
		this.layout = layout;
		this.type = 1;
	}
	
	public CompareValueItem(CompateTextView text){
		this.text = text;
		this.type = 2;
	}
}
