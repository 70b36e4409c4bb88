/*
 * Holds display data for one crew role, with an icon path built from the slug and a skill list
 * that starts empty.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.crewdisplay;

import java.io.Serializable;
import java.util.ArrayList;

public class RoleInfo implements Serializable {
    public int index;
    public String name;
    public String slug;
    public String iconPath;
    public ArrayList<SkillInfo> skills;

    public RoleInfo(int index, String slug, String name) {
        // Index 6 is stored as 0.
        this.index = index == 6 ? 0 : index;
        this.slug = slug;
        this.name = name;
        this.iconPath = "tankmen/roles/" + slug + ".png";
        skills = new ArrayList<>();
    }
}
