/*
 * Shows a tank's research tree, rebuilding it on every resume from tankData.treeRows as horizontal
 * rows of arrow images, module tiles and vehicle tiles, all sized from getDensity(). Each module
 * tile stores, as its view tag, the index of the matching entry in tankData's chassis, engines,
 * radios, turrets or guns list, and a click on it opens the matching info dialog. Each vehicle
 * tile stores its slug, which a click resolves to a tank id through the tanks table before calling
 * openTank. onPause unbinds the content view's drawables and sets rows to null, so buildTree and
 * onPause must alternate through the resume and pause callbacks.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.ListItemViews;
import com.telvelor.wot.knowlege.classes.TankInfoDialogs;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.TankTreeNode;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

import java.util.ArrayList;

public class TankTreeActivity extends TankBaseActivity {

    /* Var */
    private ArrayList<LinearLayout> rows;
    /**
     * Built once in onCreate and reused on every rebuild; it is passed to createTankItem only, so
     * only vehicle tiles load images through it.
     */
    private Picasso imageLoader;

    /* Methods */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "tank" extra must be present, because buildTree reads tankData.treeRows on the first
        // onResume right after this.
        tankData = (TankDetails) getIntent().getExtras().getSerializable("tank");

        // The ObbRequestHandler is registered on this builder, so it serves requests made through
        // the loader built here, not through any default Picasso instance.
        Picasso.Builder builder = new Picasso.Builder(getBaseContext())
                .addRequestHandler(new ObbRequestHandler(getBaseContext()));
        imageLoader = builder.build();

        GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Tree");
        GoogleAnalyticsTracker.trackEvent(this, "tanks", "inner_tree");
    }

    @Override
    public void onResume() {
        super.onResume();
        buildTree();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first child of the content frame is the inflated tank_tab_tree layout. Once rows is
        // set to null, any use of it before the next buildTree throws a NullPointerException.
        unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        rows.clear();
        rows = null;
        System.gc();
    }

    /**
     * Builds the tree rows; called on every resume because onPause releases them.
     */
    public void buildTree() {
        // Inflating the layout again on every call gives an empty tank_tab_tree_container, so rows
        // are never added to the layout whose drawables onPause unbound.
        setContentView(R.layout.tank_tab_tree);
        resultCode = 1;

        /* Init action bar */
        setTitleFromResource(R.string.tree, getDensity());

        rows = new ArrayList<>();
        // Each element of treeRows is an array of nodes, and each array becomes one horizontal row
        // with its nodes placed left to right in array order.
        for (int i = 0; i < tankData.treeRows.size(); i++) {
            /* Initalization of dynamic content */
            LinearLayout dynamicContent = new LinearLayout(this);
            dynamicContent.setOrientation(LinearLayout.HORIZONTAL);
            dynamicContent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            for (int d = 0; d < tankData.treeRows.get(i).length; d++) {

                TankTreeNode tree_data = tankData.treeRows.get(i)[d];

                // kind separates arrows from tiles; for an arrow, type picks the arrow image
                // instead of the tile kind.
                if (tree_data.kind.equals("arrow")) {
                    View img = ListItemViews.createArrowImage(tree_data.type, this);

                    // Sizes are base units scaled by getDensity() and rounded; with a factor
                    // of 1.5 an arrow is 89 by 140.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(59 * getDensity()), Math.round(93 * getDensity()));
                    dynamicContent.addView(img, lp);
                } else {
                    LinearLayout.LayoutParams lp;
                    RelativeLayout img;
                    // Vehicle tiles are 134 by 68 base units and module tiles are 59 by 86; with a
                    // density factor of 2 these become 268 by 136 and 118 by 172.
                    if (tree_data.type.equals("vehicle")) {
                        lp = new LinearLayout.LayoutParams(Math.round(134 * getDensity()), Math.round(68 * getDensity()));
                        img = ListItemViews.createTankItem(tree_data.slug, tree_data.state, this, getDensity(), imageLoader);
                    } else {
                        lp = new LinearLayout.LayoutParams(Math.round(59 * getDensity()), Math.round(86 * getDensity()));
                        img = ListItemViews.createModuleItem(tree_data.id, tree_data.type, tree_data.state, this, getDensity());
                    }

                    // Each module block stores the list position, not the id, as the tag, because
                    // the dialog methods take an index into tankData's list. break keeps the first
                    // entry whose id matches.
                    if (tree_data.type.equals("chassis")) {

                        for (int v = 0; v < tankData.chassis.size(); v++) {
                            if (tankData.chassis.get(v).id == tree_data.id) {
                                img.setTag(v);
                                break;
                            }
                        }

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The index is read back from the clicked view's tag, so the
                                // listener captures no loop variable.
                                TankInfoDialogs.showChassisDialog((int) view.getTag(), tankData, TankTreeActivity.this, getDensity());
                            }
                        });
                    }


                    if (tree_data.type.equals("engine")) {

                        for (int v = 0; v < tankData.engines.size(); v++) {
                            if (tankData.engines.get(v).id == tree_data.id) {
                                img.setTag(v);
                                break;
                            }
                        }

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TankInfoDialogs.showEngineDialog((int) view.getTag(), tankData, TankTreeActivity.this, getDensity());
                            }
                        });
                    }

                    if (tree_data.type.equals("radio")) {

                        for (int v = 0; v < tankData.radios.size(); v++) {
                            if (tankData.radios.get(v).id == tree_data.id) {
                                img.setTag(v);
                                break;
                            }
                        }

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TankInfoDialogs.showRadioDialog((int) view.getTag(), tankData, TankTreeActivity.this, getDensity());
                            }
                        });
                    }

                    if (tree_data.type.equals("turret")) {

                        for (int v = 0; v < tankData.turrets.size(); v++) {
                            if (tankData.turrets.get(v).id == tree_data.id) {
                                img.setTag(v);
                                break;
                            }
                        }

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TankInfoDialogs.showModuleDialog((int) view.getTag(), tankData, TankTreeActivity.this, getDensity());
                            }
                        });
                    }

                    // Guns are matched by slug rather than by id, unlike the other four module
                    // types.
                    if (tree_data.type.equals("gun")) {

                        for (int v = 0; v < tankData.guns.size(); v++) {
                            if (tankData.guns.get(v).slug.equals(tree_data.slug)) {
                                img.setTag(v);
                                break;
                            }
                        }

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TankInfoDialogs.showGunDialog((int) view.getTag(), tankData, TankTreeActivity.this, getDensity());
                            }
                        });
                    }

                    // The tag here holds the slug string, which the listener passes through
                    // String.valueOf as the query parameter.
                    if (tree_data.type.equals("vehicle")) {
                        img.setTag(tree_data.slug);

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each click opens a readable database and looks up tank_id by
                                // slug through a bound parameter. The cursor and the database are
                                // closed before navigating. tank_id stays 0 when no row matches,
                                // and in that case nothing opens; otherwise openTank gets the
                                // found id along with the current tank's tankId.
                                DatabaseHelper open_db = new DatabaseHelper(getBaseContext());
                                SQLiteDatabase database = open_db.getReadableDatabase();
                                Cursor cg = database.rawQuery("SELECT tank_id FROM tanks WHERE tank_slug=?", new String[]{String.valueOf(view.getTag())});
                                int tank_id = 0;
                                if (cg.moveToFirst()) {
                                    tank_id = cg.getInt(cg.getColumnIndex("tank_id"));
                                }

                                cg.close();
                                database.close();

                                if (tank_id != 0) {
                                    openTank(tank_id, tankData.tankId);
                                }
                            }
                        });
                    }

                    dynamicContent.addView(img, lp);
                }
            }

            rows.add(dynamicContent);
        }

        // Every row is 93 base units high, the same as an arrow, while the side margins are a
        // fixed 10 pixels that are not scaled by density.
        for (int i = 0; i < rows.size(); i++) {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(93 * getDensity()));
            llp.setMargins(10, 0, 10, 0);
            LinearLayout container = (LinearLayout) findViewById(R.id.tank_tree_container);
            container.addView(rows.get(i), llp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // The home (up) button closes this screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

}
