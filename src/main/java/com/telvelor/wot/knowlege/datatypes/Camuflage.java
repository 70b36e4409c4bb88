/*
 * Describes one camouflage by invisibility factor, kind and asset paths, and builds a view for it.
 * The constructor turns a file name and nation into asset paths, which getLayout later loads into
 * two image views.
 */
package com.telvelor.wot.knowlege.datatypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;

import java.io.Serializable;

public class Camuflage implements Serializable  {

	private static final long serialVersionUID = 1L;

	/**
	 * Inflates the item layout with no parent and fills two images; when loading either asset
	 * throws, only that image is hidden, so a missing background still shows the pattern.
	 */
	public RelativeLayout getLayout(Context context) {
		RelativeLayout all = (RelativeLayout)LayoutInflater.from(context).inflate( R.layout.camuflage_item , null);
		try {
			((ImageView) all.findViewById(R.id.camufage_tank_color)).setImageBitmap(_ActivityLayout.getBitmapFromAsset(bg, context));
			((ImageView) all.findViewById(R.id.camufage_tank_color)).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			((ImageView) all.findViewById(R.id.camufage_tank_color)).setVisibility(View.GONE);
		}
		try {
			((ImageView) all.findViewById(R.id.camufage_image)).setImageBitmap(_ActivityLayout.getBitmapFromAsset(filename, context));
			((ImageView) all.findViewById(R.id.camufage_image)).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			((ImageView) all.findViewById(R.id.camufage_image)).setVisibility(View.GONE);
		}
		return all;
	};
	
	public float invisibilityFactor;
	public String kind;
	public String filename;
	private String bg;
	
	public Camuflage(float invisibilityFactor, String kind, String filename, String tank_nation) {
		this.invisibilityFactor = invisibilityFactor;
		this.kind = kind;
		// Example: nation "n" and file "f.png" give "camuflages/n/f.png", and the background is
		// always "camuflages/n/bg.png".
		this.filename = "camuflages/" + tank_nation + "/" + filename;
		bg = "camuflages/" + tank_nation + "/bg.png";
	}
	
}
