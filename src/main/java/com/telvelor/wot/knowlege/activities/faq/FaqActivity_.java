/*
 * Wires the FAQ screen's view to its base activity through the AndroidAnnotations view-change
 * mechanism. onCreate installs this activity's own notifier while the base class initialises, so
 * the listener registration lands there, and then restores the previous notifier. Each
 * setContentView overload notifies that notifier. onViewChanged then binds faqList and immediately
 * calls finishWithResult. Because of this, the list is filled only after a layout has been set.
 * The Up/home menu item closes the screen through goBack.
 */
package com.telvelor.wot.knowlege.activities.faq;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FaqActivity_
    extends FaqBaseActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector_ = new OnViewChangedNotifier();

    private void initInjector_(Bundle savedInstanceState) {
        // The static register call attaches to whichever notifier is current, which is injector_
        // at this point because onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // faqList must be assigned before finishWithResult runs, since that method sets the
        // adapter and layout manager on it.
        faqList = ((RecyclerView) hasViews.findViewById(R.id.faq_container));
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only this activity's initialisation and super.onCreate. Restoring the
        // previous notifier afterwards keeps later registrations elsewhere from reaching
        // injector_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector_);
        initInjector_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the overridden setContentView, which triggers
        // onViewChanged and so loads the FAQ data.
        setContentView(R.layout.activity_about_fragment_faq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem featureId) {
        // Returns true for home because it is handled here; every other id is left to the
        // superclass.
        boolean returnValue_ = true;
        switch (featureId.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            default:
                returnValue_ = super.onOptionsItemSelected(featureId);
                break;
        }
        return returnValue_;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification is sent only after super.setContentView, so findViewById can already
        // find faq_container.
        injector_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector_.notifyViewChanged(((HasViews) this));
    }

    // HasViews (androidannotations-api 3.3.2) declares findViewById with a View result; the
    // generic form the activity inherits does not implement it.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
