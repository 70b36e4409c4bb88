/*
 * Describes one crew member: a main role, optional secondary roles with display titles, and one
 * CrewSkillManager per role. Roles are stored as indexes into crew_names, whose order matches the
 * role constants, so commander is 1 and loader is 5. Index 0 stands for the common skills. The
 * constructor adds the main role's skill set first, and each secondary role appends its own.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.crew;

import android.content.Context;

import java.io.Serializable;

public class CrewPerson implements Serializable {
	private static final long serialVersionUID = 1L;		
	public static final int _ROLE_COMMANDER = 1;
	public static final int _ROLE_GUNNER    = 2;
	public static final int _ROLE_RADIOMAN  = 3;
	public static final int _ROLE_DRIVIR    = 4;
	public static final int _ROLE_LOADER    = 5;
	public static final String[] crew_names=new String[]{"common","commander","gunner","radioman","driver","loader"};
	public String name;

	
	public int main_role = 0;
	public int[] secondary_roles = new int[]{};
	public String[] secondary_roles_titles = new String[]{};
	public String main_role_slug;
	public int main_skill;
	public CrewSkillManager[] skills = new CrewSkillManager[]{};

	/**
	 * A slug not in crew_names leaves main_role at 0, giving the common skill set; main_skill
	 * always starts at 100.
	 */
	public CrewPerson(String Role,String name,Context context){
		for(int n=0;n<crew_names.length;n++){
			if(crew_names[n].equals(Role)){
				main_role=n;
			}
		}
		addSkills(main_role,context);
		main_skill = 100;
		main_role_slug = Role;
		this.name = name;
	}
	
	private void addSkills(int Role,Context context){
		CrewSkillManager[] tmp_rols = skills;
		skills = new CrewSkillManager[skills.length+1];
		for(int n=0;n<tmp_rols.length;n++){
			skills[n]=tmp_rols[n];
		}
		skills[skills.length-1]=new CrewSkillManager(Role,context);
	}
	
	/**
	 * An unknown slug adds nothing; the title is stored at the same index as its role.
	 */
	public void add_secondary_role(String Role,String name,Context context){
		for(int n=0;n<crew_names.length;n++){
			if(crew_names[n].equals(Role)){
				add_secondary_role(n,name,context);
			}
		}
	}
	
	public void add_secondary_role(int role,String name,Context context){
		int[] tmp_rols = secondary_roles;
		secondary_roles = new int[secondary_roles.length+1];
		for(int n=0;n<tmp_rols.length;n++){
			secondary_roles[n]=tmp_rols[n];
		}
		secondary_roles[secondary_roles.length-1]=role;
		
		String[] tmp_rols_names = secondary_roles_titles;
		secondary_roles_titles = new String[secondary_roles_titles.length+1];
		for(int n=0;n<tmp_rols_names.length;n++){
			secondary_roles_titles[n]=tmp_rols_names[n];
		}
		secondary_roles_titles[secondary_roles_titles.length-1]=name;
		
		addSkills(role,context);
	}
	
}
