/*
 * Shows a tank's equipment as a list of inflated rows, one per entry of the TankDetails passed in
 * the launching Intent under "tank". onCreate only reads that extra and logs analytics. The layout
 * is built in onResume through loadEquipment, and onPause unbinds the drawables of the content
 * view's first child, so the rows are rebuilt from scratch on every resume. The home action
 * finishes the activity.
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
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.ArtefactPreview;
import com.telvelor.wot.knowlege.libs.image.ScaleTransformation;

public class TankEquip extends TankBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null and hold a TankDetails under "tank", and tankData must be
		// set here because loadEquipment, called from onResume, reads it.
		tankData = (TankDetails) getIntent().getExtras().getSerializable("tank");
		GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tank Equip");
		GoogleAnalyticsTracker.trackEvent(this, "tanks", "equipment");
	}

	/**
	 * setContentView replaces the whole view tree, so rows from a previous resume are dropped
	 * before new ones are appended to tank_devices_conainer.
	 */
	public void loadEquipment() {
		setContentView(R.layout.tank_tab_devices);
		selectedIndex = 4;
		setTitleFromResource(R.string.snar, getDensity());
		// Iteration starts at index 1, so the entry at index 0 is never rendered, and a list of
		// size 0 or 1 leaves the container empty.
		for (int i = 1; i < tankData.equipmentList.size(); i++) {
			final ArtefactPreview artefact = tankData.equipmentList.get(i);
			// Inflating with a null parent gives the row no layout params from its XML root; the
			// params built below are supplied on addView instead.
			final RelativeLayout row = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.tank_tab_equip_item, null);

			Picasso.with(getBaseContext())
					.load("file:///android_asset/" + artefact.imagePath)
					.transform(new ScaleTransformation(getBaseContext(), 3.0F))
					.into((ImageView) row.findViewById(R.id.equp_image), new Callback() {
						// Image loaded
						@Override
						public void onSuccess() {
							row.findViewById(R.id.equp_image).setVisibility(View.VISIBLE);
						}

						// Image failed to load
						@Override
						public void onError() {
							row.findViewById(R.id.equp_image).setVisibility(View.GONE);
						}
					});

			// Premium items switch the first currency icon to the gold drawable and reveal a
			// second price equal to price times 400; a price of 5 gives 2000 before formatInt
			// formats it.
			if (artefact.premium) {
				((ImageView) row.findViewById(R.id.equip_silver)).setImageResource(R.drawable.gold);
				row.findViewById(R.id.equip_silver_2).setVisibility(View.VISIBLE);
				row.findViewById(R.id.equip_price_2).setVisibility(View.VISIBLE);
				((TextView) row.findViewById(R.id.equip_price_2))
						.setText(formatInt(artefact.price * 400));
			}
			((TextView) row.findViewById(R.id.equip_name)).setText(artefact.name);
			((TextView) row.findViewById(R.id.equip_descr)).setText(artefact.description.trim());
			((TextView) row.findViewById(R.id.equip_price)).setText(formatInt(artefact.price));

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are dp values turned into pixels by multiplying by the density (left 10, top
			// 10, right 5, bottom 0), so at density 2.0 the row gets 20, 20, 10 and 0 pixels.
			params1.setMargins(Math.round(10 * getDensity()), Math.round(10 * getDensity()),
					Math.round(5 * getDensity()), 0);
			((LinearLayout) findViewById(R.id.tank_devices_conainer)).addView(row, params1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadEquipment();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the first child of android.R.id.content is unbound, which is the root inflated by
		// the last setContentView. System.gc() is only a request to the VM.
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
