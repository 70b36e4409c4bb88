/*
 * Gives each tank section a numeric id (0 hangar, 1 tree, 2 3D model, 3 devices, 4 equipment, 5
 * camouflages, 6 skin, 7 battle levels, 8 info, 9 armour model, 10 shots, 11 history, 12 squad, 13
 * videos). It uses that numbering in three places. createMainButtons makes one tagged button per
 * section, and createNavigationSpinner builds the action-bar spinner listing every section except
 * the current page. openTankSection and startTankSection turn an id back into a launch of the
 * matching activity. Both builders apply the same order and conditions, so a button and a spinner
 * row for the same section carry the same id.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankBattleLevels;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankCamouflages;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankDevices;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankEquip;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankHistory;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankInfo;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankSquad;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankTreeActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankVideos;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.collision.Collision3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.modelcamo.Tank3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.shots.Shots3DActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar.TankHangarActivity;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

import java.util.ArrayList;

public class NavigationBuilder
{
  /**
   * Builds the navigation spinner (navigation_view.xml) listing the tank's sections except the current one.
   *
   * @param context the action bar's themed context
   */
  public static AppCompatSpinner createNavigationSpinner(AppCompatActivity activity, Context context, String tankName, String current, int currentPage,
                                                         TankDetails tank, AdapterView.OnItemSelectedListener listener, int firstItemRes, Bundle b)
  {
    AppCompatSpinner spinner = (AppCompatSpinner) LayoutInflater.from(context).inflate(R.layout.navigation_view, null);
    ArrayList<NavigationItem> items = new ArrayList<>();

    // Row order follows the call order. addItemRes and addItem skip the id equal to currentPage,
    // so the section already on screen is never offered; with currentPage -1, nothing is skipped.
    addItemRes(context, items, currentPage, R.string.hangar, 0);

    // Elite tanks get no tree entry. Skin, history and camouflages entries appear only when
    // hasSkin, hasHistory or a non-empty camouflages list allow them.
    if (!tank.elite)
      addItemRes(context, items, currentPage, R.string.tree, 1);

    addItemRes(context, items, currentPage, R.string.armor_model, 9);
    addItemRes(context, items, currentPage, R.string.tank_3dmodel_title, 2);

    if (tank.hasSkin)
      addItemRes(context, items, currentPage, R.string.tank_skin_title, 6);

    addItemRes(context, items, currentPage, R.string.shots, 10);
    addItemRes(context, items, currentPage, R.string.battlelevels, 7);
    // The squad label comes from BaseActivity.translate with the base context rather than from a
    // string resource, so it goes through addItem instead of addItemRes.
    addItem(items, currentPage, BaseActivity.translate("headerButtons/battle/types/squad", activity.getBaseContext()), 12);
    addItemRes(context, items, currentPage, R.string.show_videos, 13);
    addItemRes(context, items, currentPage, R.string.equip, 3);
    addItemRes(context, items, currentPage, R.string.snar, 4);
    addItemRes(context, items, currentPage, R.string.info, 8);

    if (tank.hasHistory)
      addItemRes(context, items, currentPage, R.string.tank_info_history_title, 11);

    if (tank.camouflages.size() != 0)
      addItemRes(context, items, currentPage, R.string.camos, 5);

    // The adapter takes a fixed array; an empty array still leaves the header row, so the count is
    // never below 1.
    NavigationItem[] navItems = new NavigationItem[items.size()];
    for (int i = 0; i < items.size(); i++) {
      navItems[i] = ((NavigationItem)items.get(i));
    }

    // tankName becomes the spinner's title and current its subtitle. firstItemRes -1 makes the
    // first drop-down row repeat current.
    NavigationAdapter adapter = new NavigationAdapter(context, tankName, current, navItems, firstItemRes);
    ((AppCompatSpinner)spinner.findViewById(R.id.ics_spinner)).setAdapter(adapter);
    ((AppCompatSpinner)spinner.findViewById(R.id.ics_spinner)).setSelection(0);

    // With no listener supplied, picking a row opens that section through openTankSection with
    // finish set to true, forwarding b.
    if (listener == null)
      ((AppCompatSpinner)spinner.findViewById(R.id.ics_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // -1 is the header row, which setSelection(0) selects, so the selection callback raised
          // for it opens nothing.
          if (id == -1L)
            return;

          NavigationBuilder.openTankSection((int)id, activity, tank, true, b);
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
        }
      });
    else {
      ((AppCompatSpinner)spinner.findViewById(R.id.ics_spinner)).setOnItemSelectedListener(listener);
    }

    return spinner;
  }

  /**
   * The two helpers differ only in whether the label comes from a string resource or is passed
   * ready-made.
   */
  private static void addItemRes(Context context, ArrayList<NavigationItem> items, int currentPage, int title, int id) {
    if (id != currentPage)
      items.add(new NavigationItem(id, context.getString(title)));
  }

  private static void addItem(ArrayList<NavigationItem> items, int currentPage, String title, int id) {
    if (id != currentPage)
      items.add(new NavigationItem(id, title));
  }

  public static RelativeLayout createTankButtonRes(int drawable, int title, Integer tag, Activity activity, View.OnClickListener listener)
  {
    return createTankButton(drawable, activity.getString(title), tag, activity, listener);
  }

  public static RelativeLayout createTankButton(int drawable, String title, Integer tag, Activity activity, View.OnClickListener listener)
  {
    RelativeLayout btn = (RelativeLayout)LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.tank_button_item, null);
    // The tag carries the section id, using the spinner's numbering, so one shared click listener
    // can tell the buttons apart.
    btn.setTag(tag);
    btn.setOnClickListener(listener);
    ((TextView)btn.findViewById(R.id.tank_button_title_2)).setText(title);
    ((TextView)btn.findViewById(R.id.tank_button_title_2)).setTextSize(0, activity.getResources().getDimension(R.dimen.tank_main_button_width) / 14.0F);
    ((ImageView)btn.findViewById(R.id.tank_button_image)).setImageResource(drawable);

    return btn;
  }

  /**
   * Same order and conditions as the spinner list, but no section is skipped, because there is no
   * current page here.
   */
  public static ArrayList<RelativeLayout> createMainButtons(Activity activity, TankDetails tank, View.OnClickListener listener, float density) {
    ArrayList<RelativeLayout> buttons = new ArrayList<>();
    buttons.add(createTankButtonRes(R.drawable.main_hangar, R.string.hangar, Integer.valueOf(0), activity, listener));

    if (!tank.elite)
      buttons.add(createTankButtonRes(R.drawable.main_tree, R.string.tree, Integer.valueOf(1), activity, listener));

    buttons.add(createTankButtonRes(R.drawable.main_collision, R.string.armor_model, Integer.valueOf(9), activity, listener));
    buttons.add(createTankButtonRes(R.drawable.main_3dcamos, R.string.tank_3dmodel_title, Integer.valueOf(2), activity, listener));

    if (tank.hasSkin)
      buttons.add(createTankButtonRes(R.drawable.main_3dhit, R.string.tank_skin_title, Integer.valueOf(6), activity, listener));

    buttons.add(createTankButtonRes(R.drawable.main_probability, R.string.shots, Integer.valueOf(10), activity, listener));
    buttons.add(createTankButtonRes(R.drawable.main_levels, R.string.battlelevels, Integer.valueOf(7), activity, listener));
    buttons.add(createTankButton(R.drawable.main_platoons, BaseActivity.translate("headerButtons/battle/types/squad", activity.getBaseContext()), Integer.valueOf(12), activity, listener));
    buttons.add(createTankButtonRes(R.drawable.main_video, R.string.show_videos, Integer.valueOf(13), activity, listener));
    buttons.add(createTankButtonRes(R.drawable.main_equipment, R.string.equip, Integer.valueOf(3), activity, listener));
    buttons.add(createTankButtonRes(R.drawable.main_consumables, R.string.snar, Integer.valueOf(4), activity, listener));
    buttons.add(createTankButtonRes(R.drawable.main_description, R.string.info, Integer.valueOf(8), activity, listener));

    if (tank.hasHistory) {
      buttons.add(createTankButtonRes(R.drawable.main_history, R.string.tank_info_history_title, Integer.valueOf(11), activity, listener));
    }
    if (tank.camouflages.size() != 0) {
      buttons.add(createTankButtonRes(R.drawable.main_camo, R.string.camos, Integer.valueOf(5), activity, listener));
    }
    return buttons;
  }

  /**
   * For id 13, only the tank goes into a fresh bundle passed to tank.tankImages.openActivity, so b
   * and finish play no part. For other ids, startTankSection launches the section. When finish is
   * true, the caller is then closed, so moving between sections replaces the page instead of
   * stacking it.
   */
  public static void openTankSection(int id, AppCompatActivity activity, TankDetails tank, boolean finish, Bundle b) {
    if (id == 13) {
      // videos are opened without closing the current activity
      Bundle tankBundle = new Bundle();
      tankBundle.putSerializable("tank", tank);
      tank.tankImages.openActivity(activity, TankVideos.class, tankBundle);
    }
    else {
      startTankSection(activity, id, tank, b);

      if (finish)
        activity.finish();
    }
  }

  /**
   * Every case passes the tank as the "tank" extra. Ids 2 and 6 both open Tank3DActivity, with 6
   * adding is_skin true; id 13 is routed separately by openTankSection.
   */
  public static void startTankSection(Activity activity, int id, TankDetails tank, Bundle b) {
    Intent intent = new Intent();
    switch (id) {
      case 0:
        intent = new Intent().setClass(activity, TankHangarActivity.class).putExtra("tank", tank);
        break;
      case 1:
        intent = new Intent().setClass(activity, TankTreeActivity.class).putExtra("tank", tank);
        break;
      case 2:
        intent = new Intent().setClass(activity, Tank3DActivity.class).putExtra("tank", tank);
        break;
      case 3:
        intent = new Intent().setClass(activity, TankDevices.class).putExtra("tank", tank);
        break;
      case 4:
        intent = new Intent().setClass(activity, TankEquip.class).putExtra("tank", tank);
        break;
      case 5:
        intent = new Intent().setClass(activity, TankCamouflages.class).putExtra("tank", tank);
        break;
      case 6:
        intent = new Intent().setClass(activity, Tank3DActivity.class).putExtra("tank", tank).putExtra("is_skin", true);
        break;
      case 7:
        intent = new Intent().setClass(activity, TankBattleLevels.class).putExtra("tank", tank);
        break;
      case 8:
        intent = new Intent().setClass(activity, TankInfo.class).putExtra("tank", tank);
        break;
      case 9:
        intent = new Intent().setClass(activity, Collision3DActivity.class).putExtra("tank", tank);
        break;
      case 10:
        intent = new Intent().setClass(activity, Shots3DActivity.class).putExtra("tank", tank);
        break;
      case 11:
        intent = new Intent().setClass(activity, TankHistory.class).putExtra("tank", tank);
        break;
      case 12:
        intent = new Intent().setClass(activity, TankSquad.class).putExtra("tank", tank);
        break;
    }

    // The extras in b are added after "tank", so a "tank" key in b would replace it. This is how
    // selected_turret and selected_gun from SkillSelectionListener reach the next page.
    if (b != null) {
      intent.putExtras(b);
    }
    // Every section is started with request code 1.
    activity.startActivityForResult(intent, 1);
  }
}
