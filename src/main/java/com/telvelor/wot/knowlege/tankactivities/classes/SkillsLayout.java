/*
 * Builds a vertical list of one crew member's skills: a title for each skill group, followed by
 * one row per skill showing its name, a percent label and a SeekBar. Moving a bar updates the
 * label and writes the new value straight into the CrewSkill the row was built from, through the
 * skill_change object kept as the bar's tag, so the CrewPerson passed in is changed in place.
 */
package com.telvelor.wot.knowlege.tankactivities.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.CrewPerson;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.CrewSkill;

public class SkillsLayout extends LinearLayout {
	
	public SkillsLayout(Context context,CrewPerson person){
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		for(int n=0;n<person.skills.length;n++){
			TextView group_title = (TextView) LayoutInflater.from(context).inflate(R.layout.hangar_skill_group_title, null);
			group_title.setText(person.skills[n].skill_type_name);
			this.addView(group_title,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			for(int z=0;z<person.skills[n].skills.length;z++){
				// old_value keeps the value as it was when the layout was built, before any bar
				// can change it.
				person.skills[n].skills[z].old_value = person.skills[n].skills[z].value;
				final RelativeLayout skill = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.hangar_skill_item, null);
				((TextView)skill.findViewById(R.id.skill_title)).setText(person.skills[n].skills[z].name);
				((TextView)skill.findViewById(R.id.skill_text)).setText(Integer.toString(person.skills[n].skills[z].value)+"%");
				((SeekBar)skill.findViewById(R.id.skill_value)).setTag(new skill_change(person.skills[n].skills[z]));
				((SeekBar)skill.findViewById(R.id.skill_value)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					// Also runs when the setProgress call below moves the bar to the stored value,
					// if that differs from its starting progress, writing the same value back and
					// refreshing the label.
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						((TextView)skill.findViewById(R.id.skill_text)).setText(Integer.toString(progress)+"%");
						((skill_change)seekBar.getTag()).change_skill(progress);
					}
					public void onStartTrackingTouch(SeekBar seekBar) {}
					public void onStopTrackingTouch(SeekBar seekBar) {}
					
				});
				((SeekBar)skill.findViewById(R.id.skill_value)).setProgress(person.skills[n].skills[z].value);
				this.addView(skill,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	/**
	 * Holds the single CrewSkill one bar edits, so the listener reaches its target through the
	 * bar's tag.
	 */
	public class skill_change{
		CrewSkill skill;
		
		public skill_change(CrewSkill skill){
			this.skill = skill;
		}
		
		public void change_skill(int value){
			skill.value = value;
		}
	}
	
}
