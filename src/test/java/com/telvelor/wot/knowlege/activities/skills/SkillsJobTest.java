/*
 * Seeds two tankmen and two skills, opens the skills screen, then checks the ad slot, the tab
 * titles, the common tab's first row and the commander tab's first row after a tab tap.
 */
package com.telvelor.wot.knowlege.activities.skills;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.telvelor.wot.knowlege.activities.Jobs10Fixture.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SkillsJobTest {
    @Test
    public void theAllTabAndOneTabPerRoleListTheirSkills() throws Exception {
        // Eagle Eye carries 1 in its second column, matching Commander's id, and is expected on
        // the commander tab; the perk carries 0 and is expected on the common tab.
        sql("INSERT INTO tankmen VALUES (1, 'Commander', 'commander'), (2, 'Gunner', 'gunner')",
            "INSERT INTO skills VALUES (1, 0, 'brotherhood', 'Brothers in Arms', 'Team work. ', 'Needs the whole crew.', 'bro.png', 'Perk', 'perk', 5, 0)",
            "INSERT INTO skills VALUES (2, 1, 'commander_eagleEye', 'Eagle Eye', 'Sees far. ', 'Spots more.', 'eye.png', 'Skill', 'skill', 0.2, 0)");

        SkillsActivity_ activity = Robolectric.buildActivity(SkillsActivity_.class, new Intent(app(), SkillsActivity_.class)).setup().get();
        // the unpaid user's ad, with no error text in its place
        assertEquals("", texts(activity.findViewById(R.id.adViewParent)));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
        // The common tab comes first, then one tab per tankman row, here Commander and Gunner.
        assertEquals("Common skills|Commander|Gunner", texts(tabs));

        View common = firstRow(activity, "all");
        assertEquals("Brothers in Arms", texts(common.findViewById(R.id.tankman_skill_name)));
        // The description joins the two text columns, then the type, then an effect built from the
        // value column: 5 becomes "+5.0%".
        assertEquals("Team work. Needs the whole crew.\n\nPerk\n\nEffect:\nQualification of every crew member: +5.0%", texts(common.findViewById(R.id.tankman_skill_descr)));

        tabs.getChildAt(1).performClick();
        assertEquals("Eagle Eye", texts(firstRow(activity, "commander").findViewById(R.id.tankman_skill_name)));
    }
}
