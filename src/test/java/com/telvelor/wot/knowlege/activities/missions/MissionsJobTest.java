/*
 * Walks the personal-missions screens from a season to a tile to one quest, using the rows from
 * seasonRows and, in the first test, hangar progress rows written after signing in. The tile lays
 * out its quests in columns ordered by ord_types. Each quest's background, number and badges
 * follow its hangar row. The quest screen fills its requirement line from a translation template
 * and splits the awards into main and additional containers. Without signIn, the tile instead
 * offers a login item whose dialog lists the servers.
 */
package com.telvelor.wot.knowlege.activities.missions;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.telvelor.wot.knowlege.activities.Jobs10Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissionsJobTest {
    private void seasonRows() throws Exception {
        sql("INSERT INTO ibz_seasons VALUES (1, 'Season One', 'Fifteen quests a class')",
            "INSERT INTO ibz_tiles VALUES (1, 1, 'Tile A', 'a'), (2, 1, 'Tile B', 'b')",
            "INSERT INTO ord_types VALUES ('AT-SPG', 4), ('lightTank', 1), ('heavyTank', 3)",
            "INSERT INTO ibz_quests VALUES (101, 1, 1, 'Scout', 'S', 'Scout the enemy', 'Use bushes', 'Spot 5', 'Survive', 4, 'lightTank')",
            "INSERT INTO ibz_quests (id, seasonID, tile_id, tags) VALUES (102, 1, 1, 'lightTank'), (201, 1, 1, 'AT-SPG'), (301, 1, 2, 'heavyTank')",
            "INSERT INTO ibz_bonuses VALUES (101, 'credits', 50000, '', 1), (101, 'achievements', 1, 'x', 1), (101, 'device', 1, 'grousers', 0), (101, 'goodie', 2, '7', 0)",
            "INSERT INTO optional_devices (device_id, device_slug, device_name) VALUES (1, 'grousers', 'Grousers')",
            "INSERT INTO boosters VALUES (7, 'Crew booster', 'big')",
            "INSERT INTO translations VALUES ('QuestTaskDetailsView/requirements/text', 'Level %(level)s+ %(vehType)s'), ('classes/short/lightTank', 'LT'), ('common/details/creditsTitle', 'Credits')");
    }

    @Test
    public void aSeasonTileShowsItsQuestsWithTheirStatusesAndAQuestItsConditionsAndAwards() throws Exception {
        signIn();
        seasonRows();
        SQLiteDatabase hangar = new HangarDbHelper(app()).getWritableDatabase();
        // Progress for account 1: quest 101 is expected as done1 with bonus1, 102 as the current
        // quest, and 201 as done2 with bonus2.
        hangar.execSQL("INSERT INTO quests VALUES (1, 101, 3, 0), (1, 102, 1, 1), (1, 201, 6, 0)");
        hangar.close();

        OneSeasonActivity season = Robolectric.buildActivity(OneSeasonActivity.class, new Intent().setClass(app(), OneSeasonActivity.class).putExtra("season_id", 1)).setup().get();
        // the unpaid user's ad, with no error text in its place
        assertEquals("", texts(season.findViewById(R.id.adViewParent)));
        // The description and both tile names share one parent, so its text is checked as a whole.
        assertEquals("Fifteen quests a class|Tile A|Tile B", texts((View) season.findViewById(R.id.season_descr).getParent()));
        ((ViewGroup) ((ViewGroup) season.findViewById(R.id.tiles_container)).getChildAt(0)).getChildAt(0).performClick();
        Intent tileIntent = shadowOf(season).getNextStartedActivityForResult().intent;

        OneTileActivity tile = Robolectric.buildActivity(OneTileActivity.class, tileIntent).setup().get();
        ViewGroup columns = (ViewGroup) tile.findViewById(R.id.quests_container);
        assertEquals(3, columns.getChildCount());
        ViewGroup light = (ViewGroup) columns.getChildAt(0);
        assertEquals(R.drawable.elite_tank_type_lighttank, shadowOf(((ImageView) light.getChildAt(0)).getDrawable()).getCreatedFromResId());
        View done = light.getChildAt(1);
        assertEquals("1", ((TextView) done.findViewById(R.id.quest_num)).getText().toString());
        assertEquals(R.drawable.tank_type_lighttank, shadowOf(((ImageView) done.findViewById(R.id.quest_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.quest_bg_done1, shadowOf(done.findViewById(R.id.quest_bg).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, done.findViewById(R.id.quest_bonus1).getVisibility());
        assertEquals(View.VISIBLE, light.getChildAt(2).findViewById(R.id.quest_current).getVisibility());
        assertEquals(1, ((ViewGroup) columns.getChildAt(1)).getChildCount());
        View at = ((ViewGroup) columns.getChildAt(2)).getChildAt(1);
        assertEquals(R.drawable.quest_bg_done2, shadowOf(at.findViewById(R.id.quest_bg).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, at.findViewById(R.id.quest_bonus2).getVisibility());

        done.performClick();
        Intent questIntent = shadowOf(tile).getNextStartedActivityForResult().intent;
        // The season id is passed on from the tile to the quest screen.
        assertEquals(1, questIntent.getIntExtra("season_id", 0));
        OneQuestActivity quest = Robolectric.buildActivity(OneQuestActivity.class, questIntent).setup().get();
        // The action bar takes the quest name from its ibz_quests row.
        assertEquals("Scout", quest.getSupportActionBar().getTitle());
        assertEquals("Level 4+ LT|Scout the enemy|Use bushes|Spot 5|Survive|Credits x 50 000|Grousers x 1|Crew booster big x 2",
                texts(quest.findViewById(R.id.lvls)) + "|" + texts(quest.findViewById(R.id.descr)) + "|" + texts(quest.findViewById(R.id.advice))
                + "|" + texts(quest.findViewById(R.id.main_conds)) + "|" + texts(quest.findViewById(R.id.add_conds))
                + "|" + texts(quest.findViewById(R.id.bonus_main_container)) + "|" + texts(quest.findViewById(R.id.bonus_add_container)));
    }

    @Test
    public void withoutAnAccountTheTileOffersTheLoginServers() throws Exception {
        seasonRows();
        // Unlike the first test, this one never calls signIn, and the login item is expected to be
        // visible.
        OneTileActivity tile = Robolectric.buildActivity(OneTileActivity.class, new Intent().setClass(app(), OneTileActivity.class).putExtra("season_id", 1).putExtra("tile_id", 1)).setup().get();
        assertTrue(shadowOf(tile).getOptionsMenu().findItem(R.id.start_login).isVisible());

        shadowOf(tile).clickMenuItem(R.id.start_login);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The server dialog is searched by its text, so only the label of the Europe entry is
        // pinned.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[ EU ] Europe"));
    }
}
