/*
 * Loads the skills of one role from the database into an array ordered by skill_id. Role 0 reads
 * the common skills and takes its title from a string resource. Other roles join tankmen to skills
 * on the role slug from CrewMember.roles and take the title from man_name. Each row becomes a
 * Skill appended to skills.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.crew;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.R;

import java.io.Serializable;

public class SkillGroup implements Serializable {
    public int roleId;
    public String roleTitle;
    public Skill[] skills;

    public SkillGroup(int roleId, SQLiteDatabase db, Context context) {
        skills = new Skill[]{};
        this.roleId = roleId;
        String sql;
        String[] args = null;

        if (roleId == 0) {
            // the localized title is bound as a parameter, so quotes in it cannot break the query
            sql = "SELECT ? as `man_name`,* FROM skills where skill_role_id=0 order by skill_id ASC";
            args = new String[]{context.getString(R.string.skills_common)};
            roleTitle = context.getString(R.string.skills_common);
        } else {
            // roleId indexes CrewMember.roles, so here it must be between 1 and 5.
            sql = "SELECT tb1.man_name, tb2.* FROM tankmen tb1 JOIN skills tb2 ON (tb2.skill_role_id=tb1.man_id) " +
                    "where tb1.man_slug='" + CrewMember.roles[roleId] + "'" +
                    " order by tb2.skill_id ASC";
        }

        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            // Every row carries the same man_name, so the title is simply rewritten; a non-zero
            // role with no rows keeps roleTitle null.
            roleTitle = c.getString(c.getColumnIndex("man_name"));
            Skill skill = new Skill(
                    c.getString(c.getColumnIndex("skill_slug")),
                    c.getString(c.getColumnIndex("skill_icon")),
                    c.getFloat(c.getColumnIndex("skill_value1")),
                    c.getString(c.getColumnIndex("skill_typename")),
                    c.getString(c.getColumnIndex("skill_name")));

            addSkill(skill);
        }
        c.close();

    }

    /**
     * Appends by copying into an array one longer, which keeps the skills in query order.
     */
    private void addSkill(Skill skill) {
        Skill[] newSkills = new Skill[skills.length + 1];
        Skill[] oldSkills = skills;
        skills = newSkills;

        for (int i = 0; i < oldSkills.length; i++) {
            skills[i] = oldSkills[i];
        }

        skills[skills.length - 1] = skill;
    }
}
