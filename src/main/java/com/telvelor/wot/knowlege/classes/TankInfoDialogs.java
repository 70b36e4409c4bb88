/*
 * Builds and shows full-screen info dialogs for a tank's gun, turret, radio, engine and chassis,
 * and for equipment items. Each dialog puts a scrolling content view into a shared custom_dialog
 * frame. Module dialogs take an index into one of the TankDetails lists and read most values from
 * that object. They also open a readable database to list the tanks (and, for guns and turrets,
 * the turrets or guns) that share the part. The gun dialog also reads per-row stats from tank_guns
 * as pipe-joined strings; formatPipeValues turns these into "a / b" text. Every dialog adds
 * label/value rows through addInfoRow, wires the close button to cancel, and casts the context to
 * BaseActivity, so callers must pass an activity of that type.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Artefact;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.ArtefactPreview;

import java.util.ArrayList;

/**
 * Stateless holder of static helpers; nothing is cached between calls, so every dialog inflates
 * fresh views and opens its own database.
 */
public class TankInfoDialogs {
	/**
	 * Formats a pipe-joined list as plain strings, deduplicated and joined with " / "; for example
	 * "4|4|6" becomes "4 / 6".
	 */
	public static String formatPipeValues(String in){
		return formatPipeValues(in, false, false);
	}
	/**
	 * Same as the three-argument form with isInt false; when isFloat is true, each value goes
	 * through formatRoundedFloat.
	 */
	public static String formatPipeValues(String in, boolean isFloat ){
		return formatPipeValues(in, isFloat, false);
	}
	/**
	 * Splits the input on '|', keeps the first occurrence of each distinct raw string in input
	 * order, formats each kept value, and joins them with " / ". isFloat takes precedence over
	 * isInt. Duplicates are compared as text before formatting, so "2.5" and "2.50" are both kept
	 * even if they format the same. A null input throws NullPointerException, and a non-numeric
	 * piece throws NumberFormatException when a numeric flag is set. An input with no '|' yields a
	 * single value with no separator.
	 */
	public static String formatPipeValues(String in, boolean isFloat, boolean isInt ){
		// Formatted output, in the same order as the distinct raw values.
		ArrayList<String> finalvalues = new ArrayList<String>();
		// Raw strings already seen, used only for the duplicate check; contains() is linear, which
		// is fine for the few values a gun has.
		ArrayList<String> findNotEquals = new ArrayList<String>();
		// The pipe is escaped because String.split takes a regular expression, where a bare '|'
		// would match the empty string between characters.
		String[] values = in.split("\\|");
		for(int v=0;v<values.length;v++){
			// Deduplicates on the unformatted text, so only exact repeats are dropped.
			if(!findNotEquals.contains(values[v])){
				findNotEquals.add(values[v]);
				// Integer parsing is tried only when isFloat is false.
				if(!isFloat){
					// isInt path: the value must parse as an int, e.g. "1250" goes through
					// formatInt; "1250.0" would throw here.
					if(isInt){
						finalvalues.add(BaseActivity.formatInt(Integer.parseInt(values[v])));
					}else{
						finalvalues.add(values[v]);
					}
				}else{
					// Float.valueOf accepts forms such as "2.3" or "1e3"; formatRoundedFloat
					// decides the rounding shown.
					finalvalues.add(BaseActivity.formatRoundedFloat(Float.valueOf(values[v])));
				}
			}
		}
		// An input of one distinct value has no separator, which is why callers compare the result
		// against a bare "0".
		return BaseActivity.join(finalvalues, " / ");
	}
	//gun
	public static void showGunDialog(int id, TankDetails tankDetails, final Context context, float density){
		// Built with the platform translucent, no-title fullscreen theme, so only the inflated
		// custom_dialog frame is drawn over the screen.
		final FullscreenDialog dialog = new FullscreenDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Back press cancels the dialog; the close button below calls the same cancel().
		dialog.setCancelable(true);
		// Inflated with a null parent, so its layout params are set explicitly further down,
		// before it becomes the dialog content.
		RelativeLayout MainDialogView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
		((BaseActivity)context).setDialogWidth(MainDialogView);
		
		((TextView)MainDialogView.findViewById(R.id.dialog_title)).setText(tankDetails.guns.get(id).name);
		
		
		// Holds the gun's image, the info-row container dilog_device_line, the install and turret
		// lists, and the shell container; all are filled before the view is added to the frame.
		ScrollView moduleDialogView = (ScrollView)LayoutInflater.from(context).inflate(R.layout.dialog_gun_content_new, null);
		((TextView)moduleDialogView.findViewById(R.id.dialog_device_name)).setText(tankDetails.guns.get(id).name);
		((RelativeLayout)moduleDialogView.findViewById(R.id.dialog_device_image_container)).addView(TankItemFactory.createGunModuleView(context, 0, tankDetails.guns.get(id), id, true),
				new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.WRAP_CONTENT,
				    ViewGroup.LayoutParams.WRAP_CONTENT
			));
		
		// A helper and database handle local to this call; db stays open across all three gun
		// queries and is closed once they are done.
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// Aggregates every tank_guns row for this gun on this tank into one result row, with each
		// column a '|'-joined list in row order. The clip and burst rates are stored inverted: SQL
		// computes 60 divided by the stored value as a float, so a stored 30 becomes 2.0, a time
		// later added to the reload time. The slug is bound as a parameter, and tankId is
		// concatenated as an int.
		String query = "SELECT " +
			"GROUP_CONCAT(aimingTime, '|') as aimingTime ," +
			"GROUP_CONCAT(clips_count, '|') as clips_count," +
			"GROUP_CONCAT(burst_count, '|') as burst_count," +
			"GROUP_CONCAT(CAST (60 as FLOAT)/CAST(clips_rate as FLOAT), '|') as clips_rate," +
			"GROUP_CONCAT(CAST (60 AS FLOAT)/CAST(burst_rate AS FLOAT), '|') as burst_rate," +
			"GROUP_CONCAT(maxAmmo, '|') as maxAmmo," +
			"GROUP_CONCAT(maxModuleHealth, '|') as maxModuleHealth," +
			"GROUP_CONCAT(maxModuleRegenHealth, '|') as maxModuleRegenHealth," +
			"GROUP_CONCAT(reloadTime, '|') as reloadTime," +
			"GROUP_CONCAT(rotationSpeed, '|') as rotationSpeed," +
			"GROUP_CONCAT(weight, '|') as weight," +
			"GROUP_CONCAT(shotDispersionRadius, '|') as shotDispersionRadius " +
				"FROM tank_guns " +
			"WHERE gun_slug = ? AND tank_id = " + Integer.toString(tankDetails.tankId) + " GROUP BY gun_slug";
		// The selection argument fills the single '?' in the WHERE clause.
		Cursor gunCursor = db.rawQuery(query, new String[]{tankDetails.guns.get(id).slug});
		// The query is expected to return one row; the following getString calls read it without
		// checking the result of moveToFirst.
		gunCursor.moveToFirst();
		
		
		//damage
			addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), tankDetails.guns.get(id).damageSummary, context.getString(R.string.tank_info_sr_damage), context);
			
		//Piercing
			addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), tankDetails.guns.get(id).piercingSummary, context.getString(R.string.info_piercing)+", "+context.getString(R.string.info_mm), context);
		
		//rotationSpeed
			addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("rotationSpeed")), true), context.getString(R.string.tank_info_ver_aim_speed), context);
		
		
			// Shows one elevation row when the limits are uniform; otherwise shows a front row
			// plus optional side and back rows.
			if(tankDetails.guns.get(id).pitchLimits.isUniform()){
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), tankDetails.guns.get(id).pitchLimits.format("front"), context.getString(R.string.tank_info_ver_aim_angels), context);
			}else{
				// The front row is always present in the non-uniform case; side and back appear
				// only if pitchLimits reports them.
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), tankDetails.guns.get(id).pitchLimits.format("front"), context.getString(R.string.tank_info_ver_aim_angels_front), context);
				// Side and back are checked on their own, so a gun can show front plus back
				// without a side row.
				if(tankDetails.guns.get(id).pitchLimits.hasSide()){
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), tankDetails.guns.get(id).pitchLimits.format("side"), context.getString(R.string.tank_info_ver_aim_angels_side), context);
				}
				if(tankDetails.guns.get(id).pitchLimits.hasBack()){
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), tankDetails.guns.get(id).pitchLimits.format("back"), context.getString(R.string.tank_info_ver_aim_angels_bask), context);
				}
			}
			// Horizontal aim angles appear only for a limited traverse; an unlimited yaw adds no
			// row.
			if(!tankDetails.guns.get(id).yawLimits.unlimited){
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), tankDetails.guns.get(id).yawLimits.format(), context.getString(R.string.tank_info_hor_aim_angels), context);
			}
			
		//aiming time and dispersion
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("aimingTime")), true), context.getString(R.string.tank_info_aim_time), context);
				// The aim-time row above and this dispersion row both format every distinct
				// per-row value as a float, joined with " / ".
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("shotDispersionRadius")), true), context.getString(R.string.tank_info_dispersion), context);
		//Rate
				//Fire rate
				if(formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("clips_count"))).equals("0") || formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("clips_count"))).equals("0 / 0")){
					// Non-clip gun (clip count renders as "0"): shows the reload time, then a fire
					// rate derived from it.
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("reloadTime")), true), context.getString(R.string.tank_info_reload_time), context);
					// The raw reload list is split again here, so the rate is computed per row,
					// including repeats; repeats are deduplicated when the result is formatted.
					String[] reloadTimeArrStr = (gunCursor.getString(gunCursor.getColumnIndex("reloadTime")).split("\\|"));
					ArrayList<String> fires = new ArrayList<String>();
					for(int r=0;r<reloadTimeArrStr.length;r++){
						// Shots per minute is 60 over the reload time; for example a reload of 7.5
						// gives 8.
						fires.add(BaseActivity.formatRoundedFloat(Float.valueOf(60f/Float.parseFloat(reloadTimeArrStr[r]))));				
					}
					// Rates are rejoined with '|' so formatPipeValues can deduplicate and round
					// them like the other rows.
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(BaseActivity.join(fires, "|"), true), context.getString(R.string.tank_info_fire_rate), context);
				}else{
					// Clip gun: the clip count and the clip reload are shown as raw strings,
					// without float rounding.
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("clips_count"))), context.getString(R.string.tank_info_clips_count), context);
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("reloadTime"))), context.getString(R.string.tank_info_casete_reload_time), context);
					String[] reloadTimeArrStr = (gunCursor.getString(gunCursor.getColumnIndex("reloadTime")).split("\\|"));
					String[] clipCountArrStr = (gunCursor.getString(gunCursor.getColumnIndex("clips_count")).split("\\|"));
					// These three arrays are read with the same index r, so the loop relies on
					// each GROUP_CONCAT column listing the rows in the same order and with the
					// same length.
					String[] inCaseteTimeArrStr = (gunCursor.getString(gunCursor.getColumnIndex("clips_rate")).split("\\|"));
					ArrayList<String> fireRates = new ArrayList<String>();
					String curfirerate = "";
					float inClipTime = 0f;
					// Each iteration yields the average shots per minute over one full clip cycle
					// for one row.
					for(int r=0;r<reloadTimeArrStr.length;r++){
						// time for one full clip cycle: reload plus the in-clip intervals
						inClipTime = (Float.parseFloat(reloadTimeArrStr[r]) + Float.parseFloat(inCaseteTimeArrStr[r])*Float.parseFloat(clipCountArrStr[r]));
						// 60 over the average time per shot. Example: reload 20, interval 2, count
						// 4 gives a cycle of 20 + 2×4 = 28, so 7 s per shot and about 8.57 shots
						// per minute.
						curfirerate = BaseActivity.formatRoundedFloat(Float.valueOf(60f/(inClipTime/Float.parseFloat(clipCountArrStr[r]))));
						fireRates.add(curfirerate);
					}
					// Rates pass through formatPipeValues, so rows with the same computed rate
					// collapse into one value.
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(BaseActivity.join(fireRates, "|"), true), context.getString(R.string.tank_info_fire_rate), context);
					// The value shown here is the SQL-inverted clip rate, that is 60 over the
					// stored rate, as a float.
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("clips_rate")), true), context.getString(R.string.tank_info_incasete_reloadtime), context);
				}
				//Burst
				if(!formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("burst_count"))).equals("0") && !formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("burst_count"))).equals("0 / 0")){
					// Burst rows appear only when the burst count renders as something other than
					// "0".
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("burst_count"))), context.getString(R.string.tank_info_burst_count), context);
					// burst_rate is also 60 over the stored value from the SQL, formatted as a
					// float.
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("burst_rate")), true), context.getString(R.string.tank_info_burst_rate), context);
				}
			
		//shells count
			addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("maxAmmo"))), context.getString(R.string.tank_info_shells_count), context);
		//strength
			addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("maxModuleHealth"))), context.getString(R.string.tank_info_maxModuleHealth), context);
		//costructionregen
			addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("maxModuleRegenHealth"))), context.getString(R.string.tank_info_maxModuleRegenHealth), context);
		//mass
			addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), formatPipeValues(gunCursor.getString(gunCursor.getColumnIndex("weight")), false, true), context.getString(R.string.tank_info_module_mass), context);
		//install
		gunCursor.close();
			// Reused below for the turret list, after being reassigned to a new list.
			ArrayList<String> forCommaSeparated = new ArrayList<String>();
			// Lists every tank, not only this one, that has a tank_guns row with this slug;
			// DISTINCT collapses tanks that list the gun on several turrets.
			gunCursor = db.rawQuery("SELECT distinct(tb2.tank_shortname) as tank_shortname FROM tank_guns tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE gun_slug = ?", new String[]{tankDetails.guns.get(id).slug});
			while(gunCursor.moveToNext()){
				forCommaSeparated.add(gunCursor.getString(gunCursor.getColumnIndex("tank_shortname")));
			}
			gunCursor.close();
			((TextView)moduleDialogView.findViewById(R.id.dilog_device_tank_install)).setText(BaseActivity.join(forCommaSeparated, ", "));

		// turrets guns
			if(!tankDetails.turretless){
				// Fresh list, so turret names do not mix with the tank names already set as text.
				forCommaSeparated = new ArrayList<String>();
				// Turret names on this tank that carry this gun; one entry per matching row.
				gunCursor = db.rawQuery("SELECT tb2.turret_name FROM tank_guns tb1 join turrets tb2 on (tb1.turret_id = tb2.turret_id) WHERE gun_slug = ? AND tank_id = " + Integer.toString(tankDetails.tankId), new String[]{tankDetails.guns.get(id).slug});
				while(gunCursor.moveToNext()){
					forCommaSeparated.add(gunCursor.getString(gunCursor.getColumnIndex("turret_name")));
				}
				gunCursor.close();
				moduleDialogView.findViewById(R.id.dilog_device_tank_turrent_guns_title).setVisibility(View.VISIBLE);
				moduleDialogView.findViewById(R.id.dilog_device_tank_turrent_guns).setVisibility(View.VISIBLE);
				((TextView)moduleDialogView.findViewById(R.id.dilog_device_tank_turrent_guns)).setText(BaseActivity.join(forCommaSeparated, ", "));
			}else{
				// Turretless tanks hide both the label and the value, so no empty turret line is
				// left.
				moduleDialogView.findViewById(R.id.dilog_device_tank_turrent_guns_title).setVisibility(View.GONE);
				moduleDialogView.findViewById(R.id.dilog_device_tank_turrent_guns).setVisibility(View.GONE);
			}
			
			// Closed after the last query; the shell views below need only the in-memory
			// TankDetails.
			db.close();
		//shells
			for(int i=0;i<tankDetails.guns.get(id).shells.size();i++){
				((LinearLayout)moduleDialogView.findViewById(R.id.device_shells_container)).addView(tankDetails.guns.get(id).shells.get(i).createView(context), 
					new ViewGroup.LayoutParams(
						    ViewGroup.LayoutParams.WRAP_CONTENT,
						    ViewGroup.LayoutParams.WRAP_CONTENT
					));
			}
			// Alias of the density argument, used only for the margin below.
			float correctDensity = density;
		
			// Wraps the content view inside the frame's dialog_content area.
			RelativeLayout.LayoutParams moduleViewLayoutParam = new RelativeLayout.LayoutParams(
				    ViewGroup.LayoutParams.WRAP_CONTENT,
				    ViewGroup.LayoutParams.WRAP_CONTENT
			);
			// Bottom margin of 8 dp converted to pixels and rounded; for example a density of 2.0
			// gives 16 px.
			moduleViewLayoutParam.setMargins(0,0,0,Math.round(8f*correctDensity));
			((RelativeLayoutBounded)MainDialogView.findViewById(R.id.dialog_content)).addView(moduleDialogView, moduleViewLayoutParam);
			
			// Makes the frame fill the dialog window; the inner width is handled earlier by
			// setDialogWidth.
			MainDialogView.setLayoutParams(new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.MATCH_PARENT,
				    ViewGroup.LayoutParams.MATCH_PARENT
			));
			
			
			// The close button cancels instead of dismissing, so any cancel listener on the dialog
			// runs just as it does for back press.
			MainDialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
	        
			// Content and window are both set to MATCH_PARENT so the translucent frame covers the
			// whole screen.
			dialog.setContentView(MainDialogView, new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT
			));
			// Window layout is set before show(), so the dialog opens full screen instead of at
			// its default size.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        dialog.show();
	}
	/**
	 * Spanned overload: the value keeps its text styling spans. The row is inflated with a null
	 * parent, and the container assigns width MATCH_PARENT and height WRAP_CONTENT.
	 */
	public static void addInfoRow(LinearLayout container, Spanned value, String title, Context context){
		LinearLayout row = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tankmoduleinforow, null);
		((TextView)row.findViewById(R.id.info_value)).setText(value);
		((TextView)row.findViewById(R.id.info_title)).setText(title);
		container.addView(row, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	/**
	 * String overload used for most plain rows; apart from the value type it behaves the same as
	 * the Spanned version.
	 */
	public static void addInfoRow(LinearLayout container, String value, String title, Context context){
		LinearLayout row = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tankmoduleinforow, null);
		((TextView)row.findViewById(R.id.info_value)).setText(value);
		((TextView)row.findViewById(R.id.info_title)).setText(title);
		container.addView(row, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	//device
	public static void showDeviceDialog(Artefact artefact, final Context context, float density){
		// Equipment dialog built from an Artefact; unlike the module dialogs it sets no frame
		// title and makes no database query.
		final FullscreenDialog dialog = new FullscreenDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setCancelable(true);
		
		// Same shared frame as the other dialogs; setDialogWidth requires the context to be a
		// BaseActivity.
		RelativeLayout mainView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
		((BaseActivity)context).setDialogWidth(mainView);
		
		// The device_equip_dialog layout is shared with showEquipmentDialog; each method shows or
		// hides different parts of it.
		ScrollView moduleDialogView = (ScrollView)LayoutInflater.from(context).inflate(R.layout.device_equip_dialog, null);
		((TextView)moduleDialogView.findViewById(R.id.dialog_device_name)).setText(artefact.name);
		((TextView)moduleDialogView.findViewById(R.id.equip_descr)).setText(artefact.description);
			
		// The gold removal notice is visible only when the artefact is not removable.
		moduleDialogView.findViewById(R.id.equp_remove_gold).setVisibility( (!artefact.removable?LinearLayout.VISIBLE:LinearLayout.GONE) );
		
		// Mass choice: a nonzero fixed weight is shown in kg; otherwise a nonzero weightFactor is
		// shown as a rounded percentage, e.g. 0.1 gives "10"; otherwise the zero weight is shown
		// in kg.
		if(artefact.weight != 0) ((TextView)moduleDialogView.findViewById(R.id.equip_mass)).setText(BaseActivity.formatInt(artefact.weight) +" "+ context.getString(R.string.info_kg));
		else if(artefact.weightFactor != 0) ((TextView)moduleDialogView.findViewById(R.id.equip_mass)).setText(Integer.toString(Math.round(artefact.weightFactor*100)) +" "+ context.getString(R.string.info_proc_kg));
		else ((TextView)moduleDialogView.findViewById(R.id.equip_mass)).setText(BaseActivity.formatInt(artefact.weight) +" "+ context.getString(R.string.info_kg));
			
		// Price in gold does not apply to this dialog, so the gold icon and value are hidden.
		moduleDialogView.findViewById(R.id.gold_image).setVisibility(View.GONE);
		moduleDialogView.findViewById(R.id.gold).setVisibility(View.GONE);
		
		Picasso.with(context).load("file:///android_asset/"+artefact.imagePath).into((ImageView)moduleDialogView.findViewById(R.id.equp_image));
		RelativeLayout.LayoutParams moduleViewLayoutParam = new RelativeLayout.LayoutParams(
			    ViewGroup.LayoutParams.WRAP_CONTENT,
			    ViewGroup.LayoutParams.WRAP_CONTENT
		);
		// Same 8 dp bottom margin as the other dialogs.
		moduleViewLayoutParam.setMargins(0,0,0,Math.round(8f*density));
		
		((RelativeLayoutBounded)mainView.findViewById(R.id.dialog_content)).addView(moduleDialogView, moduleViewLayoutParam);
		
		mainView.setLayoutParams(new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT
		));
		
		
		mainView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
        
		dialog.setContentView(mainView, new ViewGroup.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT
		));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
	}
	//shop device
	public static void showEquipmentDialog(ArtefactPreview artefact, final Context context, float density){
		// Shop version of the equipment dialog: it shows price instead of mass and removability.
		final FullscreenDialog dialog = new FullscreenDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setCancelable(true);
		
		RelativeLayout mainView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
		((BaseActivity)context).setDialogWidth(mainView);
		
		// Same layout as showDeviceDialog, so the rows that do not apply must be hidden
		// explicitly.
		ScrollView moduleDialogView = (ScrollView)LayoutInflater.from(context).inflate(R.layout.device_equip_dialog, null);
		((TextView)moduleDialogView.findViewById(R.id.dialog_device_name)).setText(artefact.name);
		((TextView)moduleDialogView.findViewById(R.id.equip_descr)).setText(artefact.description);
			
		// Removal cost does not apply to shop items.
		moduleDialogView.findViewById(R.id.equp_remove_gold).setVisibility(LinearLayout.GONE);
		
		// Both the mass value and its title are hidden, so no empty label is left.
		moduleDialogView.findViewById(R.id.equip_mass).setVisibility(View.GONE);
		moduleDialogView.findViewById(R.id.equip_mass_title).setVisibility(View.GONE);
			
		// Premium items show the price in gold and put price×400 in the price field; for example 5
		// gold shows 2,000 there, as formatted by formatInt.
		if(artefact.premium){
			moduleDialogView.findViewById(R.id.gold_image).setVisibility(View.VISIBLE);
			moduleDialogView.findViewById(R.id.gold).setVisibility(View.VISIBLE);
			((TextView)moduleDialogView.findViewById(R.id.gold)).setText(BaseActivity.formatInt(artefact.price));
			((TextView)moduleDialogView.findViewById(R.id.price)).setText(BaseActivity.formatInt(artefact.price*400));
		}else{
			// Non-premium items hide the gold views and show the stored price as is.
			moduleDialogView.findViewById(R.id.gold_image).setVisibility(View.GONE);
			moduleDialogView.findViewById(R.id.gold).setVisibility(View.GONE);
			((TextView)moduleDialogView.findViewById(R.id.price)).setText(BaseActivity.formatInt(artefact.price));
		}
		
		// Assets-relative image load, as in showDeviceDialog.
		Picasso.with(context).load("file:///android_asset/"+artefact.imagePath).into((ImageView)moduleDialogView.findViewById(R.id.equp_image));
		RelativeLayout.LayoutParams moduleViewLayoutParam = new RelativeLayout.LayoutParams(
			    ViewGroup.LayoutParams.WRAP_CONTENT,
			    ViewGroup.LayoutParams.WRAP_CONTENT
		);
		// 8 dp bottom margin converted to pixels.
		moduleViewLayoutParam.setMargins(0,0,0,Math.round(8f*density));
		
		((RelativeLayoutBounded)mainView.findViewById(R.id.dialog_content)).addView(moduleDialogView, moduleViewLayoutParam);
		
		mainView.setLayoutParams(new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT
		));
		
		
		mainView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
        
		dialog.setContentView(mainView, new ViewGroup.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT
		));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
	}
	//module
		public static void showModuleDialog(int id, TankDetails tankDetails, final Context context, float density){
			// Turret dialog; id indexes tankDetails.turrets, and the same index is passed to
			// createTurretModuleView.
			final FullscreenDialog dialog = new FullscreenDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setCancelable(true);
			
			RelativeLayout mainView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((BaseActivity)context).setDialogWidth(mainView);
			
			((TextView)mainView.findViewById(R.id.dialog_title)).setText(tankDetails.turrets.get(id).name);
			
			
			// The generic module layout shared with the radio, engine and chassis dialogs.
			ScrollView moduleDialogView = (ScrollView)LayoutInflater.from(context).inflate(R.layout.dialog_module_content, null);
			((TextView)moduleDialogView.findViewById(R.id.dialog_device_name)).setText(tankDetails.turrets.get(id).name);
			((RelativeLayout)moduleDialogView.findViewById(R.id.dialog_device_image_container)).addView(TankItemFactory.createTurretModuleView(context, 0, tankDetails.turrets.get(id), id, true),
					new ViewGroup.LayoutParams(
					    ViewGroup.LayoutParams.WRAP_CONTENT,
					    ViewGroup.LayoutParams.WRAP_CONTENT
				));
			
				//ammo
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), 
							BaseActivity.formatRoundedFloat(tankDetails.turrets.get(id).armorFront)+" / "+BaseActivity.formatRoundedFloat(tankDetails.turrets.get(id).armorSide)+" / "+BaseActivity.formatRoundedFloat(tankDetails.turrets.get(id).armorBack), 
							context.getString(R.string.tank_info_ammo), 
							context);
				//health
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatInt(tankDetails.turrets.get(id).health + tankDetails.hullHealth), context.getString(R.string.tank_info_health_with_turret), context);
				//rotationSpeed
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), Integer.toString(tankDetails.turrets.get(id).rotationSpeed), context.getString(R.string.tank_info_hor_aim_speed), context);
				//Vision
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), Integer.toString(tankDetails.turrets.get(id).visionRadius), context.getString(R.string.tank_info_vision), context);
				//maxModuleHealth
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.turrets.get(id).triplexMaxHealth), context.getString(R.string.tank_info_survey_maxModuleHealth), context);
				//maxModuleRegenHealth
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.turrets.get(id).triplexMaxRegenHealth), context.getString(R.string.tank_info_survey_maxModuleRegenHealth), context);
				//maxModuleHealth turret rotator
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.turrets.get(id).rotatorMaxHealth), context.getString(R.string.tank_info_rotator_maxModuleHealth), context);
				//maxModuleRegenHealth turret rotator
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.turrets.get(id).rotatorMaxRegenHealth), context.getString(R.string.tank_info_rotator_maxModuleRegenHealth), context);
				//mass
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatInt(tankDetails.turrets.get(id).weight), context.getString(R.string.tank_info_module_mass), context);
				//install
					ArrayList<String> forCommaSeparated = new ArrayList<String>();
					// Opened only for the two lookups below; the stats rows come from TankDetails.
					DatabaseHelper dbhelper = new DatabaseHelper(context);
					SQLiteDatabase db = dbhelper.getReadableDatabase();
					// Tanks linked to this turret through turrets_tanks; the turret id is
					// concatenated as an int, so no selection arguments are needed.
					Cursor moduleCursor = db.rawQuery("SELECT tb2.tank_shortname from turrets_tanks tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE tb1.turret_id = "+ Integer.toString(tankDetails.turrets.get(id).id), null);
					while(moduleCursor.moveToNext()){
						forCommaSeparated.add(moduleCursor.getString(moduleCursor.getColumnIndex("tank_shortname")));
					}
					moduleCursor.close();
				//guns
					ArrayList<String> gunNames = new ArrayList<String>();
					// Gun names from every tank_guns row for this turret id, one entry per row,
					// not deduplicated.
					moduleCursor = db.rawQuery("SELECT name FROM tank_guns WHERE turret_id = "+ Integer.toString(tankDetails.turrets.get(id).id), null);
					while(moduleCursor.moveToNext()){
						gunNames.add(moduleCursor.getString(moduleCursor.getColumnIndex("name")));
					}
					moduleCursor.close();
					// Closed before the texts are set, since both lists are already copied into
					// memory.
					db.close();
					
					((TextView)moduleDialogView.findViewById(R.id.dilog_device_tank_install)).setText(BaseActivity.join(forCommaSeparated, ", "));			
					// The guns label is made visible explicitly because it is shared with the gun
					// layout logic; turrets always show it.
					moduleDialogView.findViewById(R.id.dilog_device_tank_turrent_guns_title).setVisibility(View.VISIBLE);
					moduleDialogView.findViewById(R.id.dilog_device_tank_turrent_guns).setVisibility(View.VISIBLE);
					((TextView)moduleDialogView.findViewById(R.id.dilog_device_tank_turrent_guns)).setText(BaseActivity.join(gunNames, ", "));
				
				RelativeLayout.LayoutParams moduleViewLayoutParam = new RelativeLayout.LayoutParams(
					    ViewGroup.LayoutParams.WRAP_CONTENT,
					    ViewGroup.LayoutParams.WRAP_CONTENT
				);
				moduleViewLayoutParam.setMargins(0,0,0,Math.round(8f*density));
				((RelativeLayoutBounded)mainView.findViewById(R.id.dialog_content)).addView(moduleDialogView, moduleViewLayoutParam);
				
				mainView.setLayoutParams(new ViewGroup.LayoutParams(
					    ViewGroup.LayoutParams.MATCH_PARENT,
					    ViewGroup.LayoutParams.MATCH_PARENT
				));
				
				
				mainView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		        
				dialog.setContentView(mainView, new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.MATCH_PARENT,
				    ViewGroup.LayoutParams.MATCH_PARENT
				));
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		        dialog.show();
		}
	//radioModule
	public static void showRadioDialog(int id, TankDetails tankDetails, final Context context, float density){
		// Radio dialog; id indexes tankDetails.radios.
		final FullscreenDialog dialog = new FullscreenDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setCancelable(true);
		
		RelativeLayout mainView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
		((BaseActivity)context).setDialogWidth(mainView);
		
		((TextView)mainView.findViewById(R.id.dialog_title)).setText(tankDetails.radios.get(id).name);
		
		
		// Same module layout as the turret dialog, with no turret or gun section filled in.
		ScrollView moduleDialogView = (ScrollView)LayoutInflater.from(context).inflate(R.layout.dialog_module_content, null);
		((TextView)moduleDialogView.findViewById(R.id.dialog_device_name)).setText(tankDetails.radios.get(id).name);
		((RelativeLayout)moduleDialogView.findViewById(R.id.dialog_device_image_container)).addView(TankItemFactory.createRadioModuleView(context, 0, tankDetails.radios.get(id), id, true),
				new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.WRAP_CONTENT,
				    ViewGroup.LayoutParams.WRAP_CONTENT
			));
		
			//distance
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatInt(tankDetails.radios.get(id).distance), context.getString(R.string.tank_info_distance), context);
			//maxModuleHealth
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.radios.get(id).maxHealth), context.getString(R.string.tank_info_maxModuleHealth), context);
			//maxModuleRegenHealth
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.radios.get(id).maxRegenHealth), context.getString(R.string.tank_info_maxModuleRegenHealth), context);
			//mass
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatInt(tankDetails.radios.get(id).weight), context.getString(R.string.tank_info_module_mass), context);
			//install
				DatabaseHelper dbhelper = new DatabaseHelper(context);
				// Used only for the single install query below.
				SQLiteDatabase db = dbhelper.getReadableDatabase();
				ArrayList<String> forCommaSeparated = new ArrayList<String>();
				// Tanks that use this radio through radios_tanks; the radio id is concatenated as
				// an int.
				Cursor moduleCursor = db.rawQuery("SELECT tb2.tank_shortname from radios_tanks tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE tb1.radio_id = "+ Integer.toString(tankDetails.radios.get(id).id), null);
				while(moduleCursor.moveToNext()){
					forCommaSeparated.add(moduleCursor.getString(moduleCursor.getColumnIndex("tank_shortname")));
				}
				moduleCursor.close();
				// Closed right after the one cursor is drained.
				db.close();
				((TextView)moduleDialogView.findViewById(R.id.dilog_device_tank_install)).setText(BaseActivity.join(forCommaSeparated, ", "));
			
			RelativeLayout.LayoutParams moduleViewLayoutParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			moduleViewLayoutParam.setMargins(0,0,0,Math.round(8f*density));
			((RelativeLayoutBounded)mainView.findViewById(R.id.dialog_content)).addView(moduleDialogView, moduleViewLayoutParam);
			
			mainView.setLayoutParams(new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.MATCH_PARENT,
				    ViewGroup.LayoutParams.MATCH_PARENT
			));
			
			
			mainView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
	        
			dialog.setContentView(mainView, new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT
			));
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        dialog.show();
	}
	//engineModule
		public static void showEngineDialog(int id, TankDetails tankDetails, final Context context, float density){
			// Engine dialog; id indexes tankDetails.engines.
			final FullscreenDialog dialog = new FullscreenDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setCancelable(true);
			
			RelativeLayout mainView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((BaseActivity)context).setDialogWidth(mainView);
			
			((TextView)mainView.findViewById(R.id.dialog_title)).setText(tankDetails.engines.get(id).name);
			
			
			// Same generic module layout as the radio and chassis dialogs.
			ScrollView moduleDialogView = (ScrollView)LayoutInflater.from(context).inflate(R.layout.dialog_module_content, null);
			((TextView)moduleDialogView.findViewById(R.id.dialog_device_name)).setText(tankDetails.engines.get(id).name);
			((RelativeLayout)moduleDialogView.findViewById(R.id.dialog_device_image_container)).addView(TankItemFactory.createEngineModuleView(context, 0, tankDetails.engines.get(id), id, true),
					new ViewGroup.LayoutParams(
					    ViewGroup.LayoutParams.WRAP_CONTENT,
					    ViewGroup.LayoutParams.WRAP_CONTENT
				));
			
				//power
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatInt(tankDetails.engines.get(id).power), context.getString(R.string.tank_info_power), context);
				//FireChance
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), Integer.toString(tankDetails.engines.get(id).fireChance)+context.getString(R.string.percent), context.getString(R.string.tank_info_fire_chance), context);
				//maxModuleHealth
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.engines.get(id).maxHealth), context.getString(R.string.tank_info_maxModuleHealth), context);
				//maxModuleRegenHealth
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.engines.get(id).maxRegenHealth), context.getString(R.string.tank_info_maxModuleRegenHealth), context);
				//mass
					addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatInt(tankDetails.engines.get(id).weight), context.getString(R.string.tank_info_module_mass), context);
				//install
					DatabaseHelper dbhelper = new DatabaseHelper(context);
					// Used only for the single install query below.
					SQLiteDatabase db = dbhelper.getReadableDatabase();
					ArrayList<String> forCommaSeparated = new ArrayList<String>();
					// Tanks linked to this engine through engine_tanks; the engine id is
					// concatenated as an int.
					Cursor moduleCursor = db.rawQuery("SELECT tb2.tank_shortname from engine_tanks tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE tb1.engine_id = "+ Integer.toString(tankDetails.engines.get(id).id), null);
					while(moduleCursor.moveToNext()){
						forCommaSeparated.add(moduleCursor.getString(moduleCursor.getColumnIndex("tank_shortname")));
					}
					moduleCursor.close();
					db.close();
					((TextView)moduleDialogView.findViewById(R.id.dilog_device_tank_install)).setText(BaseActivity.join(forCommaSeparated, ", "));
				
				RelativeLayout.LayoutParams moduleViewLayoutParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				moduleViewLayoutParam.setMargins(0,0,0,Math.round(8f*density));
				((RelativeLayoutBounded)mainView.findViewById(R.id.dialog_content)).addView(moduleDialogView, moduleViewLayoutParam);
				
				mainView.setLayoutParams(new ViewGroup.LayoutParams(
					    ViewGroup.LayoutParams.MATCH_PARENT,
					    ViewGroup.LayoutParams.MATCH_PARENT
				));
				
				
				mainView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		        
				dialog.setContentView(mainView, new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.MATCH_PARENT,
				    ViewGroup.LayoutParams.MATCH_PARENT
				));
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		        dialog.show();
		}
	//chassisModule
	public static void showChassisDialog(int id, TankDetails tankDetails, final Context context, float density){
		// Chassis dialog; id indexes tankDetails.chassis, and its image comes from
		// createTankModuleView.
		final FullscreenDialog dialog = new FullscreenDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setCancelable(true);
		
		RelativeLayout mainView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
		((BaseActivity)context).setDialogWidth(mainView);
		
		((TextView)mainView.findViewById(R.id.dialog_title)).setText(tankDetails.chassis.get(id).name);
		
		
		// Same generic module layout as the radio and engine dialogs.
		ScrollView moduleDialogView = (ScrollView)LayoutInflater.from(context).inflate(R.layout.dialog_module_content, null);
		((TextView)moduleDialogView.findViewById(R.id.dialog_device_name)).setText(tankDetails.chassis.get(id).name);
		((RelativeLayout)moduleDialogView.findViewById(R.id.dialog_device_image_container)).addView(TankItemFactory.createTankModuleView(context, 0, tankDetails.chassis.get(id), id, true),
				new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.WRAP_CONTENT,
				    ViewGroup.LayoutParams.WRAP_CONTENT
			));
		
			//rotationSpeed
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), Integer.toString(tankDetails.chassis.get(id).rotationSpeed), context.getString(R.string.tank_info_rotation_speed), context);
			//terraHard
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.chassis.get(id).hardTerrainResistance), context.getString(R.string.tank_info_terraHard), context);
			//terraMedium
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.chassis.get(id).mediumTerrainResistance), context.getString(R.string.tank_info_terraMedium), context);
			//terraSoft
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.chassis.get(id).softTerrainResistance), context.getString(R.string.tank_info_terraSoft), context);
			//max Load
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatInt(tankDetails.chassis.get(id).maxLoad), context.getString(R.string.tank_info_max_load), context);
			//maxModuleHealth
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.chassis.get(id).maxHealth), context.getString(R.string.tank_info_maxModuleHealth), context);
			//maxModuleRegenHealth
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatRoundedFloat(tankDetails.chassis.get(id).maxRegenHealth), context.getString(R.string.tank_info_maxModuleRegenHealth), context);
			//mass
				addInfoRow((LinearLayout)moduleDialogView.findViewById(R.id.dilog_device_line), BaseActivity.formatInt(tankDetails.chassis.get(id).weight), context.getString(R.string.tank_info_module_mass), context);
			//install
				DatabaseHelper dbhelper = new DatabaseHelper(context);
				// Used only for the single install query below.
				SQLiteDatabase db = dbhelper.getReadableDatabase();
				ArrayList<String> forCommaSeparated = new ArrayList<String>();
				// Tanks linked to this chassis through chassis_tanks; the chassis id is
				// concatenated as an int.
				Cursor moduleCursor = db.rawQuery("SELECT tb2.tank_shortname from chassis_tanks tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE tb1.chassis_id = "+ Integer.toString(tankDetails.chassis.get(id).id), null);
				while(moduleCursor.moveToNext()){
					forCommaSeparated.add(moduleCursor.getString(moduleCursor.getColumnIndex("tank_shortname")));
				}
				moduleCursor.close();
				db.close();
				((TextView)moduleDialogView.findViewById(R.id.dilog_device_tank_install)).setText(BaseActivity.join(forCommaSeparated, ", "));
			
			RelativeLayout.LayoutParams moduleViewLayoutParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			moduleViewLayoutParam.setMargins(0,0,0,Math.round(8f*density));
			((RelativeLayoutBounded)mainView.findViewById(R.id.dialog_content)).addView(moduleDialogView, moduleViewLayoutParam);
			
			mainView.setLayoutParams(new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.MATCH_PARENT,
				    ViewGroup.LayoutParams.MATCH_PARENT
			));
			
			
			mainView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		        
			dialog.setContentView(mainView, new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT
			));
			// Full-screen window set before show(), as in the other dialogs.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        dialog.show();
	}
}
