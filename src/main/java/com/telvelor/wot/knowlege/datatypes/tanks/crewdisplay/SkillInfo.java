/*
 * Builds the display text for one crew skill. The description joins the short description, the
 * full text and the type text, then appends an effect section filled from a string resource named
 * after the slug. At the end, newlines become br tags so the text can be shown as HTML.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.crewdisplay;

import android.content.Context;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;

import java.io.Serializable;

public class SkillInfo implements Serializable {
    public String name;
    public String slug;
    public String shortDescription;
    public String description;
    public String iconPath;
    public int order;

    public SkillInfo(Context context, String name, String slug, String shortDescription, String descr, String icon, String typeText,
                     String kind, float value1, float value2, int order) {

        this.name = name;
        this.slug = slug;
        this.shortDescription = shortDescription;
        this.iconPath = "tankmen/skills/" + icon;
        description = shortDescription + descr + "\n\n" + typeText;

        // Perks show the template once, with value1 and value2 rounded as given.
        if (kind.equals("perk") || kind.equals("perk_common")) {
            // The effect template is the string resource named "skill_" + slug. An id of 0 means
            // none exists, and no effect section is added.
            int skillKeyID = context.getResources().getIdentifier("skill_" + slug, "string", context.getPackageName());

            if (skillKeyID != 0) {
                //show perk
                String perk = context.getString(skillKeyID).replace("%value1%", BaseActivity.roundFloat(value1)).replace("%value2%", BaseActivity.roundFloat(value2));
                description += "\n\n<b>" + context.getString(R.string.skill_perk_effect_string) + "</b>\n" + perk;
            }

        } else {
            // Other kinds show the template twice: first with the raw values under the percent
            // heading, then with both values multiplied by 100 under the perk heading. For
            // example, value1 0.25 fills the second copy with 25.
            int skillKeyID = context.getResources().getIdentifier("skill_" + slug, "string", context.getPackageName());

            if (skillKeyID != 0) {
                //show percent
                String perc = context.getString(skillKeyID).replace("%value1%", BaseActivity.roundFloat(value1)).replace("%value2%", BaseActivity.roundFloat(value2));
                description += "\n\n<b>" + context.getString(R.string.skill_percent_effect_string) + "</b>\n" + perc;

                //show perk
                String perk = context.getString(skillKeyID).replace("%value1%", BaseActivity.roundFloat(100 * value1)).replace("%value2%", BaseActivity.roundFloat(100 * value2));
                description += "\n\n<b>" + context.getString(R.string.skill_perk_effect_string) + "</b>\n" + perk;
            }

        }

        // Runs last so the separators added above also become line breaks.
        description = description.replace("\n", "<br>");

        this.order = order;
    }
}
