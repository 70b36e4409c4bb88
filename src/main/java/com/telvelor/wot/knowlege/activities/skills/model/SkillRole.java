package com.telvelor.wot.knowlege.activities.skills.model;

import com.telvelor.wot.knowlege.datatypes.tanks.crewdisplay.RoleInfo;

public class SkillRole
  extends RoleInfo
{
  public SkillRole(int paramInt, String paramString1, String paramString2)
  {
    // Takes the index, slug and display name that SkillsPagerAdapter reads back.
    super(paramInt, paramString1, paramString2);
  }
}
