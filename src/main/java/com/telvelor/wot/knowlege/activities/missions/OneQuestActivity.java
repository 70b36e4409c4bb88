/*
 * Shows one quest: its title and tile name, description, advice, conditions, level requirement,
 * and main and additional bonuses. onCreate reads the quest id from the launching intent. Each
 * onResume rebuilds the whole layout from the database through finishWithResult, and onPause frees
 * the drawables of the current content view. Each bonus row becomes a TextView; some kinds need a
 * lookup in another table. The row's main flag decides whether it goes into the main or the
 * additional container. Labels come from translate keys.
 */
package com.telvelor.wot.knowlege.activities.missions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

public class OneQuestActivity extends BaseActivity {

    /**
     * Set in onCreate from the int extra "quest_id". finishWithResult needs it, and the
     * onCreate-before-onResume order sets it first.
     */
    private long questId;

    /**
     * Calls setContentView on every call, so each resume starts from a fresh layout and bonus
     * lines from an earlier resume are not duplicated.
     */
    public void finishWithResult() {
        // load data into activity
        setContentView(R.layout.pm_quest_layout);

        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();

        // get quest and tile data

        Cursor question_x = db.rawQuery("SELECT * FROM ibz_quests WHERE id=" + Long.toString(questId), null);
        question_x.moveToFirst();
        String questTitle = question_x.getString(question_x.getColumnIndex("title"));
        // The tile id is kept for the tile title query below and for the token bonus case.
        Integer questTile = question_x.getInt(question_x.getColumnIndex("tile_id"));
        question_x.close();

        Cursor tile_x = db.rawQuery("SELECT * FROM ibz_tiles WHERE id=" + Integer.toString(questTile), null);
        tile_x.moveToFirst();
        String questTileName = tile_x.getString(tile_x.getColumnIndex("title"));
        tile_x.close();

        // setup toolbar
        setupToolbar(questTitle, questTileName, false);

        // Queries the quest row a second time for the text fields; moveToFirst again requires the
        // id to exist.
        final Cursor questData = db.rawQuery("SELECT * FROM ibz_quests WHERE id=" + Long.toString(questId), null);
        questData.moveToFirst();

        ((TextView) findViewById(R.id.descr)).setText(questData.getString(questData.getColumnIndex("descr")));
        ((TextView) findViewById(R.id.advice)).setText(questData.getString(questData.getColumnIndex("advice")));
        ((TextView) findViewById(R.id.main_conds)).setText(questData.getString(questData.getColumnIndex("condition_main")));
        ((TextView) findViewById(R.id.add_conds)).setText(questData.getString(questData.getColumnIndex("condition_add")));
        ((TextView) findViewById(R.id.main_label)).setText(translate("QuestTaskDetailsView/mainConditions", getBaseContext())+":");
        ((TextView) findViewById(R.id.add_label)).setText(translate("QuestTaskDetailsView/additionalConditions", getBaseContext())+":");
        ((TextView) findViewById(R.id.descr_label)).setText(translate("QuestTaskDetailsView/description", getBaseContext())+":");
        ((TextView) findViewById(R.id.bonus_main_label)).setText(translate("QuestsChainProgressView/mainAward", getBaseContext())+":");
        ((TextView) findViewById(R.id.bonus_add_label)).setText(translate("QuestTaskDetailsView/forAdditionalAward", getBaseContext())+":");

        ((TextView) findViewById(R.id.lvls)).setText(
                translate("QuestTaskDetailsView/requirements/text", getBaseContext()).replace("%(level)s", Integer.toString(questData.getInt(questData.getColumnIndex("minLevel"))))
                        .replace("%(vehType)s",translate("classes/short/"+questData.getString(questData.getColumnIndex("tags")), getBaseContext()))
        );

        // The requirements text above fills %(level)s with minLevel and %(vehType)s with the
        // translation of "classes/short/" plus the tags value. The cursor is closed only after
        // those reads.
        questData.close();

        // A single params object, reused for every bonus line, with 10dp horizontal margins
        // converted to pixels: density 2.0 gives 20px on each side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Math.round(10f * getDensity()), 0, Math.round(10f * getDensity()), 0);

        final Cursor questBonusesData = db.rawQuery("SELECT * FROM ibz_bonuses where quest_id=" + Long.toString(questId), null);
        while(questBonusesData.moveToNext()) {
            // The switch below picks the label from this kind. A kind not listed leaves the
            // TextView empty, and the line is still added below.
            String main = questBonusesData.getString(questBonusesData.getColumnIndex("bonus_type"));
            TextView bonusLine = new TextView(this);

            switch (main) {
                case "credits":
                    bonusLine.setText(BaseActivity.translate("common/details/creditsTitle", getBaseContext()) + " x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    break;
                case "freeXP":
                    // For this and the next few kinds, colons are stripped from the translated
                    // label, then " x " and the formatted bonus_value are appended.
                    bonusLine.setText(BaseActivity.translate("research/labels/freeXP", getBaseContext()).replace(":", "") + " x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    break;
                case "premium":
                    bonusLine.setText(BaseActivity.translate("bonuses/item/premium", getBaseContext()).replace(":", "") + " x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    break;
                case "berths":
                    bonusLine.setText(BaseActivity.translate("bonuses/item/berths", getBaseContext()).replace(":", "") + " x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    break;
                case "tankmen":
                    bonusLine.setText(BaseActivity.translate("bonuses/item/tankwoman", getBaseContext()).replace(":", "") + " x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    break;
                case "slots":
                    bonusLine.setText(BaseActivity.translate("bonuses/item/slots", getBaseContext()).replace(":", "") + " x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    break;
                // continue moves to the next bonus row, so the TextView created above is dropped
                // and never added to a container.
                case "achievements":
                    // achievements are not shown
                    continue;
                case "equip":
                    // Looks up the equipment name by the slug in the extra column; the next line
                    // needs a matching row.
                    Cursor equipCursor = db.rawQuery("SELECT equip_name FROM equipments WHERE equip_slug='" + questBonusesData.getString(questBonusesData.getColumnIndex("extra")) + "'", null);
                    equipCursor.moveToFirst();
                    bonusLine.setText(equipCursor.getString(equipCursor.getColumnIndex("equip_name")) + " x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    equipCursor.close();
                    break;
                case "device":
                    Cursor deviceCursor = db.rawQuery("SELECT device_name FROM optional_devices WHERE device_slug='" + questBonusesData.getString(questBonusesData.getColumnIndex("extra")) + "'", null);
                    deviceCursor.moveToFirst();
                    bonusLine.setText(deviceCursor.getString(deviceCursor.getColumnIndex("device_name")) + " x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    deviceCursor.close();
                    break;
                case "token":
                    // A token bonus names the quest's own tile using questTile from above, not the
                    // extra column.
                    Cursor tileCursor = db.rawQuery("SELECT title FROM ibz_tiles WHERE id=" + Integer.toString(questTile), null);
                    tileCursor.moveToFirst();
                    bonusLine.setText(BaseActivity.translate("seasonAwardsWindow/commendationListsAward/title", getBaseContext()) + " '" + tileCursor.getString(tileCursor.getColumnIndex("title")) + "'  x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    tileCursor.close();
                    break;
                case "goodie":
                    // Here extra holds a booster ingame_id placed unquoted into the query. The
                    // line shows the booster's name and quality.
                    Cursor boosterCursor = db.rawQuery("SELECT name, quality FROM boosters WHERE ingame_id=" + questBonusesData.getString(questBonusesData.getColumnIndex("extra")), null);
                    boosterCursor.moveToFirst();
                    bonusLine.setText(boosterCursor.getString(boosterCursor.getColumnIndex("name")) + " " + boosterCursor.getString(boosterCursor.getColumnIndex("quality")) + " x " + formatInt(questBonusesData.getInt(questBonusesData.getColumnIndex("bonus_value"))));
                    boosterCursor.close();
                    break;
            }

            // A main value of 1 sends the line to the main-award container; any other value sends
            // it to the additional one.
            if(questBonusesData.getInt(questBonusesData.getColumnIndex("main")) == 1) {
                ((LinearLayout) findViewById(R.id.bonus_main_container)).addView(bonusLine, layoutParams);
            } else {
                ((LinearLayout) findViewById(R.id.bonus_add_container)).addView(bonusLine, layoutParams);
            }
        }

        questBonusesData.close();

        // Closed after the bonus loop because the equip, device, token and goodie cases query it
        // inside the loop.
        db.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read as an int and widened to long. getExtras() must return non-null, so
        // the activity has to be started with extras.
        questId = (long)getIntent().getExtras().getInt("quest_id");

        GoogleAnalyticsTracker.trackScreen(this, "Missions Quest");
        // Logs a quest view, passing the quest id for both of the last two arguments.
        FirebaseLogger.logViewItem(this, "lbz_quests", Long.toString(questId), Long.toString(questId));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the drawables under the content frame's first child, the layout set by
        // finishWithResult; onResume builds it again.
        unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the rebuild happens here, coming back from another screen reloads all text and
        // bonuses.
        finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's home button closes this activity.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
