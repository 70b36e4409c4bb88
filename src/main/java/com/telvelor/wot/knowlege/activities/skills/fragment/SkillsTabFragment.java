/*
 * The concrete tab page. It inflates the list layout when the parent supplies no view. Once the
 * view exists, it notifies its listener, which binds skillList and calls loadSkills. rootView is
 * held only between onCreateView and onDestroyView, and findViewById returns null outside that
 * window.
 */
package com.telvelor.wot.knowlege.activities.skills.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SkillsTabFragment
        extends SkillListFragment
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private View rootView;

    private void registerInjector(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.skillList = (RecyclerView) hasViews.findViewById(R.id.typically_list_container);
        this.loadSkills();
    }

    @Override
    public View findViewById(int n) {
        if (this.rootView == null) {
            return null;
        }
        return this.rootView.findViewById(n);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // This uses the same notifier swap as the activity, so the listener registers with this
        // fragment's injector and the previous notifier comes back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        this.registerInjector(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            this.rootView = layoutInflater.inflate(R.layout.typically_list_recycler, viewGroup, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager may destroy a page's view while keeping its fragment, so both references are
        // dropped; when the view is recreated, onViewCreated binds the list and loads it again.
        this.rootView = null;
        this.skillList = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // rootView is already set at this point, so the listener's findViewById lookup can find
        // the list.
        this.injector.notifyViewChanged(this);
    }
}
