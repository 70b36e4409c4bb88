/*
 * A single-method callback that hands a SherlockActivity to its implementer.
 */
package com.telvelor.wot.knowlege.classes;

import com.actionbarsherlock.app.SherlockActivity;

public interface OnCompareAddListner {
	public void done(SherlockActivity act);
}
