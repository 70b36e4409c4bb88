/*
 * Provides the rows of a drop-down list for either one tank's modules or a second tank's guns and
 * the shells of one of its guns. The value in list_type picks the data: 1 to 5 read the guns,
 * turrets, radios, engines or chassis of tank; 7 reads the guns of shotTank; 8 reads the shells of
 * the shotTank gun at index fire_selected_gun. Callers set that state through updateData, setType
 * and setShotTank before the list asks for rows. getCount, getItem, isEnabled and getView all
 * switch on the same list_type, so they stay in step. The enables array holds one status code per
 * row, which isEnabled and getView both read.
 */
package com.telvelor.wot.knowlege.adapters;

import android.app.Activity;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

import java.lang.ref.WeakReference;

public class ModuleDropDownAdapter extends BaseAdapter{

	/**
	 * Status codes stored per row in enables. Only ENABLED (0) leaves a row selectable; any other
	 * value greys the row out and picks the error text shown in getView.
	 */
	public final static int ENABLED = 0, BIG_MASS = 1, LITTLE_MAX_MASS = 2, BAD_TURRET = 3, BAD_GUN = 4;
	
	/**
	 * Index of the fitted item in each of tank's lists. The row at that index gets the selected
	 * background and is refused by isEnabled.
	 */
	private int selected_gun = 0, selected_turret = 0, selected_radio = 0, selected_engine = 0, selected_chassis = 0; 
	//shotingtank
	private Integer fire_selected_gun = 0, fire_selected_shell = 0;
	/**
	 * Source tank for list types 1 to 5.
	 */
	private Tank tank;
	/**
	 * Held weakly so the adapter does not keep the activity alive. Every inflation, string and
	 * resource lookup goes through activity.get().
	 */
	private WeakReference<Activity> activity;
	/**
	 * Screen density that turns dp sizes in getView into pixels. For example, 74 dp at density 2.0
	 * becomes 148 px.
	 */
	private float density;
	/**
	 * Selects which list is shown. Values 1 to 5, 7 and 8 are handled; any other value, including
	 * the default 0, gives getCount a result of 0.
	 */
	private int list_type;
	/**
	 * One status code per row, indexed directly by position in isEnabled and getView. It must be
	 * at least as long as the current list.
	 */
	private int[] enables;
	/**
	 * Caches the row's child views so a recycled row is not searched again on every bind.
	 */
	static class ViewHolder{
		TextView title, price, exp, gold, line1, line2, error;
		ImageView level, bg, exp_image, gold_image;
		Button infobutton;
	}
	/**
	 * One listener shared by every info button. Each button's tag holds its row position, so the
	 * listener can tell which row was tapped.
	 */
	private View.OnClickListener info_listner;
	
	/**
	 * Source tank for list types 7 and 8. It is set only through setShotTank.
	 */
	private Tank shotTank;
	
	/**
	 * Returning false makes the list ask isEnabled for each row.
	 */
	public boolean areAllItemsEnabled(){
		return false;
	}
	
	/**
	 * A row is disabled when its status code is non-zero or when it is the entry already selected
	 * in the current list. For example, with type 3, selected_radio 2 and all codes 0, positions
	 * 0, 1 and 3 are enabled and 2 is not. Types with no case here, such as 6, rely only on the
	 * status check.
	 */
	public boolean isEnabled(int position){
		if (enables[position] != 0)
			return false;
		boolean enabled = true;
		switch (list_type){
		case 1:
			if (position == selected_gun)
				enabled = false;
		break;
		case 2:
			if (position == selected_turret)
				enabled = false;
		break;
		case 3:
			if (position == selected_radio)
				enabled = false;
		break;
		case 4:
			if (position == selected_engine)
				enabled = false;
		break;
		case 5:
			if (position == selected_chassis)
				enabled = false;
		break;
		case 7:
			if (position == fire_selected_gun)
				enabled = false;
		break;
		case 8:
			if (position == fire_selected_shell)
				enabled = false;			
		break;
		}
		return enabled;
	}
	
	/**
	 * list_type is set to 0 before notifyDataSetChanged runs, so any getCount made during that
	 * notification sees zero rows. The new type, selections and status array are stored
	 * afterwards, and this method sends no second notification. The en array is stored as the same
	 * reference, not copied.
	 */
	public void updateData(int gun, int turret, int radio, int engine, int chassis, int f_gun_id, int f_shell_id, int tp, int en[]){
		list_type = 0;
		notifyDataSetChanged();
		list_type = tp;
		selected_chassis = chassis;
		selected_engine = engine;
		selected_gun = gun;
		selected_radio = radio;
		selected_turret = turret;
		fire_selected_gun = f_gun_id;
		fire_selected_shell = f_shell_id;
		enables = en;
	}
	
	/**
	 * The constructor sets no list type or status array, so the list reports zero rows until a
	 * type is set.
	 */
	public ModuleDropDownAdapter(Tank tank, float density, Activity activity, View.OnClickListener listner){
		this.tank = tank;
		this.activity = new WeakReference<Activity>(activity);
		this.density = density;
		info_listner = listner;
	}
	
	/**
	 * Nine types cover every value 0 to 8 that getItemViewType can return from list_type.
	 */
	public int getViewTypeCount(){
		return 9;
	}
	
	/**
	 * All rows share the current list_type, so recycled rows only come from the same kind of list.
	 */
	public int getItemViewType(int position) {
		return list_type;}
	
	/**
	 * Changes the list kind without notifying the list and without touching selections or the
	 * status array.
	 */
	public void setType(int type){
		list_type = type;}
	public void setShotTank(Tank stank){
		shotTank = stank;}
	
	
	/**
	 * Row count for the current list. For example, type 8 with fire_selected_gun 1 counts the
	 * shells of the shotTank gun at index 1.
	 */
	public int getCount(){
		switch (list_type){
		case 1:
			return tank.guns.size();
		case 2:
			return tank.turrets.size();
		case 3:
			return tank.radios.size();
		case 4:
			return tank.engines.size();
		case 5:
			return tank.chassis.size();
		case 7: //shotingtanks guns
			return shotTank.guns.size();
		case 8:	//shotingtank shells
			return shotTank.guns.get(fire_selected_gun).shells.size();
		}
		return 0;
	}
	
	/**
	 * Follows the same switch as getCount, so each position maps to the item counted there.
	 * Unhandled types give null.
	 */
	public Object getItem(int position){
		switch (list_type){
		case 1:
			return tank.guns.get(position);
		case 2:
			return tank.turrets.get(position);
		case 3:
			return tank.radios.get(position);
		case 4:
			return tank.engines.get(position);
		case 5:
			return tank.chassis.get(position);
		case 7: //shotingtanks guns
			return shotTank.guns.get(position);
		case 8:	//shotingtank shells
			return shotTank.guns.get(fire_selected_gun).shells.get(position);
		}
		return null;
	}
	
	/**
	 * The row position doubles as its id.
	 */
	public long getItemId(int arg0){
		return arg0;
	}
	
	/**
	 * Builds or reuses a row, fills it according to list_type, applies the disabled or normal
	 * layout from the status code, and finally attaches the info button listener.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent; the row's tag holds its ViewHolder for later reuse.
			convertView = (RelativeLayout) LayoutInflater.from(activity.get()).inflate(R.layout.modules_dropdown_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.module_name);
			holder.line1 = (TextView) convertView.findViewById(R.id.line1);
			holder.line2 = (TextView) convertView.findViewById(R.id.line2);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.exp = (TextView) convertView.findViewById(R.id.exp);
			holder.gold = (TextView) convertView.findViewById(R.id.gold);
			holder.exp_image = (ImageView) convertView.findViewById(R.id.exp_image);
			holder.gold_image = (ImageView) convertView.findViewById(R.id.gold_image);
			holder.level = (ImageView) convertView.findViewById(R.id.module_level);
			holder.error = (TextView) convertView.findViewById(R.id.error);
			holder.bg = (ImageView) convertView.findViewById(R.id.dropdown_bg);
			holder.infobutton = (Button) convertView.findViewById(R.id.info_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so each branch sets the background and the visibility of every
		// optional view explicitly instead of relying on the layout defaults.
		switch (list_type){
		case 1:
			if (position == selected_gun)
				holder.bg.setImageResource(R.drawable.module_dropdown_item_selected_bg);
			else
				holder.bg.setImageResource(R.drawable.module_dropdown_item_bg);
			holder.title.setText(tank.guns.get(position).name);
			holder.price.setText(_ActivityLayout.divideThousands(tank.guns.get(position).price));
			// The level icon is found by drawable name, so level 5 looks up "level5".
			// getIdentifier returns 0 when no such drawable exists.
			int level_id = activity.get().getResources().getIdentifier("level" + Integer.toString(tank.guns.get(position).level), "drawable", activity.get().getPackageName());
			holder.level.setImageResource(level_id);
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.VISIBLE);
			String time;
			// Shots per minute. With no clip it is 60 / reload_time, so a reload of 7.5 gives 8.
			// With a clip, the time for one clip cycle is reload_time + clips_count * (60 /
			// clips_rate), and dividing that by clips_count gives the average seconds per shot.
			// For example, reload 20, count 4 and rate 30 give 20 + 4 * 2 = 28 s, or 7 s per shot,
			// so about 8.57 shots per minute.
			if (tank.guns.get(position).clips_count == 0){
				time = _ActivityLayout.floatToString(60.0f/tank.guns.get(position).reload_time);
			}
			else
				time = _ActivityLayout.floatToString(60.0f/((tank.guns.get(position).reload_time + tank.guns.get(position).clips_count * (60.0f / tank.guns.get(position).clips_rate))
						 / tank.guns.get(position).clips_count));
			String line1 = time + " " + activity.get().getString(R.string.vistrelov_v_minutu) + "; ";
			line1 += activity.get().getString(R.string.info_damage) + ": " + tank.guns.get(position).damage; 
			holder.line1.setText(line1);
			String line2 = activity.get().getString(R.string.info_piercing) + ": " + tank.guns.get(position).piercing;
			holder.line2.setText(line2);
			// Experience cost is shown only when non-zero. INVISIBLE keeps its space in the
			// layout, while the unused gold views are removed with GONE.
			if (tank.guns.get(position).expost != 0){
				holder.exp.setVisibility(View.VISIBLE);
				holder.exp_image.setVisibility(View.VISIBLE);
				holder.exp.setText(_ActivityLayout.divideThousands(tank.guns.get(position).expost));
			} else {
				holder.exp.setVisibility(View.INVISIBLE);
				holder.exp_image.setVisibility(View.INVISIBLE);
			}
			holder.infobutton.setVisibility(View.VISIBLE);
			holder.level.setVisibility(View.VISIBLE);
			holder.gold.setVisibility(View.GONE);
			holder.gold_image.setVisibility(View.GONE);
		break;
		case 2:
			if (position == selected_turret)
				holder.bg.setImageResource(R.drawable.module_dropdown_item_selected_bg);
			else
				holder.bg.setImageResource(R.drawable.module_dropdown_item_bg);
			holder.title.setText(tank.turrets.get(position).name);
			holder.price.setText(_ActivityLayout.divideThousands(tank.turrets.get(position).price));
			int level_id_turret = activity.get().getResources().getIdentifier("level" + Integer.toString(tank.turrets.get(position).level), "drawable", activity.get().getPackageName());
			holder.level.setImageResource(level_id_turret);
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.VISIBLE);
			// Turret armor is listed as front / side / back, followed by the rotation speed.
			line1 = activity.get().getString(R.string.armor) + ": " + _ActivityLayout.floatToString(tank.turrets.get(position).armor_front) + " / "
			+ _ActivityLayout.floatToString(tank.turrets.get(position).armor_side) + " / " + _ActivityLayout.floatToString(tank.turrets.get(position).armor_back);
			line1 += "; " + activity.get().getString(R.string.rotation) + ": " + Integer.toString(tank.turrets.get(position).rotationSpeed) + " " + activity.get().getString(R.string.grad_v_secundu);
			holder.line1.setText(line1);
			line2 = activity.get().getString(R.string.vision) + ": " + Integer.toString(tank.turrets.get(position).vision) + " " + activity.get().getString(R.string.info_m);
			holder.line2.setText(line2);
			if (tank.turrets.get(position).expost != 0){
				holder.exp.setVisibility(View.VISIBLE);
				holder.exp_image.setVisibility(View.VISIBLE);
				holder.exp.setText(_ActivityLayout.divideThousands(tank.turrets.get(position).expost));
			} else {
				holder.exp.setVisibility(View.INVISIBLE);
				holder.exp_image.setVisibility(View.INVISIBLE);
			}
			holder.infobutton.setVisibility(View.VISIBLE);
			holder.level.setVisibility(View.VISIBLE);
			holder.gold.setVisibility(View.GONE);
			holder.gold_image.setVisibility(View.GONE);
		break;
		case 3:
			if (position == selected_radio)
				holder.bg.setImageResource(R.drawable.module_dropdown_item_selected_bg);
			else
				holder.bg.setImageResource(R.drawable.module_dropdown_item_bg);
			holder.title.setText(tank.radios.get(position).name);
			holder.price.setText(_ActivityLayout.divideThousands(tank.radios.get(position).price));
			int level_id_radio = activity.get().getResources().getIdentifier("level" + Integer.toString(tank.radios.get(position).level), "drawable", activity.get().getPackageName());
			holder.level.setImageResource(level_id_radio);
			holder.line1.setVisibility(View.VISIBLE);
			// Radios fill only one text line, so the second line is removed.
			holder.line2.setVisibility(View.GONE);
			line1 = activity.get().getString(R.string.distance) + ": " + Integer.toString(tank.radios.get(position).distance) + " " + activity.get().getString(R.string.info_m);
			holder.line1.setText(line1);
			if (tank.radios.get(position).expcost != 0){
				holder.exp.setVisibility(View.VISIBLE);
				holder.exp_image.setVisibility(View.VISIBLE);
				holder.exp.setText(_ActivityLayout.divideThousands(tank.radios.get(position).expcost));
			} else {
				holder.exp.setVisibility(View.INVISIBLE);
				holder.exp_image.setVisibility(View.INVISIBLE);
			}
			holder.infobutton.setVisibility(View.VISIBLE);
			holder.level.setVisibility(View.VISIBLE);
			holder.gold.setVisibility(View.GONE);
			holder.gold_image.setVisibility(View.GONE);
		break;
		case 4:
			if (position == selected_engine)
				holder.bg.setImageResource(R.drawable.module_dropdown_item_selected_bg);
			else
				holder.bg.setImageResource(R.drawable.module_dropdown_item_bg);
			holder.title.setText(tank.engines.get(position).name);
			holder.price.setText(_ActivityLayout.divideThousands(tank.engines.get(position).price));
			int level_id_e = activity.get().getResources().getIdentifier("level" + Integer.toString(tank.engines.get(position).level), "drawable", activity.get().getPackageName());
			holder.level.setImageResource(level_id_e);
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.VISIBLE);
			line1 = activity.get().getString(R.string.power) + ": " + Integer.toString(tank.engines.get(position).power) + " " + activity.get().getString(R.string.horses_power);
			holder.line1.setText(line1);
			line2 = activity.get().getString(R.string.tank_info_fire_chance) + ": " + tank.engines.get(position).fire_chance;
			holder.line2.setText(line2);
			if (tank.engines.get(position).expcost != 0){
				holder.exp.setVisibility(View.VISIBLE);
				holder.exp_image.setVisibility(View.VISIBLE);
				holder.exp.setText(_ActivityLayout.divideThousands(tank.engines.get(position).expcost));
			} else {
				holder.exp.setVisibility(View.INVISIBLE);
				holder.exp_image.setVisibility(View.INVISIBLE);
			}
			holder.infobutton.setVisibility(View.VISIBLE);
			holder.level.setVisibility(View.VISIBLE);
			holder.gold.setVisibility(View.GONE);
			holder.gold_image.setVisibility(View.GONE);
		break;
		case 5:
			if (position == selected_chassis)
				holder.bg.setImageResource(R.drawable.module_dropdown_item_selected_bg);
			else
				holder.bg.setImageResource(R.drawable.module_dropdown_item_bg);
			holder.title.setText(tank.chassis.get(position).name);
			holder.price.setText(_ActivityLayout.divideThousands(tank.chassis.get(position).price));
			int level_id_c = activity.get().getResources().getIdentifier("level" + Integer.toString(tank.chassis.get(position).level), "drawable", activity.get().getPackageName());
			holder.level.setImageResource(level_id_c);
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.VISIBLE);
			line1 = activity.get().getString(R.string.rotation) + ": " + Integer.toString(tank.chassis.get(position).rotationSpeed) + " " + activity.get().getString(R.string.grad_v_secundu);
			holder.line1.setText(line1);
			line2 = activity.get().getString(R.string.max_load) + ": " + Integer.toString(tank.chassis.get(position).maxload) + " " + activity.get().getString(R.string.info_kg);
			holder.line2.setText(line2);
			if (tank.chassis.get(position).expcost != 0){
				holder.exp.setVisibility(View.VISIBLE);
				holder.exp_image.setVisibility(View.VISIBLE);
				holder.exp.setText(_ActivityLayout.divideThousands(tank.chassis.get(position).expcost));
			} else {
				holder.exp.setVisibility(View.INVISIBLE);
				holder.exp_image.setVisibility(View.INVISIBLE);
			}
			holder.infobutton.setVisibility(View.VISIBLE);
			holder.level.setVisibility(View.VISIBLE);
			holder.gold.setVisibility(View.GONE);
			holder.gold_image.setVisibility(View.GONE);			
		break;
		// Same content as the gun case but read from shotTank, with the selected row compared
		// against fire_selected_gun.
		case 7:
			if (position == fire_selected_gun)
				holder.bg.setImageResource(R.drawable.module_dropdown_item_selected_bg);
			else
				holder.bg.setImageResource(R.drawable.module_dropdown_item_bg);
			holder.title.setText(shotTank.guns.get(position).name);
			holder.price.setText(_ActivityLayout.divideThousands(shotTank.guns.get(position).price));
			int level_id_ = activity.get().getResources().getIdentifier("level" + Integer.toString(shotTank.guns.get(position).level), "drawable", activity.get().getPackageName());
			holder.level.setImageResource(level_id_);
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.VISIBLE);
			String time_;
			if (shotTank.guns.get(position).clips_count == 0)
				time_ = _ActivityLayout.floatToString(60.0f/shotTank.guns.get(position).reload_time);
			else
				time_ = _ActivityLayout.floatToString(60.0f/((shotTank.guns.get(position).reload_time + shotTank.guns.get(position).clips_count * (60.0f / shotTank.guns.get(position).clips_rate))
						 / shotTank.guns.get(position).clips_count));
			String line1_ = time_ + " " + activity.get().getString(R.string.vistrelov_v_minutu) + "; ";
			line1_ += activity.get().getString(R.string.info_damage) + ": " + shotTank.guns.get(position).damage; 
			holder.line1.setText(line1_);
			String line2_ = activity.get().getString(R.string.info_piercing) + ": " + shotTank.guns.get(position).piercing;
			holder.line2.setText(line2_);
			if (shotTank.guns.get(position).expost != 0){
				holder.exp.setVisibility(View.VISIBLE);
				holder.exp_image.setVisibility(View.VISIBLE);
				holder.exp.setText(_ActivityLayout.divideThousands(shotTank.guns.get(position).expost));
			} else {
				holder.exp.setVisibility(View.INVISIBLE);
				holder.exp_image.setVisibility(View.INVISIBLE);
			}
			holder.infobutton.setVisibility(View.VISIBLE);
			holder.level.setVisibility(View.VISIBLE);
			holder.gold.setVisibility(View.GONE);
			holder.gold_image.setVisibility(View.GONE);			
		break;
		// The shell list hides the level icon, the experience cost and the info button, and shows
		// caliber, kind, piercing and damage instead.
		case 8:	//Snaryed:
			if (position == fire_selected_shell)
				holder.bg.setImageResource(R.drawable.module_dropdown_item_selected_bg);
			else
				holder.bg.setImageResource(R.drawable.module_dropdown_item_bg);
			// Shells always come from the shotTank gun at fire_selected_gun, so that index must be
			// valid for shotTank.guns.
			holder.title.setText(shotTank.guns.get(fire_selected_gun).shells.get(position).name);
			holder.exp.setVisibility(View.GONE);
			holder.level.setVisibility(View.INVISIBLE);
			holder.exp_image.setVisibility(View.INVISIBLE);
			holder.infobutton.setVisibility(View.GONE);
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.VISIBLE);
			
			// The shell kind's text is a string resource found by name, built as "shell_" followed
			// by the shell's kind value.
			int type_id = activity.get().getResources().getIdentifier("shell_" + shotTank.guns.get(fire_selected_gun).shells.get(position).kind, "string", activity.get().getPackageName());
			// The caliber is printed with Float.toString and followed by a double-quote character.
			line1 = Float.toString(shotTank.guns.get(fire_selected_gun).shells.get(position).caliber) + "\" " + activity.get().getString(type_id);
			holder.line1.setText(line1);
			// Piercing and damage are rounded up before being grouped into thousands, so 172.3
			// becomes 173.
			line2 = activity.get().getString(R.string.info_piercing) + ": " + _ActivityLayout.divideThousands(Math.round(FloatMath.ceil(shotTank.guns.get(fire_selected_gun).shells.get(position).piercing_power))) + "; " + 
					activity.get().getString(R.string.info_damage) + ": " + _ActivityLayout.divideThousands(Math.round(FloatMath.ceil(shotTank.guns.get(fire_selected_gun).shells.get(position).damage)));
			holder.line2.setText(line2);
			// Shells that are not gold show only their credit price, and the gold views are
			// removed.
			if (!shotTank.guns.get(fire_selected_gun).shells.get(position).gold){
				holder.price.setText(_ActivityLayout.divideThousands(shotTank.guns.get(fire_selected_gun).shells.get(position).price));
				holder.gold.setVisibility(View.GONE);
				holder.gold_image.setVisibility(View.GONE);
			} else {
				// gold price shown converted to credits
				holder.price.setText(_ActivityLayout.divideThousands(shotTank.guns.get(fire_selected_gun).shells.get(position).price * 400));
				// The gold field shows the shell's unscaled price.
				holder.gold.setText(_ActivityLayout.divideThousands(shotTank.guns.get(fire_selected_gun).shells.get(position).price));
				holder.gold.setVisibility(View.VISIBLE);
				holder.gold_image.setVisibility(View.VISIBLE);
			}
		break;
		}
		// A non-zero status overrides the selected or normal background set above. The row grows
		// to 74 dp to make room for the error text, and the info button moves down 15 dp. At
		// density 1.5 this gives 111 px and a margin of 23 px (22.5 rounded).
		if (enables[position] != 0){
			holder.bg.setImageResource(R.drawable.module_dropdown_item_disabled_bg);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.bg.getLayoutParams();
			lp.height = Math.round(74 * density);
			holder.bg.setLayoutParams(lp);
			RelativeLayout.LayoutParams b_lp = (RelativeLayout.LayoutParams) holder.infobutton.getLayoutParams();
			b_lp.setMargins(0, Math.round(15 * density), Math.round(3 * density), 0);
			holder.infobutton.setLayoutParams(b_lp);
			holder.error.setVisibility(View.VISIBLE);
			// Each known status code maps to its own error string.
			if (enables[position] == BIG_MASS)
				holder.error.setText(activity.get().getString(R.string.module_error_text_bigmass));
			if (enables[position] == BAD_TURRET)
				holder.error.setText(activity.get().getString(R.string.module_error_bad_turret));
			if (enables[position] == BAD_GUN)
				holder.error.setText(activity.get().getString(R.string.module_error_bad_gun));
			if (enables[position] == LITTLE_MAX_MASS)
				holder.error.setText(activity.get().getString(R.string.module_error_bad_maxload));
		}else{
			// An enabled row restores the 59 dp height and a zero top margin, since a recycled row
			// may still carry the disabled layout from an earlier bind.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.bg.getLayoutParams();
			lp.height = Math.round(59 * density);
			RelativeLayout.LayoutParams b_lp = (RelativeLayout.LayoutParams) holder.infobutton.getLayoutParams();
			b_lp.setMargins(0, Math.round(0 * density), Math.round(3 * density), 0);
			holder.infobutton.setLayoutParams(b_lp);
			holder.bg.setLayoutParams(lp);
			holder.error.setVisibility(View.GONE);
		}
		// The listener and the position tag are set on every bind, because a recycled button would
		// otherwise still report the position it was last bound to.
		holder.infobutton.setOnClickListener(info_listner);
		holder.infobutton.setTag(Integer.valueOf(position));
		return convertView;
	}
}
