/*
 * Shows one tank's camouflages in summer, winter and desert sections under the gold and silver
 * price figures, or a single message when there are none. populate rebuilds the whole layout on
 * each resume and calls addSection once per kind. Each item keeps its index in the tank's
 * camouflage list as its tag. A tap goes through the purchase check, then opens tank section 2
 * with that index as selected_camo and closes this screen. onCreate must run before populate to
 * set the tank data and the image loader.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation.NavigationBuilder;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;

public class TankCamouflages extends TankBaseActivity {
    private int columns;
    private Picasso imageLoader;
    private int itemSize;
    /**
     * The tag read here is the index set in addSection. It points into the full camouflages list,
     * not to a position within a section. finish runs inside onFinished, so the screen stays open
     * until the purchase check calls back.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            PurchaseManager.checkAndShowPurchase(TankCamouflages.this, new PurchaseManager.PurchaseCallback() {
                @Override
                public void onFinished() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("selected_camo", (Integer)view.getTag());
                    NavigationBuilder.startTankSection(TankCamouflages.this, 2, TankCamouflages.this.tankData, bundle);
                    TankCamouflages.this.finish();
                }
            });
        }
    };

    /**
     * Adds a title from the string resource named camo_ plus the section, then one row for each
     * camouflage of that kind, in list order. Camouflages of any other kind are not added.
     */
    public void addSection(String section) {
        LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
        RelativeLayout titleView = (RelativeLayout)inflater.inflate(R.layout.camo_section_title, null);
        int titleId = this.getResources().getIdentifier("camo_" + section, "string", this.getPackageName());
        ((TextView)titleView.findViewById(R.id.camo_section_title)).setText(titleId);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        // A 15dp top margin; the density factor converts dp to pixels, so at density 2 it is 30
        // px.
        titleParams.setMargins(0, Math.round(15.0F * this.getDensity()), 0, 0);
        ((LinearLayout)this.findViewById(R.id.camo_container)).addView(titleView, titleParams);

        for(int index = 0; index < this.tankData.camouflages.size(); ++index) {
            if(this.tankData.camouflages.get(index).kind.equals(section)) {
                RelativeLayout itemView = (RelativeLayout)LayoutInflater.from(this.getBaseContext()).inflate(R.layout.camo_item, null);
                // The tag is the camouflage's index in tankData.camouflages, which the click
                // listener passes on as selected_camo.
                itemView.setTag(Integer.valueOf(index));
                RelativeLayout imageView = this.tankData.camouflages.get(index).createView(this.getBaseContext(), this.imageLoader);
                // The image box is 69dp square, for example 207 px at density 3.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(Math.round(this.getDensity() * 69.0F), Math.round(this.getDensity() * 69.0F));
                ((RelativeLayout)itemView.findViewById(R.id.camo_image)).addView(imageView, imageParams);
                ((TextView)itemView.findViewById(R.id.camo_descr)).setText(this.tankData.camouflages.get(index).description);
                ((TextView)itemView.findViewById(R.id.camo_name)).setText(this.tankData.camouflages.get(index).name);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
                itemParams.setMargins(0, Math.round(10.0F * this.getDensity()), 0, 0);
                itemView.setOnClickListener(this.itemClickListener);
                ((LinearLayout)this.findViewById(R.id.camo_container)).addView(itemView, itemParams);
            }
        }
    }

    public void populate() {
        this.setContentView(R.layout.tank_tab_camuflages);
        this.selectedIndex = 5;
        this.setTitleFromResource(R.string.camos, this.getDensity());
        // columns = floor((screen width in dp - 28/density) / (70 + 10/density)). Example: 1080 px
        // at density 3 gives (360 - 9.33) / 73.33 = 4.78, so 4 columns. itemSize is then
        // round(73.33 * 4 * 3) = 880 px.
        this.columns = (int)Math.floor((this.getDisplayMetrics2().widthPixels / this.getDensity() - 28.0F / this.getDensity()) / (10.0F / this.getDensity() + 70.0F));
        this.itemSize = Math.round((10.0F / this.getDensity() + 70.0F) * this.columns * this.getDensity());
        // With no camouflages, the layout is replaced by a single message view centered
        // horizontally (gravity 1), so none of the price or section views exist.
        if(this.tankData.camouflages.size() == 0) {
            TextView emptyView = new TextView(this);
            emptyView.setText(R.string.no_camuflges);
            emptyView.setTextColor(Color.parseColor("#b2ad93"));
            emptyView.setTextSize(24.0F);
            emptyView.setGravity(1);
            emptyView.setPadding(0, 10, 0, 0);
            this.setContentView(emptyView, new RelativeLayout.LayoutParams(-1, -2));
        } else {
            // Visibility 8 is View.GONE.
            this.findViewById(R.id.camuflage_mask_title).setVisibility(8);
            TextView priceTitle = (TextView)this.findViewById(R.id.camuflage_price_title);
            String title = this.getText(R.string.camo_price_title).toString();
            // Every %s in the price title becomes the short name. Below it, gold is
            // round(priceFactor * 125) and the two silver figures are level * 10000 and level *
            // 2500, for example 50,000 and 12,500 at level 5.
            priceTitle.setText(title.replace("%s", this.tankData.shortName));
            ((TextView)this.findViewById(R.id.camo_gold_price)).setText(Integer.toString(Math.round(this.tankData.camouflagePriceFactor * 125.0F)));
            ((TextView)this.findViewById(R.id.camo_silver_price)).setText(this.formatInt(Math.round(this.tankData.level * 10000)));
            ((TextView)this.findViewById(R.id.camo_silver2_price)).setText(this.formatInt(Math.round(this.tankData.level * 2500)));
            // Sections appear in this fixed order, and each call adds to the camo_container of the
            // layout just set.
            this.addSection("summer");
            this.addSection("winter");
            this.addSection("desert");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.tankData = (TankDetails)this.getIntent().getExtras().getSerializable("tank");
        // A Picasso instance with an ObbRequestHandler added, passed to each camouflage's
        // createView.
        this.imageLoader = new Picasso.Builder(this.getBaseContext()).addRequestHandler(new ObbRequestHandler(this.getBaseContext())).build();
        GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Camos");
        GoogleAnalyticsTracker.trackEvent(this, "tanks", "camos");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen; every other item goes to the superclass.
        boolean handled = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The root of the current layout goes to unbindDrawables on pause; populate builds a new
        // one on resume.
        ViewGroup content = (ViewGroup)this.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        this.unbindDrawables(child);
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // populate starts from a new layout on every resume, so sections are not added twice.
        this.populate();
    }
}
