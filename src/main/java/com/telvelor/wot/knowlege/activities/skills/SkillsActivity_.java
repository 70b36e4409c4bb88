/*
 * Subclass that binds the activity's views and starts the tab setup at the right point in the
 * lifecycle. While the base onCreate runs, a private notifier stands in so that the listener
 * registers with it. Each setContentView overload then notifies that listener. The listener looks
 * up the tab strip and pager and calls finishWithResult, so the tabs are rebuilt whenever a
 * content view is set. The toolbar's home item closes the activity.
 */
package com.telvelor.wot.knowlege.activities.skills;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.classes.views.SlidingTabLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SkillsActivity_
  extends SkillsActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  private void registerInjector(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  // Binds the views once the content view is set, then builds the tabs.
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.tabLayout = ((SlidingTabLayout)hasViews.findViewById(R.id.tab_layout));
    this.pager = ((ViewPager)hasViews.findViewById(R.id.pager));
    finishWithResult();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier returns the notifier it replaces; the previous one is restored right after
    // super.onCreate, so only the registration made during that window goes to this injector.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
    registerInjector(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the base onCreate has finished, so the finishWithResult it triggers,
    // including setupToolbar, runs on an activity whose base setup is complete.
    setContentView(R.layout.sliding_tabs_activity);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The toolbar's home item is handled here by closing the activity, and every other item goes
    // to the base handler.
    if (item.getItemId() == android.R.id.home)
    {
      closeActivity();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.injector.notifyViewChanged(this);
  }

  // HasViews (androidannotations-api 3.3.2) declares findViewById with a View result; the
  // generic form the activity inherits does not implement it.
  @Override
  public View findViewById(int id) {
    return super.findViewById(id);
  }
}
