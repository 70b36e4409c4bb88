/*
 * AutoCompleteTextView that draws a clear icon at its right edge. When a touch is released over
 * that icon, it calls the current OnClearListener and sets the cleared flag. Every constructor
 * runs init(), which sets the suggestion threshold and installs the icon and the touch listener.
 * The default listener empties the text. setOnClearListener replaces that listener, and
 * setImgClearButton swaps the icon.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.telvelor.wot.knowlege.R;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * Set to true after a clear through the icon; nothing in this class resets it.
	 */
	boolean cleared = false;
	public Drawable clearIcon = getResources().getDrawable(
			R.drawable.abs__ic_clear_holo_light);
	private OnClearListener defaultClearListener = new OnClearListener() {
		@Override
		public void onClear() {
			setText("");
		}
	};
	private OnClearListener clearListener = defaultClearListener;

	public interface OnClearListener {
		/**
		 * Called when the clear button is clicked.
		 */
		void onClear();
	}

	public ClearableAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		// Suggestions start after a single typed character.
		setThreshold(1);
		setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ClearableAutoCompleteTextView et = ClearableAutoCompleteTextView.this;

				// Index 2 is the right-hand drawable; with none set, the touch is ignored here.
				if (et.getCompoundDrawables()[2] == null) {
					return false;
				}

				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}

				// touch released over the clear icon on the right side
				if (event.getX() > et.getWidth() - et.getPaddingRight()
						- clearIcon.getIntrinsicWidth()) {
					clearListener.onClear();
					cleared = true;
				}
				// Returning false lets the text field's own touch handling run as well, whether or
				// not a clear happened.
				return false;
			}
		});
	}

	public void setImgClearButton(Drawable icon) {
		clearIcon = icon;
		setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
	}

	public void setOnClearListener(OnClearListener listener) {
		this.clearListener = listener;
	}
}
