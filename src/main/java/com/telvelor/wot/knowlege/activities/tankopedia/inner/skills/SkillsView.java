/*
 * Vertical editor for a crew member's skill levels. For each skill group it adds a title row, then
 * one row per skill with a wheel from 0 to 100 and buttons that jump to 0 or 100. Each wheel
 * change writes straight into the Skill's level through the SkillLevelSetter stored in the wheel's
 * tag. pendingLevel keeps the value the skill had when the view was built.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.skills;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.CrewMember;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.Skill;

public class SkillsView extends LinearLayout
{
  public SkillsView(Context cnxt, final CrewMember member)
  {
    super(cnxt);

    setOrientation(LinearLayout.VERTICAL);

    for (int i = 0; i < member.skillGroups.length; i++) {
      TextView t = (TextView)LayoutInflater.from(cnxt).inflate(R.layout.hangar_skill_group_title, null);
      t.setText(member.skillGroups[i].roleTitle);
      addView(t, new LinearLayout.LayoutParams(-2, -2));

      for (int j = 0; j < member.skillGroups[i].skills.length; j++) {
        // remember the level the skill had before editing
        member.skillGroups[i].skills[j].pendingLevel = member.skillGroups[i].skills[j].level;

        RelativeLayout v = (RelativeLayout)LayoutInflater.from(cnxt).inflate(R.layout.hangar_skill_item, null);
        ((TextView)v.findViewById(R.id.skill_title)).setText(member.skillGroups[i].skills[j].name);
        final AbstractWheel separator = (AbstractWheel)v.findViewById(R.id.skill_whell);

        // The wheel shows items 0 through 100, so an item index equals a level.
        // setCurrentItem(level) and the onChanged value both rely on this.
        NumericWheelAdapter adapter = new NumericWheelAdapter(cnxt, 0, 100, "%d");
        adapter.setItemResource(R.layout.wheel_text_centered_dark_back);
        adapter.setItemTextResource(R.id.text);

        separator.setViewAdapter(adapter);
        separator.setTag(new SkillLevelSetter(member.skillGroups[i].skills[j]));
        // Set before the changing listener is added, so this initial positioning is not written
        // back as an edit.
        separator.setCurrentItem(member.skillGroups[i].skills[j].level);

        v.findViewById(R.id.main_skill_0_percent).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // The animated move goes through the wheel's changing listener, so the skill's level
            // becomes 0 (or 100 for the other button).
            separator.setCurrentItem(0, true);
          }
        });
        v.findViewById(R.id.main_skill_100_percent).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            separator.setCurrentItem(100, true);
          }
        });

        separator.addChangingListener(new OnWheelChangedListener()
        {
          @Override
          public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            ((SkillLevelSetter)wheel.getTag()).setLevel(newValue);
          }
        });
        addView(v, new LinearLayout.LayoutParams(-2, -2));
      }
    }
  }

  /**
   * Lets the wheel's listener reach the Skill it edits through the wheel's tag.
   */
  public class SkillLevelSetter {
    Skill skill;

    public SkillLevelSetter(Skill skill) {
      this.skill = skill;
    }

    public void setLevel(int l) {
      this.skill.level = l;
    }
  }
}
