/*
 * Lists a tank's devices with image, name, description, weight and price, one inflated row per
 * entry of deviceList starting from index 1. populate runs on each resume and starts from a new
 * layout, so rows are not duplicated. onCreate must run first to set tankData from the intent's
 * tank extra.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Artefact;
import com.telvelor.wot.knowlege.libs.image.ScaleTransformation;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;

public class TankDevices extends TankBaseActivity {

    public void populate() {
        this.setContentView(R.layout.tank_tab_devices);
        this.selectedIndex = 3;
        this.setTitleFromResource(R.string.equip, this.getDensity());

        // The loop starts at 1, so element 0 of deviceList is never shown, and a list of zero or
        // one entries shows no rows.
        for(int i = 1; i < this.tankData.deviceList.size(); ++i) {
            Artefact device = this.tankData.deviceList.get(i);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Declared final because the image callback below shows or hides the image inside this
            // row.
            final RelativeLayout itemView = (RelativeLayout)inflater.inflate(R.layout.tank_tab_devices_item, null);
            // Visibility 0 is View.VISIBLE. The gold removal mark shows only for devices that
            // cannot be removed for free.
            if(!device.removable) {
                itemView.findViewById(R.id.equp_remove_gold).setVisibility(0);
            }

            // The image is loaded from the app assets and scaled by ScaleTransformation with
            // factor 3. On failure the image view is set to GONE (8), so the row leaves no empty
            // box.
            Picasso.with(this.getBaseContext()).load("file:///android_asset/" + device.imagePath).transform(new ScaleTransformation(this.getBaseContext(), 3.0F)).into((ImageView)itemView.findViewById(R.id.equp_image), new Callback() {
                @Override
                public void onSuccess() {
                    itemView.findViewById(R.id.equp_image).setVisibility(0);
                }

                @Override
                public void onError() {
                    itemView.findViewById(R.id.equp_image).setVisibility(8);
                }
            });
            ((TextView)itemView.findViewById(R.id.equip_name)).setText(device.name);
            ((TextView)itemView.findViewById(R.id.equip_descr)).setText(device.description);
            TextView massView;
            // A non-zero weight is shown in kilograms. Otherwise a non-zero weight factor shows as
            // a percentage, so 0.05 gives 5; otherwise 0 kg.
            if(device.weight != 0) {
                massView = (TextView)itemView.findViewById(R.id.equip_mass);
                massView.setText(this.formatInt(device.weight) + " " + this.getString(R.string.info_kg));
            } else if(device.weightFactor != 0.0F) {
                massView = (TextView)itemView.findViewById(R.id.equip_mass);
                // The percentage unit string is appended without a space, unlike the kilogram
                // case.
                massView.setText(Integer.toString(Math.round(device.weightFactor * 100.0F)) + this.getString(R.string.info_proc_kg));
            } else {
                massView = (TextView)itemView.findViewById(R.id.equip_mass);
                massView.setText(this.formatInt(device.weight) + " " + this.getString(R.string.info_kg));
            }

            ((TextView)itemView.findViewById(R.id.equip_price)).setText(this.formatInt(device.price));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            // Margins are 10dp left, 10dp top and 5dp right, converted by density; at density 2
            // that is 20, 20 and 10 px.
            params.setMargins(Math.round(this.getDensity() * 10.0F), Math.round(this.getDensity() * 10.0F), Math.round(5.0F * this.getDensity()), 0);
            ((LinearLayout)this.findViewById(R.id.tank_devices_conainer)).addView(itemView, params);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TankDetails tank = (TankDetails)this.getIntent().getExtras().getSerializable("tank");
        this.tankData = tank;
        GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Devices");
        GoogleAnalyticsTracker.trackEvent(this, "tanks", "devices");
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
        // The root of the layout built by populate goes to unbindDrawables on pause; onResume
        // builds it again.
        ViewGroup content = (ViewGroup)this.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        this.unbindDrawables(child);
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.populate();
    }
}
