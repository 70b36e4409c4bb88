/*
 * Dialog whose show applies the "show_status_bar" preference each time the dialog is displayed.
 * With the preference true, the window is forced out of fullscreen; otherwise it is fullscreen,
 * which includes the case where the key is unset.
 */
package com.telvelor.wot.knowlege.classes.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class FullscreenDialog extends Dialog{
	private Context context;

	public FullscreenDialog(Context context, int theme) {
		super(context, theme);

		this.context = context;
	}
	@Override
	public void show(){
		// The window is non-focusable only for the duration of super.show and is made focusable
		// again at the end, so it takes input once it is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences.getBoolean("show_status_bar",false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);			
		}		
		super.show();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
