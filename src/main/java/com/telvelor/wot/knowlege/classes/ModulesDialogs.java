/*
 * Builds full-screen Android dialogs that describe one tank module: a gun, turret, radio, engine
 * or chassis, picked by index from the matching list in a Tank. Each show method inflates the
 * shared dialog shell, puts in a module picture from ModuleGenerator, and appends one title and
 * value row per stat through addChar. It then opens a readable database from DbProvider to list
 * the tanks that use the module, and for guns and turrets the linked turrets or guns. Every cursor
 * and the database are closed before the dialog is shown. The gun dialog reads most of its stats
 * from SQL that joins each matching row's value with '|', and getUniqChar reduces those to
 * distinct values joined by " / ". Column names that depend on language are built by appending the
 * code returned by _ActivityLayout.getLang.
 */
package com.telvelor.wot.knowlege.classes;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

import java.util.Vector;

/**
 * Holds only static methods and no fields, so calls share no state. Each dialog method opens and
 * closes its own database handle.
 */
public class ModulesDialogs {

    /**
     * Keeps the values as raw text, with no float or thousands formatting, so "7|7|9" becomes "7 /
     * 9".
     */
    public static String getUniqChar(String str){
        return getUniqChar(str, false);
    }
    /**
     * Same as the three-argument form with is_thou false, so integers are never grouped by
     * thousands here.
     */
    public static String getUniqChar(String str, boolean is_float){
        return getUniqChar(str, is_float,false);
    }
    // Joins the distinct '|'-separated values of str with " / "
    public static String getUniqChar(String str, boolean is_float, boolean is_thou){
        // uniq collects the formatted output and innuniq the raw values already seen. Duplicates
        // are found on the raw text before formatting, so two different raw strings that format to
        // the same text both appear.
        Vector<String> uniq       = new Vector<String>();
        Vector<String> innuniq    = new Vector<String>();
        // split takes a regex, so the pipe is escaped. A null str throws here. An empty string
        // gives one empty element, and parsing that fails when is_float or is_thou is set.
        String[] separated        = str.split("\\|");
        for (int n = 0; n < separated.length; n++) {
            // contains scans linearly, and values keep the order of their first appearance:
            // "9|7|9" gives "9 / 7".
            if (!innuniq.contains(separated[n])){
                innuniq.add(separated[n]);
                // is_float wins over is_thou. When both are true, float formatting is used and
                // thousands grouping is skipped.
                if (!is_float) {
                    if (is_thou) {
                        // The thousands path needs plain integer text. Input such as "12.5" throws
                        // NumberFormatException from parseInt.
                        uniq.add(_ActivityLayout.divideThousands(Integer.parseInt(separated[n])));
                    } else {
                        uniq.add(separated[n]);
                    }
                }else{
                    uniq.add(_ActivityLayout.floatToString(Float.valueOf(separated[n])));
                }
            }
        }
        // A single distinct value is returned with no separator, and callers compare against that,
        // as with "0" below.
        return _ActivityLayout.implode(uniq, " / ");
    }

    /**
     * Shows the gun at index gun_num of tank.guns. density turns the 8-unit bottom margin of the
     * content into pixels. An index outside tank.guns throws at the first get.
     */
    public static void showGunDialog(int gun_num, final Tank tank, Context context, float density){
        // Uses a translucent full-screen theme with no title bar. Dismissal comes from the close
        // button wired below or from back, since the dialog is cancelable.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(true);
        RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

        // lang is appended to column names in the queries below, so each language needs its own
        // tank_shortname_ and turret_name_ columns.
        String lang = _ActivityLayout.getLang(context);

        TextView dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
        dialog_title.setText(tank.guns.get(gun_num).name);

        // The gun view uses its own content layout because it also holds device_shells_container,
        // which is filled with shell rows near the end.
        ScrollView inner = (ScrollView) LayoutInflater.from(context).inflate(R.layout.dialog_gun_content_new, null);

        ((TextView) inner.findViewById(R.id.dialog_device_name)).setText(tank.guns.get(gun_num).name);
        ((RelativeLayout) inner.findViewById(R.id.dialog_device_image_container))
                .addView(
                        ModuleGenerator.generateModule(context, 0, tank.guns.get(gun_num), gun_num, true),
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                );
        // The database is opened only after the static header is built, and it stays open across
        // all three gun queries until the close after the turret lookup.
        DbProvider provider = new DbProvider(context);
        SQLiteDatabase db   = provider.getRedableDatabase();

        Cursor cursor;
        // Groups every tank_guns row for this slug on this tank into one result row, and
        // GROUP_CONCAT joins each column's values with '|'. clips_rate and burst_rate become 60
        // divided by the stored value, cast to float so the division is not integer division: a
        // stored 30 gives 2.0. The slug is a bound parameter, while the integer tank id is
        // concatenated.
        cursor = db.rawQuery(
                "SELECT " +
                        "GROUP_CONCAT(aimingTime, '|') as aimingTime "         +",GROUP_CONCAT(clips_count, '|') as clips_count"                +
                        ",GROUP_CONCAT(burst_count, '|') as burst_count"       +",GROUP_CONCAT(CAST (60 as FLOAT)/CAST(clips_rate as FLOAT), '|') as clips_rate"      +
                        ",GROUP_CONCAT(CAST (60 AS FLOAT)/CAST(burst_rate AS FLOAT), '|') as burst_rate" + ",GROUP_CONCAT(maxAmmo, '|') as maxAmmo"                    +
                        ",GROUP_CONCAT(maxModuleHealth, '|') as maxModuleHealth" + ",GROUP_CONCAT(maxModuleRegenHealth, '|') as maxModuleRegenHealth" +
                        ",GROUP_CONCAT(reloadTime, '|') as reloadTime"         + ",GROUP_CONCAT(rotationSpeed, '|') as rotationSpeed"           +
                        ",GROUP_CONCAT(horizontal_angle_limits, '|') as horizontal_angle_limits" +
                        ",GROUP_CONCAT(vertical_angle_limits, '|') as vertical_angle_limits" +
                        ",GROUP_CONCAT(weight, '|') as weight"                 + ",GROUP_CONCAT(shotDispersionRadius, '|') as shotDispersionRadius"  +
                        " FROM tank_guns" +
                        " WHERE gun_slug = ? AND tank_id = " + Integer.toString(tank.id) +
                        " GROUP BY gun_slug",
                new String[]{tank.guns.get(gun_num).slug}
        );
        // Assumes at least one row matches. With none, the cursor stays empty and the column reads
        // below throw.
        cursor.moveToFirst();

        // Damage and piercing come as ready-made strings from the Tank's gun object, not from the
        // query, so they are shown as stored.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                tank.guns.get(gun_num).damage,
                context.getString(R.string.tank_info_sr_damage),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                tank.guns.get(gun_num).piercing,
                context.getString(R.string.info_piercing) + ", " + context.getString(R.string.info_mm),
                context
        );
        // Rotation speed may be fractional, so float formatting is used before removing
        // duplicates.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                getUniqChar(cursor.getString(cursor.getColumnIndex("rotationSpeed")), true),
                context.getString(R.string.tank_info_ver_aim_speed),
                context
        );
        // Angle limits are shown as raw text with no number parsing, so any stored format passes
        // through unchanged.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                getUniqChar(cursor.getString(cursor.getColumnIndex("vertical_angle_limits"))),
                context.getString(R.string.tank_info_ver_aim_angels),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                getUniqChar(cursor.getString(cursor.getColumnIndex("horizontal_angle_limits"))),
                context.getString(R.string.tank_info_hor_aim_angels),
                context
        );
        // Aiming time and dispersion (the next row) are both floats, so each distinct value goes
        // through floatToString.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                getUniqChar(cursor.getString(cursor.getColumnIndex("aimingTime")), true),
                context.getString(R.string.tank_info_aim_time),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                getUniqChar(cursor.getString(cursor.getColumnIndex("shotDispersionRadius")), true),
                context.getString(R.string.tank_info_dispersion),
                context
        );
        // Takes the clip branch unless the distinct clip counts read exactly "0" or "0 / 0".
        // Because duplicates are removed, "0|0" already gives "0". A mix such as "0|4" gives "0 /
        // 4" and enters the branch.
        if (!getUniqChar(cursor.getString(cursor.getColumnIndex("clips_count"))).equals("0") && !getUniqChar(cursor.getString(cursor.getColumnIndex("clips_count"))).equals("0 / 0")) {
            addChar(
                    (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                    getUniqChar(cursor.getString(cursor.getColumnIndex("clips_count"))),
                    context.getString(R.string.tank_info_clips_count),
                    context
            );
            // In the clip branch the reload time is shown as raw distinct text, without float
            // formatting, under the clip reload title.
            addChar(
                    (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                    getUniqChar(cursor.getString(cursor.getColumnIndex("reloadTime"))),
                    context.getString(R.string.tank_info_casete_reload_time),
                    context
            );
            // The three lists are paired by position, and the loop takes its length from
            // reload_times, so clips_rates and clips_counts must have at least as many entries.
            String[] reload_times    = cursor.getString(cursor.getColumnIndex("reloadTime")).split("\\|");
            String[] clips_counts    = cursor.getString(cursor.getColumnIndex("clips_count")).split("\\|");
            String[] clips_rates     = cursor.getString(cursor.getColumnIndex("clips_rate")).split("\\|");
            Vector<String>      imp  = new Vector<String>();
            for(int rt = 0; rt < reload_times.length; rt++){
                // Shots per minute with a clip: one cycle is reload plus the time between shots
                // times the count, and dividing by the count gives the time per shot. Example:
                // reload 20, stored clips_rate 2.0, count 4 gives (20 + 8) / 4 = 7, and 60 / 7 is
                // about 8.57. A count of 0 here would divide by zero in float arithmetic.
                imp.add(_ActivityLayout.floatToString(60f / ((Float.parseFloat(reload_times[rt]) + Float.parseFloat(clips_rates[rt]) * Float.parseFloat(clips_counts[rt])) / Float.parseFloat(clips_counts[rt]))));
            }
            // The per-row rates are joined with '|' and parsed again as floats in getUniqChar, so
            // floatToString must produce text that Float.valueOf accepts.
            addChar(
                    (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                    getUniqChar(_ActivityLayout.implode(imp, "|"), true),
                    context.getString(R.string.tank_info_fire_rate),
                    context
            );
            // This shows the derived 60 / clips_rate value from the query, not the stored column.
            addChar(
                    (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                    getUniqChar(cursor.getString(cursor.getColumnIndex("clips_rate")), true),
                    context.getString(R.string.tank_info_incasete_reloadtime),
                    context
            );
        } else {
            // With no clip, one reload time is the whole cycle, so it is shown as a float under
            // the plain reload title.
            addChar(
                    (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                    getUniqChar(cursor.getString(cursor.getColumnIndex("reloadTime")), true),
                    context.getString(R.string.tank_info_reload_time),
                    context
            );
            String[] reload_times    = cursor.getString(cursor.getColumnIndex("reloadTime")).split("\\|");
            Vector<String> imp = new Vector<String>();
            for(int rt = 0; rt < reload_times.length; rt++){
                // Shots per minute is 60 / reload: 7.5 gives 8. A reload of 0 gives float Infinity
                // instead of an exception.
                imp.add(_ActivityLayout.floatToString(60f / Float.parseFloat(reload_times[rt])));
            }
            addChar(
                    (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                    getUniqChar(_ActivityLayout.implode(imp, "|"), true),
                    context.getString(R.string.tank_info_fire_rate),
                    context
            );

        }
        // Burst rows appear only under the same rule as clips: distinct counts other than "0" and
        // "0 / 0".
        if (!getUniqChar(cursor.getString(cursor.getColumnIndex("burst_count"))).equals("0") && !getUniqChar(cursor.getString(cursor.getColumnIndex("burst_count"))).equals("0 / 0")){
            addChar(
                    (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                    getUniqChar(cursor.getString(cursor.getColumnIndex("burst_count"))),
                    context.getString(R.string.tank_info_burst_count),
                    context
            );
            // burst_rate is the derived 60 / stored value from the query, formatted as a float.
            addChar(
                    (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                    getUniqChar(cursor.getString(cursor.getColumnIndex("burst_rate")), true),
                    context.getString(R.string.tank_info_burst_rate),
                    context
            );
        }
        // Ammo, module health and regen health are integer-like, so they are shown as raw distinct
        // text.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                getUniqChar(cursor.getString(cursor.getColumnIndex("maxAmmo"))),
                context.getString(R.string.tank_info_shells_count),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                getUniqChar(cursor.getString(cursor.getColumnIndex("maxModuleHealth"))),
                context.getString(R.string.tank_info_maxModuleHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                getUniqChar(cursor.getString(cursor.getColumnIndex("maxModuleRegenHealth"))),
                context.getString(R.string.tank_info_maxModuleRegenHealth),
                context
        );
        // Weight uses thousands grouping, so each entry must parse as an int.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                getUniqChar(cursor.getString(cursor.getColumnIndex("weight")), false, true),
                context.getString(R.string.tank_info_module_mass),
                context
        );

        // Closed before the variable is reused for the next query. The later queries close their
        // cursors in the same way.
        cursor.close();

        Vector<String> tanks_names = new Vector<String>();
        // Lists the short name of every tank that carries this gun slug, with no tank filter.
        // DISTINCT removes names repeated across several rows.
        cursor = db.rawQuery(
                "SELECT distinct(tb2.tank_shortname_"+lang+") as tank_shortname FROM tank_guns tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE gun_slug = ?",
                new String[]{tank.guns.get(gun_num).slug}
        );
        // moveToNext starts before the first row, so every row is visited, and an empty result
        // just leaves tanks_names empty.
        while (cursor.moveToNext()) {
            tanks_names.add(cursor.getString(cursor.getColumnIndex("tank_shortname")));
        }
        cursor.close();
        ((TextView) inner.findViewById(R.id.dilog_device_tank_install)).setText(_ActivityLayout.implode(tanks_names, ", "));


        // Tanks with no turret hide both the turret title and the turret list. Otherwise the
        // turrets that fit this gun on this tank are listed.
        if (!tank.noTurret){
            Vector<String> turret_names = new Vector<String>();

            // The select has no alias, so the read below uses the full turret_name_ column name.
            // There is no DISTINCT, so each matching row adds one name.
            cursor = db.rawQuery(
                    "SELECT tb2.turret_name_"+lang+" FROM tank_guns tb1 join turrets tb2 on (tb1.turret_id = tb2.turret_id) WHERE gun_slug = ? AND tank_id = " + Integer.toString(tank.id),
                    new String[]{tank.guns.get(gun_num).slug}
            );
            while (cursor.moveToNext()) {
                turret_names.add(cursor.getString(cursor.getColumnIndex("turret_name_" + lang)));
            }
            cursor.close();
            inner.findViewById(R.id.dilog_device_tank_turrent_guns_title).setVisibility(View.VISIBLE);
            inner.findViewById(R.id.dilog_device_tank_turrent_guns).setVisibility(View.VISIBLE);
            ((TextView) inner.findViewById(R.id.dilog_device_tank_turrent_guns)).setText(_ActivityLayout.implode(turret_names, ", "));
        }else{
            inner.findViewById(R.id.dilog_device_tank_turrent_guns_title).setVisibility(View.GONE);
            inner.findViewById(R.id.dilog_device_tank_turrent_guns).setVisibility(View.GONE);
        }
        // Closed once the last query is done. The shell rows below come from the Tank object.
        db.close();

        // Adds one row per shell of this gun, in list order, each built by the shell's own
        // generateLayout.
        for (int shell_num = 0; shell_num < tank.guns.get(gun_num).shells.size(); shell_num++) {
            ((LinearLayout) inner.findViewById(R.id.device_shells_container)).
                    addView(tank.guns.get(gun_num).shells.get(shell_num).generateLayout(context), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    );
        }

        // The content block wraps its size and gets only a bottom margin inside the shell's
        // dialog_content.
        RelativeLayout.LayoutParams cs_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Converts 8 density-independent units to pixels: density 2.0 gives 16 px, and Math.round
        // turns the float into the int that setMargins needs.
        cs_lp.setMargins(0, 0, 0, Math.round(8 * density));

        ((RelativeLayout) dialog_view.findViewById(R.id.dialog_content)).addView(inner, cs_lp);
        // The shell fills its parent, and the window layout below makes that parent the full
        // screen.
        dialog_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The listener holds the final dialog, which is why dialog is declared final.
        dialog_view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel dismisses the dialog as the back key does, since the dialog was made
                // cancelable.
                dialog.cancel();
            }
        });
        // setContentView comes before the window size is set, and show is called last, after all
        // rows and listeners are in place.
        dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Forces the window to full width and height, since inflating with a null parent leaves
        // the root's own layout size unused.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Shows the turret at index turret_num. Its stats come from the Tank object, and the database
     * is used only for the tank and gun name lists.
     */
    public static void showTurretDialog(int turret_num, Tank tank, Context context, float density){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(true);
        RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

        TextView dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
        dialog_title.setText(tank.turrets.get(turret_num).name);

        String lang = _ActivityLayout.getLang(context);

        // Uses the general module layout, which radio, engine and chassis share.
        ScrollView inner = (ScrollView) LayoutInflater.from(context).inflate(R.layout.dialog_module_content, null);

        ((TextView) inner.findViewById(R.id.dialog_device_name)).setText(tank.turrets.get(turret_num).name);
        ((RelativeLayout) inner.findViewById(R.id.dialog_device_image_container))
                .addView(
                        ModuleGenerator.generateModule(context, 0, tank.turrets.get(turret_num), turret_num, true),
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                );

        // Armor is shown as front / side / back in that fixed order, each value formatted as a
        // float.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.floatToString(tank.turrets.get(turret_num).armor_front) + " / " +
                        _ActivityLayout.floatToString(tank.turrets.get(turret_num).armor_side) + " / " +
                        _ActivityLayout.floatToString(tank.turrets.get(turret_num).armor_back),
                context.getString(R.string.tank_info_ammo),
                context
        );
        // Health with this turret is turret health plus hull health: 300 + 1200 shows as 1500 with
        // thousands grouping.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.divideThousands(tank.turrets.get(turret_num).maxHealth + tank.hull_health),
                context.getString(R.string.tank_info_health_with_turret),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.turrets.get(turret_num).rotationSpeed),
                context.getString(R.string.tank_info_hor_aim_speed),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.turrets.get(turret_num).vision),
                context.getString(R.string.tank_info_vision),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.turrets.get(turret_num).survey_maxModuleHealth),
                context.getString(R.string.tank_info_survey_maxModuleHealth),
                context
        );
        // Survey regen is the only float among the module health values, so it uses floatToString,
        // while the rest use Integer.toString.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.floatToString(tank.turrets.get(turret_num).survey_maxModuleRegenHealth),
                context.getString(R.string.tank_info_survey_maxModuleRegenHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.turrets.get(turret_num).rotator_maxModuleHealth),
                context.getString(R.string.tank_info_rotator_maxModuleHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.turrets.get(turret_num).rotator_maxModuleRegenHealth),
                context.getString(R.string.tank_info_rotator_maxModuleRegenHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.divideThousands(tank.turrets.get(turret_num).weight),
                context.getString(R.string.tank_info_module_mass),
                context
        );

        // The database is opened only after every stat row is built, because those rows need no
        // query.
        DbProvider provider = new DbProvider(context);
        SQLiteDatabase db   = provider.getRedableDatabase();

        Cursor cursor;
        Vector<String> tanks_names = new Vector<String>();
        // Passes the turret id as an int in the SQL with no bound arguments, so selectionArgs is
        // null. The result is one name per turrets_tanks row.
        cursor = db.rawQuery(
                "SELECT tb2.tank_shortname_"+lang+" from turrets_tanks tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE tb1.turret_id = " + Integer.toString(tank.turrets.get(turret_num).id),
                null
        );
        while (cursor.moveToNext()) {
            // With no alias, the column is read by the same tank_shortname_ plus lang name that
            // was selected.
            tanks_names.add(cursor.getString(cursor.getColumnIndex("tank_shortname_"+lang)));
        }
        cursor.close();

        Vector<String> gun_names = new Vector<String>();
        // Lists gun names from tank_guns for this turret id over all tanks, one per row, so a gun
        // stored for several tanks repeats.
        cursor = db.rawQuery(
                "SELECT name_"+lang+" FROM tank_guns WHERE turret_id = " + Integer.toString(tank.turrets.get(turret_num).id),
                null
        );
        while (cursor.moveToNext()) {
            gun_names.add(cursor.getString(cursor.getColumnIndex("name_"+lang)));
        }
        cursor.close();

        // Closed before any view gets the lists, since both lists are already copied into vectors.
        db.close();

        ((TextView) inner.findViewById(R.id.dilog_device_tank_install)).setText(_ActivityLayout.implode(tanks_names, ", "));
        // The turret dialog always shows the gun section, setting both views to visible in case
        // the layout hides them.
        inner.findViewById(R.id.dilog_device_tank_turrent_guns_title).setVisibility(View.VISIBLE);
        inner.findViewById(R.id.dilog_device_tank_turrent_guns).setVisibility(View.VISIBLE);
        ((TextView) inner.findViewById(R.id.dilog_device_tank_turrent_guns)).setText(_ActivityLayout.implode(gun_names, ", "));

        RelativeLayout.LayoutParams cs_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cs_lp.setMargins(0, 0, 0, Math.round(8 * density));

        ((RelativeLayout) dialog_view.findViewById(R.id.dialog_content)).addView(inner, cs_lp);
        dialog_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialog_view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Shows the radio at index radio_num, with the same flow as the turret dialog but with no gun
     * list.
     */
    public static void showRadioDialog(int radio_num, Tank tank, Context context, float density){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(true);
        RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

        String lang = _ActivityLayout.getLang(context);

        TextView dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
        dialog_title.setText(tank.radios.get(radio_num).name);

        ScrollView inner = (ScrollView) LayoutInflater.from(context).inflate(R.layout.dialog_module_content, null);

        ((TextView) inner.findViewById(R.id.dialog_device_name)).setText(tank.radios.get(radio_num).name);
        ((RelativeLayout) inner.findViewById(R.id.dialog_device_image_container))
                .addView(
                        ModuleGenerator.generateModule(context, 0, tank.radios.get(radio_num), radio_num, true),
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                );

        // Radio range is an integer grouped by thousands.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.divideThousands(tank.radios.get(radio_num).distance),
                context.getString(R.string.tank_info_distance),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.radios.get(radio_num).maxModuleHealth),
                context.getString(R.string.tank_info_maxModuleHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.radios.get(radio_num).maxModuleRegenHealth),
                context.getString(R.string.tank_info_maxModuleRegenHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.divideThousands(tank.radios.get(radio_num).weight),
                context.getString(R.string.tank_info_module_mass),
                context
        );

        DbProvider provider = new DbProvider(context);
        SQLiteDatabase db   = provider.getRedableDatabase();

        Cursor cursor;
        Vector<String> tanks_names = new Vector<String>();
        // The radio id is concatenated into the SQL as an int, and each radios_tanks row adds one
        // tank short name.
        cursor = db.rawQuery(
                "SELECT tb2.tank_shortname_"+lang+" from radios_tanks tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE tb1.radio_id = " + Integer.toString(tank.radios.get(radio_num).id),
                null
        );
        while (cursor.moveToNext()) {
            tanks_names.add(cursor.getString(cursor.getColumnIndex("tank_shortname_"+lang)));
        }
        cursor.close();
        // Closed right after the only query, before the text is set.
        db.close();

        ((TextView) inner.findViewById(R.id.dilog_device_tank_install)).setText(_ActivityLayout.implode(tanks_names, ", "));

        RelativeLayout.LayoutParams cs_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cs_lp.setMargins(0, 0, 0, Math.round(8 * density));

        ((RelativeLayout) dialog_view.findViewById(R.id.dialog_content)).addView(inner, cs_lp);
        dialog_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialog_view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Shows the engine at index engine_num. Stats come from the Tank object, and one query lists
     * the tanks that use the engine.
     */
    public static void showEngineDialog(int engine_num, Tank tank, Context context, float density){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(true);
        RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

        TextView dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
        dialog_title.setText(tank.engines.get(engine_num).name);

        String lang = _ActivityLayout.getLang(context);

        ScrollView inner = (ScrollView) LayoutInflater.from(context).inflate(R.layout.dialog_module_content, null);

        ((TextView) inner.findViewById(R.id.dialog_device_name)).setText(tank.engines.get(engine_num).name);
        ((RelativeLayout) inner.findViewById(R.id.dialog_device_image_container))
                .addView(
                        ModuleGenerator.generateModule(context, 0, tank.engines.get(engine_num), engine_num, true),
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                );
        // Engine power is an integer grouped by thousands.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.divideThousands(tank.engines.get(engine_num).power),
                context.getString(R.string.tank_info_power),
                context
        );
        // Fire chance is already a string on the engine object and is shown unchanged.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                tank.engines.get(engine_num).fire_chance,
                context.getString(R.string.tank_info_fire_chance),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.engines.get(engine_num).maxModuleHealth),
                context.getString(R.string.tank_info_maxModuleHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.engines.get(engine_num).maxModuleRegenHealth),
                context.getString(R.string.tank_info_maxModuleRegenHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.divideThousands(tank.engines.get(engine_num).weight),
                context.getString(R.string.tank_info_module_mass),
                context
        );

        DbProvider provider = new DbProvider(context);
        SQLiteDatabase db   = provider.getRedableDatabase();

        Cursor cursor;
        Vector<String> tanks_names = new Vector<String>();
        // The engine id is concatenated into the SQL as an int, so no bound arguments are passed.
        // Each engine_tanks row adds one name.
        cursor = db.rawQuery(
                "SELECT tb2.tank_shortname_"+lang+" from engine_tanks tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE tb1.engine_id = " + Integer.toString(tank.engines.get(engine_num).id),
                null
        );
        while (cursor.moveToNext()) {
            tanks_names.add(cursor.getString(cursor.getColumnIndex("tank_shortname_"+lang)));
        }
        cursor.close();
        db.close();

        ((TextView) inner.findViewById(R.id.dilog_device_tank_install)).setText(_ActivityLayout.implode(tanks_names, ", "));

        RelativeLayout.LayoutParams cs_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cs_lp.setMargins(0, 0, 0, Math.round(8 * density));

        ((RelativeLayout) dialog_view.findViewById(R.id.dialog_content)).addView(inner, cs_lp);
        dialog_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialog_view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Inflates one title and value row and appends it to layout_line. Rows appear in call order,
     * so the order of addChar calls sets the on-screen order of stats.
     */
    public static void addChar(LinearLayout layout_line, String char_val, String title, Context context){
        LinearLayout result = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tankmoduleinforow, null);
        ((TextView) result.findViewById(R.id.info_value)).setText(char_val);
        ((TextView) result.findViewById(R.id.info_title)).setText(title);

        RelativeLayout.LayoutParams result_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Each row takes the full width and only the height its content needs.
        layout_line.addView(result, result_lp);
    }

    /**
     * Shows the chassis at index chassis_num, with the same flow as the engine dialog.
     */
    public static void showChassisDialog(int chassis_num, Tank tank, Context context, float density){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(true);
        RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

        TextView dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
        dialog_title.setText(tank.chassis.get(chassis_num).name);

        String lang = _ActivityLayout.getLang(context);

        ScrollView inner = (ScrollView) LayoutInflater.from(context).inflate(R.layout.dialog_module_content, null);

        ((TextView) inner.findViewById(R.id.dialog_device_name)).setText(tank.chassis.get(chassis_num).name);
        ((RelativeLayout) inner.findViewById(R.id.dialog_device_image_container))
                .addView(
                        ModuleGenerator.generateModule(context, 0, tank.chassis.get(chassis_num), chassis_num, true),
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                );

        // The chassis turning speed is an int, while the three terrain values below are floats.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.chassis.get(chassis_num).rotationSpeed),
                context.getString(R.string.tank_info_rotation_speed),
                context
        );
        // The hard, medium and soft terrain values are added in that order, each formatted with
        // floatToString.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.floatToString(tank.chassis.get(chassis_num).hardTerra),
                context.getString(R.string.tank_info_terraHard),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.floatToString(tank.chassis.get(chassis_num).mediumTerra),
                context.getString(R.string.tank_info_terraMedium),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.floatToString(tank.chassis.get(chassis_num).softTerra),
                context.getString(R.string.tank_info_terraSoft),
                context
        );
        // Max load and weight use thousands grouping, while module health and regen are shown as
        // plain integers.
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.divideThousands(tank.chassis.get(chassis_num).maxload),
                context.getString(R.string.tank_info_max_load),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.chassis.get(chassis_num).maxModuleHealth),
                context.getString(R.string.tank_info_maxModuleHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                Integer.toString(tank.chassis.get(chassis_num).maxRegenModuleHealth),
                context.getString(R.string.tank_info_maxModuleRegenHealth),
                context
        );
        addChar(
                (LinearLayout) inner.findViewById(R.id.dilog_device_line),
                _ActivityLayout.divideThousands(tank.chassis.get(chassis_num).weight),
                context.getString(R.string.tank_info_module_mass),
                context
        );

        DbProvider provider = new DbProvider(context);
        SQLiteDatabase db   = provider.getRedableDatabase();

        Cursor cursor;
        Vector<String> tanks_names = new Vector<String>();
        // The chassis id is concatenated into the SQL as an int. Each chassis_tanks row adds one
        // tank short name in the chosen language.
        cursor = db.rawQuery(
                "SELECT tb2.tank_shortname_"+lang+" from chassis_tanks tb1 join tanks tb2 on (tb1.tank_id = tb2.tank_id) WHERE tb1.chassis_id = " + Integer.toString(tank.chassis.get(chassis_num).id),
                null
        );
        while (cursor.moveToNext()) {
            tanks_names.add(cursor.getString(cursor.getColumnIndex("tank_shortname_"+lang)));
        }
        cursor.close();
        db.close();

        ((TextView) inner.findViewById(R.id.dilog_device_tank_install)).setText(_ActivityLayout.implode(tanks_names, ", "));

        RelativeLayout.LayoutParams cs_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cs_lp.setMargins(0, 0, 0, Math.round(8 * density));

        ((RelativeLayout) dialog_view.findViewById(R.id.dialog_content)).addView(inner, cs_lp);
        dialog_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialog_view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }
}
