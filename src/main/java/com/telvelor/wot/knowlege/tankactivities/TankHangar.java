/*
 * Shows one tank's module set (gun, turret, radio, engine, chassis), lets the user swap modules
 * from a drop-down list, and recomputes a list of derived figures such as mass, damage per minute,
 * dispersion and repair cost. onCreate takes the Tank from the intent and restores or defaults the
 * selected indices. Each onResume calls setViewData, which rebuilds the whole layout, places the
 * module slots, works out the top set and reapplies the selection through SelectItem and
 * refresh_info. ModuleClick opens and closes the drop-down, and a list tap goes back through
 * SelectItem. The options menu writes chosen sets into the compare table of the SQLite database.
 */
package com.telvelor.wot.knowlege.tankactivities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.telvelor.wot.knowlege.CompareActivity;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.adapters.ModuleDropDownAdapter;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.classes.ModuleGenerator;
import com.telvelor.wot.knowlege.classes.ModulesDialogs;
import com.telvelor.wot.knowlege.classes.OnCompareAddListner;
import com.telvelor.wot.knowlege.datatypes.SelectedItem;
import com.telvelor.wot.knowlege.datatypes.modules.Gun;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.tankactivities.classes.ItemClickListnerWithGunTurret;
import com.telvelor.wot.knowlege.tankactivities.classes.SkillsLayout;

import java.util.Vector;

/**
 * The tank field, current_index, setupNavigation and unbindDrawables are inherited from
 * ___TankInnerLayout; tank must be set in onCreate before any other method here runs.
 */
public class TankHangar extends ___TankInnerLayout
{

	/**
	 * Scale from dp to pixels, read in setViewData; every fixed size in this class (59, 74, 4,
	 * 300, 10) is in dp and is multiplied by it.
	 */
	float density;
	/**
	 * Navigation listener built in setViewData; SelectItem copies selected_gun and selected_turret
	 * into it after every change so it sees the same choice as this screen.
	 */
	public ItemClickListnerWithGunTurret menulistner;
	/**
	 * Screen metrics; widthPixels drives the slot layout and keeps the drop-down on screen.
	 */
	DisplayMetrics metrics;
	/**
	 * selected_gun indexes the selected turret's own gun list, while selected_gun_for_dropdown
	 * indexes tank.guns (all guns) for the same slug; the other four index tank.turrets, engines,
	 * radios and chassis. They are boxed so setViewData can test for null.
	 */
	private Integer selected_chassis, selected_engine, selected_radio, selected_turret, selected_gun, selected_gun_for_dropdown;

	/**
	 * True while the selection equals the top set; ChangeComplect flips it and setViewData and the
	 * list tap recompute it.
	 */
	private boolean top = false;
	/**
	 * Slot whose drop-down is open: 1 gun, 2 turret, 3 radio, 4 engine, 5 chassis. The same codes
	 * are the slot view tags, the list tag and the SelectedItem types.
	 */
	private int dialog_type;

	/**
	 * Top indices, filled by setViewData; -1 until then, so ChangeComplect relies on setViewData
	 * having run.
	 */
	private int top_gun = -1, top_turret = -1, top_radio = -1, top_engine = -1, top_chassis = -1;
	/**
	 * Number of rows added to tank_info_container since the last refresh_info; addInfoItem uses it
	 * to chain each row below the previous one.
	 */
	int last_info_id = 0;

	/**
	 * Left margin in pixels of each module slot, indexed by slot code 1..5; index 0 is unused and
	 * index 2 stays 0 for tanks without a turret.
	 */
	private int[] paddings = new int[6];

	/**
	 * True while the module drop-down is visible; ModuleClick toggles it, a list tap clears it and
	 * ChangeComplect ignores clicks while it is set.
	 */
	private boolean dialog_showed = false;

	// shows the dialog for one crew member; the view tag holds the crew index
	private View.OnClickListener crew_person_click = new View.OnClickListener() {

		@Override
		public void onClick(View view)
		{

			// The tapped view's tag is an index into tank.crew.crew; every handler below reads the
			// same crew member through it.
			final Integer index = (Integer) view.getTag();

			// dg_content is the shared frame with title and close button; the crew-specific
			// dg_view is inserted into its dialog_content before the dialog is shown.
			final Dialog dg = new Dialog(TankHangar.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			RelativeLayout dg_content = (RelativeLayout) LayoutInflater.from(TankHangar.this).inflate(R.layout.custom_dialog, null);
			((TextView) dg_content.findViewById(R.id.dialog_title)).setText(tank.crew.crew[index].name);

			final ScrollView dg_view = (ScrollView) LayoutInflater.from(TankHangar.this).inflate(R.layout.hangar_crew_person_dialog, null);

			try {
				((ImageView) dg_view.findViewById(R.id.one_man_image)).setImageBitmap(_ActivityLayout.getBitmapFromAsset(
						"tankmen/roles/" + tank.crew.crew[index].main_role_slug + ".png",
						getBaseContext()
				));
			} catch (Exception e) {
				// the role image is optional
			}

			// One extra line per secondary role, so a member with two secondary roles gets a
			// three-line title; secondary_roles_titles must be at least as long as
			// secondary_roles.
			String temp_title = tank.crew.crew[index].name;
			for (int n = 0; n < tank.crew.crew[index].secondary_roles.length; n++) {
				temp_title = temp_title + "\n" + getString(R.string.tankman_main_he_is) + " " + tank.crew.crew[index].secondary_roles_titles[n];
			}
			((TextView) dg_view.findViewById(R.id.main_secondary_skills_title)).setText(temp_title);

			((SeekBar) dg_view.findViewById(R.id.main_skill_value)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				// Progress p is shown as p + 50, e.g. 25 shows 75%; the setProgress call below
				// sets main_skill - 50, so a main skill of 100 puts the bar at 50 and fires this
				// once to fill the text.
				@Override
				public void onProgressChanged(SeekBar seekBar, int value, boolean byUser)
				{
					// the bar starts at 50%
					((TextView) dg_view.findViewById(R.id.main_skill_value_text)).setText(Integer.toString(value + 50) + "%");
				}
			});
			((SeekBar) dg_view.findViewById(R.id.main_skill_value)).setProgress(tank.crew.crew[index].main_skill - 50);

			// Saving checks the skill values edited in SkillsLayout: more than one value strictly
			// between 0 and 100 raises a toast and keeps the dialog open; otherwise only
			// main_skill is written back, from the bar position plus 50.
			dg_view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{

					// only one skill may be partly learned
					int cnt = 0;
					// For example values 50 and 30 in the same group give cnt 2 and the error; the
					// outer break stops scanning further groups once the count passes 1.
					for (int g = 0; g < tank.crew.crew[index].skills.length; g++) {
						for (int n = 0; n < tank.crew.crew[index].skills[g].skills.length; n++) {
							if (tank.crew.crew[index].skills[g].skills[n].value != 100 && tank.crew.crew[index].skills[g].skills[n].value != 0)
								cnt++;
						}
						if (cnt > 1) break;
					}

					if (cnt > 1) {
						Toast.makeText(getBaseContext(), R.string.hangar_skill_error_not100, Toast.LENGTH_LONG).show();
					} else {
						tank.crew.crew[index].main_skill = ((SeekBar) dg_view.findViewById(R.id.main_skill_value)).getProgress() + 50;
						dg.dismiss();
					}

				}
			});

			// Cancel writes every skill's old_value back into value, dropping edits made in
			// SkillsLayout; main_skill is not touched, so the bar change is dropped too.
			dg_view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dg.dismiss();
					for (int g = 0; g < tank.crew.crew[index].skills.length; g++) {
						for (int n = 0; n < tank.crew.crew[index].skills[g].skills.length; n++) {
							tank.crew.crew[index].skills[g].skills[n].value = tank.crew.crew[index].skills[g].skills[n].old_value;
						}
					}
				}
			});

			// The frame's close button does the same rollback as Cancel.
			dg_content.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dg.dismiss();
					for (int g = 0; g < tank.crew.crew[index].skills.length; g++) {
						for (int n = 0; n < tank.crew.crew[index].skills[g].skills.length; n++) {
							tank.crew.crew[index].skills[g].skills[n].value = tank.crew.crew[index].skills[g].skills[n].old_value;
						}
					}
				}
			});

			((LinearLayout) dg_view.findViewById(R.id.skill_container)).addView(
					new SkillsLayout(getBaseContext(), tank.crew.crew[index]),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
			);

			((RelativeLayout) dg_content.findViewById(R.id.dialog_content)).addView(dg_view);
			// The content is set only after dg_view has been filled and attached, so the dialog
			// shows a complete view.
			dg.setContentView(dg_content);
			dg.show();

		}
	};

	/**
	 * Tap handler for the five module slots; the slot view's tag is a numeric string "1".."5".
	 * With the drop-down open it closes it and clears the slot highlight, then calls itself once
	 * if another slot was tapped so that slot's list opens. With it closed it positions, flags,
	 * sizes and fills the list, then highlights the slot.
	 */
	public void ModuleClick(View v)
	{

		// A tag that is not a numeric string makes parseInt throw NumberFormatException.
		int tag = Integer.parseInt((String) v.getTag());

		if (dialog_showed) {
			findViewById(R.id.modules_list_container).setVisibility(View.GONE);
			switch (dialog_type) {
				case 1:
					findViewById(R.id.gun_container).setBackgroundColor(0);
					;
					break;
				case 2:
					((RelativeLayout) findViewById(R.id.turret_container)).setBackgroundColor(0);
					;
					break;
				case 3:
					((RelativeLayout) findViewById(R.id.radio_container)).setBackgroundColor(0);
					;
					break;
				case 4:
					((RelativeLayout) findViewById(R.id.engine_container)).setBackgroundColor(0);
					;
					break;
				case 5:
					((RelativeLayout) findViewById(R.id.chassis_container)).setBackgroundColor(0);
					;
					break;
			}
			dialog_showed = false;
			// dialog_showed is already false here, so the recursive call takes the opening branch
			// and cannot recurse again.
			if (dialog_type != tag) ModuleClick(v);
		}

		else {

			// The list is aligned under the tapped slot by setting its left margin to that slot's
			// stored offset.
			RelativeLayout.LayoutParams container_params = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.modules_list_container)).getLayoutParams();
			int left = paddings[tag];

			// The list is 300 dp wide; if it would pass the screen width less 10 dp it is
			// right-aligned with the chassis slot's right edge (paddings[5] + 59 dp). Example 720
			// px at density 2: the engine slot at 432 px gives 432 + 600 > 700, so left becomes
			// 572 + 118 - 600 = 90.
			if (left + (300 * density) > metrics.widthPixels - (10 * density)) {
				// simple moving
				left = Math.round(paddings[5] + (59 * density) - (300 * density));
			}

			container_params.setMargins(left, 0, 0, 0);
			((LinearLayout) findViewById(R.id.modules_list_container)).setLayoutParams(container_params);

			dialog_type = tag;

			// One flag per list row for the adapter: 0 selectable, 1 over the chassis load, 2 the
			// candidate chassis cannot carry the tank, 3 gun not in the turret, 4 turret without
			// the current gun.
			int[] enables = new int[0];

			// Current total mass: hull, fuel tank and the selected chassis, engine, radio, turret
			// and gun. Each case below swaps the selected module's weight for the candidate's and
			// compares with a max load.
			int hull_weight = tank.hull_weight;
			int tank_mass = hull_weight + tank.fuelTankWeight + tank.chassis.get(selected_chassis).weight + tank.engines.get(
					selected_engine
			).weight + tank.radios.get(selected_radio).weight + tank.turrets.get(
					selected_turret
			).weight + tank.turrets.get(selected_turret).guns.get(selected_gun).weight;

			switch (tag) {

				case 1:

					enables = new int[tank.guns.size()];
					for (int n = 0; n < enables.length; n++)
						enables[n] = 0;

					for (int n = 0; n < tank.guns.size(); n++) {

						// Guns the selected turret lists are checked by swapping out the weight of
						// selected_gun_for_dropdown, e.g. mass 30000, current gun 1000, candidate
						// 1500 and maxload 30400 give 30500, so flag 1. Guns the turret does not
						// list get 3, except on turretless tanks where they stay 0.
						if (tank.turrets.get(selected_turret).guns_slugs.contains(tank.guns.get(n).slug)) {
							if (tank_mass - (tank.guns.get(selected_gun_for_dropdown).weight) + tank.guns.get(n).weight > tank.chassis.get(selected_chassis).maxload)
								enables[n] = 1; // too heavy
						} else {
							if (!tank.noTurret) enables[n] = 3; // does not fit the turret
						}

					}

					break;

				case 2:

					enables = new int[tank.turrets.size()];
					for (int n = 0; n < enables.length; n++)
						enables[n] = 0;

					for (int n = 0; n < tank.turrets.size(); n++) {

						// A turret qualifies only if its guns_slugs contains the current gun's
						// slug; the weight test then swaps the selected turret for the candidate.
						if (tank.turrets.get(n).guns_slugs.contains(tank.guns.get(selected_gun_for_dropdown).slug)) {
							if (tank_mass - tank.turrets.get(selected_turret).weight + tank.turrets.get(n).weight > tank.chassis
									.get(selected_chassis).maxload)
								enables[n] = 1; // too heavy
						} else {
							enables[n] = 4; //(1+3) не под пушку
						}

					}

					break;

				case 3:

					enables = new int[tank.radios.size()];
					for (int n = 0; n < enables.length; n++)
						enables[n] = 0;

					for (int n = 0; n < tank.radios.size(); n++) {

						// Radios only have the weight test against the selected chassis.
						if (tank_mass - tank.radios.get(selected_radio).weight + tank.radios.get(n).weight > tank.chassis.get(selected_chassis).maxload)
							enables[n] = 1; // too heavy

					}

					break;

				case 4:

					enables = new int[tank.engines.size()];
					for (int n = 0; n < enables.length; n++)
						enables[n] = 0;

					for (int n = 0; n < tank.engines.size(); n++) {

						// Engines likewise only have the weight test against the selected chassis.
						if (tank_mass - tank.engines.get(selected_engine).weight + tank.engines.get(n).weight > tank.chassis.get(selected_chassis).maxload)
							enables[n] = 1; // too heavy

					}

					break;

				case 5:

					enables = new int[tank.chassis.size()];
					for (int n = 0; n < enables.length; n++)
						enables[n] = 0;

					for (int n = 0; n < tank.chassis.size(); n++) {

						// Unlike the other cases, each candidate chassis is measured against its
						// own maxload, since it would replace the one carrying the load.
						if (tank_mass - tank.chassis.get(selected_chassis).weight + tank.chassis.get(n).weight > tank.chassis.get(n).maxload)
							enables[n] = 2; // this chassis cannot carry the tank

					}

					break;

			}

			// Rows with flag 0 get 59 dp, flagged rows 74 dp, plus a 4 dp divider between rows and
			// 10 dp overall. Example, density 1.5 and three rows with one flagged: 89 + 111 + 89 +
			// 6 + 6 + 15 = 316 px.
			int new_height = 0;
			for (int n = 0; n < enables.length; n++) {
				if (enables[n] == 0) new_height = new_height + Math.round(59 * density);
				else new_height = new_height + Math.round(74 * density);
				if (n != enables.length - 1) new_height = new_height + Math.round(4 * density);
			}

			new_height = Math.round(new_height + (10 * density));

			// The container and the ListView inside it get the same height so every row is visible
			// without scrolling.
			RelativeLayout.LayoutParams container_height_params = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.modules_list_container)).getLayoutParams();
			container_height_params.height = new_height;
			((LinearLayout) findViewById(R.id.modules_list_container)).setLayoutParams(container_height_params);

			LinearLayout.LayoutParams list_params = (LinearLayout.LayoutParams) ((ListView) findViewById(R.id.modules_list)).getLayoutParams();
			list_params.height = Math.round(new_height);
			((ListView) findViewById(R.id.modules_list)).setLayoutParams(list_params);

			((ModuleDropDownAdapter) ((ListView) findViewById(R.id.modules_list)).getAdapter()).updateData(
					selected_gun_for_dropdown,
					selected_turret,
					selected_radio,
					selected_engine,
					selected_chassis,
					0,
					0,
					tag,
					enables
			);
			((ModuleDropDownAdapter) ((ListView) findViewById(R.id.modules_list)).getAdapter()).notifyDataSetChanged();

			((LinearLayout) findViewById(R.id.modules_list_container)).setVisibility(View.VISIBLE);
			((ListView) findViewById(R.id.modules_list)).setTag(tag);

			// The list's tag, set just above to the slot code, is read in onItemClick as the
			// SelectedItem type, which is why slot codes and SelectItem types share values 1..5.
			dialog_showed = true;

			// The open slot is marked with the drop-down background; the close branches reset it
			// to colour 0 using the same dialog_type.
			switch (dialog_type) {
				case 1:
					((RelativeLayout) findViewById(R.id.gun_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
					;
					break;
				case 2:
					((RelativeLayout) findViewById(R.id.turret_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
					;
					break;
				case 3:
					((RelativeLayout) findViewById(R.id.radio_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
					;
					break;
				case 4:
					((RelativeLayout) findViewById(R.id.engine_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
					;
					break;
				case 5:
					((RelativeLayout) findViewById(R.id.chassis_container)).setBackgroundResource(R.drawable.module_dropdown_showed);
					;
					break;
			}

		}

	}

	/**
	 * Inflates one info row with a 30/70 weight split between value and title and stacks it in
	 * tank_info_container, a RelativeLayout, below the previous row. Callers must clear the
	 * container and reset last_info_id first, as refresh_info does.
	 */
	public void addInfoItem(String value, String title)
	{

		LinearLayout result = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tankinfoitem, null);
		((TextView) result.findViewById(R.id.info_value)).setText(value);
		((TextView) result.findViewById(R.id.info_title)).setText(title);

		LinearLayout.LayoutParams value_params = (LinearLayout.LayoutParams) ((TextView) result.findViewById(R.id.info_value)).getLayoutParams();
		value_params.weight = (float) 0.3;
		((TextView) result.findViewById(R.id.info_value)).setLayoutParams(value_params);

		LinearLayout.LayoutParams title_params = (LinearLayout.LayoutParams) ((TextView) result.findViewById(R.id.info_title)).getLayoutParams();
		title_params.weight = (float) 0.7;
		((TextView) result.findViewById(R.id.info_title)).setLayoutParams(title_params);

		// Row ids are last_info_id + 666, so the previous row's id can be rebuilt without storing
		// it: the third row gets 668 and is placed below 667.
		result.setId(last_info_id + 666);

		RelativeLayout.LayoutParams row_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (last_info_id == 0) row_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		else {
			row_params.addRule(RelativeLayout.BELOW, (last_info_id - 1) + 666);
		}

		((RelativeLayout) findViewById(R.id.tank_info_container)).addView(result, row_params);
		last_info_id++;

	}

	/**
	 * Rebuilds the info rows from the current selection indices; it must run after any index
	 * changes, since nothing else updates the rows.
	 */
	public void refresh_info()
	{

		// Resetting the counter together with removeAllViews below makes the first new row align
		// to the top again.
		last_info_id = 0;
		// The gun is taken from the selected turret's list, so selected_gun is treated here as a
		// per-turret index.
		Gun tmp_gun = tank.turrets.get(selected_turret).guns.get(selected_gun);

		// Base sum: the tank's repairCost times hull plus turret health, plus repairCost ×
		// maxModuleHealth for the selected chassis, engine and radio.
		float repair_cost_puchki = tank.repairCost * (tank.hull_health + tank.turrets.get(selected_turret).maxHealth) + tank.chassis
				.get(selected_chassis).repairCost * tank.chassis.get(selected_chassis).maxModuleHealth + tank.engines
				.get(selected_engine).repairCost * tank.engines.get(selected_engine).maxModuleHealth + tank.radios
				.get(selected_radio).repairCost * tank.radios.get(selected_radio).maxModuleHealth;

		// The maximum adds the surveying device, turret rotator, gun, fuel tank and ammo bay terms
		// to that base sum.
		float max_repairCost = repair_cost_puchki + tank.turrets
				.get(selected_turret)
				.SurveyingDevicerepairCost * tank.turrets.get(selected_turret).survey_maxModuleHealth + tank.turrets
				.get(selected_turret)
				.TurretRotatorrepairCost * tank.turrets.get(selected_turret).rotator_maxModuleHealth + tmp_gun.repairCost * tmp_gun.maxModuleHealth + tank.fuelTankrepairCost * tank.fuelTankMaxHealth + tank.ammoBayrepairCost * tank.ammoBayMaxHealth;

		// The minimum keeps only the hull and turret health term.
		float min_repairCost = tank.repairCost * (tank.hull_health + tank.turrets.get(selected_turret).maxHealth);

		// Same sum as tank_mass in ModuleClick, so the mass row matches the drop-down weight
		// checks.
		int weightWituotMan = tank.hull_weight + tank.fuelTankWeight + tank.chassis.get(selected_chassis).weight + tank.engines
				.get(selected_engine).weight + tank.radios.get(selected_radio).weight;
		int weight = weightWituotMan + tank.turrets.get(selected_turret).weight + tmp_gun.weight;

		((RelativeLayout) findViewById(R.id.tank_info_container)).removeAllViews();

		addInfoItem(
				_ActivityLayout.divideThousands(tank.hull_health + tank.turrets.get(selected_turret).maxHealth),
				getString(R.string.tank_info_health)
		);
		addInfoItem(_ActivityLayout.divideThousands(weight), getString(R.string.tank_info_mass));
		addInfoItem(
				_ActivityLayout.divideThousands(tank.chassis.get(selected_chassis).maxload),
				getString(R.string.tank_info_max_mass)
		);
		addInfoItem(
				_ActivityLayout.divideThousands(tank.engines.get(selected_engine).power),
				getString(R.string.tank_info_engine_power)
		);
		// Power per unit of weight / 1000, e.g. power 500 and weight 25000 give 20.
		addInfoItem(
				floatToString(tank.engines.get(selected_engine).power / (weight / 1000f)),
				getString(R.string.tank_info_udel_power)
		);

		addInfoItem(Integer.toString(tank.max_speed_forvard), getString(R.string.tank_info_max_forvard_speed));
		addInfoItem(Integer.toString(tank.max_speed_back), getString(R.string.tank_info_max_back_speed));
		addInfoItem(
				Integer.toString(tank.chassis.get(selected_chassis).rotationSpeed),
				getString(R.string.tank_info_rotation_speed)
		);

		addInfoItem(
				floatToString(tank.chassis.get(selected_chassis).hardTerra),
				getString(R.string.tank_info_terraHard)
		);
		addInfoItem(
				floatToString(tank.chassis.get(selected_chassis).mediumTerra),
				getString(R.string.tank_info_terraMedium)
		);
		addInfoItem(
				floatToString(tank.chassis.get(selected_chassis).softTerra),
				getString(R.string.tank_info_terraSoft)
		);

		addInfoItem(
				Integer.toString(tank.chassis.get(selected_chassis).maxClimbAngle),
				getString(R.string.tank_info_max_climb_angle)
		);

		addInfoItem(
				floatToString(tank.hull_armor_front) + " / " + floatToString(tank.hull_armor_side) + " / "
						+ floatToString(tank.hull_armor_back),
				getString(R.string.tank_info_hull_armor)
		);
		// Turret armor is listed only for tanks with a turret.
		if (!tank.noTurret)
			addInfoItem(floatToString(tank.turrets
					.get(selected_turret).armor_front) + " / " + floatToString(tank.turrets
					.get(selected_turret).armor_side) + " / " + floatToString(tank.turrets
					.get(selected_turret).armor_back), getString(R.string.tank_info_turret_armor));

		// Horizontal aim limits are listed only when the string differs from the full-circle
		// "-180°...180°".
		if (!tmp_gun.horizontal_angle_limits.equals("-180°...180°"))
			addInfoItem(tmp_gun.horizontal_angle_limits, getString(R.string.tank_info_hor_aim_angels));
		addInfoItem(tmp_gun.vertical_angle_limits, getString(R.string.tank_info_ver_aim_angels));
		addInfoItem(
				Integer.toString(tank.turrets.get(selected_turret).rotationSpeed),
				getString(R.string.tank_info_hor_aim_speed)
		);
		addInfoItem(floatToString(tmp_gun.rotationSpeed), getString(R.string.tank_info_ver_aim_speed));

		// The flight time label depends on the tank type "SPG" and the gun's fly_max flag, while
		// the value is always tmp_gun.flytime.
		if (tank.type.equals("SPG")) {
			if (tmp_gun.fly_max) addInfoItem(tmp_gun.flytime, getString(R.string.tank_info_fly_time_max));
			else addInfoItem(tmp_gun.flytime, getString(R.string.tank_info_fly_time_800));
		} else addInfoItem(tmp_gun.flytime, getString(R.string.tank_info_fly_time_350));

		addInfoItem(floatToString(tmp_gun.aimTime), getString(R.string.tank_info_aim_time));

		addInfoItem(tmp_gun.damage, getString(R.string.tank_info_sr_damage));
		addInfoItem(tmp_gun.piercing, getString(R.string.info_piercing) + ", " + getString(R.string.info_mm));

		// One value per entry of int_dmg, joined with " / ". Clip guns show each value times
		// clips_count; other guns show damage per minute, e.g. reload 7.5 s gives 8 shots and
		// damage 300 gives 2400.
		if (tmp_gun.clips_count != 0) {
			Vector<String> fr = new Vector<String>();
			for (int d = 0; d < tmp_gun.int_dmg.size(); d++) {
				fr.add(floatToString(tmp_gun.int_dmg.get(d) * (float) tmp_gun.clips_count));
			}
			addInfoItem(implode(fr, " / "), getString(R.string.tank_info_baraban));
		} else {
			// A reload_time of 0 makes this float division give Infinity rather than throwing.
			float dpm = 60.0f / tmp_gun.reload_time;
			Vector<String> fr = new Vector<String>();
			for (int d = 0; d < tmp_gun.int_dmg.size(); d++) {
				fr.add(floatToString(tmp_gun.int_dmg.get(d) * dpm));
			}
			addInfoItem(implode(fr, " / "), getString(R.string.tank_info_dpm));
		}

		// Dispersion rows scale the base radius: after a shot, by turret rotation factor times
		// turret rotation speed, by hull rotation, and by movement at max forward speed.
		addInfoItem(floatToString(tmp_gun.shotDispersionRadius), getString(R.string.tank_info_dispersion));
		addInfoItem(
				floatToString(tmp_gun.shotDispersionRadius * tmp_gun.afterShotDispFactor),
				getString(R.string.tank_info_afterShotDispersion)
		);

		// Turretless tanks use the same formula with a different label, still reading the selected
		// turret's rotationSpeed.
		if (tank.noTurret) addInfoItem(floatToString(
				tmp_gun.shotDispersionRadius * tmp_gun.turretRotationDispersionFactor * tank.turrets
						.get(selected_turret).rotationSpeed), getString(R.string.tank_info_turretRotationDispersionSPG));
		else addInfoItem(floatToString(
				tmp_gun.shotDispersionRadius * tmp_gun.turretRotationDispersionFactor * tank.turrets
						.get(selected_turret).rotationSpeed), getString(R.string.tank_info_turretRotationDispersion));
		addInfoItem(floatToString(tmp_gun.shotDispersionRadius * tank.chassis
				.get(selected_chassis).rotationSpeed * tank.chassis
				.get(selected_chassis).vehicleRotationDispersionFactor), getString(R.string.tank_info_chassisRotationDispersion));
		addInfoItem(floatToString(tmp_gun.shotDispersionRadius * tank.max_speed_forvard * tank.chassis
				.get(selected_chassis).vehicleMovementDispersionFactor), getString(R.string.tank_info_vehicleRotationDispersion));

		// Fire rate for clip guns averages a full cycle: reload_time plus clips_count ×
		// 60/clips_rate, divided by clips_count. Example: reload 20 s, 4 shells, clips_rate 30
		// give 20 + 8 = 28 s, 7 s per shell, 60/7 ≈ 8.57 per minute.
		if (tmp_gun.clips_count == 0) {
			addInfoItem(floatToString(tmp_gun.reload_time), getString(R.string.tank_info_reload_time));
			addInfoItem(floatToString(60.0f / tmp_gun.reload_time), getString(R.string.tank_info_fire_rate));
		} else {
			addInfoItem(Integer.toString(tmp_gun.clips_count), getString(R.string.tank_info_clips_count));
			addInfoItem(floatToString(tmp_gun.reload_time), getString(R.string.tank_info_casete_reload_time));
			addInfoItem(floatToString(
					60f / ((tmp_gun.reload_time + (60f / tmp_gun.clips_rate * tmp_gun.clips_count)) / tmp_gun.clips_count)
			), getString(R.string.tank_info_fire_rate));
			// Time between shells inside a clip, in seconds, is 60/clips_rate.
			addInfoItem(floatToString(60f / tmp_gun.clips_rate), getString(R.string.tank_info_incasete_reloadtime));
		}

		// Burst rows appear only for guns with a nonzero burst_count.
		if (tmp_gun.burst_count != 0) {
			addInfoItem(Integer.toString(tmp_gun.burst_count), getString(R.string.tank_info_burst_count));
			addInfoItem(floatToString(60.0f / tmp_gun.burst_rate), getString(R.string.tank_info_burst_rate));
		}

		addInfoItem(Integer.toString(tmp_gun.maxAmmo), getString(R.string.tank_info_shells_count));

		// Vision is asked from the tank with the selected turret index.
		addInfoItem(
				Integer.toString(tank.getVisionValue(selected_turret)),
				getString(R.string.tank_info_vision)
		);
		addInfoItem(
				Integer.toString(tank.radios.get(selected_radio).distance),
				getString(R.string.tank_info_distance)
		);

		addInfoItem(
				_ActivityLayout.divideThousands(Math.round(min_repairCost)),
				getString(R.string.tank_info_min_repairCost)
		);
		addInfoItem(
				_ActivityLayout.divideThousands(Math.round(max_repairCost)),
				getString(R.string.tank_info_max_repairCost)
		);

		addInfoItem(Integer.toString(tank.fuelTankMaxHealth), getString(R.string.tank_info_fuelTankMaxHealth));
		addInfoItem(
				Integer.toString(tank.fuelTankMaxRegenHealth),
				getString(R.string.tank_info_fuelTankMaxRegenHealth)
		);

		addInfoItem(Integer.toString(tank.ammoBayMaxHealth), getString(R.string.tank_info_ammoBayMaxHealth));
		addInfoItem(
				Integer.toString(tank.ammoBayMaxRegenHealth),
				getString(R.string.tank_info_ammoBayMaxRegenHealth)
		);

	}

	/**
	 * Switches between the stock set (index 0 everywhere, gun stok_gun_num) and the top set
	 * computed in setViewData; taps while the drop-down is open are ignored. The indices are set
	 * first, then every slot is redrawn, then the info is refreshed once.
	 */
	public void ChangeComplect(View v)
	{

		if (dialog_showed) return;

		top = !top;
		if (top) ((ImageView) findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_top);
		else ((ImageView) findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_stok);

		selected_gun = top ? top_gun : tank.stok_gun_num;
		selected_turret = top ? top_turret : 0;
		selected_engine = top ? top_engine : 0;
		selected_radio = top ? top_radio : 0;
		selected_chassis = top ? top_chassis : 0;

		// The turret goes first: type 2 looks up selected_gun's slug in the new turret, and type 6
		// then redraws that gun and sets selected_gun_for_dropdown.
		SelectItem(new SelectedItem(2, selected_turret));
		SelectItem(new SelectedItem(6, selected_gun));
		SelectItem(new SelectedItem(3, selected_radio));
		SelectItem(new SelectedItem(4, selected_engine));
		SelectItem(new SelectedItem(5, selected_chassis));

		refresh_info();

	}

	/**
	 * Convenience form that redraws a slot without rebuilding the info rows.
	 */
	public void SelectItem(SelectedItem item)
	{
		SelectItem(item, false);
	}

	/**
	 * Applies one selection: type 1 gun by index into tank.guns, 2 turret, 3 radio, 4 engine, 5
	 * chassis, 6 redraw the current gun. Each case updates the indices and replaces the slot's
	 * content with a 59 dp wide ModuleGenerator view; refresh also rebuilds the info rows.
	 */
	public void SelectItem(SelectedItem item, boolean refresh)
	{

		switch (item.type) {

			case 1:

				// The chosen gun is matched by slug in the selected turret; if it is absent and
				// the tank has a turret, selected_gun keeps its old index.
				String gun_slug = tank.guns.get(item.num).slug;

				boolean finded = false;
				for (int n = 0; n < tank.turrets.get(selected_turret).guns.size(); n++) {
					if (tank.turrets.get(selected_turret).guns.get(n).slug.equals(gun_slug)) {
						finded = true;
						selected_gun = n;
						break;
					}
				}

				// On a turretless tank a gun missing from the current turret entry is searched in
				// every turret, and selected_turret switches to one whose list has the slug.
				if (tank.noTurret && !finded) {

					for (int n = 0; n < tank.turrets.size(); n++) {

						for (int z = 0; z < tank.turrets.get(n).guns.size(); z++) {
							if (tank.turrets.get(n).guns.get(z).slug.equals(gun_slug)) {
								selected_turret = n;
								selected_gun = z;
								break;
							}
						}

					}

				}

				// The drop-down index is recovered by slug because the turret list and tank.guns
				// order guns differently.
				for (int n = 0; n < tank.guns.size(); n++) {
					if (tank.guns.get(n).slug.equals(gun_slug)) {
						selected_gun_for_dropdown = n;
						break;
					}
				}

				((RelativeLayout) findViewById(R.id.gun_container)).removeAllViews();
				((RelativeLayout) findViewById(R.id.gun_container)).addView(
						ModuleGenerator.generateModule(
								this,
								1,
								tank.turrets.get(selected_turret).guns.get(selected_gun),
								0
						),
						new RelativeLayout.LayoutParams(Math.round(59 * density), RelativeLayout.LayoutParams.WRAP_CONTENT)
				);

				break;

			case 2:

				// The slug is read before selected_turret changes so the same gun can be found in
				// the new turret; if it is absent, selected_gun keeps its old index.
				String gun_slug_tmp = tank.turrets.get(selected_turret).guns.get(selected_gun).slug;
				selected_turret = item.num;

				for (int n = 0; n < tank.turrets.get(selected_turret).guns.size(); n++) {
					if (tank.turrets.get(selected_turret).guns.get(n).slug.equals(gun_slug_tmp)) {
						selected_gun = n;
						break;
					}
				}

				for (int n = 0; n < tank.guns.size(); n++) {
					if (tank.guns.get(n).slug.equals(gun_slug_tmp)) {
						selected_gun_for_dropdown = n;
						break;
					}
				}

				((RelativeLayout) findViewById(R.id.turret_container)).removeAllViews();
				((RelativeLayout) findViewById(R.id.turret_container)).addView(
						ModuleGenerator.generateModule(
								this,
								1,
								tank.turrets.get(selected_turret),
								0
						),
						new RelativeLayout.LayoutParams(Math.round(59 * density), RelativeLayout.LayoutParams.WRAP_CONTENT)
				);

				break;

			case 3:

				selected_radio = item.num;

				((RelativeLayout) findViewById(R.id.radio_container)).removeAllViews();
				((RelativeLayout) findViewById(R.id.radio_container)).addView(
						ModuleGenerator.generateModule(
								this,
								1,
								tank.radios.get(selected_radio),
								0
						),
						new RelativeLayout.LayoutParams(Math.round(59 * density), RelativeLayout.LayoutParams.WRAP_CONTENT)
				);

				break;

			case 4:

				selected_engine = item.num;

				((RelativeLayout) findViewById(R.id.engine_container)).removeAllViews();
				((RelativeLayout) findViewById(R.id.engine_container)).addView(
						ModuleGenerator.generateModule(
								this,
								1,
								tank.engines.get(selected_engine),
								0
						),
						new RelativeLayout.LayoutParams(Math.round(59 * density), RelativeLayout.LayoutParams.WRAP_CONTENT)
				);

				break;

			case 5:

				selected_chassis = item.num;

				((RelativeLayout) findViewById(R.id.chassis_container)).removeAllViews();
				((RelativeLayout) findViewById(R.id.chassis_container)).addView(
						ModuleGenerator.generateModule(
								this,
								1,
								tank.chassis.get(selected_chassis),
								0
						),
						new RelativeLayout.LayoutParams(Math.round(59 * density), RelativeLayout.LayoutParams.WRAP_CONTENT)
				);

				break;

			case 6:

				// redraws the gun already selected in the current turret
				((RelativeLayout) findViewById(R.id.gun_container)).removeAllViews();
				((RelativeLayout) findViewById(R.id.gun_container)).addView(
						ModuleGenerator.generateModule(
								this,
								1,
								tank.turrets.get(selected_turret).guns.get(selected_gun),
								0
						),
						new RelativeLayout.LayoutParams(Math.round(59 * density), RelativeLayout.LayoutParams.WRAP_CONTENT)
				);

				// Maps the redrawn gun back into tank.guns so the drop-down's weight checks use
				// the right gun.
				String gun_slugs = tank.turrets.get(selected_turret).guns.get(selected_gun).slug;
				for (int n = 0; n < tank.guns.size(); n++) {
					if (tank.guns.get(n).slug.equals(gun_slugs)) {
						selected_gun_for_dropdown = n;
						break;
					}
				}

				break;

		}

		// Keeps the navigation listener's gun and turret in step after every selection type.
		menulistner.selected_gun = selected_gun;
		menulistner.selected_turret = selected_turret;

		if (refresh == true) {
			refresh_info();
		}

		System.gc();

	}

	/**
	 * Called with the adapter row tag from a row's info button; it opens the detail dialog for the
	 * module kind of the open drop-down, so dialog_type must already be set by ModuleClick.
	 */
	public void InfoClick(int tag)
	{

		switch (dialog_type) {

			case 1:
				ModulesDialogs.showGunDialog(tag, tank, this, density);
				break;

			case 2:
				ModulesDialogs.showTurretDialog(tag, tank, this, density);
				break;

			case 3:
				ModulesDialogs.showRadioDialog(tag, tank, this, density);
				break;

			case 4:
				ModulesDialogs.showEngineDialog(tag, tank, this, density);
				break;

			case 5:
				ModulesDialogs.showChassisDialog(tag, tank, this, density);
				break;

		}

	}

	/**
	 * Builds the compare submenu: item 597 (top set) is always present, 598 (current) and 599
	 * (stock) only for non-elite tanks. Item 601 (go to compare) appears only when the compare
	 * table has at least two rows.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		SubMenu submenu = menu.addSubMenu(R.string.add_to_compare);

		submenu.add(0, 597, 597, R.string.add_top_complect);
		if (!tank.elite) {
			submenu.add(0, 598, 598, R.string.add_current_complect);
			submenu.add(0, 599, 599, R.string.add_stok_complect);
		}

		MenuItem subMenu1Item = submenu.getItem();
		subMenu1Item.setIcon(R.drawable.add_to_compare);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		DbProvider provider = new DbProvider(this);
		SQLiteDatabase db = provider.getRedableDatabase();

		// The count is read on every menu build; the invalidateOptionsMenu calls after inserts
		// rerun this method so 601 appears once a second row exists.
		Cursor cursor = db.rawQuery("SELECT count(*) as `c` from compare", null);
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();

		db.close();

		if (cnt > 1) {
			menu.add(0, 601, 501, R.string.add_to_compare).setIcon(R.drawable.go_to_compare).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
			);
		}
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Handles the compare items: 597 delegates to _ActivityLayout.addToCompare with a callback
	 * that rebuilds the menu, 598 and 599 insert rows directly, 601 opens CompareActivity and home
	 * finishes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{

		switch (item.getItemId()) {

			case 597: // юзать топ комплект

				_ActivityLayout.addToCompare(
						getBaseContext(),
						1,
						tank.id,
						new OnCompareAddListner() {
							@Override
							public void done(SherlockActivity activity)
							{
								activity.invalidateOptionsMenu();
							}
						},
						this
				);

				break;

			case 598: // юзать текущий

				DbProvider provider = new DbProvider(this);
				SQLiteDatabase db = provider.getWritableDatabase();
				// The gun column gets selected_gun, the per-turret index, not the tank.guns index.
				db.execSQL("INSERT INTO compare (id, tank_id, gun, turret, engine, radio, chassis) VALUES( NULL, " + Integer
						.toString(tank.id) + ", " + Integer.toString(selected_gun) + ", " + Integer
						.toString(selected_turret) + ", " + Integer.toString(selected_engine) + ", " + Integer
								.toString(selected_radio) + ", " + Integer.toString(selected_chassis) + ")");
				db.close();

				invalidateOptionsMenu();
				break;

			case 599: // юзать комплект завода

				provider = new DbProvider(this);
				db = provider.getWritableDatabase();
				// The stock row uses the same values as the stock branch of ChangeComplect.
				db.execSQL("INSERT INTO compare (id, tank_id, gun, turret, engine, radio, chassis) VALUES( NULL, " + Integer
						.toString(tank.id) + ", " + Integer.toString(tank.stok_gun_num) + ", " + Integer
						.toString(0) + ", " + Integer.toString(0) + ", " + Integer.toString(0) + ", " + Integer
								.toString(0) + ")");
				db.close();

				invalidateOptionsMenu();

				break;

			case 601: // перейти в сравнение

				startActivity(new Intent(this, CompareActivity.class));

				break;

			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);

		}
		return true;

	}

	/**
	 * Only the five module indices are saved; selected_gun_for_dropdown is rebuilt by SelectItem
	 * when setViewData runs.
	 */
	@Override
	protected void onSaveInstanceState(Bundle icicle)
	{
		super.onSaveInstanceState(icicle);

		icicle.putInt("selected_gun", selected_gun);
		icicle.putInt("selected_turret", selected_turret);
		icicle.putInt("selected_engine", selected_engine);
		icicle.putInt("selected_radio", selected_radio);
		icicle.putInt("selected_chassis", selected_chassis);
	}

	/**
	 * Builds no views; the layout is made by setViewData from onResume. The intent must carry
	 * extras with a serialized Tank under "tank", as getExtras returns null when there are none.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		tank = (Tank) getIntent().getExtras().getSerializable("tank");

		// Saved indices win; otherwise the stock set is selected, the same values ChangeComplect
		// uses for stock.
		if (savedInstanceState != null) {
			selected_gun = savedInstanceState.getInt("selected_gun", tank.stok_gun_num);
			selected_turret = savedInstanceState.getInt("selected_turret", 0);
			selected_engine = savedInstanceState.getInt("selected_engine", 0);
			selected_radio = savedInstanceState.getInt("selected_radio", 0);
			selected_chassis = savedInstanceState.getInt("selected_chassis", 0);
		}

		else {

			selected_turret = 0;
			selected_engine = 0;
			selected_radio = 0;
			selected_chassis = 0;
			selected_gun = tank.stok_gun_num;

		}

	}

	/**
	 * Runs on every onResume and rebuilds the whole view tree with setContentView, so views
	 * unbound in onPause are never reused. The order matters: metrics and density first, then slot
	 * layout, selection, info rows, and the list adapter last.
	 */
	public void setViewData()
	{

		setContentView(R.layout.tank_tab_hangar);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = getResources().getDisplayMetrics().density;

		// current_index is an inherited field; it is reset here before setupNavigation is called.
		current_index = 0;

		menulistner = new ItemClickListnerWithGunTurret(tank, this);
		menulistner.selected_gun = selected_gun;
		menulistner.selected_turret = selected_turret;
		setupNavigation(getString(R.string.hangar), density, -1, menulistner, null);

		// By default the top set is the last entry of each list, with the top gun taken from the
		// top turret.
		top_turret = tank.turrets.size() - 1;
		top_gun = tank.turrets.get(top_turret).guns.size() - 1;
		top_radio = tank.radios.size() - 1;
		top_engine = tank.engines.size() - 1;
		top_chassis = tank.chassis.size() - 1;

		// A nonzero topgun_id picks the gun in the top turret with that id, e.g. gun ids [10, 11,
		// 12] and topgun_id 11 give top_gun 1; without a match the last gun stays.
		if (tank.topgun_id != 0) {
			for (int n = 0; n < tank.turrets.get(top_turret).guns.size(); n++) {
				if (tank.turrets.get(top_turret).guns.get(n).id == tank.topgun_id) {
					top_gun = n;
					break;
				}
			}
		}
		// Slot count: five, or four when the turret slot is hidden.
		int modules_summ = 5;

		if (tank.noTurret) {
			findViewById(R.id.turret_container).setVisibility(View.GONE);
			modules_summ = 4;
		}

		// Slot pitch in dp: screen width in dp minus 10, split equally. Each slot is centred in
		// its cell with a 29 dp half width, e.g. 720 px at density 2 gives a 70 dp pitch and 12 px
		// margin for the gun.
		float modules_delta = ((float) metrics.widthPixels / density - 10) / modules_summ;

		int z = 0;

		RelativeLayout.LayoutParams gun_lp = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.gun_container)).getLayoutParams();
		gun_lp.setMargins(Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density), 0, 0, 0);
		((RelativeLayout) findViewById(R.id.gun_container)).setLayoutParams(gun_lp);
		paddings[1] = Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density);
		z++;

		// Without a turret z is not advanced, so the radio moves into the second position and
		// paddings[2] stays 0.
		if (!tank.noTurret) {

			RelativeLayout.LayoutParams turret_lp = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.turret_container)).getLayoutParams();
			turret_lp.setMargins(Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density), 0, 0, 0);
			((RelativeLayout) findViewById(R.id.turret_container)).setLayoutParams(turret_lp);
			paddings[2] = Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density);
			z++;

		}

		RelativeLayout.LayoutParams radio_lp = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.radio_container)).getLayoutParams();
		radio_lp.setMargins(Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density), 0, 0, 0);
		((RelativeLayout) findViewById(R.id.radio_container)).setLayoutParams(radio_lp);
		paddings[3] = Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density);
		z++;

		RelativeLayout.LayoutParams engine_lp = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.engine_container)).getLayoutParams();
		engine_lp.setMargins(Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density), 0, 0, 0);
		((RelativeLayout) findViewById(R.id.engine_container)).setLayoutParams(engine_lp);
		paddings[4] = Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density);
		z++;

		RelativeLayout.LayoutParams chassis_lp = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.chassis_container)).getLayoutParams();
		chassis_lp.setMargins(Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density), 0, 0, 0);
		((RelativeLayout) findViewById(R.id.chassis_container)).setLayoutParams(chassis_lp);
		paddings[5] = Math.round((modules_delta * z + (modules_delta / 2.0f) - 29.0f) * density);
		z++;

		// The turret is restored before the gun so that type 6 redraws the gun from the right
		// turret; if selected_gun were null, type 1 would treat stok_gun_num as a tank.guns index.
		if (selected_turret != null) SelectItem(new SelectedItem(2, selected_turret));
		else SelectItem(new SelectedItem(2, 0));

		if (selected_gun != null) SelectItem(new SelectedItem(6, selected_gun));
		else SelectItem(new SelectedItem(1, tank.stok_gun_num));

		if (selected_radio != null) SelectItem(new SelectedItem(3, selected_radio));
		else SelectItem(new SelectedItem(3, 0));

		if (selected_engine != null) SelectItem(new SelectedItem(4, selected_engine));
		else SelectItem(new SelectedItem(4, 0));

		if (selected_chassis != null) SelectItem(new SelectedItem(5, selected_chassis));
		else SelectItem(new SelectedItem(5, 0));

		// Each Integer is unboxed and compared numerically with the int top index to set the
		// stock/top icon.
		if (selected_chassis == top_chassis && selected_engine == top_engine && selected_gun == top_gun && selected_radio == top_radio && selected_turret == top_turret) {
			top = true;
			((ImageView) findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_top);
		} else {
			top = false;
			((ImageView) findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_stok);
		}

		// Elite and gold tanks get no stock/top switch.
		if (tank.elite || tank.gold) findViewById(R.id.stok_top_container).setVisibility(View.GONE);

		// The info rows are built before the adapter is attached, and each row's info button
		// passes its tag to InfoClick.
		refresh_info();
		((ListView) findViewById(R.id.modules_list)).setAdapter(new ModuleDropDownAdapter(
				tank,
				density,
				this,
				new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						InfoClick((Integer) v.getTag());
					}
				}
		));
		((ListView) findViewById(R.id.modules_list)).setDivider(getResources().getDrawable(R.drawable.blank_pixel));
		((ListView) findViewById(R.id.modules_list)).setDividerHeight(Math.round(4.0f * density));
		((ListView) findViewById(R.id.modules_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The list tag gives the slot code and position the index in that slot's list (for
				// guns, in tank.guns); refresh true rebuilds the info rows at once.
				SelectItem(new SelectedItem((Integer) parent.getTag(), position), true);

				// Then the top flag is recomputed and the drop-down is closed with the same steps
				// as ModuleClick's closing branch.
				if (selected_chassis == top_chassis && selected_engine == top_engine && selected_gun == top_gun && selected_radio == top_radio && selected_turret == top_turret) {
					top = true;
					((ImageView) findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_top);
				} else {
					top = false;
					((ImageView) findViewById(R.id.stok_top_switcher)).setImageResource(R.drawable.complekt_stok);
				}

				((LinearLayout) findViewById(R.id.modules_list_container)).setVisibility(View.GONE);
				switch (dialog_type) {
					case 1:
						((RelativeLayout) findViewById(R.id.gun_container)).setBackgroundColor(0);
						;
						break;
					case 2:
						((RelativeLayout) findViewById(R.id.turret_container)).setBackgroundColor(0);
						;
						break;
					case 3:
						((RelativeLayout) findViewById(R.id.radio_container)).setBackgroundColor(0);
						;
						break;
					case 4:
						((RelativeLayout) findViewById(R.id.engine_container)).setBackgroundColor(0);
						;
						break;
					case 5:
						((RelativeLayout) findViewById(R.id.chassis_container)).setBackgroundColor(0);
						;
						break;
				}
				dialog_showed = false;

			}

		});

	}

	@Override
	public void onPause()
	{

		super.onPause();

		// Drawables of the whole content tree are released here; the views are not reused, since
		// onResume builds new ones.
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		System.gc();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs after onCreate as well, so the first layout and every return to the screen go
		// through the same setViewData path.
		setViewData();
	}

}
