/*
 * A RoleInfo that passes index, slug and name through unchanged; the pager sends its index to each
 * tab as skill_role_id.
 */
package com.telvelor.wot.knowlege.activities.skills.model;

import com.telvelor.wot.knowlege.datatypes.tanks.crewdisplay.RoleInfo;

public class SkillRole
  extends RoleInfo
{
  public SkillRole(int index, String slug, String name)
  {
    super(index, slug, name);
  }
}
