/*
 * Holds one shell's stats and turns them into a filled dialog row. The constructor stores the raw
 * values and builds the image path. createView inflates dialog_shell_item and starts an
 * asynchronous Picasso image load. It then appends one text row per stat to shell_chars_container
 * through addInfoRow, in a fixed order: piercing, damage, splash, max length, fly time and module
 * damage. Last, it sets the name line and the silver or gold price. formatFloat is used only for
 * the splash radius.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;

import java.io.Serializable;

public class ShellInfo implements Serializable {
	/**
	 * After construction this holds dataPath, a slash, the given name and ".png"; createView then
	 * puts the shells asset folder in front of it.
	 */
	public String imagePath;
	public float caliber;
	/**
	 * createView compares this with "SPG" to choose the fly-time label, so it must not be null by
	 * then.
	 */
	private String tankClass;
	public int damage;
	public float explosionRadius;
	public boolean premium;
	public String type;
	public int moduleDamage;
	
	public String name;
	
	public int price;
	public int maxLength;
	public float piercing;
	public float piercing500;
	/**
	 * flyTime gets one of three labels: for SPG shells, flyMax picks the max-range label over the
	 * 800 m one, and every other class gets the 350 m label.
	 */
	public float flyTime;
	public boolean flyMax;
	// No shells column holds a ratio; -1 is the value Shots3DActivity starts shellRatio with.
	public float ratio = -1;

	/**
	 * Copies the values across unchanged, except that the int piercing and piercing500 widen to
	 * float and imagePath is rebuilt from dataPath. ratio is not set here.
	 */
	public ShellInfo(float caliber, int damage, float explosionRadius,
			boolean premium, String type, int moduleDamage,
			String name, int price, int maxLength, int piercing,
			String imagePath, boolean flyMax, float flyTime,
			String tankClass, int piercing500, String dataPath) {
		super();
		this.caliber = caliber;
		this.damage = damage;
		this.explosionRadius = explosionRadius;
		this.premium = premium;
		this.type = type;
		this.moduleDamage = moduleDamage;
		this.name = name;
		this.price = price;
		this.maxLength = maxLength;
		this.piercing = piercing;
		this.piercing500 = piercing500;
		// For dataPath "d" and imagePath "ap", this stores "d/ap.png".
		this.imagePath = dataPath + "/" + imagePath + ".png";
		this.flyMax = flyMax;
		this.flyTime = flyTime;
		this.tankClass = tankClass;
	}
	
	/**
	 * Rounds to two decimals by rounding the value times 100 to an int, then dividing by 100f. It
	 * then drops a trailing ".0" left by Float.toString. For example, 3.0 gives "3.0", whose last
	 * two characters are ".0", so "3" is returned, while 2.5 stays "2.5".
	 */
	private String formatFloat(Float data) {
		//3.14159265 ===>> 3.14
		// 	    .005==>>.01 | .004==>>0
		String str = Float.toString(Math.round(data * 100) / 100f);
		if (str.substring(str.length() - 3).equals(".00")){
			str = str.substring(0,str.length() - 3);
			return str;
		} else if 	(str.substring(str.length() - 2).equals(".0")){
			str = str.substring(0,str.length() - 2);
			return str;
		}
		return str;
	}
	
	/**
	 * Each call appends one grey, size-10, left-aligned TextView reading "title: value" to the end
	 * of mRoot, so rows appear in the order createView calls this.
	 */
	private void addInfoRow(String title, String value, Context mCtx, LinearLayout mRoot) {
		TextView txt = new TextView(mCtx);
		txt.setTextColor(Color.rgb(0x77,0x77,0x6B));
		txt.setTextSize(10);
		
		txt.setText(title + ": " + value);
		txt.setGravity(Gravity.LEFT);
		
		mRoot.addView(txt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public RelativeLayout createView(final Context mCtx){
		
		// Inflated with a null parent, so the returned layout is not attached to anything, and the
		// caller must add it to a view.
		final RelativeLayout mRoot = (RelativeLayout)LayoutInflater.from(mCtx).inflate(R.layout.dialog_shell_item, null);

		// imagePath already holds dataPath and the .png suffix, so this forms an asset URI under
		// the shells folder.
		String filePath = "file:///android_asset/shells/" + imagePath;
			// Picasso loads asynchronously, so these callbacks may run after createView has
			// returned. The image view is shown on success and set to GONE on failure, so a
			// missing image takes no space.
			Callback calback = new Callback(){
				@Override
				public void onSuccess() {
					mRoot.findViewById(R.id.shell_image).setVisibility(View.VISIBLE);
				}
				@Override
				public void onError() {
					mRoot.findViewById(R.id.shell_image).setVisibility(View.GONE);
				}
				
			};
			Picasso.with(mCtx).load(filePath).into((ImageView)mRoot.findViewById(R.id.shell_image),calback);
		
		String shellType = "";
		// type must match a string resource named "shell_" + type. Otherwise getIdentifier
		// returns 0 and getString then throws.
		int resShellId = mCtx.getResources().getIdentifier("shell_" + type, "string", mCtx.getPackageName());
		
		shellType =   mCtx.getString(resShellId);
		
		// Name line built from Float.toString of the caliber, a double-quote mark, the localized
		// type and the name; a caliber of 85 appears as "85.0".
		String shellName = Float.toString(caliber) + "\" " + shellType + " " + this.name;
		
		{
		// Piercing is shown as a 25 percent spread either side, rounded up. For piercing 100,
		// devBonus is 25, giving 75 and 125, and the row lists 75 first, then 125, then the
		// millimetre string.
		float devBonus = (float) (piercing / 4.0);
		int maxPiercing = (int) Math.round(Math.ceil(piercing-devBonus));
		int minPiercing = (int) Math.round(Math.ceil(piercing+devBonus));
		String maxPierc = BaseActivity.formatInt(maxPiercing);
		String minPierc = BaseActivity.formatInt(minPiercing);
		
		String displayText = maxPierc + " - " + minPierc + " " + mCtx.getString(R.string.info_mm) ;
		
		addInfoRow(mCtx.getString(R.string.info_piercing), displayText, mCtx, (LinearLayout)mRoot.findViewById(R.id.shell_chars_container));
		}	
		
		{
		// Same 25 percent spread for damage: for 150, bonus is 37.5, and 112.5 and 187.5 round up
		// to 113 and 188.
		float bonus = damage / 4.0f;
		int maxDmg = (int) Math.round(Math.ceil(damage - bonus));
		int minDmg = (int) Math.round(Math.ceil(damage + bonus));
			
		String maxD = BaseActivity.formatInt(maxDmg);
		String minD = BaseActivity.formatInt(minDmg);
			
		String displayText = maxD + " - " + minD;
	
		addInfoRow(mCtx.getString(R.string.info_damage), displayText, mCtx, (LinearLayout)mRoot.findViewById(R.id.shell_chars_container));
		}	
		
		// The splash row is left out only when the radius is exactly zero.
		if (explosionRadius != 0) {
			
			String s = formatFloat((explosionRadius)) + " " + mCtx.getString(R.string.info_m);
			addInfoRow(mCtx.getString(R.string.info_splash), s, mCtx, (LinearLayout)mRoot.findViewById(R.id.shell_chars_container));
		}
		
		// The max length row is always added, whatever the value.
		String maxS = BaseActivity.formatInt(maxLength) + " " + mCtx.getString(R.string.info_m);
		addInfoRow(mCtx.getString(R.string.info_maxlength), maxS, mCtx, (LinearLayout)mRoot.findViewById(R.id.shell_chars_container));
		
		if (tankClass.equals("SPG")) {
			if (flyMax) {
				//add info on max time
				String flyTimeStr = BaseActivity.formatRoundedFloat((flyTime)) + " " + mCtx.getString(R.string.seconds);
				addInfoRow(mCtx.getString(R.string.tank_info_fly_time_max_shell), flyTimeStr, mCtx, (LinearLayout)mRoot.findViewById(R.id.shell_chars_container));
			}
			else {
				//add info on 800m time
				String flyTimeStr = BaseActivity.formatRoundedFloat((flyTime)) + " " + mCtx.getString(R.string.seconds);
				addInfoRow(mCtx.getString(R.string.tank_info_fly_time_800_shell), flyTimeStr, mCtx, (LinearLayout)mRoot.findViewById(R.id.shell_chars_container));
			}
		}
		else {
			//add info on 350m time
			String flyTimeStr = BaseActivity.formatRoundedFloat((flyTime)) + " " + mCtx.getString(R.string.seconds);
			addInfoRow(mCtx.getString(R.string.tank_info_fly_time_350_shell), flyTimeStr, mCtx, (LinearLayout)mRoot.findViewById(R.id.shell_chars_container));
		}
		
		{
		// Module damage is shown through Integer.toString, not through BaseActivity.formatInt like
		// the other whole numbers.
		String maxD = Integer.toString(moduleDamage);
		addInfoRow(mCtx.getString(R.string.info_module_damage), maxD, mCtx, (LinearLayout)mRoot.findViewById(R.id.shell_chars_container));
		}
		((TextView)mRoot.findViewById(R.id.shell_name)).setText(shellName);
		
		
		// For premium shells, price holds the gold price. The silver field then shows that
		// amount times 400, for example 3 becomes 1,200. The gold views are made visible only
		// here.
		if (!premium) {

			((TextView)mRoot.findViewById(R.id.shell_silver_price)).setText(BaseActivity.formatInt(price));
		}
		else {
			((TextView)mRoot.findViewById(R.id.shell_silver_price)).setText(BaseActivity.formatInt(price*400));
			((TextView)mRoot.findViewById(R.id.shell_gold_price)).setText(BaseActivity.formatInt(price));
			((ImageView)mRoot.findViewById(R.id.shell_gold_image)).setVisibility(View.VISIBLE);
			((TextView)mRoot.findViewById(R.id.shell_gold_price)).setVisibility(View.VISIBLE);
		}

		return mRoot;
	}
}
