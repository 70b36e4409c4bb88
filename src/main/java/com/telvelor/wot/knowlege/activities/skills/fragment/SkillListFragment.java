/*
 * Shows the skills of one crew role, read from the local database by the skill_role_id argument
 * and sorted by name, in a RecyclerView with line dividers. onCreateView returns no view here. A
 * subclass has to supply the layout, assign skillList, and then call loadSkills. The arguments
 * skill_role_id and section_slug come from the pager adapter.
 */
package com.telvelor.wot.knowlege.activities.skills.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.skills.adapter.SkillAdapter;
import com.telvelor.wot.knowlege.activities.skills.model.Skill;
import com.telvelor.wot.knowlege.analytics.events.EventParam;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

import java.util.ArrayList;

public class SkillListFragment
  extends Fragment
{

  RecyclerView skillList;

  // Called once the list view has been bound; fills it with the skills of this tab's role.
  protected void loadSkills()
  {
    // Logs that the list was viewed, tagged with the tab's section slug, before the query runs.
    FirebaseLogger.logViewItemList(getActivity(), "skills", new EventParam[] { new EventParam("section", getArguments().getString("section_slug")) });
    // Bundle.getInt returns 0 for a missing key, so a fragment without this argument queries role
    // 0.
    Integer roleId = getArguments().getInt("skill_role_id");
    ArrayList<Skill> skills = new ArrayList<Skill>();
    SQLiteDatabase db = new DatabaseHelper(getContext()).getReadableDatabase();
    // The id is an int, so it joins the SQL as plain digits; a role id of 6 gives "WHERE
    // skill_role_id=6 ORDER BY skill_name ASC".
    Cursor cursor = db.rawQuery("SELECT * FROM skills WHERE skill_role_id=" + Integer.toString(roleId.intValue()) + " ORDER BY skill_name ASC", null);
    while (cursor.moveToNext()) {
      // The values are passed in the Skill constructor's order, and skill_id goes last as the
      // order value.
      skills.add(new Skill(getContext(), cursor.getString(cursor.getColumnIndex("skill_name")), cursor.getString(cursor.getColumnIndex("skill_slug")), cursor.getString(cursor.getColumnIndex("skill_shortDescr")), cursor.getString(cursor.getColumnIndex("skill_descr")), cursor.getString(cursor.getColumnIndex("skill_icon")), cursor.getString(cursor.getColumnIndex("skill_type")), cursor.getString(cursor.getColumnIndex("skill_typename")), cursor.getFloat(cursor.getColumnIndex("skill_value1")), cursor.getFloat(cursor.getColumnIndex("skill_value2")), cursor.getInt(cursor.getColumnIndex("skill_id"))));
    }
    cursor.close();
    db.close();
    this.skillList.setAdapter(new SkillAdapter(skills, getContext()));
    // Without a layout manager the RecyclerView lays out no rows, so one is set together with the
    // adapter.
    this.skillList.setLayoutManager(new LinearLayoutManager(getContext()));
    DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    // The divider uses the app's line drawable in place of the platform's default divider.
    divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line));
    this.skillList.addItemDecoration(divider);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // Returns no view, which tells SkillsTabFragment to inflate its own list layout.
    return null;
  }
}
