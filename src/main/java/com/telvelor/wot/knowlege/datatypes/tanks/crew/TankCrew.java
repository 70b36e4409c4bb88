/*
 * Computes skill values and qualifications for a tank's crew. Members are appended with addMember.
 * Each figure combines a member's training level with a crew bonus and, for non-commanders, a
 * tenth of the commander's figure. The crew bonus is 5 when every member has brotherhood, plus the
 * tank's crew XP bonus. toJson and fromJson save and restore the training and skill levels of
 * members that already exist.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.crew;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Crew of one tank. A member's position in members is the "num" that toJson writes and fromJson reads
 * back, so members must be added in the same order before loading.
 */
public class TankCrew implements Serializable {
    public CrewMember[] members;
    /**
     * Supplies getCrewXpBonus, which is read on every calculation rather than stored.
     */
    private TankDetails tank;

    public TankCrew(TankDetails tank) {
        members = new CrewMember[]{};
        this.tank = tank;
    }

    /**
     * True only when every member has brotherhood at level 100; an empty crew counts as true.
     */
    private boolean allBrotherhood() {
        boolean allHave = true;
        for (CrewMember m : members) {
            if (allHave && m.hasBrotherhood()) {
                allHave = true;
            } else {
                allHave = false;
            }
        }
        return allHave;
    }

    /**
     * Uses the first member whose primary role is commander. Example: level 100, all members with
     * brotherhood and a crew XP bonus of 10 give 115. A crew with no commander yields 0.
     */
    private float commanderBonus() {
        for (int i = 0; i < members.length; i++) {
            if (members[i].role == 1) {
                float bonus = members[i].level;
                //with brotherhood
                if (allBrotherhood()) {
                    bonus += 5;
                }
                //training level of crew, in %
                bonus += tank.getCrewXpBonus();
                return bonus;
            }
        }

        return 0;
    }

    public void addMember(CrewMember member) {
        CrewMember[] newCrew = new CrewMember[members.length + 1];
        CrewMember[] oldCrew = members;
        members = newCrew;
        for (int i = 0; i < oldCrew.length; i++) {
            members[i] = oldCrew[i];
        }

        members[members.length - 1] = member;
    }

    /**
     * Returns from the first member holding role, as primary or added role, whose skill with this
     * slug has a positive level; a match at level 0 keeps the search going. Example: skill level
     * 100 with crew bonus 5 and commander bonus 115 gives 105 for the commander and 105 + 11.5 =
     * 116.5 for anyone else. No match returns 0.
     */
    public float getSkillValue(int role, String slug) {
        for (CrewMember m : members) {
            if (m.role == role || m.hasRole(role)) {
                for (SkillGroup grp : m.skillGroups) {
                    for (Skill skill : grp.skills) {
                        if (skill.slug.equals(slug)) {
                            Float value = skill.level + getCrewBonus();
                            if (skill.level > 0) {
                                return m.role == 1 ? value : value + 0.1f * commanderBonus();
                            }
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Unlike getSkillValue, the first slug match is used even at level 0, and the skill level is
     * scaled by the member's computeValue; e.g. skill level 50 with a member value of 126 gives
     * 63.
     */
    public float getSkillLevel(int role, String slug) {
        for (CrewMember m : members) {
            if (m.role == role || m.hasRole(role)) {
                for (SkillGroup grp : m.skillGroups) {
                    for (Skill skill : grp.skills) {
                        if (skill.slug.equals(slug)) {
                            // Commanders pass 0 here, and computeValue also skips the commander
                            // bonus for them.
                            float crewValue = m.computeValue(m.role == 1 ? 0 : commanderBonus(), allBrotherhood(), tank.getCrewXpBonus());
                            return CrewMember.scale(skill.level, crewValue);
                        }
                    }
                }
            }
        }

        return 0;
    }

    public String describe() {
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < members.length; i++) {
            parts.add(members[i].getDisplayName());
        }

        return BaseActivity.join(parts, "\n");
    }

    /**
     * Example: every member with brotherhood and a crew XP bonus of 10 give 15.
     */
    public float getCrewBonus() {
        float crewBonus = 0;
        //with brotherhood
        if (allBrotherhood()) {
            crewBonus += 5;
        }
        //training level of crew, in %
        crewBonus += tank.getCrewXpBonus();
        return crewBonus;
    }

    /**
     * A commander's qualification is the commander bonus itself. Other roles average computeValue
     * over each member whose primary role matches, plus each matching entry in a member's
     * skillRoles, so one member can count more than once. With no match the result is 0.
     */
    public float getRoleQualification(int role) {
        if (role == 1) {
            return commanderBonus();
        } else {
            float sum = 0;
            float n = 0;
            for (int i = 0; i < members.length; i++) {
                if (members[i].role == role) {
                    sum += members[i].computeValue(commanderBonus(), allBrotherhood(), tank.getCrewXpBonus());
                    n += 1;
                }

                for (int k = 0; k < members[i].skillRoles.length; k++) {
                    if (members[i].skillRoles[k] == role) {
                        sum += members[i].computeValue(commanderBonus(), allBrotherhood(), tank.getCrewXpBonus());
                        n += 1;
                    }
                }
            }
            return n == 0 ? 0 : sum / n;
        }
    }

    /**
     * For each camouflage skill with a non-zero level, adds the crew bonus, the skill level and,
     * for non-commanders, a tenth of the commander bonus. The sum is divided by the whole crew
     * size, so members without the skill lower the average. Example: only a commander at level 100
     * has camouflage, the crew bonus is 0 and there are 3 members, giving 100 / 3 ≈ 33.3.
     */
    public float getCrewQualification() {
        float camouflageSum = 0;

        //with brotherhood
        float crewBonus = 0;
        if (allBrotherhood()) {
            crewBonus += 5;
        }
        //training level of crew, in %
        crewBonus += tank.getCrewXpBonus();

        for (CrewMember m : members) {
            for (SkillGroup grp : m.skillGroups) {
                for (Skill skill : grp.skills) {
                    if (skill.slug.equals("camouflage") && skill.level != 0) {

                        float crewValue = crewBonus;
                        if (m.role == 1) {
                            crewValue += skill.level;
                        } else {
                            crewValue += skill.level;
                            crewValue += commanderBonus() / 10;
                        }

                        camouflageSum += crewValue;
                    }
                }
            }
        }

        return camouflageSum / members.length;
    }

    /**
     * num indexes members directly, so members must already exist. Each saved skill sets the level
     * of every skill with that slug across the member's groups. Any exception is printed and stops
     * the load, and entries applied before it stay in place.
     */
    public void fromJson(String json) {
        try {
            JSONArray crewJSON = new JSONArray(json);

            for (int i = 0; i < crewJSON.length(); i++) {
                JSONObject m = crewJSON.getJSONObject(i);
                members[m.getInt("num")].level = m.getInt("level");

                // optJSONArray gives null when skills is missing, and the length call below then
                // ends the load through the catch.
                JSONArray skillsJSON = m.optJSONArray("skills");

                for (int j = 0; j < skillsJSON.length(); j++) {
                    JSONObject skillJSON = skillsJSON.getJSONObject(j);

                    for (int k = 0; k < members[m.getInt("num")].skillGroups.length; k++) {
                        for (int l = 0; l < members[m.getInt("num")].skillGroups[k].skills.length; l++) {
                            if (skillJSON.getString("slug").equals(members[m.getInt("num")].skillGroups[k].skills[l].slug)) {
                                members[m.getInt("num")].skillGroups[k].skills[l].level = skillJSON.getInt("value");
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one object per member with num, level and a flat skills list of slug and value across
     * all groups. On an exception, the members written so far are returned.
     */
    public String toJson() {
        JSONArray crewJSON = new JSONArray();

        try {

            for (int i = 0; i < members.length; i++) {
                CrewMember m = members[i];

                JSONObject crewmanJSON = new JSONObject();
                crewmanJSON.put("num", i);
                crewmanJSON.put("level", m.level);

                JSONArray skillsJSON = new JSONArray();

                for (SkillGroup grp : m.skillGroups) {
                    for (Skill skill : grp.skills) {
                        JSONObject skillJSON = new JSONObject();
                        skillJSON.put("slug", skill.slug);
                        skillJSON.put("value", skill.level);
                        skillsJSON.put(skillJSON);
                    }
                }

                crewmanJSON.put("skills", skillsJSON);

                crewJSON.put(crewmanJSON);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return crewJSON.toString();
    }

    /**
     * index must be a valid position in members.
     */
    public float getMemberValue(int index) {
        CrewMember m = members[index];
        return m.computeValue(commanderBonus(), allBrotherhood(), tank.getCrewXpBonus());
    }

    /**
     * Sets the training level of every member to l and leaves skill levels unchanged.
     */
    public void setAutoSkill(int l) {
        for (CrewMember m : members) {
            m.level = l;
        }
    }
}
