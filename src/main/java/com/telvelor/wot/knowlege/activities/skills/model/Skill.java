/*
 * A Skill is a SkillInfo that passes all eleven constructor arguments through unchanged, filled
 * from one row of the skills table by SkillListFragment.
 */
package com.telvelor.wot.knowlege.activities.skills.model;

import android.content.Context;

import com.telvelor.wot.knowlege.datatypes.tanks.crewdisplay.SkillInfo;

public class Skill
  extends SkillInfo
{
  public Skill(Context context, String name, String slug, String shortDescription, String descr, String icon, String typeText, String kind, float value1, float value2, int order)
  {
    super(context, name, slug, shortDescription, descr, icon, typeText, kind, value1, value2, order);
  }
}
