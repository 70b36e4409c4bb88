/*
 * Builds a serializable description of one skill. It joins the short and long text with the type,
 * then appends effect text taken from a string resource named "skill_" plus the slug, with the
 * %value1% and %value2% placeholders filled in. At the end it converts newlines to <br> for HTML
 * display.
 */
package com.telvelor.wot.knowlege.datatypes.skills;

import android.content.Context;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;

import java.io.Serializable;

/**
 * 
 * contain info about single skill
 */
public class Skill implements Serializable {

	private static final long serialVersionUID = 1L;
	public Skill(Context context, String name, String slug,
			String short_descr, String descr, String image,
			String type, String kind, float value1,
			float value2)  {
		this.name = name;
		this.slug = slug;
		this.shortDescr = short_descr;
		// Only the file name is passed in, so the skills folder is prefixed here.
		this.image = "tankmen/skills/" + image;
		// The short description comes first with no separator, so any spacing between it and the
		// long text must already be in the strings.
		this.descr = short_descr + descr + "\n\n" + type;
		if (kind.equals("perk") || kind.equals("perk_common")) {
			// add translate for skill effect
			int res_id = context.getResources().getIdentifier("skill_"+slug, "string", context.getPackageName());
			// getIdentifier returns 0 when no such resource exists, and then no effect section is
			// added.
			if (res_id != 0) {
				String trans = context.getString(res_id);
				trans = trans.replace("%value1%", BaseActivity.roundFloat(value1));
				trans = trans.replace("%value2%", BaseActivity.roundFloat(value2));
				this.descr += "\n\n<b>" + context.getString(R.string.skill_perk_effect_string) + "</b>\n" + trans;
			}
		} else {
			int res_id = context.getResources().getIdentifier("skill_"+slug, "string", context.getPackageName());
			if (res_id != 0) {
				String trans = context.getString(res_id);
				trans = trans.replace("%value1%", BaseActivity.roundFloat(value1));
				trans = trans.replace("%value2%", BaseActivity.roundFloat(value2));
				this.descr += "\n\n<b>" + context.getString(R.string.skill_percent_effect_string) + "</b>\n" + trans;
				// The template is read again because trans already holds the raw values.
				trans = context.getString(res_id);
				// The second section shows values scaled by 100, so a value1 of 0.25 is passed as
				// 25.
				trans = trans.replace("%value1%", BaseActivity.roundFloat(value1 * 100f));
				trans = trans.replace("%value2%", BaseActivity.roundFloat(value2 * 100f));
				this.descr += "\n\n<b>" + context.getString(R.string.skill_perk_effect_string) + "</b>\n" + trans;
			}
		}
		
		// This runs after every append, so newlines in the effect text are converted too.
		this.descr = this.descr.replace("\n", "<br>");
	}
	
	public String name;
	public String slug;
	public String shortDescr;
	public String descr;
	public String image;
	public String type;
	public float value1;
	public float value2;
}
