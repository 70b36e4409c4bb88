package com.telvelor.wot.knowlege.activities.skills.model;

import android.content.Context;

import com.telvelor.wot.knowlege.datatypes.tanks.crewdisplay.SkillInfo;

public class Skill
  extends SkillInfo
{
  public Skill(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, float paramFloat1, float paramFloat2, int paramInt)
  {
    // Passes every field unchanged to SkillInfo; the argument order must match SkillListFragment's
    // call.
    super(paramContext, paramString1, paramString2, paramString3, paramString4, paramString5, paramString6, paramString7, paramFloat1, paramFloat2, paramInt);
  }
}
