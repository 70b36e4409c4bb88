package com.telvelor.wot.knowlege.datatypes;

import android.content.Context;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.classes.TankItemFactory;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;

/**
 * One camouflage of a tank (camuflages joined with camuflages_tanks). The images are OBB slices;
 * tankColor is the nation background shared by all camouflages of the tank. The earlier version's
 * counterpart is Camuflage.
 */
public class Camouflage implements Serializable {

	private static final long serialVersionUID = 1L;

	public float invisibilityFactor;
	public String kind;
	public String filename;
	/**
	 * tiling0..3 of the tank: the pattern's UV scale x/y and offset x/y.
	 */
	public float[] transform;
	public String description;
	public String name;
	public ObbRange texture;
	public ObbRange image;
	public ObbRange tankColor;
	/**
	 * Position in TankDetails.camouflages; set by the screen that lists them.
	 */
	public int index;

	public Camouflage(float invisibilityFactor, String kind, String filename, float tiling0, float tiling1, float tiling2, float tiling3, String description, String title, ObbRange texture, ObbRange icon, ObbRange background) {
		this.invisibilityFactor = invisibilityFactor;
		this.kind = kind;
		this.filename = filename;
		this.transform = new float[] {tiling0, tiling1, tiling2, tiling3};
		this.description = description;
		this.name = title;
		this.texture = texture;
		this.image = icon;
		this.tankColor = background;
	}

	public RelativeLayout createView(Context context, Picasso loader) {
		return TankItemFactory.createCamouflageView(context, this, loader);
	}
}
