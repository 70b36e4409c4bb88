/*
 * Shows one season: its title in the toolbar, an optional description, and a grid of its tiles
 * with images loaded from assets. The column count comes from the screen width. Tapping a tile
 * starts OneTileActivity with the season and tile ids. Each onResume rebuilds the layout through
 * finishWithResult and each onPause frees its drawables. Ads load only after the purchase manager
 * reports that setup has finished.
 */
package com.telvelor.wot.knowlege.activities.missions;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.analytics.events.EventParam;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

public class OneSeasonActivity extends BaseActivity {

    /**
     * Read from the int extra "season_id"; used in the queries, the asset image names and the tile
     * intent.
     */
    private Integer seasonId;

    public void finishWithResult() {
        setContentView(R.layout.activity_missions_season);

        // loadAds runs only from this callback, once setup reports finished, not straight away.
        PurchaseManager.setup(this, new PurchaseManager.SetupCallback() {
            @Override
            public void onFinished() {
                loadAds();
            }
        });

        // The tile width is in pixels and is converted to dp below; the gap and side padding are
        // already in dp.
        int tile_width = 300; //px
        int column_gap = 14; //dp

        float padding_side = 10;

        // Usable width in dp after padding on both sides: 1080px at density 3 gives 360 − 20 =
        // 340dp.
        float width_dp = (getDisplayMetrics2().widthPixels / getDensity() - padding_side * 2f);

        // Columns are floor(width / (tile dp + gap)). Continuing the example, 300/3 + 14 = 114dp
        // per column, and 340/114 floors to 2.
        int columns = (int) Math.floor(width_dp / ((float) tile_width / getDensity() + (float) column_gap));

        // A screen narrower than one tile plus its gap floors to 0, so the count is raised to one
        // column.
        if (columns == 0) {
            columns = 1;
        }

        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();

        // get season data

        Cursor season_x = db.rawQuery("SELECT * FROM ibz_seasons WHERE id=" + Integer.toString(seasonId), null);
        season_x.moveToFirst();
        // The cursor stays open after the title so the description can be read from the same row
        // below.
        String seasonTitle = season_x.getString(season_x.getColumnIndex("title"));

        // setup toolbar
        setupToolbar(translate("hangar/questsControl", this), seasonTitle, false);

        String seasonText = season_x.getString(season_x.getColumnIndex("descr"));

        // The description is hidden when it is empty or equals the literal "season_2_descr";
        // otherwise it is shown.
        if (!seasonText.equals("") && !seasonText.equals("season_2_descr")) {
            findViewById(R.id.season_descr).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.season_descr)).setText(seasonText);
        } else {
            findViewById(R.id.season_descr).setVisibility(View.GONE);
        }

        season_x.close();

        // The grid is created in code so its column count can follow the width computed above;
        // default margins are turned off.
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(columns);
        grid.setUseDefaultMargins(false);

        Cursor tiles = db.rawQuery("SELECT * FROM ibz_tiles WHERE seasonID=" + Integer.toString(seasonId), null);
        while (tiles.moveToNext()) {
            final RelativeLayout child = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.season_tile, null);
            // The tile id is stored as the view's tag and read back in the click listener, so
            // every tile can use the same listener.
            child.setTag(tiles.getInt(tiles.getColumnIndex("id")));
            ((TextView) child.findViewById(R.id.tile_title)).setText(tiles.getString(tiles.getColumnIndex("title")));
            // Builds the image path from the season id and the tile's iconID: season 3 with iconID
            // 7 loads lbz/season_3_7.jpg from assets. If loading fails, the image view is hidden.
            Picasso.with(getBaseContext()).load("file:///android_asset/lbz/season_" + Integer.toString(seasonId) + "_" + tiles.getString(tiles.getColumnIndex("iconID")) + ".jpg").into((ImageView) child.findViewById(R.id.tile_image), new Callback() {
                @Override
                public void onSuccess() {
                    child.findViewById(R.id.tile_image).setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    child.findViewById(R.id.tile_image).setVisibility(View.GONE);
                }
            });
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer tileId = (Integer) view.getTag();
                    Intent intentPackage = new Intent().setClass(OneSeasonActivity.this, OneTileActivity.class).putExtra("season_id", seasonId).putExtra("tile_id", tileId);
                    // Started for a result with request code 1. Coming back here runs onResume,
                    // which rebuilds the whole screen.
                    startActivityForResult(intentPackage, 1);
                }
            });
            grid.addView(child);
        }
        tiles.close();

        ((RelativeLayout) findViewById(R.id.tiles_container)).addView(grid);

        // Closed after the tile cursor, the last query, has been read.
        db.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read as an int and boxed; the intent must carry extras.
        seasonId = (Integer) getIntent().getExtras().getInt("season_id");

        GoogleAnalyticsTracker.trackScreen(this, "Missions Season");
        // Logs a view of the tile list, with the season id as the "season" parameter.
        FirebaseLogger.logViewItemList(this, "lbz_tiles", new EventParam[]{new EventParam("season", Integer.toString(seasonId))});
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the drawables under the content view's first child; onResume builds the layout
        // again.
        unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
