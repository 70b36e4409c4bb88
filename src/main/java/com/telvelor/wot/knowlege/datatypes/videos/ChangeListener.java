package com.telvelor.wot.knowlege.datatypes.videos;

/**
 * Called when a videos filter was changed and the list must be reloaded.
 */
public interface ChangeListener {
	void onChanged();
}
