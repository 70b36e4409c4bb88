/*
 * Supplies the view for one award list page and starts loading the list once that view exists.
 * onCreateView inflates the recycler layout, because the parent returns nothing. onViewCreated
 * then fires the view-change notifier, and onViewChanged binds the recycler and calls
 * loadAchievements. onDestroyView drops both view references, so a recreated view is bound and
 * loaded again.
 */
package com.telvelor.wot.knowlege.activities.awards.achievements;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AchievementsFragment extends AchievementsListFragment implements HasViews, OnViewChangedListener {

    /**
     * Receives this fragment as listener during onCreate, as in the awards activity.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private View rootView;

    private void injectDependencies(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView)hasViews.findViewById(R.id.typically_list_container);
        loadAchievements();
    }

    @Override
    public View findViewById(int id) {
        // Lookups are limited to this fragment's own root, and they return null before
        // onCreateView or after onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The parent returns null, so the layout is inflated here without attaching, because the
        // fragment manager adds the returned view to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.typically_list_recycler, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after super and after rootView is set, so findViewById can reach the
        // recycler.
        annotationHelper.notifyViewChanged(this);
    }

}
