/*
 * Checks that a tank crew survives a trip through toJson and fromJson. Levels and one skill level
 * are changed on one crew, and its JSON is loaded into a second crew built fresh for the same
 * tank; the values must match. An empty string must leave the defaults.
 */
package com.telvelor.wot.knowlege.datatypes;

import android.content.Context;

import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.TankCrew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataTankCrewTest {

    @Test
    public void jsonRoundTripRestoresLevelsAndSkills() {
        Context context = RuntimeEnvironment.application;
        DataRows.tankOne(context);
        TankCrew crew = new TankDetails(1, context).crew;
        // This gives the commander level 75, which the load later reads back; members[1] is then
        // overridden to 90 by hand.
        crew.setAutoSkill(75);
        crew.members[1].level = 90;
        // the commander's own group holds commander_eagleEye after the common group
        crew.members[0].skillGroups[1].skills[0].level = 100;
        String json = crew.toJson();

        TankCrew loaded = new TankDetails(1, context).crew;
        loaded.fromJson(json);
        assertEquals(75, loaded.members[0].level);
        assertEquals(90, loaded.members[1].level);
        assertEquals(100, loaded.members[0].skillGroups[1].skills[0].level);

        // a compare row stores an empty crew: nothing is loaded
        TankCrew fresh = new TankDetails(1, context).crew;
        fresh.fromJson("");
        assertEquals(100, fresh.members[0].level);
    }
}
