/*
 * Subclass of MapsActivity that binds the view and drives the loading. onCreate swaps its own
 * notifier in while the base onCreate runs, then sets the layout. Every setContentView overload
 * notifies that notifier, and the notifier calls onViewChanged. onViewChanged looks up mapsList
 * and runs loadMaps. The toolbar home item closes the screen through finishWithResult.
 */
package com.telvelor.wot.knowlege.activities.maps;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapsActivity_
  extends MapsActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Notifier owned by this activity. Each setContentView call fires it.
   */
  private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();
  
  private void injectDependencies(Bundle savedInstanceState)
  {
    // Registers this activity with whichever notifier is current. That is injector_, because
    // onCreate swapped it in.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // mapsList has to be bound before loadMaps, which uses it straight away.
    mapsList = ((RecyclerView)hasViews.findViewById(R.id.maps_list));
    loadMaps();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The swap covers only injectDependencies and the base onCreate. The notifier that was in
    // place before is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector_);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the notifier is restored. Through setContentView it triggers onViewChanged and
    // therefore loadMaps, so the list loads only once the layout exists.
    setContentView(R.layout.activity_maps_screen);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The home button goes through finishWithResult. Any other item falls through to the base
    // handling.
    if (item.getItemId() == android.R.id.home)
    {
      finishWithResult();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    // Each overload notifies after the content is set, so findViewById can find the new views.
    super.setContentView(layoutResID);
    injector_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    injector_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    injector_.notifyViewChanged(this);
  }

  // HasViews (androidannotations-api 3.3.2) declares findViewById with a View result; the
  // generic form the activity inherits does not implement it.
  @Override
  public View findViewById(int id) {
    return super.findViewById(id);
  }
}
