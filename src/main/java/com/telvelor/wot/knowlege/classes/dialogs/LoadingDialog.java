/*
 * Full-screen, non-cancelable dialog that plays a frame animation. showLoading builds the view and
 * then calls show, which applies the status-bar preference and the focus handling used by
 * FullscreenDialog before displaying.
 */
package com.telvelor.wot.knowlege.classes.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvelor.wot.knowlege.R;

public class LoadingDialog extends Dialog {

	private Activity activity;

	public LoadingDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	/**
	 * Inflates a fresh loading layout on every call and replaces the content view, so each call
	 * starts from a new animation.
	 */
	public void createLoadingView() {
		// Back press cannot dismiss it; the owner must call dismiss.
		setCancelable(false);
		RelativeLayout dialog = (RelativeLayout) LayoutInflater.from(activity.getBaseContext()).inflate(
				R.layout.loading_dialog, null);
				
		((ImageView) dialog.findViewById(R.id.loading_image_animation)).setImageBitmap(null);
		// The animation lives in the view background. The cast on the next line needs the
		// loadinganim drawable to be an AnimationDrawable, or it throws a ClassCastException.
		dialog.findViewById(R.id.loading_image_animation).setBackgroundResource(R.drawable.loadinganim);
		final AnimationDrawable animation = (AnimationDrawable) dialog.findViewById(R.id.loading_image_animation).getBackground();
		
		// Starting is deferred to a posted runnable, which runs after the view is attached. An
		// AnimationDrawable started before its window is attached may not animate.
		dialog.findViewById(R.id.loading_image_animation).post(new Runnable(){
	        @Override
	        public void run(){
			    if (animation != null) animation.start();
	        }
		});
		setContentView(dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Both the content and the window fill the screen, so the loading layout covers
		// everything.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Rebuilds the view before every show, so repeated calls do not reuse a stopped animation.
	 */
	public void showLoading() {
		createLoadingView();
		show();
	}

	
	@Override
	public void show(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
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
