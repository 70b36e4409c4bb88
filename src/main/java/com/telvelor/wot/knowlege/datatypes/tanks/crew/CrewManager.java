/*
 * Collects the crew of one tank and derives crew text and role skill levels from it. Members are
 * appended with addPerson. getCrewString lists each member by name with lowercase secondary role
 * titles, one per line. getMainSkillLevel maps a characteristic string resource to the role that
 * affects it, then averages that role's skill across the crew; only vision is mapped, to the
 * commander.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.crew;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;

import java.io.Serializable;
import java.util.Vector;

public class CrewManager implements Serializable {
	private static final long serialVersionUID = 1L;		
	public static final int[] cahr_values_commander=new int[]{R.string.tank_info_vision};
	public static final int[] cahr_values_loader=new int[]{};
	public static final int[] cahr_values_gunner=new int[]{};
	public static final int[] cahr_values_driver=new int[]{};
	public static final int[] cahr_values_radioman=new int[]{};
	public CrewPerson crew[] = new CrewPerson[]{};
	
	public String getCrewString(){
		Vector<String> tmp_crew = new Vector<String>();
		for(int man=0;man<crew.length;man++){
			Vector<String> tmp_roles = new Vector<String>();
			for(int n=0;n<crew[man].secondary_roles_titles.length;n++){
				tmp_roles.add(crew[man].secondary_roles_titles[n].toLowerCase());
			}
			if(tmp_roles.size()==0){
				tmp_crew.add(crew[man].name);
			} else {
				tmp_crew.add(crew[man].name+" ("+_ActivityLayout.implode(tmp_roles,", ")+")");
			}
		}
		return _ActivityLayout.implode(tmp_crew,"\n");
	}
	
	public int getMainSkillLevel(int charakter){
		int role = getRoleByCharacter(charakter);
		if(role!=0){
			int skill = 0;
			// Other roles get the commander's average divided by 100 in integer division: a
			// commander at 100 adds 1, so a gunner average of 100 gives 101.
			if(role!=CrewPerson._ROLE_COMMANDER) skill = (int)(Math.round(Math.ceil(getSkillLevel(CrewPerson._ROLE_COMMANDER)/100)));
			skill = skill+getSkillLevel(role);
			return skill;
		}
		return 0;
	}

	/**
	 * Returns a CrewPerson role constant for a characteristic resource id, or 0 when no table
	 * lists it.
	 */
	public static int getRoleByCharacter(int charact){
		for(int n=0;n<cahr_values_commander.length;n++){
			if(cahr_values_commander[n]==charact){
				return CrewPerson._ROLE_COMMANDER;
			}
		}
		for(int n=0;n<cahr_values_loader.length;n++){
			if(cahr_values_loader[n]==charact){
				return CrewPerson._ROLE_LOADER;
			}
		}
		for(int n=0;n<cahr_values_gunner.length;n++){
			if(cahr_values_gunner[n]==charact){
				return CrewPerson._ROLE_GUNNER;
			}
		}
		for(int n=0;n<cahr_values_driver.length;n++){
			if(cahr_values_driver[n]==charact){
				return CrewPerson._ROLE_DRIVIR;
			}
		}
		for(int n=0;n<cahr_values_radioman.length;n++){
			if(cahr_values_radioman[n]==charact){
				return CrewPerson._ROLE_RADIOMAN;
			}
		}
		return 0;
	}
	
	
	public void addPerson(CrewPerson person){
		CrewPerson[] tmp_crew = crew;
		crew = new CrewPerson[crew.length+1];
		for(int n=0;n<tmp_crew.length;n++){
			crew[n]=tmp_crew[n];
		}
		crew[crew.length-1]=person;
	}

	/**
	 * Adds main_skill once for a matching main role and once per matching secondary role, so one
	 * member can count twice; skills 100 and 80 give 180/2 = 90.
	 */
	public int getSkillLevel(int Role){
		int summ=0;
		int count=0;
		for(int n=0;n<crew.length;n++){
			
			if(crew[n].main_role==Role){
				summ=summ+crew[n].main_skill;
				count++;
			}
			
			for(int s=0;s<crew[n].secondary_roles.length;s++){
				if(crew[n].secondary_roles[s]==Role){
					summ=summ+crew[n].main_skill;
					count++;
				}
			}
		}
		return Math.round(summ/count);
	}
}
