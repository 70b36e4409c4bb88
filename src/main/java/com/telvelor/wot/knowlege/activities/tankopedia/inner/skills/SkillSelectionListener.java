/*
 * Spinner listener that opens the chosen tank section like NavigationBuilder's default listener,
 * and also forwards the current turret and gun choice as the selected_turret and selected_gun
 * extras. The owner keeps selectedTurret and selectedGun up to date; they are read only at the
 * moment a section is picked.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.skills;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation.NavigationBuilder;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

public class SkillSelectionListener
implements AdapterView.OnItemSelectedListener
{
  private TankDetails tank;
  private AppCompatActivity activity;
  public int selectedTurret;
  public int selectedGun;

  public SkillSelectionListener(TankDetails tank, AppCompatActivity activity)
  {
    this.tank = tank;
    this.activity = activity;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // -1 is the spinner's header row, including the selection made by setSelection(0) when the
    // spinner is built.
    if (id == -1L)
      return;

    Bundle bundle = new Bundle();
    bundle.putInt("selected_turret", this.selectedTurret);
    bundle.putInt("selected_gun", this.selectedGun);

    // finish is true, so the current activity closes after the next section starts; for the videos
    // id (13), the bundle is not passed on.
    NavigationBuilder.openTankSection((int)id, this.activity, this.tank, true, bundle);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {}
}
