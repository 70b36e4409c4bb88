/*
 * Holds one shell's stats and builds its dialog view: generateLayout inflates dialog_shell_item,
 * loads the icon from the shells/ asset folder, then appends one text row per stat through addChar
 * into shell_chars_container and fills the name and price fields. Rows appear in the order the
 * addChar calls run. The object is Serializable, so the Context is passed in only at layout time
 * and never stored.
 */
package com.telvelor.wot.knowlege.datatypes.modules;

import android.content.Context;
import android.graphics.Color;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;

import java.io.Serializable;

public class Shell implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public float caliber, exp_radius, flytime;
	public boolean gold, fly_max;
	public String kind, name, icon;
	public int damage, module_damage, price, maxDistance;
	public float piercing_power, piercing_power500;
	/**
	 * Private and used only to pick which flight-time label is shown; it must not be null because
	 * generateLayout calls equals on it.
	 */
	private String tank_type;
		
	/**
	 * piercing_power and piercing_power500 arrive as int and are widened to the float fields.
	 */
	public Shell(float caliber, int damage, float exp_radius, boolean gold, String kind, int module_damage, String name, int price, int maxDistance, int piercing_power, String icon, boolean fly_max, float flytime, String tank_type, int piercing_power500) {
		this.caliber = caliber;
		this.damage = damage;
		this.exp_radius = exp_radius;
		this.gold = gold;
		this.kind = kind;
		this.module_damage = module_damage;
		this.name = name;
		this.price = price;
		this.maxDistance = maxDistance;
		this.piercing_power = piercing_power;
		this.piercing_power500 = piercing_power500;
		this.icon = icon;
		this.fly_max = fly_max;
		this.flytime = flytime;
		this.tank_type = tank_type;
	}
	
	public RelativeLayout generateLayout(Context context) {
		LayoutInflater li = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout)li.inflate(R.layout.dialog_shell_item, null);
		
	    //IMAGE
    	try {
    		((ImageView)layout.findViewById(R.id.shell_image)).setImageBitmap(_ActivityLayout.getBitmapFromAsset("shells/" + this.icon, context));
    	} catch (Exception e) {
    		((ImageView)layout.findViewById(R.id.shell_image)).setVisibility(ImageView.GONE);
    	}
		
		//NAME
	    int kind_text = context.getResources().getIdentifier("shell_" + this.kind, "string", context.getPackageName());
	    // Caliber is printed with Float.toString, so 85 becomes 85.0, then a double quote, the
	    // kind text and the name.
	    String my_name = Float.toString(this.caliber) + "\" " + context.getString(kind_text) + " " + this.name;
	    //CHARS: shown as a +/-25% range
	    float del = this.piercing_power / 4.0f;
	    // del is a quarter of the value, so piercing 200 shows as 150 - 250 mm; each bound is
	    // ceiled, then rounded to an int before thousand grouping.
	    addChar(context.getString(R.string.info_piercing), _ActivityLayout.divideThousands(Math.round(FloatMath.ceil(this.piercing_power - del))) + " - " + _ActivityLayout.divideThousands(Math.round(FloatMath.ceil(this.piercing_power + del))) + " " + context.getString(R.string.info_mm), context, (LinearLayout)layout.findViewById(R.id.shell_chars_container));
	    // Same quarter spread for damage: 240 gives del 60 and the row reads 180 - 300.
	    del = this.damage / 4.0f;
	    addChar(context.getString(R.string.info_damage), _ActivityLayout.divideThousands(Math.round(FloatMath.ceil(this.damage - del))) + " - " + _ActivityLayout.divideThousands(Math.round(FloatMath.ceil(this.damage + del))), context, (LinearLayout)layout.findViewById(R.id.shell_chars_container));
	    // The splash row is skipped when exp_radius is exactly zero; otherwise it is rounded to
	    // two decimals, so 1.234 prints as 1.23.
	    if (this.exp_radius != 0) addChar(context.getString(R.string.info_splash), floatToString(this.exp_radius) + " " + context.getString(R.string.info_m), context, (LinearLayout)layout.findViewById(R.id.shell_chars_container));
	    addChar(context.getString(R.string.info_maxlength), _ActivityLayout.divideThousands(this.maxDistance) + " " + context.getString(R.string.info_m), context, (LinearLayout)layout.findViewById(R.id.shell_chars_container));
	    // For SPG, fly_max picks the max label and otherwise the 800 label; every other type gets
	    // the 350 label, and all three show flytime.
	    if (this.tank_type.equals("SPG")) {
	    	if (this.fly_max) {
	    		 addChar(context.getString(R.string.tank_info_fly_time_max_shell), _ActivityLayout.floatToString(this.flytime) + " " + context.getString(R.string.seconds), context, (LinearLayout)layout.findViewById(R.id.shell_chars_container));
	    	} else {
	    		 addChar(context.getString(R.string.tank_info_fly_time_800_shell), _ActivityLayout.floatToString(this.flytime) + " " + context.getString(R.string.seconds), context, (LinearLayout)layout.findViewById(R.id.shell_chars_container));
	    	}
	    } else {
	    	 addChar(context.getString(R.string.tank_info_fly_time_350_shell), _ActivityLayout.floatToString(this.flytime) + " " + context.getString(R.string.seconds), context, (LinearLayout)layout.findViewById(R.id.shell_chars_container));
	    }
	    addChar(context.getString(R.string.info_module_damage), Integer.toString(this.module_damage), context, (LinearLayout)layout.findViewById(R.id.shell_chars_container));
	    ((TextView)layout.findViewById(R.id.shell_name)).setText(my_name);
	    // Non-gold shells set only the silver field; gold shells show price times 400 there (3
	    // becomes 1200 before grouping) and reveal the gold price and its icon.
	    if (this.gold == false) {
	    	((TextView)layout.findViewById(R.id.shell_silver_price)).setText(_ActivityLayout.divideThousands(this.price));
	    } else {
	    	((TextView)layout.findViewById(R.id.shell_silver_price)).setText(_ActivityLayout.divideThousands(this.price * 400));
	    	((TextView)layout.findViewById(R.id.shell_gold_price)).setText(_ActivityLayout.divideThousands(this.price));
	    	((ImageView)layout.findViewById(R.id.shell_gold_image)).setVisibility(ImageView.VISIBLE);
	    	((TextView)layout.findViewById(R.id.shell_gold_price)).setVisibility(TextView.VISIBLE);
	    }
	    
		return layout;
	}

	/**
	 * Builds one grey, size-10, left-aligned row reading title: value and appends it, so rows
	 * stack in call order.
	 */
	private void addChar(String title, String value, Context context, LinearLayout container) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.rgb(119, 119, 107));
    	tv.setTextSize(10f);
	    tv.setText(title + ": " + value);
	    tv.setGravity(Gravity.LEFT);
		container.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}	
	
	private String floatToString(Float value) {
	    // Rounds to two decimals first, so 2.349 becomes 2.35 and 3.0 stays 3.0; the checks then
	    // drop a trailing .00 or .0, leaving 3.
	    float f = Math.round(value * 100.0f) / 100.0f;
	    String fs = Float.toString(f);
	    if (fs.substring(fs.length() - 3).equals(".00")) fs = fs.substring(0, fs.length() - 3);
	    else if (fs.substring(fs.length() - 2).equals(".0")) fs = fs.substring(0, fs.length() - 2);
	    return fs;
    }

}
