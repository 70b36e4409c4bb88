/*
 * Models one tank crew member whose skills come from the skills database. The constructor turns
 * the role slug into an index into roles, then loads a SkillGroup for the common skills and
 * another for that role. Each addSkill call appends a role and a display name to two parallel
 * arrays and loads one more SkillGroup for that role, so skillGroups always holds two more entries
 * than skillRoles. computeValue combines the training level with crew-wide bonuses that the caller
 * passes in. hasBrotherhood reads the loaded skill levels.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.crew;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.activities.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class CrewMember implements Serializable {
    /**
     * Position in this array is the role index used throughout: 0 is the common group and 1 is the
     * commander.
     */
    public static final String roles[] = new String[]{"common", "commander", "gunner", "radioman", "driver", "loader"};
    public int role;
    public int[] skillRoles;
    public String[] skillNames;
    public SkillGroup[] skillGroups;
    public String title;
    public String roleSlug;
    //training level, in %
    public int level;

    public CrewMember(String roleSlug, String title, SQLiteDatabase db, Context context) {
        this.role = 0;
        this.skillRoles = new int[]{};
        this.skillNames = new String[]{};
        this.skillGroups = new SkillGroup[]{};

        // A slug not found in roles leaves role at 0.
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].equals(roleSlug)) {
                this.role = i;
            }
        }
        //common
        addSkillGroup(0, db, context);
        addSkillGroup(role, db, context);
        // New members start fully trained at 100%.
        level = 100;
        this.roleSlug = roleSlug;
        this.title = title;
    }

    /**
     * Takes percent of value, e.g. scale(50, 126) gives 50 × 1.26 = 63.
     */
    public static float scale(int value, float percent) {
        return value * (percent / 100f);
    }

    private void addSkillGroup(int role, SQLiteDatabase db, Context context) {
        SkillGroup[] newSkillGroups = new SkillGroup[skillGroups.length + 1];
        SkillGroup[] oldSkillGroups = skillGroups;
        skillGroups = newSkillGroups;

        for (int i = 0; i < oldSkillGroups.length; i++) {
            skillGroups[i] = oldSkillGroups[i];
        }

        skillGroups[skillGroups.length - 1] = new SkillGroup(role, db, context);
    }

    /**
     * True when the primary role is commander or any added skill role is 1; once the loop sets
     * true, the first branch keeps it true.
     */
    private boolean hasCommanderRole() {
        boolean isCommander = role == 1;

        if (!isCommander) {
            for (Integer r : skillRoles) {
                if (isCommander || r == 1) {
                    isCommander = true;
                } else {
                    isCommander = false;
                }
            }
        }
        return isCommander;
    }

    public boolean hasRole(int role) {
        boolean is = false;
        for (int r : skillRoles) {
            if (r == role) {
                is = true;
                break;
            }
        }

        return is;
    }

    /**
     * Adds three things to level: 5 for brotherhood, a tenth of the commander bonus unless this
     * member holds the commander role, and the crew bonus. Example: level 100 with brotherhood,
     * commander bonus 110 and crew bonus 10 gives 100 + 5 + 11 + 10 = 126.
     */
    public float computeValue(float crewCommanderBonus, boolean hasBrotherhood, float crewBonus) {
        float value = level;
        //with brotherhood
        if (hasBrotherhood) {
            value += 5;
        }
        //commander bonus
        if (!hasCommanderRole()) {
            value += crewCommanderBonus / 10;
        }
        //training level of crew, in %
        value += crewBonus;
        return value;
    }

    /**
     * Returns the title alone when no skills were added; otherwise it appends the skill names in
     * parentheses, comma separated and lowercased with the English locale so the device language
     * doesn't change them.
     */
    public String getDisplayName() {
        ArrayList<String> skills = new ArrayList<>();

        for (String n : skillNames) {
            skills.add(n.toLowerCase(Locale.ENGLISH));
        }

        return skills.size() == 0 ? title : title + " (" + BaseActivity.join(skills, ", ") + ")";
    }

    /**
     * Both arrays grow by one, so index k of skillRoles and skillNames describes the same added
     * skill; the matching SkillGroup is appended last.
     */
    public void addSkill(int role, String name, SQLiteDatabase db, Context context) {
        int[] newSkills = new int[skillRoles.length + 1];
        int[] oldSkills = skillRoles;
        skillRoles = newSkills;

        for (int i = 0; i < oldSkills.length; i++) {
            skillRoles[i] = oldSkills[i];
        }

        skillRoles[skillRoles.length - 1] = role;

        String[] newNames = new String[skillNames.length + 1];
        String[] oldNames = skillNames;
        skillNames = newNames;

        for (int i = 0; i < oldNames.length; i++) {
            skillNames[i] = oldNames[i];
        }

        skillNames[skillNames.length - 1] = name;
        addSkillGroup(role, db, context);
    }

    /**
     * Adds one skill for each roles entry equal to role; an unknown slug adds nothing.
     */
    public void addSkillForRole(String role, String skillName, SQLiteDatabase db, Context context) {
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].equals(role)) {
                addSkill(i, skillName, db, context);
            }
        }
    }

    /**
     * Stops at the first skill with slug brotherhood in any group and returns true only if that
     * skill's level is exactly 100; with no such skill the result is false.
     */
    public boolean hasBrotherhood() {
        boolean hasBrotherhood = false;
        for (SkillGroup grp : skillGroups) {
            for (Skill s : grp.skills) {
                if (s.slug.equals("brotherhood")) {
                    if (s.level == 100) {
                        hasBrotherhood = true;
                    }
                    return hasBrotherhood;
                }
            }
        }

        return hasBrotherhood;
    }
}
