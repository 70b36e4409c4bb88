/*
 * Drives the fortifications screen from rows it inserts and checks three things: the building
 * list's first row, the detail fragment that a list click opens for each of the two buildings, and
 * the sorties tab's division card. Keys with no row in translations, such as forts/sklad, are
 * expected to show as the raw key. Range strings in the equipment's extra JSON, such as "3 - 5",
 * are expected to show only their first number.
 */
package com.telvelor.wot.knowlege.activities.fortifications;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvelor.wot.knowlege.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.telvelor.wot.knowlege.activities.Jobs10Fixture.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FortsJobTest {
    @Test
    public void aBuildingShowsItsLevelsOrderAndAwardsAndTheSortiesTabItsDivisions() throws Exception {
        // The strike's 3725 s production time is expected as 01:02:05 (3600 + 120 + 5), and its 60
        // as the 00:01:00 duration. The special mission's 600 gives 00:10:00, and its -1 is
        // expected to show no duration line.
        sql("INSERT INTO forts_buildings VALUES (1, 'artillery', 'Artillery Park', 'Calls artillery', 'Guns behind the walls', '', '', 'ARTILLERY', 15, 0, 0, 0, 0)",
            "INSERT INTO forts_buildings VALUES (2, 'training', 'Training Ground', 'Trains crews', 'Drill', '', '', 'SPECIAL_MISSION', 10, 0, 0, 0, 0)",
            "INSERT INTO forts_buildings_levels VALUES (1, 1, 500, 1000, 0, 2), (1, 2, 800, 2000, 300, 3)",
            "INSERT INTO forts_orders VALUES (1, 'ARTILLERY', 'Artillery strike'), (2, 'SPECIAL_MISSION', 'Special mission')",
            "INSERT INTO forts_orders_levels VALUES (1, 1, 10, 60, 15, 3725, 'artStrike'), (2, 1, 0, -1, 20, 600, '')",
            "INSERT INTO equipments (equip_id, equip_slug, extra) VALUES (1, 'artStrike', '{\"delay\":\"3 - 5\",\"areaRadius\":\"25\",\"piercingPower\":\"60 - 80\",\"shotsNumber\":\"8 - 12\",\"shellCompactDescr\":\"1296\"}')",
            "INSERT INTO shells (shell_id, ingame_id, ingame_nation_id, caliber, damage) VALUES (1, 5, 'germany', 105, 300)",
            "INSERT INTO fort_bonus_factors VALUES (1, 100, 2, 200, 0, 0, 1, 0, 3)",
            "INSERT INTO forts_divisions VALUES (1, 'Medium', '7', '10', '6', '8', '+10%')",
            "INSERT INTO maps (map_id, map_name) VALUES (1, 'Prokhorovka'), (2, 'Ensk')",
            "INSERT INTO forts_divisions_maps VALUES (1, 2), (1, 1)",
            "INSERT INTO translations VALUES ('forts/hp', 'Hit points'), ('moduleInfo/params/damage', 'Damage'), ('moduleInfo/params/caliber', 'Caliber'),"
                + " ('moduleInfo/params/piercingPower', 'Piercing'), ('forts/order_production_time', 'Production time'), ('forts/tabs/divisionFullName', 'Division %(divisionType)s')");

        FortsActivity activity = Robolectric.buildActivity(FortsActivity.class, new Intent(app(), FortsActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.builds_list);
        // getView with no view to reuse builds the row straight from the adapter, so no layout
        // pass is needed.
        assertEquals("Artillery Park|Calls artillery", texts(list.getAdapter().getView(0, null, list)));

        // Level 1 has 0 in the update-cost column and shows no forts/update_cost line, while level
        // 2's 300 does show.
        assertEquals("Artillery Park|Players: 15|Guns behind the walls"
                + "|Level 1|Hit points|500|forts/sklad|1000|Orders in store|2"
                + "|Level 2|Hit points|800|forts/sklad|2000|forts/update_cost|300|Orders in store|3"
                + "|forts/reserv: Artillery strike|Level 1|moduleInfo/params/artDelayRange|3|Caliber|105|moduleInfo/params/areaRadius|25|Damage|300|Piercing|60"
                + "|moduleInfo/params/shotsNumberRange|8|Production time|01:02:05|forts/order_production_cost|15|forts/order_duration|00:01:00",
                texts(open(activity, list, 0)));
        // Going back to the list before the second click lets open find the new building's
        // fragment in test_content.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("Training Ground|Players: 10|Drill|forts/reserv: Special mission|Level 1|Production time|00:10:00|forts/order_production_cost|20"
                + "|orders/specialMission/possibleAward|Crew experience|100|autoExtinguishers/name\nlargeRepairkit/name\nlargeMedkit/name|3"
                + "|Vehicle experience|200|Premium account, days|1", texts(open(activity, list, 1)));

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        // The sorties page appears only after the looper runs, so the test waits for R.id.content.
        idleUntil(() -> activity.findViewById(R.id.content) != null);
        assertEquals("Division Medium|Maps: Ensk, Prokhorovka|Players|7 - 10|Vehicle levels|6 - 8|Resource bonus|+10%", texts(activity.findViewById(R.id.content)));
    }

    /**
     * Fires the ListView's item click listener directly (no row view is needed), waits up to 5 s
     * for a fragment in test_content and returns its view. If no fragment arrives, getView is
     * called on null and throws.
     */
    private static android.view.View open(FortsActivity activity, ListView list, int position) throws Exception {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.test_content) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.test_content).getView();
    }
}
