/*
 * Builds a side-by-side comparison table of the vehicles saved in the local compare table, with
 * one column per saved row and its chosen modules. A background GetData task reads the rows, sets
 * flags that describe the mix of vehicles, and builds every view off screen. It uses addChar,
 * which appends a row label, and addValue, which appends one cell to a vehicle's column and
 * colours the extreme values. GetDataPost then attaches these views, and three chained passes,
 * WaitFowLP, WaitForSecondLP and WaitForCols, poll every 500 ms until the views report their
 * sizes, then align label widths, row heights and column widths. Screen rotation stays locked from
 * setViewData until the last pass reveals the table.
 */
package com.telvelor.wot.knowlege;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.classes.CompareTankLabel;
import com.telvelor.wot.knowlege.classes.CompareValueItem;
import com.telvelor.wot.knowlege.classes.CompateTextView;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.classes.SmartHorizontalScroll;
import com.telvelor.wot.knowlege.classes.SmartScrollListner;
import com.telvelor.wot.knowlege.classes.SmartScrollView;
import com.telvelor.wot.knowlege.datatypes.CompareTank;
import com.telvelor.wot.knowlege.datatypes.modules.Gun;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class CompareActivity extends _ActivityLayout {
// Переменные списков классов для вывода на экран
	//названия танков
	private Vector<CompareTankLabel> tanks_labels = new Vector<CompareTankLabel>();
	// названия характеристик
	private Vector<CompareValueItem> char_labels = new Vector<CompareValueItem>();
	//колонки с характеристиками
		private Vector<LinearLayout> char_cols = new Vector<LinearLayout>();
	// Переменные плотностей/размеров дисплея
	float density;
	/**
	 * Filled from the default display in setViewData. Its widthPixels caps the label pane at half
	 * the screen in WaitFowLP, and WaitForCols compares it with width_summ to size the filler
	 * column.
	 */
	DisplayMetrics metrics;
	/**
	 * Running pixel width of the whole table. It starts at 10 dp in setViewData and
	 * removeFromCompare, grows by the label pane width in WaitFowLP and by each column width in
	 * WaitForCols, and ends up deciding whether a filler column is needed and how wide it is.
	 */
	public int width_summ;
	/**
	 * Stripe toggle shared by GetDataPost and WaitForCols. Each flips it once per row before
	 * testing it, so rows one, three, five and so on get the tile background in the label pane, in
	 * every column and in the filler alike.
	 */
	public boolean bg = false;
	// Диалог загрузки страницы
	private Dialog dialog;
	/**
	 * The load in flight or the last one run. setViewData starts a new load only when this is null
	 * or has status FINISHED, and removeFromCompare replaces it with a fresh task.
	 */
	private GetData task;
	/**
	 * Created with the activity, so it posts to the main thread's queue. Every delayed layout pass
	 * goes through this one handler, which lets onResume cancel all pending passes with a single
	 * removeCallbacksAndMessages call.
	 */
	private final Handler layoutHandler = new Handler();
	
	/**
	 * One entry per row of the compare table, in id order. Entry n belongs with tanks_labels entry
	 * n and char_cols entry n, and n is also the tag that removeFromCompare receives when the user
	 * taps that vehicle's header label.
	 */
	private Vector<CompareTank> compare;
	/**
	 * Set when at least one compared vehicle has a turret; it alone decides whether the turret
	 * armour row is built.
	 */
	private boolean have_turrent = false;
	/**
	 * Set when any selected gun has a non-zero clips_count; it gates the clip damage, clip size
	 * and in-clip reload rows.
	 */
	private boolean have_clips = false;
	/**
	 * Starts true and is cleared by any gun whose clips_count is 0, never set back. The
	 * damage-per-minute row is built only when it ends false, that is when some gun fires without
	 * a clip.
	 */
	private boolean only_clips = true;
	/**
	 * Set when any selected gun has a non-zero burst_count; it gates the burst size and burst
	 * interval rows.
	 */
	private boolean have_burst = false;
	/**
	 * Set when some vehicle's type is not "SPG"; it gates the first of the three fly-time rows.
	 */
	private boolean is_tanks = false;
	/**
	 * Set when some vehicle's type is "SPG"; the second and third fly-time rows need it together
	 * with the two flags below.
	 */
	private boolean is_spg = false;
	/**
	 * Set when any shell of any SPG gun has fly_max; with is_spg it gates the third fly-time row.
	 */
	private boolean is_fly_max = false;
	/**
	 * Set when any shell of any SPG gun lacks fly_max; with is_spg it gates the second fly-time
	 * row.
	 */
	private boolean is_not_fly_max = false;
	
	/**
	 * Colour strings for Color.parseColor: addValue paints a value flagged max with green_color
	 * and a value flagged min with red_color. Which end of a row counts as max differs per row and
	 * is decided by the caller.
	 */
	public static final String green_color = "#0db23f"; 
	public static final String red_color = "#f32b0d";
	
	// Фиксируем текущую ориентацию экрана на время загрузки
	private void mLockScreenRotation() {
		// Requests the orientation the screen is in right now as a fixed one, so the display does
		// not rotate while the load and the layout passes run; WaitForCols lifts the lock with
		// SCREEN_ORIENTATION_UNSPECIFIED. Any orientation other than portrait or landscape leaves
		// the request as it was.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads the compare rows and builds every view of the table off the main thread. It reaches
	 * the activity only through a WeakReference, so the activity can still be collected while a
	 * load runs; onPostExecute then finds null and attaches nothing.
	 */
	private static class GetData extends AsyncTask<Void, Void, Void> {
		private WeakReference<CompareActivity> activity;
		
		public GetData (CompareActivity activity) {
			this.activity = new WeakReference<CompareActivity>(activity);
		}
		
		/**
		 * Runs on the main thread before the load. It shows a full-screen loading dialog the user
		 * cannot cancel and resets every list and flag, so a reload started by removeFromCompare
		 * builds new columns from scratch instead of appending to the previous table.
		 */
		protected void onPreExecute(){
				activity.get().dialog = new Dialog(activity.get(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				activity.get().dialog.setCancelable(false);
				activity.get().tanks_labels = new Vector<CompareTankLabel>();
				activity.get().char_labels = new Vector<CompareValueItem>();
				activity.get().char_cols = new Vector<LinearLayout>();
				activity.get().compare = new Vector<CompareTank>();
				activity.get().have_turrent = false;
				activity.get().have_clips = false;
				activity.get().only_clips = true;
				activity.get().have_burst = false;
				activity.get().is_tanks = false;
				activity.get().is_spg = false;
				activity.get().is_fly_max = false;
				activity.get().is_not_fly_max = false;
				// Inflated without a parent; the match-parent params passed to setContentView
				// below decide its size.
				RelativeLayout dialog_view = (RelativeLayout)LayoutInflater.from(activity.get()).inflate(R.layout.loading_dialog, null);
				((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setImageBitmap(null);
				((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setBackgroundResource(R.anim.loadinganim);
				// The animation is the image's background drawable, set just above from the
				// loadinganim resource. It is started from a runnable posted to the image view,
				// which runs after the current main-thread work, including dialog.show below, and
				// is skipped if no drawable came back.
				final AnimationDrawable mailAnimation = (AnimationDrawable) ((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).getBackground();
				((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).post(new Runnable()
				{
					public void run(){ if (mailAnimation != null) mailAnimation.start();
				}});
				// Both the content view and the dialog window are set to match parent, so the
				// translucent dialog covers the whole screen and blocks touches on the table
				// underneath.
				activity.get().dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					activity.get().dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					activity.get().dialog.show();
			}

			@Override
			protected Void doInBackground(Void... prm) {
				// Everything below runs only when the activity is alive at this check. From here
				// on each row is built as one addChar followed by exactly one addValue per
				// vehicle, and later passes match cell n of each column to label n by position, so
				// a new row must keep that pattern.
				if (activity.get() != null) {
					SQLiteDatabase db = new DbProvider(activity.get()).getRedableDatabase();
					// Sorting by id fixes the left-to-right column order. Each row names a vehicle
					// by tank_id and carries the chosen chassis, engine, radio, turret and gun,
					// which are handed with the row's own id to CompareTank.
					Cursor cursor = db.rawQuery("SELECT * FROM compare ORDER BY id ASC", null);
					while (cursor.moveToNext()) {
						activity.get().compare.add(
								new CompareTank(
										new Tank(
												cursor.getInt(cursor.getColumnIndex("tank_id")),
												activity.get()),
										cursor.getInt(cursor.getColumnIndex("chassis")),
										cursor.getInt(cursor.getColumnIndex("engine")),
										cursor.getInt(cursor.getColumnIndex("radio")),
										cursor.getInt(cursor.getColumnIndex("turret")),
										cursor.getInt(cursor.getColumnIndex("gun")),
										cursor.getInt(cursor.getColumnIndex("id"))));
					};
					// Cursor and database are closed before any view is built; everything after
					// this works from the compare list alone.
					cursor.close();
					db.close();
					int n = 0;
					// Название танков
					for (n = 0; n < activity.get().compare.size(); n++) {
						CompareTankLabel tmp = (CompareTankLabel) LayoutInflater.from(activity.get()).inflate(R.layout.compare_tank_title, null);
						((TextView) tmp.findViewById(R.id.tank_title)).setText(activity.get().compare.get(n).tank.short_name);
						// The level image is looked up by drawable name built from the level
						// number, so a level-8 vehicle resolves to a drawable named level8;
						// getIdentifier returns 0 when no such drawable exists.
						int level_id = activity.get().getResources().getIdentifier("level" + Integer.toString(activity.get().compare.get(n).tank.level), "drawable", activity.get().getPackageName());
						((ImageView) tmp.findViewById(R.id.level)).setImageResource(level_id);
						// The tag is this vehicle's column index; a tap hands it to
						// removeFromCompare, which then asks whether to delete that vehicle from
						// the comparison.
						tmp.setTag(n);
						tmp.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								activity.get().removeFromCompare((Integer) view.getTag());
							}
						});
						activity.get().tanks_labels.add(tmp);
						// An OR over all vehicles: one turreted vehicle among them is enough to
						// build the turret armour row.
						activity.get().have_turrent = activity.get().have_turrent || !activity.get().compare.get(n).tank.noTurret;
						CompareTank c = activity.get().compare.get(n);
						// The gun is reached through the selected turret, because guns are listed
						// per turret; the same chain of selected indices recurs in every gun row
						// below.
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						if (c.tank.type.equals("SPG")) {
							activity.get().is_spg = true;
							// Every shell of an SPG gun is inspected here, so a gun that mixes
							// fly_max and other shells sets both flags, while the fly-time rows
							// further down choose a vehicle's row by its first shell only.
							for (int shell = 0; shell < tmp_gun.shells.size(); shell++) {
								if (tmp_gun.shells.get(shell).fly_max ) 
									activity.get().is_fly_max = true;
								else
									activity.get().is_not_fly_max = true;
							}
						} else {
							activity.get().is_tanks = true;
						}
						activity.get().have_clips = activity.get().have_clips || (tmp_gun.clips_count != 0);
						activity.get().have_burst = activity.get().have_burst || (tmp_gun.burst_count != 0);
						if (tmp_gun.clips_count == 0) activity.get().only_clips = false;
						
						// Each vehicle gets its own vertical column; addValue appends to
						// char_cols.get(n), so compare, tanks_labels and char_cols must stay equal
						// in length and order.
						LinearLayout line = new LinearLayout(activity.get());
						line.setOrientation(LinearLayout.VERTICAL);
						activity.get().char_cols.add(line);				
					}
					// Здоровье
					int max, min;
					// Extremes start at -1 and 999999 so that the first value replaces both; this
					// range assumes every value compared lies between 0 and 999999.
					max = -1;
					min= 999999;
					CompareTank c;
					int value;
					float maxf, minf;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						// Total health is hull health plus the selected turret's maxHealth, for
						// example 1000 + 250 = 1250.
						value = c.tank.hull_health + c.tank.turrets.get(c.selected_turret).maxHealth;
						if (value > max) max = value;
						if (value < min) min = value;
					}
					// When every vehicle has the same value, both extremes go back to their
					// starting values so no cell matches either one and the row stays uncoloured;
					// two vehicles with 1250 health each give min = max = 1250, which this resets.
					if (min == max) {
						max = -1;
						min = 999999;	
					}
					// Row labels and cells are added in the same order, so the k-th addChar call
					// lines up with the k-th child of every column.
					activity.get().addChar(activity.get().getString(R.string.tank_info_health));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.hull_health + c.tank.turrets.get(c.selected_turret).maxHealth;
						// Higher health is passed as the max flag and lower as the min flag, so
						// the largest total gets green_color and the smallest red_color.
						activity.get().addValue(divideThousands(value), n, value == max, value == min);
					}
					// Вес
					activity.get().addChar(activity.get().getString(R.string.tank_info_mass));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						// Total weight adds hull, fuel tank and the selected chassis, engine,
						// radio, turret and gun; this row is shown without colour flags.
						int weight = 
								c.tank.hull_weight + c.tank.fuelTankWeight + c.tank.chassis.get(c.selected_chassis).weight
								+ c.tank.engines.get(c.selected_engine).weight
								+ c.tank.radios.get(c.selected_radio).weight
								+ c.tank.turrets.get(c.selected_turret).weight + tmp_gun.weight;
						activity.get().addValue(divideThousands(weight), n);
					}
					// Максимальная нагрузка
					max = -1;
					min = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.chassis.get(c.selected_chassis).maxload;
						if (value > max) max = value;
						if (value < min) min = value;
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_max_load));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.chassis.get(c.selected_chassis).maxload;
						// The load cells are added with no colour flags.
						activity.get().addValue(divideThousands(value), n);
					}
					// Мощность двигателя
					max = -1;
					min = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.engines.get(c.selected_engine).power; 
						if (value > max) max = value;
						if (value < min) min = value;
					}
					if (min == max) {
						max = -1;
						min = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_engine_power));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.engines.get(c.selected_engine).power;
						// More engine power is passed as max, so the strongest engine is coloured
						// green_color.
						activity.get().addValue(divideThousands(value), n, value == max, value == min);
					}
					// Удельная мощность
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.hull_weight + c.tank.fuelTankWeight + c.tank.chassis.get(c.selected_chassis).weight
								+ c.tank.engines.get(c.selected_engine).weight + c.tank.radios.get(c.selected_radio).weight
								+ c.tank.turrets.get(c.selected_turret).weight + c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun).weight;
						// Specific power is engine power divided by weight in thousands: a weight
						// of 40000 gives m = 40, and 800 power over that gives 20.
						float m = (float)((float)value/1000f);
						m = ((float)c.tank.engines.get(c.selected_engine).power/m);
						if (m > maxf) maxf = m;
						if (m < minf) minf = m;
					}
					// Float extremes are compared with ==, so this reset fires only when every
					// vehicle computes exactly the same float.
					if (minf == maxf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_udel_power));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.hull_weight + c.tank.fuelTankWeight + c.tank.chassis.get(c.selected_chassis).weight
								+ c.tank.engines.get(c.selected_engine).weight + c.tank.radios.get(c.selected_radio).weight
								+ c.tank.turrets.get(c.selected_turret).weight + c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun).weight;
						// The ratio is recomputed with the same steps as in the first loop, so the
						// vehicle that set maxf or minf produces exactly that float again and
						// matches it.
						float m = (float)((float)value/1000f);
						m = ((float)c.tank.engines.get(c.selected_engine).power/m);
						activity.get().addValue(floatToString(m) , n, m == maxf, m == minf);
					}
					// МАКС скорость вперед
					max = -1;
					min = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						if (c.tank.max_speed_forvard > max) max = c.tank.max_speed_forvard;
						if (c.tank.max_speed_forvard < min) min = c.tank.max_speed_forvard;
					} 
					if (min == max) {
						max = -1;
						min = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_max_forvard_speed));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						// Higher forward speed is flagged max; the reverse speed row below uses
						// the same order.
						activity.get().addValue(Integer.toString(c.tank.max_speed_forvard), n, max == c.tank.max_speed_forvard, min == c.tank.max_speed_forvard);
					}					
					// МАКС скорость назад
					max = -1;
					min = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						if (c.tank.max_speed_back > max) max = c.tank.max_speed_back;
						if (c.tank.max_speed_back < min) min = c.tank.max_speed_back;
					}
					if (min == max) {
						max = -1;
						min = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_max_back_speed));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						activity.get().addValue(Integer.toString(c.tank.max_speed_back), n, max == c.tank.max_speed_back, min == c.tank.max_speed_back);
					}		
					//Скорость поворота
					max = -1;
					min = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.chassis.get(c.selected_chassis).rotationSpeed;
						if (value > max) max = value;
						if (value < min) min = value;
					} 
					if (min == max) {
						max = -1;
						min = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_rotation_speed));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.chassis.get(c.selected_chassis).rotationSpeed;
						// Faster hull rotation is flagged max and gets green_color.
						activity.get().addValue(Integer.toString(value), n, value == max, value == min);
					}
					// Проходимость
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						if (c.tank.chassis.get(c.selected_chassis).hardTerra > maxf) maxf = c.tank.chassis.get(c.selected_chassis).hardTerra;
						if (c.tank.chassis.get(c.selected_chassis).hardTerra < minf) minf = c.tank.chassis.get(c.selected_chassis).hardTerra;
					}
					if (minf == maxf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_terraHard));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						// Terrain values are passed with the minf test in the max position and
						// maxf in the min position, so the lowest value gets green_color and the
						// highest red_color; the medium and soft terrain rows use the same order.
						activity.get().addValue(floatToString((float)c.tank.chassis.get(c.selected_chassis).hardTerra), n, minf == c.tank.chassis.get(c.selected_chassis).hardTerra, maxf == c.tank.chassis.get(c.selected_chassis).hardTerra);
					}
					// Средне пересеченная
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						if (c.tank.chassis.get(c.selected_chassis).mediumTerra > maxf) maxf = c.tank.chassis.get(c.selected_chassis).mediumTerra;
						if (c.tank.chassis.get(c.selected_chassis).mediumTerra < minf) minf = c.tank.chassis.get(c.selected_chassis).mediumTerra;
					} 
					if (minf == maxf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_terraMedium));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						activity.get().addValue(floatToString((float)c.tank.chassis.get(c.selected_chassis).mediumTerra), n, minf == c.tank.chassis.get(c.selected_chassis).mediumTerra, maxf == c.tank.chassis.get(c.selected_chassis).mediumTerra);
					}
					// Мягкий бездорожье
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						if (c.tank.chassis.get(c.selected_chassis).softTerra > maxf) maxf = c.tank.chassis.get(c.selected_chassis).softTerra;
						if (c.tank.chassis.get(c.selected_chassis).softTerra < minf) minf = c.tank.chassis.get(c.selected_chassis).softTerra;
					} 
					if (minf == maxf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_terraSoft));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						activity.get().addValue(floatToString((float)c.tank.chassis.get(c.selected_chassis).softTerra), n, minf == c.tank.chassis.get(c.selected_chassis).softTerra, maxf == c.tank.chassis.get(c.selected_chassis).softTerra);
					}	
					//Угол атаки на преград
					max = -1;
					min = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.chassis.get(c.selected_chassis).maxClimbAngle;
						if (value > max) max = value;
						if (value < min) min = value;
					}
					if (min == max) {
						max = -1;
						min = 999999;	
					}
					
					activity.get().addChar(activity.get().getString(R.string.tank_info_max_climb_angle));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.chassis.get(c.selected_chassis).maxClimbAngle;
						// A larger climb angle is flagged max.
						activity.get().addValue(Integer.toString(value), n, max == value, min == value);
					}
					// Корпус
					float front_max = -1, front_min = 999999, side_max = -1, side_min = 999999, back_max = -1, back_min = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						if (c.tank.hull_armor_front > front_max) front_max = c.tank.hull_armor_front;
						if (c.tank.hull_armor_side > side_max) side_max = c.tank.hull_armor_side;
						if (c.tank.hull_armor_back > back_max) back_max = c.tank.hull_armor_back;
						if (c.tank.hull_armor_front < front_min) front_min = c.tank.hull_armor_front;
						if (c.tank.hull_armor_side < side_min) side_min = c.tank.hull_armor_side;
						if (c.tank.hull_armor_back < back_min) back_min = c.tank.hull_armor_back;
					}
					if (front_max == front_min) {
						front_max = -1;
						front_min = 999999;	
					}
					if (side_max == side_min) {
						side_max = -1;
						side_min = 999999;	
					}
					if (back_max == back_min) {
						back_max = -1;
						back_min = 999999;	
					}
					Vector<String> arm;
					Vector<Boolean> mx;
					Vector<Boolean> mn;
					activity.get().addChar(activity.get().getString(R.string.tank_info_hull_armor));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						// Each vehicle gets three strings, front, side and back, with two flag
						// lists of the same length; the vector form of addValue places them in one
						// three-slot cell.
						arm = new Vector<String>();
						mx = new Vector<Boolean>();
						mn = new Vector<Boolean>();
						arm.add(floatToString((float)c.tank.hull_armor_front));
						// The else-if means a value equal to the max is never also flagged min;
						// after the resets above the two can only coincide when all vehicles
						// agree, and then neither matches.
						if (c.tank.hull_armor_front == front_max) {
							mx.add(true);
							mn.add(false);
						} else if (c.tank.hull_armor_front == front_min) {
							mx.add(false);
							mn.add(true);
						} else {
							mx.add(false);
							mn.add(false);
						}
						arm.add(floatToString((float)c.tank.hull_armor_side));
						if (c.tank.hull_armor_side == side_max) {
							mx.add(true);
							mn.add(false);
						} else if (c.tank.hull_armor_side == side_min) {
							mx.add(false);
							mn.add(true);
						} else {
							mx.add(false);
							mn.add(false);
						}
						arm.add(floatToString((float)c.tank.hull_armor_back));
						if (c.tank.hull_armor_back == back_max) {
							mx.add(true);
							mn.add(false);
						} else if (c.tank.hull_armor_back == back_min) {
							mx.add(false);
							mn.add(true);
						} else {
							mx.add(false);
							mn.add(false);
						}
						activity.get().addValue(arm, n, mx, mn);
					}
					//Башня
					if (activity.get().have_turrent) {
						front_max = -1;
						front_min = 999999;
						side_max = -1;
						side_min = 999999;
						back_max = -1;
						back_min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							if (!c.tank.noTurret) {
								if (c.tank.turrets.get(c.selected_turret).armor_front > front_max) front_max = c.tank.turrets.get(c.selected_turret).armor_front;
								if (c.tank.turrets.get(c.selected_turret).armor_side > side_max) side_max = c.tank.turrets.get(c.selected_turret).armor_side;
								if (c.tank.turrets.get(c.selected_turret).armor_back > back_max) back_max = c.tank.turrets.get(c.selected_turret).armor_back;
								if (c.tank.turrets.get(c.selected_turret).armor_front < front_min) front_min = c.tank.turrets.get(c.selected_turret).armor_front;
								if (c.tank.turrets.get(c.selected_turret).armor_side < side_min) side_min = c.tank.turrets.get(c.selected_turret).armor_side;
								if (c.tank.turrets.get(c.selected_turret).armor_back < back_min) back_min = c.tank.turrets.get(c.selected_turret).armor_back;
							}
						}
						if (front_max == front_min) {
							front_max = -1;
							front_min = 999999;	
						}
						if (side_max == side_min) {
							side_max = -1;
							side_min = 999999;	
						}
						if (back_max == back_min) {
							back_max = -1;
							back_min = 999999;	
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_turret_armor));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							if (!c.tank.noTurret) {
								arm = new Vector<String>();
								mx = new Vector<Boolean>();
								mn = new Vector<Boolean>();
								arm.add(floatToString(c.tank.turrets.get(c.selected_turret).armor_front));
								if (c.tank.turrets.get(c.selected_turret).armor_front == front_max) {
									mx.add(true);
									mn.add(false);
								} else if (c.tank.turrets.get(c.selected_turret).armor_front == front_min) {
									mx.add(false);
									mn.add(true);
								} else {
									mx.add(false);
									mn.add(false);
								}
								arm.add(floatToString(c.tank.turrets.get(c.selected_turret).armor_side));
								if (c.tank.turrets.get(c.selected_turret).armor_side == side_max) {
									mx.add(true);
									mn.add(false);
								} else if (c.tank.turrets.get(c.selected_turret).armor_side == side_min) {
									mx.add(false);
									mn.add(true);
								} else {
									mx.add(false);
									mn.add(false);
								}
								arm.add(floatToString(c.tank.turrets.get(c.selected_turret).armor_back));
								if (c.tank.turrets.get(c.selected_turret).armor_back == back_max) {
									mx.add(true);
									mn.add(false);
								} else if (c.tank.turrets.get(c.selected_turret).armor_back == back_min) {
									mx.add(false);
									mn.add(true);
								} else {
									mx.add(false);
									mn.add(false);
								}
								activity.get().addValue(arm, n, mx, mn);
							} else {
								activity.get().addValue("-", n);
							}
						}
					}
					
					// Основное орудие
					activity.get().addChar(activity.get().getString(R.string.tank_info_hor_aim_angels));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						// Aiming limits are shown exactly as stored on the gun, with no colouring;
						// the vertical limits row below does the same.
						activity.get().addValue(c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun).horizontal_angle_limits, n);
					}
					// Углы наведения
					activity.get().addChar(activity.get().getString(R.string.tank_info_ver_aim_angels));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						activity.get().addValue(tmp_gun.vertical_angle_limits, n);
					}
					// Скорость наведения
					max = -1;
					min = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						// Horizontal aim speed comes from the selected turret's rotationSpeed and
						// vertical aim speed from the gun's rotationSpeed; in both rows the larger
						// value is flagged max.
						value = c.tank.turrets.get(c.selected_turret).rotationSpeed;
						if (value > max) max = value;
						if (value < min) min = value;
					}
					if (min == max) {
						max = -1;
						min = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_hor_aim_speed));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						value = c.tank.turrets.get(c.selected_turret).rotationSpeed;
						activity.get().addValue(Integer.toString(value), n, max == value, min == value);
					}
					// Скорость вертикального наведения
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						if (tmp_gun.rotationSpeed > maxf) maxf = tmp_gun.rotationSpeed;
						if (tmp_gun.rotationSpeed < minf) minf = tmp_gun.rotationSpeed;
					}
					if (maxf == minf) {
					maxf = -1;
					minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_ver_aim_speed));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						activity.get().addValue(floatToString(tmp_gun.rotationSpeed), n, maxf == tmp_gun.rotationSpeed, minf == tmp_gun.rotationSpeed);
					}
					
					// Время полёта снаряда
					if (activity.get().is_tanks) {
						// Fly times are compared per distance slot: slot d holds the extremes of
						// int_flytimes.get(d) over the vehicles counted in this row, and a slot is
						// added whenever a gun has more entries than any seen so far.
						Vector<Float> minsf = new Vector<Float>();
						Vector<Float> maxsf = new Vector<Float>();
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							for (int d = 0; d < tmp_gun.int_flytimes.size(); d++) {
								if (maxsf.size() < (d +1)) maxsf.add(-1f);
								if (minsf.size() < (d +1)) minsf.add(999999f);
								// SPGs still grow the slot lists but do not feed their values in,
								// because their cells in this row are "-".
								if (!c.tank.type.equals("SPG")) {
									if (tmp_gun.int_flytimes.get(d) > maxsf.get(d)) maxsf.set(d, tmp_gun.int_flytimes.get(d));
									if (tmp_gun.int_flytimes.get(d) < minsf.get(d)) minsf.set(d, tmp_gun.int_flytimes.get(d));
								}
							}
						}
						for (n = 0; n < minsf.size(); n++) {
							// Boxed Floats are compared with equals; a slot where every counted
							// gun gave the same time is reset so it colours nothing.
							if (minsf.get(n).equals(maxsf.get(n))) {
								maxsf.set(n, -1f);
								minsf.set(n, 999999f);
							}
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_fly_time_350));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							mx = new Vector<Boolean>();
							mn = new Vector<Boolean>();
							for (int d = 0; d < tmp_gun.int_flytimes.size(); d++) {
								if (tmp_gun.int_flytimes.get(d).floatValue() == maxsf.get(d).floatValue()) {
									mx.add(true);
									mn.add(false);
								} else if(tmp_gun.int_flytimes.get(d).floatValue() == minsf.get(d).floatValue()){
									mn.add(true);
									mx.add(false);
								} else {
									mn.add(false);
									mx.add(false);
								}
							}
							// The flag lists go in as (mn, mx), so within each slot the shortest
							// fly time gets green_color and the longest red_color.
							if (!c.tank.type.equals("SPG")) activity.get().addValue(tmp_gun.flytimes, n, mn, mx);
							else activity.get().addValue("-", n);
						} 
					}
					
					// Second fly-time row: only SPGs whose first shell lacks fly_max feed the
					// extremes and show values; every other column gets "-".
					if (activity.get().is_spg && activity.get().is_not_fly_max) {
						Vector<Float> minsf = new Vector<Float>();
						Vector<Float> maxsf = new Vector<Float>();
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							for (int d = 0; d < tmp_gun.int_flytimes.size(); d++) {
								if (maxsf.size() < (d +1)) maxsf.add(-1f);
								if (minsf.size() < (d +1)) minsf.add(999999f);
								if (c.tank.type.equals("SPG") && !tmp_gun.shells.get(0).fly_max) {
									if (tmp_gun.int_flytimes.get(d) > maxsf.get(d)) maxsf.set(d, tmp_gun.int_flytimes.get(d));
									if (tmp_gun.int_flytimes.get(d) < minsf.get(d)) minsf.set(d, tmp_gun.int_flytimes.get(d));
								}
							}
						}
						for (n = 0; n < minsf.size(); n++) {
							if (minsf.get(n).equals(maxsf.get(n))) {
								maxsf.set(n, -1f);
								minsf.set(n, 999999f);
							}
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_fly_time_800));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							mx = new Vector<Boolean>();
							mn = new Vector<Boolean>();
							for (int d = 0; d < tmp_gun.int_flytimes.size(); d++) {
								if (tmp_gun.int_flytimes.get(d).floatValue() == maxsf.get(d).floatValue()) {
									mx.add(true);
									mn.add(false);
								} else if(tmp_gun.int_flytimes.get(d).floatValue() == minsf.get(d).floatValue()){
									mn.add(true);
									mx.add(false);
								} else {
									mn.add(false);
									mx.add(false);
								}
							}
							if (c.tank.type.equals("SPG") && !tmp_gun.shells.get(0).fly_max) activity.get().addValue(tmp_gun.flytimes, n, mn, mx);
							else activity.get().addValue("-", n);
						}
					}
					
					// Third fly-time row: only SPGs whose first shell has fly_max are counted and
					// shown; every other column gets "-".
					if (activity.get().is_spg && activity.get().is_fly_max) {
						Vector<Float> minsf = new Vector<Float>();
						Vector<Float> maxsf = new Vector<Float>();
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							for (int d = 0; d < tmp_gun.int_flytimes.size(); d++) {
								if (maxsf.size() < (d +1)) maxsf.add(-1f);
								if (minsf.size() < (d +1)) minsf.add(999999f);
								if (c.tank.type.equals("SPG") && tmp_gun.shells.get(0).fly_max) {
									if (tmp_gun.int_flytimes.get(d) > maxsf.get(d)) maxsf.set(d, tmp_gun.int_flytimes.get(d));
									if (tmp_gun.int_flytimes.get(d) < minsf.get(d)) minsf.set(d, tmp_gun.int_flytimes.get(d));
								}
							}
						}
						
						for (n = 0; n < minsf.size(); n++) {
							if (minsf.get(n).equals(maxsf.get(n))) {
								maxsf.set(n, -1f);
								minsf.set(n, 999999f);
							}
						}
						
						activity.get().addChar(activity.get().getString(R.string.tank_info_fly_time_max));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							mx = new Vector<Boolean>();
							mn = new Vector<Boolean>();
							for (int d = 0; d < tmp_gun.int_flytimes.size(); d++) {
								if (tmp_gun.int_flytimes.get(d).floatValue() == maxsf.get(d).floatValue()) {
									mx.add(true);
									mn.add(false);
								} else if(tmp_gun.int_flytimes.get(d).floatValue() == minsf.get(d).floatValue()){
									mn.add(true);
									mx.add(false);
								} else {
									mn.add(false);
									mx.add(false);
								}
							}
							if (c.tank.type.equals("SPG") && tmp_gun.shells.get(0).fly_max) activity.get().addValue(tmp_gun.flytimes, n, mn, mx);
							else activity.get().addValue("-", n);
						}
					}
					
					
					
					// Время наведения
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						if (tmp_gun.aimTime > maxf) maxf = tmp_gun.aimTime;
						if (tmp_gun.aimTime < minf) minf = tmp_gun.aimTime;
					}
					if (maxf == minf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_aim_time));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						// Aim time is passed with the minf test as the max flag, so the shortest
						// aim time gets green_color.
						activity.get().addValue(floatToString(tmp_gun.aimTime), n, minf == tmp_gun.aimTime, maxf == tmp_gun.aimTime);
					}
					// Урон
					Vector<Integer> mins = new Vector<Integer>();
					Vector<Integer> maxs = new Vector<Integer>();
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						for (int d = 0; d < tmp_gun.int_dmg.size(); d++) {
							if (maxs.size() < (d +1)) maxs.add(-1);
							if (mins.size() < (d +1)) mins.add(999999);
							if (tmp_gun.int_dmg.get(d) > maxs.get(d)) maxs.set(d, tmp_gun.int_dmg.get(d));
							if (tmp_gun.int_dmg.get(d) < mins.get(d)) mins.set(d, tmp_gun.int_dmg.get(d));
						}
					}
					
					for (n = 0; n < mins.size(); n++) {
						if (mins.get(n).equals(maxs.get(n))) {
							maxs.set(n, -1);
							mins.set(n, 999999);
						}
					}
					
					activity.get().addChar(activity.get().getString(R.string.tank_info_sr_damage));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						mx = new Vector<Boolean>();
						mn = new Vector<Boolean>();
						for (int d = 0; d < tmp_gun.int_dmg.size(); d++) {
							
								if (tmp_gun.int_dmg.get(d).intValue() == maxs.get(d).intValue()) {
									mx.add(true);
									mn.add(false);
								} else if(tmp_gun.int_dmg.get(d).intValue() == mins.get(d).intValue()){
									mn.add(true);
									mx.add(false);
								} else {
									mn.add(false);
									mx.add(false);
								}
							
						}
						// The text comes from dmg while the flags come from int_dmg, so the two
						// lists must line up index by index.
						activity.get().addValue(tmp_gun.dmg, n, mx, mn);
						
					}
					
					// Пробитие
					Vector<Integer> mins1 = new Vector<Integer>();
					Vector<Integer> maxs1 = new Vector<Integer>();
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							// Penetration extremes are built per slot in the same way as damage,
							// from int_pcg.
							for (int d = 0; d < tmp_gun.int_pcg.size(); d++) {
								if (maxs1.size() < (d +1)) maxs1.add(-1);
								if (mins1.size() < (d +1)) mins1.add(999999);
								if (tmp_gun.int_pcg.get(d) > maxs1.get(d)) maxs1.set(d, tmp_gun.int_pcg.get(d));
								if (tmp_gun.int_pcg.get(d) < mins1.get(d)) mins1.set(d, tmp_gun.int_pcg.get(d));
							}							
					} 
					
					for (n = 0; n < mins1.size(); n++) {
						if (mins1.get(n).equals(maxs1.get(n))) {
							maxs1.set(n, -1);
							mins1.set(n, 999999);
						}
					}
						activity.get().addChar(activity.get().getString(R.string.info_piercing) + ", " + activity.get().getString(R.string.info_mm));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							mx = new Vector<Boolean>();
							mn = new Vector<Boolean>();
							// The loop length comes from pcg while the values are read from
							// int_pcg, so int_pcg must have at least as many entries as pcg.
							for (int d = 0; d < tmp_gun.pcg.size(); d++) {
								
									if (tmp_gun.int_pcg.get(d).intValue() == maxs1.get(d).intValue()) {
										mx.add(true);
										mn.add(false);
									} else if(tmp_gun.int_pcg.get(d).intValue() == mins1.get(d).intValue()){
										mn.add(true);
										mx.add(false);
									} else {
										mn.add(false);
										mx.add(false);
									}
							}
							activity.get().addValue(tmp_gun.pcg, n, mx, mn);
						}
					
					if (activity.get().have_clips) {
						Vector<Integer> mins2 = new Vector<Integer>();
						Vector<Integer> maxs2 = new Vector<Integer>();
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							for (int d = 0; d < tmp_gun.int_dmg.size(); d++) {
								if (maxs2.size() < (d +1)) maxs2.add(-1);
								if (mins2.size() < (d +1)) mins2.add(999999);
								// Clip damage is clips_count times the shell damage, for example 6
								// × 150 = 900; guns without a clip compute 0 but are kept out of
								// the extremes.
								value = (int)(tmp_gun.clips_count*tmp_gun.int_dmg.get(d));
								if (tmp_gun.clips_count != 0) {
									if (value > maxs2.get(d)) maxs2.set(d, value);
									if (value < mins2.get(d)) mins2.set(d, value);
								}
							}
						}
						
						for (n = 0; n < mins2.size(); n++) {
							if (mins2.get(n).equals(maxs2.get(n))) {
								maxs2.set(n, -1);
								mins2.set(n, 999999);
							}
						}
						
							activity.get().addChar(activity.get().getString(R.string.tank_info_baraban));
							for (n = 0; n < activity.get().compare.size(); n++) {
								c = activity.get().compare.get(n);
								Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
								mx = new Vector<Boolean>();
								mn = new Vector<Boolean>();
								Vector<String> values = new Vector<String>();
								for (int d = 0; d < tmp_gun.int_dmg.size(); d++) {									
										value = (int)(tmp_gun.clips_count*tmp_gun.int_dmg.get(d));
										if (value == maxs2.get(d)) {
											mx.add(true);
											mn.add(false);
										} else if(value == mins2.get(d)){
											mn.add(true);
											mx.add(false);
										} else {
											mn.add(false);
											mx.add(false);
										}
										values.add(divideThousands(value));
								}
								// A gun without a clip shows "-" even though flags were computed
								// for it above.
								if (tmp_gun.clips_count != 0) 
									activity.get().addValue(values, n, mx, mn);
								else activity.get().addValue("-", n);
							}
					}
					
					if (!activity.get().only_clips) {
						Vector<Float> minsf = new Vector<Float>();
						Vector<Float> maxsf = new Vector<Float>();
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							for (int d = 0; d < tmp_gun.int_dmg.size(); d++) {
								if (maxsf.size() < (d +1)) maxsf.add(-1f);
								if (minsf.size() < (d +1)) minsf.add(999999f);
								if (tmp_gun.clips_count == 0) {
									// Damage per minute is shots per minute times damage: a reload
									// of 7.5 gives 60 / 7.5 = 8 shots, and 300 damage each makes
									// 2400. Clip guns are kept out of the extremes and shown as
									// "-".
									float value_f = (float)(60f/tmp_gun.reload_time*tmp_gun.int_dmg.get(d));
									if (value_f > maxsf.get(d)) maxsf.set(d, value_f);
									if (value_f < minsf.get(d)) minsf.set(d, value_f);
								}
							}
						}
						
						for (n = 0; n < minsf.size(); n++) {
							if (minsf.get(n).equals(maxsf.get(n))) {
								maxsf.set(n, -1f);
								minsf.set(n, 999999f);
							}
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_dpm));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							mx = new Vector<Boolean>();
							mn = new Vector<Boolean>();
							Vector<String> values = new Vector<String>();
							for (int d = 0; d < tmp_gun.int_dmg.size(); d++) {
									float value_f = (float)(60f/tmp_gun.reload_time*tmp_gun.int_dmg.get(d));
									if (value_f == maxsf.get(d)) {
										mx.add(true);
										mn.add(false);
									} else if(value_f == minsf.get(d)){
										mn.add(true);
										mx.add(false);
									} else {
										mn.add(false);
										mx.add(false);
									}
									values.add(floatToString(value_f));
							}
							if (tmp_gun.clips_count == 0) {
								activity.get().addValue(values, n, mx, mn);
							} else {
								activity.get().addValue("-", n);
							}
						}
					}
					// Разброс
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						// Every spread row from here passes the minf test as the max flag, so the
						// smallest spread gets green_color; the four derived spread rows below
						// follow the same rule.
						if (tmp_gun.shotDispersionRadius > maxf) maxf = tmp_gun.shotDispersionRadius;
						if (tmp_gun.shotDispersionRadius < minf) minf = tmp_gun.shotDispersionRadius;
					}
					if (maxf == minf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_dispersion));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						activity.get().addValue(floatToString(tmp_gun.shotDispersionRadius), n, minf == tmp_gun.shotDispersionRadius, maxf == tmp_gun.shotDispersionRadius);
					}
					
					//Разброс после выстрела
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						// Spread after a shot is the base radius times afterShotDispFactor.
						float value_f = tmp_gun.shotDispersionRadius*tmp_gun.afterShotDispFactor;
						if (value_f > maxf) maxf = value_f;
						if (value_f < minf) minf = value_f;
					}
					if (maxf == minf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_afterShotDispersion));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						float value_f = tmp_gun.shotDispersionRadius*tmp_gun.afterShotDispFactor;
						activity.get().addValue(floatToString(value_f), n, minf == value_f, maxf == value_f);
					}
					
					//Разброс при повороте БАШНИ (СПГ)
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						// Turret-rotation spread multiplies the base radius, the gun's
						// turretRotationDispersionFactor and the selected turret's rotationSpeed.
						float value_f = tmp_gun.shotDispersionRadius*tmp_gun.turretRotationDispersionFactor*c.tank.turrets.get(c.selected_turret).rotationSpeed;
						if (value_f > maxf) maxf = value_f;
						if (value_f < minf) minf = value_f;
					}
					if (maxf == minf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_turretRotationDispersionSPG));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						float value_f = tmp_gun.shotDispersionRadius*tmp_gun.turretRotationDispersionFactor*c.tank.turrets.get(c.selected_turret).rotationSpeed;
						activity.get().addValue(floatToString(value_f), n, minf == value_f, maxf == value_f);
					}
					
					//Разброс при повороте КОРПУСА
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						// Hull-rotation spread multiplies the base radius, the chassis
						// rotationSpeed and its vehicleRotationDispersionFactor.
						float value_f = tmp_gun.shotDispersionRadius*c.tank.chassis.get(c.selected_chassis).rotationSpeed*c.tank.chassis.get(c.selected_chassis).vehicleRotationDispersionFactor;
						if (value_f > maxf) maxf = value_f;
						if (value_f < minf) minf = value_f;
					}
					if (maxf == minf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_chassisRotationDispersion));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						float value_f = tmp_gun.shotDispersionRadius*c.tank.chassis.get(c.selected_chassis).rotationSpeed*c.tank.chassis.get(c.selected_chassis).vehicleRotationDispersionFactor;
						activity.get().addValue(floatToString(value_f), n, minf == value_f, maxf == value_f);
					}
					
					// При движении
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						// Movement spread multiplies the base radius, the forward top speed and
						// the chassis vehicleMovementDispersionFactor.
						float value_f = tmp_gun.shotDispersionRadius*c.tank.max_speed_forvard*c.tank.chassis.get(c.selected_chassis).vehicleMovementDispersionFactor;
						if (value_f > maxf) maxf = value_f;
						if (value_f < minf) minf = value_f;
					}
					if (maxf == minf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_vehicleRotationDispersion));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						float value_f = tmp_gun.shotDispersionRadius*c.tank.max_speed_forvard*c.tank.chassis.get(c.selected_chassis).vehicleMovementDispersionFactor;
						activity.get().addValue(floatToString(value_f), n, minf == value_f, maxf == value_f);
					}
					
					//Время перезарядки
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						if (tmp_gun.reload_time > maxf) maxf = tmp_gun.reload_time;
						if (tmp_gun.reload_time < minf) minf = tmp_gun.reload_time;
					}
					if (maxf == minf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_reload_time));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						// The shortest reload gets green_color, since minf is passed as the max
						// flag.
						activity.get().addValue(floatToString(tmp_gun.reload_time), n, minf == tmp_gun.reload_time, maxf == tmp_gun.reload_time);
					}
					//Средний темп стрельбы
					maxf = -1;
					minf = 999999;
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						float value_f;
						if (tmp_gun.clips_count == 0) {
							// Without a clip this is simply 60 / reload. With a clip, 60 /
							// clips_rate is the in-clip interval; the reload plus clips_count
							// intervals, spread over clips_count shots, gives seconds per shot.
							// For reload 30, clips_rate 120 and 4 shots: (30 + 0.5 × 4) / 4 = 8 s,
							// so 7.5 shots a minute.
							value_f = 60/tmp_gun.reload_time;
						} else {
							value_f = 60/((tmp_gun.reload_time + (60/tmp_gun.clips_rate)*tmp_gun.clips_count)/tmp_gun.clips_count);
						}
						if (value_f > maxf) maxf = value_f;
						if (value_f < minf) minf = value_f;
					}
					if (maxf == minf) {
						maxf = -1;
						minf = 999999;	
					}
					activity.get().addChar(activity.get().getString(R.string.tank_info_fire_rate));
					for (n = 0; n < activity.get().compare.size(); n++) {
						c = activity.get().compare.get(n);
						Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
						float value_f;
						if (tmp_gun.clips_count == 0) {
							value_f = 60/tmp_gun.reload_time;
						} else {
							value_f = 60/((tmp_gun.reload_time + (60/tmp_gun.clips_rate)*tmp_gun.clips_count)/tmp_gun.clips_count);
						}
						// A higher rate of fire is flagged max.
						activity.get().addValue(floatToString(value_f), n, maxf == value_f, minf == value_f);
					}
					
					// Clip rows: only guns with a clip feed the extremes, and the others show "-".
					if (activity.get().have_clips) {
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							if (tmp_gun.clips_count != 0) {
								value = tmp_gun.clips_count;
								if (value > max) max = value;
								if (value < min) min = value;
							}
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
							activity.get().addChar(activity.get().getString(R.string.tank_info_clips_count));
							for (n = 0; n < activity.get().compare.size(); n++) {
								c = activity.get().compare.get(n);
								Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
								if (tmp_gun.clips_count == 0) activity.get().addValue("-", n);
								else activity.get().addValue(Integer.toString(tmp_gun.clips_count), n, max == tmp_gun.clips_count, min == tmp_gun.clips_count);
							}
							
						maxf = -1;
						minf = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							if (tmp_gun.clips_count != 0) {
								// In-clip reload is 60 / clips_rate, so a clips_rate of 120 gives
								// 0.5; the shortest gets green_color.
								float value_clip = 60/tmp_gun.clips_rate;
								if (value_clip > maxf) maxf = value_clip;
								if (value_clip < minf) minf = value_clip;
							}
						}
		
						if (maxf == minf) {
							maxf = -1;
							minf = 999999;	
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_incasete_reloadtime));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							if (tmp_gun.clips_count == 0) activity.get().addValue("-", n);
							else {
								float value_clip = 60/tmp_gun.clips_rate;
								activity.get().addValue(floatToString(value_clip), n, minf == value_clip, maxf == value_clip);
							}
						}
					}
						
						// Burst rows mirror the clip rows: only guns with a non-zero burst_count
						// are counted, the others show "-".
						if (activity.get().have_burst) {
							max = -1;
							min = 999999;
							for (n = 0; n < activity.get().compare.size(); n++) {
								c = activity.get().compare.get(n);
								Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
								if (tmp_gun.burst_count != 0) {
									value = tmp_gun.burst_count;
									if (value > max) max = value;
									if (value < min) min = value;
								}
							}
							if (min == max) {
								max = -1;
								min = 999999;	
							}
								activity.get().addChar(activity.get().getString(R.string.tank_info_burst_count));
								for (n = 0; n < activity.get().compare.size(); n++) {
									c = activity.get().compare.get(n);
									Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
									if (tmp_gun.burst_count == 0) activity.get().addValue("-", n);
									else activity.get().addValue(Integer.toString(tmp_gun.burst_count), n, max == tmp_gun.burst_count, min == tmp_gun.burst_count);
								}
					
							maxf = -1;
							minf = 999999;
							for (n = 0; n < activity.get().compare.size(); n++) {
								c = activity.get().compare.get(n);
								Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
								if (tmp_gun.burst_count != 0) {
									// Burst interval is 60 / burst_rate; the shortest gets
									// green_color.
									float value_clip = 60/tmp_gun.burst_rate;
									if (value_clip > maxf) maxf = value_clip;
									if (value_clip < minf) minf = value_clip;
								}
							}
							if (maxf == minf) {
								maxf = -1;
								minf = 999999;	
							}
							activity.get().addChar(activity.get().getString(R.string.tank_info_burst_rate));
							for (n = 0; n < activity.get().compare.size(); n++) {
								c = activity.get().compare.get(n);
								Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
								if (tmp_gun.burst_count == 0) activity.get().addValue("-", n);
								else {
									float value_clip = 60/tmp_gun.burst_rate;
									activity.get().addValue(floatToString(value_clip), n, minf == value_clip, maxf == value_clip);
								}
							}
	
						} // Конец очередей
					
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							value = tmp_gun.maxAmmo;
							if (value > max) max = value;
							if (value < min) min = value;
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
						//Количество снарядов
						activity.get().addChar(activity.get().getString(R.string.tank_info_shells_count));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							// More ammunition is flagged max.
							activity.get().addValue(Integer.toString(tmp_gun.maxAmmo), n, max == tmp_gun.maxAmmo, min == tmp_gun.maxAmmo);
						}
					
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							value = c.tank.turrets.get(c.selected_turret).vision;
							if (value > max) max = value;
							if (value < min) min = value;
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
						
						// Обзорность
						activity.get().addChar(activity.get().getString(R.string.tank_info_vision));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							// A longer view range is flagged max.
							activity.get().addValue(Integer.toString(c.tank.turrets.get(c.selected_turret).vision), n, max == c.tank.turrets.get(c.selected_turret).vision, min == c.tank.turrets.get(c.selected_turret).vision);
						}
						
						// Дальность
						Vector<Integer> mins2 = new Vector<Integer>();
						Vector<Integer> maxs2 = new Vector<Integer>();
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							for (int d = 0; d < tmp_gun.int_distances.size(); d++) {
								if (maxs2.size() < (d +1)) maxs2.add(-1);
								if (mins2.size() < (d +1)) mins2.add(999999);
								if (tmp_gun.int_distances.get(d) > maxs2.get(d)) maxs2.set(d, tmp_gun.int_distances.get(d));
								if (tmp_gun.int_distances.get(d) < mins2.get(d)) mins2.set(d, tmp_gun.int_distances.get(d));
							}
						}
						
						for (n = 0; n < mins2.size(); n++) {
							if (mins2.get(n).equals(maxs2.get(n))) {
								maxs2.set(n, -1);
								mins2.set(n, 999999);
							}
						}
						 
							activity.get().addChar(activity.get().getString(R.string.info_maxlength) + ", " + activity.get().getString(R.string.info_m));
							for (n = 0; n < activity.get().compare.size(); n++) {
								c = activity.get().compare.get(n);
								Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
								mx = new Vector<Boolean>();
								mn = new Vector<Boolean>();
								for (int d = 0; d < tmp_gun.int_distances.size(); d++) {								
									if (tmp_gun.int_distances.get(d).intValue() == maxs2.get(d).intValue()) {
											mx.add(true);
											mn.add(false);
									} else if(tmp_gun.int_distances.get(d).intValue() == mins2.get(d).intValue()){
											mn.add(true);
											mx.add(false);
									} else {
										mn.add(false);
										mx.add(false);
									}
								}
								activity.get().addValue(tmp_gun.dinstances, n, mx, mn);
							}
						
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							if (c.tank.radios.get(c.selected_radio).distance > max) max = c.tank.radios.get(c.selected_radio).distance;
							if (c.tank.radios.get(c.selected_radio).distance < min) min = c.tank.radios.get(c.selected_radio).distance;
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_distance));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							// A longer radio range is flagged max.
							activity.get().addValue(Integer.toString(c.tank.radios.get(c.selected_radio).distance), n, max == c.tank.radios.get(c.selected_radio).distance, min == c.tank.radios.get(c.selected_radio).distance);
						}
						
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							// Minimum repair cost is Math.round of total health times the
							// vehicle's repairCost, for example 1250 × 1.5 = 1875; the cheapest
							// gets green_color.
							value = Math.round((c.tank.hull_health + c.tank.turrets.get(c.selected_turret).maxHealth)*c.tank.repairCost);
							if (value > max) max = value;
							if (value < min) min = value;
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_min_repairCost));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							value = Math.round((c.tank.hull_health + c.tank.turrets.get(c.selected_turret).maxHealth)*c.tank.repairCost);
							activity.get().addValue(divideThousands(value), n, min == value, max == value);
						}
						
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							// Maximum repair cost adds, to the minimum above, maxModuleHealth
							// times repairCost for the selected chassis, engine, radio, surveying
							// device, turret rotator and gun, plus the fuel tank and the ammo bay.
							value = Math.round((c.tank.hull_health + c.tank.turrets.get(c.selected_turret).maxHealth)*c.tank.repairCost + (c.tank.chassis.get(c.selected_chassis).maxModuleHealth * c.tank.chassis.get(c.selected_chassis).repairCost) + (c.tank.engines.get(c.selected_engine).maxModuleHealth * c.tank.engines.get(c.selected_engine).repairCost) + (c.tank.radios.get(c.selected_radio).maxModuleHealth * c.tank.radios.get(c.selected_radio).repairCost) + (c.tank.turrets.get(c.selected_turret).survey_maxModuleHealth * c.tank.turrets.get(c.selected_turret).SurveyingDevicerepairCost) + (c.tank.turrets.get(c.selected_turret).rotator_maxModuleHealth * c.tank.turrets.get(c.selected_turret).TurretRotatorrepairCost) + (tmp_gun.maxModuleHealth * tmp_gun.repairCost) +(c.tank.fuelTankMaxHealth * c.tank.fuelTankrepairCost) + (c.tank.ammoBayrepairCost*c.tank.ammoBayMaxHealth));
							if (value > max) max = value;
							if (value < min) min = value;
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_max_repairCost));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							Gun tmp_gun = c.tank.turrets.get(c.selected_turret).guns.get(c.selected_gun);
							value = Math.round((c.tank.hull_health + c.tank.turrets.get(c.selected_turret).maxHealth)*c.tank.repairCost + (c.tank.chassis.get(c.selected_chassis).maxModuleHealth * c.tank.chassis.get(c.selected_chassis).repairCost) + (c.tank.engines.get(c.selected_engine).maxModuleHealth * c.tank.engines.get(c.selected_engine).repairCost) + (c.tank.radios.get(c.selected_radio).maxModuleHealth * c.tank.radios.get(c.selected_radio).repairCost) + (c.tank.turrets.get(c.selected_turret).survey_maxModuleHealth * c.tank.turrets.get(c.selected_turret).SurveyingDevicerepairCost) + (c.tank.turrets.get(c.selected_turret).rotator_maxModuleHealth * c.tank.turrets.get(c.selected_turret).TurretRotatorrepairCost) + (tmp_gun.maxModuleHealth * tmp_gun.repairCost) +(c.tank.fuelTankMaxHealth * c.tank.fuelTankrepairCost) + (c.tank.ammoBayrepairCost*c.tank.ammoBayMaxHealth));
							activity.get().addValue(divideThousands(value), n, min == value, max == value);
						}
						
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							value = c.tank.fuelTankMaxHealth;
							if (value > max) max = value;
							if (value < min) min = value;
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_fuelTankMaxHealth));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							// More fuel tank health is flagged max; the three module health rows
							// that follow use the same order.
							activity.get().addValue(Integer.toString(c.tank.fuelTankMaxHealth), n, max == c.tank.fuelTankMaxHealth, min == c.tank.fuelTankMaxHealth);
						}
						
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							value = c.tank.fuelTankMaxRegenHealth;
							if (value > max) max = value;
							if (value < min) min = value;
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_fuelTankMaxRegenHealth));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							activity.get().addValue(Integer.toString(c.tank.fuelTankMaxRegenHealth), n, max == c.tank.fuelTankMaxRegenHealth, min == c.tank.fuelTankMaxRegenHealth);
						}
						
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							value = c.tank.ammoBayMaxHealth;
							if (value > max) max = value;
							if (value < min) min = value;
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_ammoBayMaxHealth));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							activity.get().addValue(Integer.toString(c.tank.ammoBayMaxHealth), n, max == c.tank.ammoBayMaxHealth, min == c.tank.ammoBayMaxHealth);
						}
						
						max = -1;
						min = 999999;
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							value = c.tank.ammoBayMaxRegenHealth;
							if (value > max) max = value;
							if (value < min) min = value;
						}
						if (min == max) {
							max = -1;
							min = 999999;	
						}
						activity.get().addChar(activity.get().getString(R.string.tank_info_ammoBayMaxRegenHealth));
						for (n = 0; n < activity.get().compare.size(); n++) {
							c = activity.get().compare.get(n);
							activity.get().addValue(Integer.toString(c.tank.ammoBayMaxRegenHealth), n, max == c.tank.ammoBayMaxRegenHealth, min == c.tank.ammoBayMaxRegenHealth);
						}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void params){
				// Runs on the main thread once the load ends; if the activity has been collected,
				// nothing is attached. Because onPostExecute already runs on the main thread,
				// runOnUiThread runs GetDataPost straight away.
				final CompareActivity act = activity.get();
				if (act == null) return;
				act.runOnUiThread(new Runnable() {
					public void run() {
						act.GetDataPost(activity);
					}
				});
			}
		}
	 
	/**
	 * Attaches the built views to the current layout, looking every container up by id, so a load
	 * that outlived a pause lands in the layout inflated by the latest setViewData. Nothing
	 * happens when the activity is gone or the layout has no tank_names view.
	 */
	public void GetDataPost (final WeakReference<CompareActivity> activity) {
		if ((activity.get() != null) && (activity.get().tanks_labels != null)) {
			if (activity.get().findViewById(R.id.tank_names) != null) {
			// Переносим названия
			int n;
			// Called from the main thread, so each runOnUiThread body runs immediately and the
			// labels are added in column order.
			for (n = 0; n < activity.get().tanks_labels.size(); n++) {
				final int d = n;
				activity.get().runOnUiThread(new Runnable(){
					public void run(){
						((LinearLayout)activity.get().findViewById(R.id.tank_names)).addView(activity.get().tanks_labels.get(d));
					}
				});
			}
			// bg flips before it is tested, so the first row label and every second one after it
			// get the tile background.
			activity.get().bg = false;
			for (n = 0; n < activity.get().char_labels.size(); n++) {
				
				final int finalN = n;
				activity.get().bg = !activity.get().bg;
				if (activity.get().char_labels.get(n).type == 1) {
					if (activity.get().bg) activity.get().char_labels.get(n).layout.setBackgroundResource(R.drawable.compare_item_tile);
					activity.get().runOnUiThread(new Runnable(){
						public void run(){
							((LinearLayout)activity.get().findViewById(R.id.titles)).addView(activity.get().char_labels.get(finalN).layout);
						}
					});	
				} else {
					if (activity.get().bg) activity.get().char_labels.get(n).text.setBackgroundResource(R.drawable.compare_item_tile);
					activity.get().runOnUiThread(new Runnable(){
						public void run(){
							((LinearLayout)activity.get().findViewById(R.id.titles)).addView(activity.get().char_labels.get(finalN).text);
						}
					});
				}
			}
			// The toggle restarts for each column, so cell k in every column gets the same stripe
			// as row label k.
			for (n = 0; n < activity.get().char_cols.size(); n++) {
				activity.get().bg = false;
				for (int d = 0; d < activity.get().char_cols.get(n).getChildCount(); d++) {
					activity.get().bg = !activity.get().bg;
					if (activity.get().bg) activity.get().char_cols.get(n).getChildAt(d).setBackgroundResource(R.drawable.compare_item_tile);
				}
			}
			for (n = 0; n < activity.get().char_cols.size(); n++) {
				final int finalN = n;
				
				activity.get().runOnUiThread(new Runnable(){public void run(){
					((LinearLayout)activity.get().findViewById(R.id.content)).addView(activity.get().char_cols.get(finalN));
					}});				
			}
			
		
			// The first layout pass runs after 500 ms, giving the newly attached views time to be
			// measured; it checks the activity again because the handler may fire after the
			// activity is gone.
			Handler mHandler = layoutHandler; 
			mHandler.postDelayed(new Runnable() { 
			public void run() { 
				if (activity.get() != null) activity.get().WaitFowLP();
				} 
			},500);
			}
		}
	}
	
	/**
	 * Second pass: once every row label reports have_size, it gives the n-th cell of every column
	 * the height of label n, so each row has the same height in the label pane and in the value
	 * columns.
	 */
	public void WaitForSecondLP() {
		boolean all = true;
		for (int n = 0; n < char_labels.size(); n++) {
			if (char_labels.get(n).type == 1) {
				// Any label without a size keeps all false, and the pass re-posts itself every 500
				// ms until every label reports one.
				all = all && char_labels.get(n).layout.have_size;
			} else {
				all = all && char_labels.get(n).text.have_size;
			}
		}
		if (all) {
			int h;
			for (int n = 0; n < char_labels.size(); n++) {
				if (char_labels.get(n).type == 1) {
					h = char_labels.get(n).layout.ar3bHeight;
				} else {
					h = char_labels.get(n).text.ar3bHeight;
				}
				for (int col = 0; col < char_cols.size(); col++) {
					final LinearLayout.LayoutParams value_lp;
					// If a column has no child at position n, the exception ends the pass here
					// without scheduling WaitForCols.
					try {
						value_lp = (LinearLayout.LayoutParams)char_cols.get(col).getChildAt(n).getLayoutParams();
					} catch (Exception e) {
						return;
					}
					// The params object is changed in place and then reapplied through
					// setLayoutParams, which makes the cell lay itself out again at the new
					// height.
					value_lp.height = h;
					final int finalN = n;
					final int finalCol = col;
					runOnUiThread(new Runnable(){
						public void run(){
							char_cols.get(finalCol).getChildAt(finalN).setLayoutParams(value_lp);
						}
					});
				};
			}
			
			// Column widths are set in a third pass 500 ms later, once the new heights have been
			// applied.
			Handler mHandler2 = layoutHandler; 
			mHandler2.postDelayed(new Runnable() { 
			public void run() { 
				WaitForCols();
				} 
			},500);
		
		} else {
			Handler mHandler = layoutHandler; 
			mHandler.postDelayed(new Runnable() { 
			public void run() { 
				WaitForSecondLP();
				} 
			},500);
		}
	}
			
	/**
	 * First pass: once every row label has a size, it finds the widest label and caps it at half
	 * the screen width. On a 1080 px screen a widest label of 600 px becomes 540, and every label
	 * is then given that width.
	 */
	public void WaitFowLP() {		
			boolean all = true;
			for (int n = 0; n < char_labels.size(); n++) {
				if (char_labels.get(n).type == 1) {
					all = all && char_labels.get(n).layout.have_size;
				} else {
					all = all && char_labels.get(n).text.have_size;
				}
			}
			if (all) {
				int tmp_w;
				int max_w = 0;
				for (int n = 0; n < char_labels.size(); n++) {
					if (char_labels.get(n).type == 1) {
						tmp_w = char_labels.get(n).layout.ar3bWidth;
					} else {
						tmp_w = char_labels.get(n).text.ar3bWidth;
					}
					if (tmp_w > max_w) max_w = tmp_w;
				}
				LinearLayout.LayoutParams lp;
				final LinearLayout.LayoutParams finalLp;
				if (max_w > (metrics.widthPixels/2f)) {
					max_w = Math.round((float)(metrics.widthPixels/2f));
					for (int n = 0; n < char_labels.size(); n++) {
						final int finalN = n;
						if (char_labels.get(n).type == 1) {
							final LinearLayout.LayoutParams labelLp = (LinearLayout.LayoutParams)char_labels.get(n).layout.getLayoutParams();
							labelLp.width = max_w;
							runOnUiThread(new Runnable(){
								public void run(){
									char_labels.get(finalN).layout.setLayoutParams(labelLp);
									// have_size is cleared so WaitForSecondLP waits until this
									// resized label reports again; labels that were not resized
									// keep their flag.
									char_labels.get(finalN).layout.have_size = false;
								}
								});
						} else {
							final LinearLayout.LayoutParams labelLp = (LinearLayout.LayoutParams)char_labels.get(n).text.getLayoutParams();
							labelLp.width = max_w;
							runOnUiThread(new Runnable(){
									public void run(){
										char_labels.get(finalN).text.setLayoutParams(labelLp);
										char_labels.get(finalN).text.have_size = false;
									}
									});
						}
					}
				}
				// The label pane width is added to the running total: 20 px at the start plus 540
				// gives 560.
				width_summ += max_w;
				try {
					// The corner view gets the label pane's width; if it cannot be found, the pass
					// ends and no later pass is scheduled.
					lp = (LinearLayout.LayoutParams)findViewById(R.id.corner).getLayoutParams();
				} catch (Exception e) {
					return;
				}
				lp.width = max_w;
				finalLp = lp;
				runOnUiThread(new Runnable(){
				public void run(){
					findViewById(R.id.corner).setLayoutParams(finalLp);
				}
				});
				
				Handler mHandler = layoutHandler; 
				mHandler.postDelayed(new Runnable() { 
				public void run() { 
					WaitForSecondLP();
					} 
				},500);
			
			} else {
					Handler mHandler = layoutHandler; 
					mHandler.postDelayed(new Runnable() { 
					public void run() { 
						WaitFowLP();
						} 
					},500);
				}
		}
		
		/**
		 * Third pass: waits until every header label and every cell reports its size, then gives
		 * each column, header included, the width of its widest member, finishes the table and
		 * removes the loading screen.
		 */
		public void WaitForCols() {
			boolean all = true;
			int max_w = 0;
			for (int n = 0; n < tanks_labels.size(); n++) {
				all = all && tanks_labels.get(n).have_size;
			}	
			for (int col = 0; col < char_cols.size(); col++) {
				// Reading tanks_labels by column index relies on there being one header label per
				// column.
				all = all && tanks_labels.get(col).have_size;
				for (int n = 0; n < char_cols.get(col).getChildCount(); n++) {
					// Cells are told apart by class name: a CompateTextView is a single-value
					// cell, and anything else is cast to CompareTankLabel, the three-slot cell.
					if (char_cols.get(col).getChildAt(n).getClass().getSimpleName().equals("CompateTextView")) {
						all = all && ((CompateTextView)char_cols.get(col).getChildAt(n)).have_size;
					} else {
						all = all && ((CompareTankLabel)char_cols.get(col).getChildAt(n)).have_size;
					}
				}
			}
			if (all)  {
				for (int col = 0; col < char_cols.size(); col++) {
					max_w = tanks_labels.get(col).ar3bWidth;
					for (int n = 0; n < char_cols.get(col).getChildCount(); n++) {
						if (char_cols.get(col).getChildAt(n).getClass().getSimpleName().equals("CompateTextView")) {
							if (((CompateTextView)char_cols.get(col).getChildAt(n)).ar3bWidth > max_w) {
								max_w = ((CompateTextView)char_cols.get(col).getChildAt(n)).ar3bWidth;
							}
						} else {
							if (((CompareTankLabel)char_cols.get(col).getChildAt(n)).ar3bWidth > max_w) {
								max_w = ((CompareTankLabel)char_cols.get(col).getChildAt(n)).ar3bWidth;
							}
						}
					}		

					// Each column's width joins the total; columns of 200 and 220 px bring 560 to
					// 980.
					width_summ += max_w;	
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tanks_labels.get(col).getLayoutParams();
					lp.width = max_w;
					final LinearLayout.LayoutParams finalLp = lp;									
					final int finalCol = col;
					runOnUiThread(new Runnable(){
						public void run(){
							tanks_labels.get(finalCol).setLayoutParams(finalLp);
						}
						});
											
					for (int n = 0; n < char_cols.get(col).getChildCount(); n++) {
						lp = (LinearLayout.LayoutParams)char_cols.get(col).getChildAt(n).getLayoutParams();
						lp.width = max_w;
						final LinearLayout.LayoutParams finalLp1 = lp;
						final int finalN = n;
						final int finalCol1 = col;
						runOnUiThread(new Runnable(){
							public void run(){
								char_cols.get(finalCol1).getChildAt(finalN).setLayoutParams(finalLp1);
							}});
							
					}
				}
		
				// Заполняем оставшуюся ширину экрана пустой колонкой
				if (width_summ < metrics.widthPixels) {
					final LinearLayout rasporka = new LinearLayout(this);
					rasporka.setOrientation(LinearLayout.VERTICAL);
					final int w = metrics.widthPixels - width_summ;
					int h;
					TextView zaglushka;
					bg = false;
					for (int n = 0; n < char_labels.size(); n++) {
						bg = !bg;
						if (char_labels.get(n).type == 1) {
							h = char_labels.get(n).layout.ar3bHeight;
						} else {
							h = char_labels.get(n).text.ar3bHeight;
						}
						zaglushka = new TextView(this);
						if (bg) zaglushka.setBackgroundResource(R.drawable.compare_item_tile);
						rasporka.addView(zaglushka, new LinearLayout.LayoutParams(w, h));
					}
				try {
					runOnUiThread(new Runnable(){public void run(){
						((LinearLayout)findViewById(R.id.content)).addView(rasporka, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
					}});
				} catch (Exception e) {
					return;
				}
					
				}
		
		
		// Final step: close the loading dialog, lift the orientation lock set in setViewData, and
		// make the finished table visible.
		if (dialog.isShowing()) dialog.dismiss();
		CompareActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		runOnUiThread(new Runnable() {
				public void run() {
					CompareActivity.this.findViewById(R.id.compare_global).setVisibility(View.VISIBLE);
				}});
		} else {
			// Some view has no size yet, so the pass tries again in 500 ms.
			Handler mHandler = layoutHandler; 
				mHandler.postDelayed(new Runnable() { 
						public void run() { 
							WaitForCols();
							} 
					},500);
 
		}
	}		
	
	/**
	 * Adds a plain cell with no colour.
	 */
	public void addValue (String value, int n) {
		addValue(value, n, false, false);
	}
	
	/**
	 * Single-value cell appended to column n; when both flags are true, max wins and the text gets
	 * green_color.
	 */
	public void addValue (String value, int n, boolean max, boolean min) {
		CompateTextView tmp = (CompateTextView) LayoutInflater.from(this).inflate(R.layout.compare_char_item, null);
		if (max) tmp.setTextColor(Color.parseColor(green_color));
		else if (min) tmp.setTextColor(Color.parseColor(red_color));
		tmp.setText(value);
		char_cols.get(n).addView(tmp);
	}
	
	/**
	 * Builds all-false flag lists of the value's length, so the multi-value cell gets no colours.
	 */
	public void addValue (Vector<String> value, int n) {
		Vector<Boolean> max = new Vector<Boolean>();
		Vector<Boolean> min = new Vector<Boolean>();
		int z;
		for (z = 0; z < value.size(); z++) {
			min.add(false);
			max.add(false);
		}
		addValue(value, n, max, min);
	}
	
	/**
	 * Multi-value cell with one to three strings in info_1 to info_3. Two values hide r_2 and
	 * info_3; one value also hides r_1 and info_2. value must hold at least one string. A flag
	 * list shorter than value leaves the extra slots uncoloured, and since min is applied after
	 * max, a slot flagged both ends up red_color.
	 */
	public void addValue (Vector<String> value, int n, Vector<Boolean> max, Vector<Boolean> min) {
		CompareTankLabel tmp = (CompareTankLabel) LayoutInflater.from(this).inflate(R.layout.compare_char_item_three, null);
		if (value.size() == 2) {
			tmp.findViewById(R.id.r_2).setVisibility(View.GONE);
			tmp.findViewById(R.id.info_3).setVisibility(View.GONE);
		}
		if (value.size() == 1) {
			tmp.findViewById(R.id.r_1).setVisibility(View.GONE);
			tmp.findViewById(R.id.info_2).setVisibility(View.GONE);
			tmp.findViewById(R.id.r_2).setVisibility(View.GONE);
			tmp.findViewById(R.id.info_3).setVisibility(View.GONE);
		}
		((TextView) tmp.findViewById(R.id.info_1)).setText(value.get(0));

		if (!max.isEmpty() && max.get(0)) {
			((TextView) tmp.findViewById(R.id.info_1)).setTextColor(Color.parseColor(green_color));
		}

		if (!min.isEmpty() && min.get(0)) {
			((TextView) tmp.findViewById(R.id.info_1)).setTextColor(Color.parseColor(red_color));
		}
		
		if (value.size() > 1) {
			((TextView) tmp.findViewById(R.id.info_2)).setText(value.get(1));

			if (max.size() > 1 && max.get(1)) {
				((TextView) tmp.findViewById(R.id.info_2)).setTextColor(Color.parseColor(green_color));
			}

			if (min.size() > 1 && min.get(1)) {
				((TextView) tmp.findViewById(R.id.info_2)).setTextColor(Color.parseColor(red_color));
			}
		}
		
		if (value.size() > 2) {
			((TextView) tmp.findViewById(R.id.info_3)).setText(value.get(2));

			if (max.size() > 2 && max.get(2)) {
				((TextView) tmp.findViewById(R.id.info_3)).setTextColor(Color.parseColor(green_color));
			}

			if (min.size() > 2 && min.get(2)) {
				((TextView) tmp.findViewById(R.id.info_3)).setTextColor(Color.parseColor(red_color));
			}
		}
	
		char_cols.get(n).addView(tmp);
	}
	
	/**
	 * Adds only the row label; its index must line up with the cells, so callers follow it with
	 * exactly one addValue per column.
	 */
	public void addChar (String name) {
		CompateTextView tmp = (CompateTextView) LayoutInflater.from(this).inflate(R.layout.compare_char_title, null);
		tmp.setText(name);
		CompareValueItem i = new CompareValueItem(tmp);
		char_labels.add(i);
	}
	// Переопределяем ActionBar, добавляем кнопку
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the clear button handled in onOptionsItemSelected.
		menu.add(0, 1, 1, R.string.actionbar_compareclear_title)
		.setIcon(R.drawable.clear_compare)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return super.onCreateOptionsMenu(menu);
	}
	
	// очистка сравнения
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		AlertDialog.Builder builder;
		AlertDialog alert;
		
		// Id 1 asks for confirmation and, on yes, deletes every row of the compare table and
		// closes the screen. The home button closes the screen, and any other item goes to the
		// base class.
		switch(item.getItemId()) {
		case 1:
			builder = new AlertDialog.Builder(this);
			
			builder.setMessage(R.string.clear_compare_comfirm)
			.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					DbProvider provider = new DbProvider(CompareActivity.this);
					SQLiteDatabase db = provider.getWritableDatabase();
					db.execSQL("DELETE FROM compare");
					db.close();
					CompareActivity.this.finish();
				}
			})
			.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
					alert = builder.create();
					alert.show();	
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	

	
	// Останавливаем диалог, освобождаем drawable
	@Override 
	public void onPause() {
		super.onPause();
		// Closes the loading dialog if it is still showing, passes the root content view to
		// unbindDrawables, then asks the runtime for a garbage collection.
		if ((dialog != null) && dialog.isShowing()) dialog.dismiss();
		unbindDrawables(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	} 

	
	// Устанавливаем данные
	@Override 
	public void onResume() {
		// The layout is rebuilt on every resume, and the data too unless a load is still running.
		super.onResume();
		// Pending layout passes belong to the layout that setViewData is about to replace, so they
		// are dropped before a new layout is inflated.
		layoutHandler.removeCallbacksAndMessages(null);
		setViewData();
	}
	
	/**
	 * Inflates a fresh layout, locks rotation, links the scroll views and starts a load unless one
	 * is still running.
	 */
	public void setViewData() {
		// A fresh content view on every resume, so GetDataPost and the passes always look up
		// containers in the current layout.
		setContentView(R.layout.activity_compare);
		mLockScreenRotation();
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.compare);
		actionBar.setDisplayHomeAsUpEnabled(true);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = getResources().getDisplayMetrics().density;
		// Start of the running width: 10 dp, which is 20 px at density 2.
		width_summ =  Math.round(10*density);
		((SmartHorizontalScroll)findViewById(R.id.header_horizontal_scroll)).setScrollViewListener(new SmartScrollListner() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				((SmartHorizontalScroll)findViewById(R.id.content_horizontal_scroll)).scrollTo(l, t);
			}
		});
		((SmartHorizontalScroll)findViewById(R.id.content_horizontal_scroll)).setScrollViewListener(new SmartScrollListner() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				((SmartHorizontalScroll)findViewById(R.id.header_horizontal_scroll)).scrollTo(l, t);
			}
		});
		((SmartScrollView)findViewById(R.id.titles_scroll)).setScrollViewListener(new SmartScrollListner() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				((SmartScrollView)findViewById(R.id.content_vertical_scroll)).scrollTo(l, t);
			}
		});
			
		((SmartScrollView)findViewById(R.id.content_vertical_scroll)).setScrollViewListener(new SmartScrollListner() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				((SmartScrollView)findViewById(R.id.titles_scroll)).scrollTo(l, t);
			}
		});
		// Loads data and builds views in the background. The result goes to GetDataPost. A load
		// still running from before a pause delivers into the new layout instead.
		if ((task != null) && (task.getStatus() != AsyncTask.Status.FINISHED)) {
			// The dialog created by the running task's onPreExecute is shown again over the new
			// layout.
			if (dialog != null) dialog.show();
		} else {
			task = new GetData (CompareActivity.this);
			task.execute();
		}
	}
	
	/**
	 * No layout is set here; onResume builds it through setViewData.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this._ACTIVITY_ID = 1;
	}


	/**
	 * n is the column index from the tapped label's tag. The prompt replaces %s with the vehicle's
	 * short name; yes deletes that vehicle's row by record_id.
	 */
	public void removeFromCompare(final int n) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_compare_comfirm).replace("%s", compare.get(n).tank.short_name))
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					DbProvider provider = new DbProvider(CompareActivity.this);
					SQLiteDatabase db = provider.getWritableDatabase();
					db.execSQL("DELETE FROM compare where id = " + Integer.toString(compare.get(n).record_id));
					db.close();
					compare.remove(n);
					// With fewer than two vehicles left the screen closes. Otherwise the table is
					// hidden, its three containers cleared and the width reset, and a new GetData
					// reloads from the database, which no longer holds the deleted row.
					if (compare.size() < 2) {
						CompareActivity.this.finish();
					} else {
						((RelativeLayout)findViewById(R.id.compare_global)).setVisibility(View.INVISIBLE);
						((LinearLayout)findViewById(R.id.tank_names)).removeAllViews();
						((LinearLayout)findViewById(R.id.titles)).removeAllViews();
						((LinearLayout)findViewById(R.id.content)).removeAllViews();
						width_summ = Math.round(10*density);
						task = new GetData (CompareActivity.this);
						task.execute();
					}
				}
		})
		.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
				AlertDialog alert = builder.create();
				alert.show();
		
	}
}
