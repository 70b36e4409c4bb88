/*
 * Binds the awards screen's views into its parent activity and starts that activity's setup once
 * the layout is in place. onCreate installs its own view-change notifier and registers the
 * activity as a listener. setContentView with the tabbed layout then fires a notification, and
 * onViewChanged looks up the tab strip and pager and calls finishWithResult. The parent's view
 * fields therefore stay null until setContentView has run.
 */
package com.telvelor.wot.knowlege.activities.awards;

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

public final class AwardsActivity_ extends AwardsPagerActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that receives this activity as listener during onCreate and is told of
     * each later content change.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void injectDependencies(Bundle bundle) {
        // The static call registers with whichever notifier is current, which is why onCreate
        // calls this between its two replaceNotifier calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = (SlidingTabLayout)hasViews.findViewById(R.id.tab_layout);
        viewPager = (ViewPager)hasViews.findViewById(R.id.pager);
        // Runs only after both fields are set, because finishWithResult attaches an adapter to the
        // pager and hands the pager to the tab strip.
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so registrations made elsewhere do not land on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the restore, but the overridden setContentView notifies annotationHelper
        // directly, so onViewChanged still fires.
        setContentView(R.layout.sliding_tabs_activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;

        int itemId = item.getItemId();

        // The toolbar's up button closes the screen and consumes the event; every other item goes
        // to the parent.
        if (itemId == android.R.id.home) {
            closeScreen();
        }
        else{
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so every setContentView call binds the views again and reruns
        // finishWithResult.
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    // HasViews (androidannotations-api 3.3.2) declares findViewById with a View result; the
    // generic form the activity inherits does not implement it.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
