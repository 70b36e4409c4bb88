/*
 * Loads from the database the skills of one crew role, kept in skill_id order, together with a
 * display name for the group. Role 0 reads the common skills and takes its name from a string
 * resource. Other roles join tankmen and skills on the role slug from CrewPerson.crew_names and
 * take the localized tankman name from the rows, so with no matching rows that name stays null.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.crew;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.classes.DbProvider;

import java.io.Serializable;

public class CrewSkillManager implements Serializable {
	private static final long serialVersionUID = 1L;		
	public int role;
	public Skill[] skills = new Skill[]{};
	public String skill_type_name;
	public CrewSkillManager(int role,Context context){
		this.role = role;
		
		
		Cursor cur;
		DbProvider helper = new DbProvider(context);
		SQLiteDatabase db = helper.getRedableDatabase();
		String lang = _ActivityLayout.getLang(context);
		// role 0 means the common skills shared by all crew members
		if(role==0){
			cur = db.rawQuery("SELECT * FROM skills where skill_role_id=0 order by skill_id ASC",null);
			skill_type_name = context.getString(R.string.skills_common);
		} else {
			cur = db.rawQuery("SELECT tb1.man_name_"+lang+", tb2.* FROM tankmen tb1 JOIN skills tb2 ON (tb2.skill_role_id=tb1.man_id) where tb1.man_slug='"+CrewPerson.crew_names[role]+"' order by tb2.skill_id ASC",null);
		}	
		while(cur.moveToNext()){
			// Assigned on every row, so the value from the last row is kept.
			if(role!=0) skill_type_name = cur.getString(cur.getColumnIndex("man_name_"+lang));
			Skill tmp_skill = new Skill(
					cur.getString(cur.getColumnIndex("skill_slug")),
					cur.getString(cur.getColumnIndex("skill_icon")),
					cur.getFloat(cur.getColumnIndex("skill_value1")),
					cur.getString(cur.getColumnIndex("skill_typename")),
					cur.getString(cur.getColumnIndex("skill_name_"+lang))
				);
			addSkill(tmp_skill);
		}
		cur.close();
		db.close();
	}
	
	/**
	 * Grows the array by one per skill, keeping earlier skills in their query order.
	 */
	private void addSkill(Skill skill){
		Skill[] tmp = skills;
		skills = new Skill[skills.length+1];
		for(int n=0;n<tmp.length;n++){
			skills[n]=tmp[n];
		}
		skills[skills.length-1]=skill;
	}
	
}
