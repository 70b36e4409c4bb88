/*
 * Callback that reports a chosen option as a key and value pair.
 */
package com.telvelor.wot.knowlege.activities.main.listeners;

public interface OptionPairListener {
	public void onOptionChosen(String key, String value);
}
