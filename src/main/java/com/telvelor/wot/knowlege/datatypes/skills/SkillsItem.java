package com.telvelor.wot.knowlege.datatypes.skills;

/**
 * 
 * Item of the skills list: either a tankman or a skill.
 *
 */
public class SkillsItem {
	public static final int TANKMAN_TYPE = 0;
	public static final int SKILL_TYPE = 1;
	
	/**
	 * Tells which of tankman or skill is set; the other stays null.
	 */
	public int type;
	
	public Tankman tankman;
	public Skill skill;
	
	public SkillsItem(Tankman aTankman) {
		this.tankman = aTankman;
		type = TANKMAN_TYPE;
	}
	
	public SkillsItem(Skill aSkill) {
		this.skill = aSkill;
		type = SKILL_TYPE;
	}
}
