/*
 * TextView that stores the size from its latest onSizeChanged call. Width and height read -1, and
 * sized is false, until the view is first laid out.
 */
package com.telvelor.wot.knowlege.classes.compare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CompateTextView extends TextView {

	public int width=-1;
	public int height=-1;
	public boolean sized = false;
	
	
	public CompateTextView(Context context) {
		super(context);
	}
	
	public CompateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CompateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The framework calls this on every size change, so the fields follow the most recent one.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height= h;
		this.sized = true;
	}
	

}
