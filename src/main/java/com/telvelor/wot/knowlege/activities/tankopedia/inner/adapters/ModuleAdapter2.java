/*
 * Supplies the rows of a dropdown list for picking one item from a tank: its guns, turrets,
 * radios, engines or chassis, the guns of a second tank, or the shells of one of that second
 * tank's guns. An integer mode, set in setSelection, decides which list getCount, getItem, getView
 * and isEnabled read. The same call stores the selected index for each list and a per-row
 * errorCodes array. getView fills a recycled row with the name, price, level image and two summary
 * lines for the current mode, and highlights the selected index. Where errorCodes is non-zero,
 * getView switches the row to a taller disabled layout with an error message. isEnabled refuses
 * the selected row and every row with an error, and each row's info button passes taps to one
 * shared listener with the row position as its tag.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

import java.lang.ref.WeakReference;

/**
 * Rows depend only on mode and the stored selections, and the lists of tank and alternateTank are
 * read again on every call rather than kept in the adapter.
 */
public class ModuleAdapter2 extends BaseAdapter{

    /**
     * Which list is shown: 1 guns, 2 turrets, 3 radios, 4 engines, 5 chassis of tank, 7 guns of
     * alternateTank, 8 shells of the selected alternate gun. Any other value, including the
     * initial 0, gives an empty list. Mode is also returned as the view type, so it must stay
     * below the 12 reported by getViewTypeCount.
     */
    private int mode;
    /**
     * Held weakly, so the adapter does not keep the Activity reachable. getView calls get() for
     * inflation, resources and strings, so the Activity must still be reachable while rows are
     * drawn.
     */
    private WeakReference<Activity> activity;
    private TankDetails tank;
    private TankDetails alternateTank;

    /**
     * One entry per row of the current list, indexed by position in getView and isEnabled, so it
     * needs at least getCount() entries. 0 means usable, and any non-zero value disables the row.
     * It stays null until setSelection runs, which causes no trouble only while mode is 0 and no
     * rows are requested.
     */
    private int[] errorCodes;

    /**
     * Multiplier applied to fixed row heights and margins before they are set as pixels. With
     * scale 1.5 a normal row is Math.round(59*1.5) = 89 and an error row is Math.round(74*1.5) =
     * 111.
     */
    private float scale;

    /**
     * Index of the highlighted, non-clickable row in each list. Only the field matching the
     * current mode is read.
     */
    private int selectedGun =0;
    private int selectedArmor =0;
    private int selectedRadio =0;
    private int selectedEngine =0;
    private int selectedSuspension =0;
    /**
     * Boxed, but setSelection stores an int here, so it is not null through that path. Comparisons
     * with an int position unbox it, which makes them numeric comparisons.
     */
    private Integer selectedAltGun =0;
    private Integer selectedShell =0;

    /**
     * One listener shared by the info button of every row. Rows are told apart by the Integer
     * position set as each button's tag.
     */
    private View.OnClickListener clickListener;


    /**
     * Mode starts at 0, so the list is empty until setSelection chooses a mode. alternateTank
     * stays null until setAlternateTank is called, and modes 7 and 8 need it.
     */
    public ModuleAdapter2(TankDetails tank,float scale,Activity activity,View.OnClickListener clickListener)
    {
        this.tank = tank;
        this.activity = new WeakReference<Activity>(activity);
        this.scale = scale;
        this.clickListener = clickListener;
    }

    /**
     * Mode is forced to 0 and observers are notified before the new mode, the seven indices and
     * errorsList are stored. No second notification is made in this method. The altgun and shell
     * values are autoboxed into the Integer fields. errorsList should be as long as the list the
     * new mode selects, because rows index it directly.
     */
    public void setSelection(int gun, int armor, int radio, int engine, int suspension, int altgun,int shell,int mode, int[] errorsList){
        this.mode = 0;
        notifyDataSetChanged();
        this.mode = mode;
        this.selectedSuspension = suspension;
        this.selectedEngine = engine;
        this.selectedGun = gun;
        this.selectedRadio = radio;
        this.selectedArmor = armor;
        this.selectedAltGun = altgun;
        this.selectedShell = shell;
        this.errorCodes = errorsList;
    }

    /**
     * Must be called before mode 7 or 8 is used, because those branches read alternateTank.guns
     * directly.
     */
    public void setAlternateTank(TankDetails alternateTank)
    {
        this.alternateTank = alternateTank;
    }

    /**
     * Returning false makes the list ask isEnabled for each row, which is how the selected row and
     * error rows become unclickable.
     */
    @Override
    public boolean areAllItemsEnabled(){return false;}

    /**
     * Returns the size of the list picked by mode. For mode 8 it is the shell count of the
     * alternate gun at selectedAltGun, so a gun with three shells gives 3.
     */
    @Override
    public int getCount() {
        switch (mode)
        {
            case 1: { return tank.guns.size();}
            case 2: { return tank.turrets.size();}
            case 3: { return tank.radios.size();}
            case 4: { return tank.engines.size();}
            case 5: { return tank.chassis.size();}
            case 7: { return alternateTank.guns.size(); }
            // selectedAltGun must be a valid index into alternateTank.guns.
            case 8: { return alternateTank.guns.get(selectedAltGun).shells.size(); }
            default: { return 0; }
        }
    }



    /**
     * Uses the same mode mapping as getCount. An index outside the chosen list throws
     * IndexOutOfBoundsException, and modes without a list return null.
     */
    @Override
    public Object getItem(int i) {
        switch (mode)
        {
            case 1: { return tank.guns.get(i);}
            case 2: { return tank.turrets.get(i);}
            case 3: { return tank.radios.get(i);}
            case 4: { return tank.engines.get(i);}
            case 5: { return tank.chassis.get(i);}
            case 7: { return alternateTank.guns.get(i); }
            case 8: { return alternateTank.guns.get(selectedAltGun).shells.get(i);}
            default: { return null; }
        }
    }

    /**
     * Rows are identified by position only, so the same id refers to a different item after mode
     * changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Twelve types make any mode from 0 to 11 a legal view type.
     */
    @Override
    public int getViewTypeCount(){return 12;}

    /**
     * Every row in one mode shares one type, so a recycled view comes from the same mode. It may
     * still carry another row's visibility and text, which getView overwrites.
     */
    @Override
    public int getItemViewType(int position){return mode;}

    /**
     * Inflates the row layout only when no recycled view is given, and caches its children in a
     * ModuleViewHolder stored as the view's tag. It then fills the row for the current mode. The
     * error state and the button wiring are applied last, for every mode.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup){
        ModuleAdapter2.ModuleViewHolder holder;
        // The root of modules_dropdown_item must be a RelativeLayout, or this cast throws
        // ClassCastException.
        if (view == null){
            holder = new ModuleAdapter2.ModuleViewHolder();
            view = (RelativeLayout) LayoutInflater.from(activity.get()).inflate(R.layout.modules_dropdown_item, null);
            holder.name = (TextView) view.findViewById(R.id.module_name);
            holder.line1 = (TextView) view.findViewById(R.id.line1);
            holder.line2 = (TextView) view.findViewById(R.id.line2);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.exp = (TextView) view.findViewById(R.id.exp);
            holder.gold = (TextView) view.findViewById(R.id.gold);
            holder.expImage = (ImageView) view.findViewById(R.id.exp_image);
            holder.goldImage = (ImageView) view.findViewById(R.id.gold_image);
            holder.level = (ImageView) view.findViewById(R.id.module_level);
            holder.error = (TextView) view.findViewById(R.id.error);
            holder.background = (ImageView) view.findViewById(R.id.dropdown_bg);
            holder.infoButton = (Button) view.findViewById(R.id.info_button);
            holder.magazineIcon = (ImageView) view.findViewById(R.id.magazine_gun_icon);
            view.setTag(holder);
        }
        else{

            holder = (ModuleAdapter2.ModuleViewHolder)view.getTag();
        }
        // Scratch values shared by the mode branches below.
        int id;
        float minutePerShot;
        float reloadingPerMagazine;
        switch (mode)
        {
            // Each branch sets the background, the visibility of every optional view and all text
            // it shows, because a recycled row may still hold values from another position.
            case 1:
            {
                if (i==selectedGun){
                    holder.background.setImageResource(R.drawable.module_dropdown_item_selected_bg);}
                else {
                    holder.background.setImageResource(R.drawable.module_dropdown_item_bg);}

                holder.name.setText(tank.guns.get(i).name);
                holder.price.setText(BaseActivity.formatInt(tank.guns.get(i).price));
                // The level image is looked up by name at runtime, so level 6 resolves the
                // drawable named level6. getIdentifier returns 0 when no such drawable exists.
                id = activity.get().getResources().getIdentifier("level"+Integer.toString(tank.guns.get(i).level), "drawable", activity.get().getPackageName());
                holder.level.setImageResource(id);
                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.VISIBLE);

                // clipCount 0 means a single-shot gun, and the rate is plain 60 / reloadTime. E.g.
                // reloadTime 7.5 gives 8 shots per minute. A reloadTime of 0 gives Infinity in
                // float arithmetic, not an exception.
                if (tank.guns.get(i).clipCount==0){
                    minutePerShot = (60.0F/tank.guns.get(i).reloadTime);
                    holder.magazineIcon.setVisibility(View.GONE); }
                else{
                    // magazine gun: full cycle is the reload plus the time between shots inside the clip
                    reloadingPerMagazine = (60.0F/tank.guns.get(i).clipFireRate);
                    // Average seconds per shot over one clip, with clipFireRate in shots per
                    // minute inside the clip. E.g. clipCount 4, reloadTime 20, clipFireRate 30:
                    // 60/30 = 2 s between shots, (20 + 4*2)/4 = 7 s per shot.
                    minutePerShot = (tank.guns.get(i).reloadTime+tank.guns.get(i).clipCount*reloadingPerMagazine)/tank.guns.get(i).clipCount;
                    // Turns seconds per shot into shots per minute. In the example above, 60 / 7
                    // gives about 8.57.
                    minutePerShot = 60.0F/minutePerShot;
                    holder.magazineIcon.setVisibility(View.VISIBLE);
                }

                StringBuilder builder = new StringBuilder();

                builder.append(BaseActivity.formatRoundedFloat(minutePerShot)+" "+ activity.get().getString(R.string.vistrelov_v_minutu)).append("; ").append(activity.get().getString(R.string.info_damage)+": ").append(tank.guns.get(i).damageSummary);
                holder.line1.setText(builder.toString());
                builder = new StringBuilder();
                builder.append(activity.get().getString(R.string.info_piercing)+": ").append(tank.guns.get(i).piercingSummary);
                holder.line2.setText(builder.toString());

                // Zero experience hides the number and its icon with INVISIBLE, which keeps their
                // space in the layout.
                if (tank.guns.get(i).experience!=0) {
                    holder.exp.setVisibility(View.VISIBLE);
                    holder.expImage.setVisibility(View.VISIBLE);
                    holder.exp.setText(BaseActivity.formatInt(tank.guns.get(i).experience));}
                else {
                    holder.exp.setVisibility(View.INVISIBLE);
                    holder.expImage.setVisibility(View.INVISIBLE);
                }

                // Module rows always show the info button and level image and hide the gold
                // fields. Only the shell branch changes these views the other way, so resetting
                // them here undoes a recycled shell row.
                holder.infoButton.setVisibility(View.VISIBLE);
                holder.level.setVisibility(View.VISIBLE);
                holder.gold.setVisibility(View.GONE);
                holder.goldImage.setVisibility(View.GONE);
                break;
            }

            // Turret rows are highlighted by selectedArmor.
            case 2:{
                if (i==selectedArmor){
                    holder.background.setImageResource(R.drawable.module_dropdown_item_selected_bg);}
                else {
                    holder.background.setImageResource(R.drawable.module_dropdown_item_bg);}

                holder.name.setText(tank.turrets.get(i).name);

                holder.price.setText(BaseActivity.formatInt(tank.turrets.get(i).price));
                id = activity.get().getResources().getIdentifier("level"+Integer.toString(tank.turrets.get(i).level), "drawable", activity.get().getPackageName());
                holder.level.setImageResource(id);

                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.VISIBLE);

                holder.magazineIcon.setVisibility(View.GONE);

                StringBuilder builder = new StringBuilder();
                // Armor is shown as front / side / back, each value passed through
                // formatRoundedFloat, followed by the rotation speed.
                builder.append(activity.get().getString(R.string.armor)+": "+BaseActivity.formatRoundedFloat(tank.turrets.get(i).armorFront)+" / "+BaseActivity.formatRoundedFloat(tank.turrets.get(i).armorSide)+" / "+BaseActivity.formatRoundedFloat(tank.turrets.get(i).armorBack)).append("; ").append(activity.get().getString(R.string.rotation)+": ").append(Integer.toString(tank.turrets.get(i).rotationSpeed)).append(" "+ activity.get().getString(R.string.grad_v_secundu));
                holder.line1.setText(builder.toString());
                builder = new StringBuilder();
                builder.append(activity.get().getString(R.string.vision)+": ").append(Integer.toString(tank.turrets.get(i).visionRadius)).append(" "+activity.get().getString(R.string.info_m));
                holder.line2.setText(builder.toString());

                if (tank.turrets.get(i).experience!=0) {
                    holder.exp.setVisibility(View.VISIBLE);
                    holder.expImage.setVisibility(View.VISIBLE);
                    holder.exp.setText(BaseActivity.formatInt(tank.turrets.get(i).experience));}
                else {
                    holder.exp.setVisibility(View.INVISIBLE);
                    holder.expImage.setVisibility(View.INVISIBLE);
                }

                holder.infoButton.setVisibility(View.VISIBLE);
                holder.level.setVisibility(View.VISIBLE);
                holder.gold.setVisibility(View.GONE);
                holder.goldImage.setVisibility(View.GONE);
                break;
            }

            // Radios have one stat line, so line2 is removed with GONE instead of left empty.
            case 3:{

                if (i==selectedRadio){
                    holder.background.setImageResource(R.drawable.module_dropdown_item_selected_bg);}
                else {
                    holder.background.setImageResource(R.drawable.module_dropdown_item_bg);}

                holder.name.setText(tank.radios.get(i).name);
                holder.price.setText(BaseActivity.formatInt(tank.radios.get(i).price));
                id = activity.get().getResources().getIdentifier("level"+Integer.toString(tank.radios.get(i).level), "drawable", activity.get().getPackageName());
                holder.level.setImageResource(id);

                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.GONE);

                holder.magazineIcon.setVisibility(View.GONE);

                StringBuilder builder = new StringBuilder();
                builder.append(activity.get().getString(R.string.distance)+": ").append(Integer.toString(tank.radios.get(i).distance)).append(" "+activity.get().getString(R.string.info_m));
                holder.line1.setText(builder.toString());

                if (tank.radios.get(i).experience!=0) {
                    holder.exp.setVisibility(View.VISIBLE);
                    holder.expImage.setVisibility(View.VISIBLE);
                    holder.exp.setText(BaseActivity.formatInt(tank.radios.get(i).experience));}
                else {
                    holder.exp.setVisibility(View.INVISIBLE);
                    holder.expImage.setVisibility(View.INVISIBLE);
                }

                holder.infoButton.setVisibility(View.VISIBLE);
                holder.level.setVisibility(View.VISIBLE);
                holder.gold.setVisibility(View.GONE);
                holder.goldImage.setVisibility(View.GONE);
                break;
            }

            case 4:{

                if (i==selectedEngine){
                    holder.background.setImageResource(R.drawable.module_dropdown_item_selected_bg);}
                else {
                    holder.background.setImageResource(R.drawable.module_dropdown_item_bg);}

                holder.name.setText(tank.engines.get(i).name);
                holder.price.setText(BaseActivity.formatInt(tank.engines.get(i).price));
                id = activity.get().getResources().getIdentifier("level"+Integer.toString(tank.engines.get(i).level), "drawable", activity.get().getPackageName());
                holder.level.setImageResource(id);

                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.VISIBLE);

                holder.magazineIcon.setVisibility(View.GONE);

                StringBuilder builder = new StringBuilder();
                builder.append(activity.get().getString(R.string.power)+": ").append(Integer.toString(tank.engines.get(i).power)).append(" "+activity.get().getString(R.string.horses_power));
                holder.line1.setText(builder.toString());

                builder = new StringBuilder();
                builder.append(activity.get().getString(R.string.tank_info_fire_chance)+": ").append(Integer.toString(tank.engines.get(i).fireChance)).append(activity.get().getString(R.string.percent));
                holder.line2.setText(builder.toString());

                if (tank.engines.get(i).experience!=0) {
                    holder.exp.setVisibility(View.VISIBLE);
                    holder.expImage.setVisibility(View.VISIBLE);
                    holder.exp.setText(BaseActivity.formatInt(tank.engines.get(i).experience));}
                else {
                    holder.exp.setVisibility(View.INVISIBLE);
                    holder.expImage.setVisibility(View.INVISIBLE);
                }

                holder.infoButton.setVisibility(View.VISIBLE);
                holder.level.setVisibility(View.VISIBLE);
                holder.gold.setVisibility(View.GONE);
                holder.goldImage.setVisibility(View.GONE);
                break;
            }

            case 5:{

                if (i==selectedSuspension){
                    holder.background.setImageResource(R.drawable.module_dropdown_item_selected_bg);}
                else {
                    holder.background.setImageResource(R.drawable.module_dropdown_item_bg);}

                holder.name.setText(tank.chassis.get(i).name);
                holder.price.setText(BaseActivity.formatInt(tank.chassis.get(i).price));
                id = activity.get().getResources().getIdentifier("level"+Integer.toString(tank.chassis.get(i).level), "drawable", activity.get().getPackageName());
                holder.level.setImageResource(id);

                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.VISIBLE);

                holder.magazineIcon.setVisibility(View.GONE);

                StringBuilder builder = new StringBuilder();
                builder.append(activity.get().getString(R.string.rotation)+": ").append(Integer.toString(tank.chassis.get(i).rotationSpeed)).append(" "+activity.get().getString(R.string.grad_v_secundu));
                holder.line1.setText(builder.toString());

                builder = new StringBuilder();
                builder.append(activity.get().getString(R.string.max_load)+": ").append(Integer.toString(tank.chassis.get(i).maxLoad)).append(" "+activity.get().getString(R.string.info_kg));
                holder.line2.setText(builder.toString());

                if (tank.chassis.get(i).experience!=0) {
                    holder.exp.setVisibility(View.VISIBLE);
                    holder.expImage.setVisibility(View.VISIBLE);
                    holder.exp.setText(BaseActivity.formatInt(tank.chassis.get(i).experience));}
                else {
                    holder.exp.setVisibility(View.INVISIBLE);
                    holder.expImage.setVisibility(View.INVISIBLE);
                }

                holder.infoButton.setVisibility(View.VISIBLE);
                holder.level.setVisibility(View.VISIBLE);
                holder.gold.setVisibility(View.GONE);
                holder.goldImage.setVisibility(View.GONE);
                break;
            }

            // Guns of alternateTank, highlighted by selectedAltGun.
            case 7:
            {
                if (i==selectedAltGun){
                    holder.background.setImageResource(R.drawable.module_dropdown_item_selected_bg);}
                else {
                    holder.background.setImageResource(R.drawable.module_dropdown_item_bg);}

                holder.name.setText(alternateTank.guns.get(i).name);
                holder.price.setText(BaseActivity.formatInt(alternateTank.guns.get(i).price));
                id = activity.get().getResources().getIdentifier("level"+Integer.toString(alternateTank.guns.get(i).level), "drawable", activity.get().getPackageName());
                holder.level.setImageResource(id);
                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.VISIBLE);

                if (alternateTank.guns.get(i).clipCount==0){
                    minutePerShot = (60.0F/alternateTank.guns.get(i).reloadTime);
                    holder.magazineIcon.setVisibility(View.GONE); }
                else{
                    // magazine gun: full cycle is the reload plus the time between shots inside the clip
                    reloadingPerMagazine = (60.0F/alternateTank.guns.get(i).clipFireRate);
                    // Uses the same averaging as the main tank's guns: (reloadTime +
                    // clipCount*(60/clipFireRate)) / clipCount seconds per shot, then 60 divided
                    // by that.
                    minutePerShot = (alternateTank.guns.get(i).reloadTime+alternateTank.guns.get(i).clipCount*reloadingPerMagazine)/alternateTank.guns.get(i).clipCount;
                    minutePerShot = 60.0F/minutePerShot;
                    holder.magazineIcon.setVisibility(View.VISIBLE);
                }

                StringBuilder builder = new StringBuilder();

                builder.append(BaseActivity.formatRoundedFloat(minutePerShot) + " " + activity.get().getString(R.string.vistrelov_v_minutu)).append("; ").append(activity.get().getString(R.string.info_damage) + ": ").append(alternateTank.guns.get(i).damageSummary);
                holder.line1.setText(builder.toString());
                builder = new StringBuilder();
                builder.append(activity.get().getString(R.string.info_piercing) + ": ").append(alternateTank.guns.get(i).piercingSummary);
                holder.line2.setText(builder.toString());

                if (alternateTank.guns.get(i).experience!=0) {
                    holder.exp.setVisibility(View.VISIBLE);
                    holder.expImage.setVisibility(View.VISIBLE);
                    holder.exp.setText(BaseActivity.formatInt(alternateTank.guns.get(i).experience));}
                else {
                    holder.exp.setVisibility(View.INVISIBLE);
                    holder.expImage.setVisibility(View.INVISIBLE);
                }

                holder.infoButton.setVisibility(View.VISIBLE);
                holder.level.setVisibility(View.VISIBLE);
                holder.gold.setVisibility(View.GONE);
                holder.goldImage.setVisibility(View.GONE);
                break;
            }

            // Shells of the alternate gun at selectedAltGun, highlighted by selectedShell. Shells
            // have no level, experience or info button here, so those views are hidden.
            case 8:
            {
                if (i==selectedShell){
                    holder.background.setImageResource(R.drawable.module_dropdown_item_selected_bg);}
                else {
                    holder.background.setImageResource(R.drawable.module_dropdown_item_bg);}

                holder.name.setText(alternateTank.guns.get(selectedAltGun).shells.get(i).name);
                holder.exp.setVisibility(View.GONE);
                holder.level.setVisibility(View.INVISIBLE);
                holder.expImage.setVisibility(View.INVISIBLE);
                holder.infoButton.setVisibility(View.GONE);
                holder.magazineIcon.setVisibility(View.GONE);
                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.VISIBLE);
                // The type label comes from the string resource named shell_ plus the shell's type
                // field. If no such resource exists, getIdentifier returns 0 and the getString
                // call below throws Resources.NotFoundException.
                int shellDimensionId = activity.get().getResources().getIdentifier("shell_"+alternateTank.guns.get(selectedAltGun).shells.get(i).type, "string", activity.get().getPackageName());
                // Caliber is printed with Float.toString followed by a quote character, so 85
                // appears as 85.0 with no rounding.
                holder.line1.setText(Float.toString(alternateTank.guns.get(selectedAltGun).shells.get(i).caliber)+"\" "+activity.get().getString(shellDimensionId));
                StringBuilder builder = new StringBuilder();
                // Piercing and damage are rounded up before formatting: Math.ceil turns 175.2 into
                // 176.0, Math.round makes it 176, and the cast narrows that long to int.
                builder.append(activity.get().getString(R.string.info_piercing)+": ").append(BaseActivity.formatInt((int)Math.round(Math.ceil(alternateTank.guns.get(selectedAltGun).shells.get(i).piercing)))).append("; "+activity.get().getString(R.string.info_damage)+": ").append(BaseActivity.formatInt((int)Math.round(Math.ceil(alternateTank.guns.get(selectedAltGun).shells.get(i).damage))));
                holder.line2.setText(builder.toString());
                // Ordinary shells show their price unchanged and hide the gold fields.
                if (!alternateTank.guns.get(selectedAltGun).shells.get(i).premium){
                    holder.price.setText(BaseActivity.formatInt(alternateTank.guns.get(selectedAltGun).shells.get(i).price));
                    holder.gold.setVisibility(View.GONE);
                    holder.goldImage.setVisibility(View.GONE);
                }
                else{
                    // Premium shells show price*400 in the price field and the raw price in the
                    // gold field. A price of 5 gives formatInt(2000) and formatInt(5).
                    holder.price.setText(BaseActivity.formatInt((alternateTank.guns.get(selectedAltGun).shells.get(i).price * 400)));
                    holder.gold.setText(BaseActivity.formatInt(alternateTank.guns.get(selectedAltGun).shells.get(i).price));
                    holder.gold.setVisibility(View.VISIBLE);
                    holder.goldImage.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

        // Runs after the mode branch, so the disabled background replaces the selected or plain
        // one chosen there. An error row grows to 74*scale pixels and pushes the info button down
        // by 15*scale; with scale 2 that is 148 and 30. These casts need background and infoButton
        // to be direct children of a RelativeLayout.
        if (errorCodes[i]!=0){
            holder.background.setImageResource(R.drawable.module_dropdown_item_disabled_bg);
            RelativeLayout.LayoutParams rel_txt = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
            rel_txt.height = Math.round(74 * scale);
            holder.background.setLayoutParams(rel_txt);
            RelativeLayout.LayoutParams txt2 = (RelativeLayout.LayoutParams) holder.infoButton.getLayoutParams();
            txt2.setMargins(0, Math.round(15*scale), Math.round(3*scale), 0);
            holder.infoButton.setLayoutParams(txt2);
            holder.error.setVisibility(View.VISIBLE);
            // Codes 1 to 4 each choose a message. Any other non-zero code shows the error view
            // without setting its text.
            if (errorCodes[i]==1){holder.error.setText(activity.get().getString(R.string.module_error_text_bigmass));}
            if (errorCodes[i]==3){holder.error.setText(activity.get().getString(R.string.module_error_bad_turret));}
            if (errorCodes[i]==4){holder.error.setText(activity.get().getString(R.string.module_error_bad_gun));}
            if (errorCodes[i]==2){holder.error.setText(activity.get().getString(R.string.module_error_bad_maxload));}
        }
        else {
            // Normal rows restore the 59*scale height and a zero top margin, which undoes any
            // error layout left on a recycled view.
            RelativeLayout.LayoutParams rel_txt = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
            rel_txt.height = Math.round(59 * scale);
            RelativeLayout.LayoutParams txt2 = (RelativeLayout.LayoutParams) holder.infoButton.getLayoutParams();
            txt2.setMargins(0, Math.round(0 * scale), Math.round(3 * scale), 0);
            holder.infoButton.setLayoutParams(txt2);
            holder.background.setLayoutParams(rel_txt);
            holder.error.setVisibility(View.GONE);
        }
        //Attach onclick listener to button
        holder.infoButton.setOnClickListener(this.clickListener);
        // The boxed position is stored as the tag, where the shared listener can read which row's
        // button was pressed.
        holder.infoButton.setTag(Integer.valueOf(i));
        return view;
    }

    /**
     * A row is clickable only when its error code is 0 and it is not the current selection of the
     * active mode. For example, in mode 4 with selectedEngine 2 and errorCodes {0,1,0}, only row 0
     * is enabled. errorCodes is read first, so it must be set whenever this method is called.
     */
    @Override
    public boolean isEnabled(int i)
    {
        if (errorCodes[i] != 0){return false;}
        else{
            switch (mode)
            {
                case 1:{
                    if (i == selectedGun){return false;}
                    else {return true;}
                }
                case 2:{
                    if (i == selectedArmor){return false;}
                    else {return true;}
                }
                case 3:{
                    if (i == selectedRadio){return false;}
                    else {return true;}
                }

                case 4:{
                    if (i == selectedEngine){return false;}
                    else {return true;}
                }

                case 5:{
                    if (i == selectedSuspension){return false;}
                    else {return true;}
                }
                case 7:{
                    if (i == selectedAltGun){return false;}
                    else {return true;}
                }
                case 8:{
                    if (i == selectedShell){return false;}
                    else {return true;}
                }
                default: { return true; }
            }
        }
    }


    /**
     * Caches the child views of one inflated row, so findViewById runs only when a row is first
     * inflated.
     */
    static class ModuleViewHolder{
        TextView name;
        TextView line1;
        TextView line2;
        TextView price;
        TextView gold;
        TextView exp;
        ImageView expImage;
        ImageView goldImage;
        TextView error;
        ImageView level;
        ImageView background;
        Button infoButton;
        ImageView magazineIcon;

    }
}
