/*
 * Builds inflated views for tank modules: a shell card, and a shared item card used for chassis,
 * radio, engine, gun and turret. Each module type has a four-argument overload that delegates to a
 * five-argument one with hide_title false. The item card gets the caller's view id and an index
 * tag, the module name, a type icon, a level drawable looked up by name, and experience and price
 * rows. Those rows are hidden when their value is zero. Views are inflated without a parent and
 * returned unattached, for the caller to add to a layout.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.datatypes.modules.Chassis;
import com.telvelor.wot.knowlege.datatypes.modules.Engine;
import com.telvelor.wot.knowlege.datatypes.modules.Gun;
import com.telvelor.wot.knowlege.datatypes.modules.Radio;
import com.telvelor.wot.knowlege.datatypes.modules.Shell;
import com.telvelor.wot.knowlege.datatypes.modules.Turret;

public class ModuleGenerator {

	/**
	 * Four-argument chassis overload; it passes hide_title false, so the module name stays
	 * visible.
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Chassis module, int uniq_index){
		return generateModule(activity, uniq_id, module, uniq_index, false);
	}

	/**
	 * Builds a shell card from the shell_item layout: an asset icon, a localized short kind name,
	 * damage with thousands separators, piercing power, caliber followed by a double-quote mark,
	 * and the shell name as the title.
	 */
	public static RelativeLayout generateModule(Context activity, Shell module){
		RelativeLayout new_hull_view  = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.shell_item, null);
		// Any exception while loading the asset bitmap hides the image view, so the rest of the
		// card is still filled in.
		try {
			((ImageView)new_hull_view.findViewById(R.id.shell_image)).setImageBitmap(_ActivityLayout.getBitmapFromAsset("shells/" + module.icon, activity));
		}catch (Exception e) {
			((ImageView)new_hull_view.findViewById(R.id.shell_image)).setVisibility(View.GONE);
		}
		// The kind picks a string resource by name at runtime; for example, kind "he" looks up
		// shell_short_he in this package.
		int id = activity.getResources().getIdentifier("shell_short_" + module.kind, "string", activity.getPackageName());
		((TextView)new_hull_view.findViewById(R.id.shell_name)).setText(activity.getResources().getString(id));
		((TextView)new_hull_view.findViewById(R.id.shell_damage)).setText(activity.getResources().getString(R.string.shell_damage_short) + " " + _ActivityLayout.divideThousands(module.damage));
		((TextView)new_hull_view.findViewById(R.id.shell_pierc)).setText(activity.getResources().getString(R.string.shell_pierc_short) + " " + _ActivityLayout.floatToString(module.piercing_power));
		((TextView)new_hull_view.findViewById(R.id.shell_caliber)).setText(_ActivityLayout.floatToString(module.caliber) + "\"");
		((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setText(module.name);
		return new_hull_view;
	}
	
	/**
	 * Builds the generic module card for a chassis. uniq_id becomes the view id and uniq_index the
	 * view tag, both chosen by the caller and readable later through getId() and getTag().
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Chassis module, int uniq_index, boolean hide_title){
		RelativeLayout new_hull_view  = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.tank_module_item, null);
		new_hull_view.setId(uniq_id);
		((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setText(module.name);
		new_hull_view.setTag(uniq_index);
		((ImageView)new_hull_view.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.chassis);
		// The level drawable is resolved by name; for example, level 6 looks up the drawable
		// level6. Every module card uses the same lookup.
		int id = activity.getResources().getIdentifier("level" + Integer.toString(module.level), "drawable", activity.getPackageName());
		((ImageView)new_hull_view.findViewById(R.id.tank_module_level)).setImageResource(id);
		// A zero experience cost hides both the number and its icon instead of showing 0.
		if (module.expcost == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(module.expcost));
		}
		// Price follows the same rule; a non-zero price is shown through divideThousands.
		if (module.price == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(module.price));
		}
		// Only the title view is hidden; its text was already set above, so hiding it is purely
		// visual.
		if (hide_title){
			((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setVisibility(View.GONE);
		}
		return new_hull_view;
	}
	
	/**
	 * Radio overload without hide_title; the title stays shown.
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Radio module, int uniq_index){
		return generateModule(activity, uniq_id, module, uniq_index, false);
	}
	
	/**
	 * Radio card: the same steps as the chassis card, differing only in the radio icon.
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Radio module, int uniq_index, boolean hide_title){
		RelativeLayout new_hull_view  = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.tank_module_item, null);
		new_hull_view.setId(uniq_id);
		((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setText(module.name);
		new_hull_view.setTag(uniq_index);
		((ImageView)new_hull_view.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.radio);
		int id = activity.getResources().getIdentifier("level" + Integer.toString(module.level), "drawable", activity.getPackageName());
		((ImageView)new_hull_view.findViewById(R.id.tank_module_level)).setImageResource(id);
		// The experience and price rows use the same zero-means-hidden rule as the other cards.
		if (module.expcost == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(module.expcost));
		}
		// The radio price row is hidden at zero; otherwise it is formatted with thousands
		// separators.
		if (module.price == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(module.price));
		}
		if (hide_title){
			((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setVisibility(View.GONE);
		}
		return new_hull_view;
	}
	
	/**
	 * Engine overload; it passes hide_title false.
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Engine module, int uniq_index){
		return generateModule(activity, uniq_id, module, uniq_index, false);
	}
	
	/**
	 * Engine card with the engine icon. Everything else matches the chassis and radio cards,
	 * including reading the expcost field for experience.
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Engine module, int uniq_index, boolean hide_title){
		RelativeLayout new_hull_view  = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.tank_module_item, null);
		new_hull_view.setId(uniq_id);
		((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setText(module.name);
		new_hull_view.setTag(uniq_index);
		((ImageView)new_hull_view.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.engine);
		int id = activity.getResources().getIdentifier("level" + Integer.toString(module.level), "drawable", activity.getPackageName());
		((ImageView)new_hull_view.findViewById(R.id.tank_module_level)).setImageResource(id);
		if (module.expcost == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(module.expcost));
		}
		// A zero price hides the price text and its icon.
		if (module.price == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(module.price));
		}
		if (hide_title){
			((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setVisibility(View.GONE);
		}
		return new_hull_view;
	}
	
	/**
	 * Gun overload; the fourth argument is passed through unchanged as the tag.
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Gun module, int uniq_gun_id){
		return generateModule(activity, uniq_id, module, uniq_gun_id, false);
	}
	
	/**
	 * Gun card; its tag comes from uniq_gun_id.
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Gun module, int uniq_gun_id, boolean hide_title){
		RelativeLayout new_hull_view  = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.tank_module_item, null);
		new_hull_view.setId(uniq_id);
		((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setText(module.name);
		new_hull_view.setTag(uniq_gun_id);
		((ImageView)new_hull_view.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.gun);
		int id = activity.getResources().getIdentifier("level" + Integer.toString(module.level), "drawable", activity.getPackageName());
		((ImageView)new_hull_view.findViewById(R.id.tank_module_level)).setImageResource(id);
		// Gun modules keep their experience cost in the expost field, so this card reads expost
		// where the chassis, radio and engine cards read expcost.
		if (module.expost == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(module.expost));
		}
		// A price of 0 hides the gun's price row as well.
		if (module.price == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(module.price));
		}
		if (hide_title){
			((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setVisibility(View.GONE);
		}
		return new_hull_view;
	}
	
	/**
	 * Turret overload; it passes hide_title false.
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Turret module, int uniq_index){
		return generateModule(activity, uniq_id, module, uniq_index, false);
	}
	
	/**
	 * Turret card with the turret icon, built the same way as the gun card.
	 */
	public static RelativeLayout generateModule(Context activity, int uniq_id, Turret module, int uniq_index, boolean hide_title){
		RelativeLayout new_hull_view  = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.tank_module_item, null);
		new_hull_view.setId(uniq_id);
		((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setText(module.name);
		new_hull_view.setTag(uniq_index);
		((ImageView)new_hull_view.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.turret);
		int id = activity.getResources().getIdentifier("level" + Integer.toString(module.level), "drawable", activity.getPackageName());
		((ImageView)new_hull_view.findViewById(R.id.tank_module_level)).setImageResource(id);
		// Like guns, turrets supply their experience cost through expost.
		if (module.expost == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(module.expost));
		}
		if (module.price == 0){
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
			((ImageView)new_hull_view.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
		}else{
			((TextView)new_hull_view.findViewById(R.id.tank_module_price)).setText(_ActivityLayout.divideThousands(module.price));
		}
		// A hidden title leaves the icon, level and cost rows visible.
		if (hide_title){
			((TextView)new_hull_view.findViewById(R.id.tank_module_title)).setVisibility(View.GONE);
		}
		return new_hull_view;
	}
	
}
