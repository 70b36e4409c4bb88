/*
 * Groups tanks under a list section keyed by nation or tank type, and looks up the section's
 * display name in string resources each time it is asked.
 */
package com.telvelor.wot.knowlege.datatypes;

import android.content.Context;

import com.telvelor.wot.knowlege.datatypes.tanks.TankLittle;

import java.lang.ref.WeakReference;

public class TanklistSection {
	
	public static int TYPE_NONE = 0;
	public static int TYPE_NATION = 1;
	public static int TYPE_TYPE = 2;
	
	public int type;
	public String slug;
	/**
	 * Held weakly so the section does not keep the Context alive; getName needs that Context still
	 * to exist when it runs.
	 */
	private WeakReference<Context> context;
	
	public String getName(){
		String result;
		if (type == TYPE_NONE) {
			result = "";
		} else if (type == TYPE_TYPE) {
			// The resource name comes from the slug with hyphens turned into underscores, e.g.
			// slug "a-b" looks up tanklist_types_a_b; every type other than TYPE_NONE and
			// TYPE_TYPE uses the tanklist_nation_ prefix.
			int intResID = context.get().getResources().getIdentifier("tanklist_types_" + new String(slug.replace("-", "_")), "string", context.get().getPackageName());
			result = context.get().getString(intResID);
		} else {
			int intResID = context.get().getResources().getIdentifier("tanklist_nation_" + new String(slug.replace("-", "_")), "string", context.get().getPackageName());
			result = context.get().getString(intResID);
		}
		return result;
	}
	
	public TankLittle[] tanks;
	
	public TanklistSection(int type, String slug, Context context, int child_count) {
		this.type = type;
		this.slug = slug;
		this.context = new WeakReference<Context>(context);
		// Sized up front and left holding nulls for the caller to fill.
		this.tanks = new TankLittle[child_count];
	}
	
}
