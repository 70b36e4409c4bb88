/*
 * Binds the tank table view and dispatches the options menu for TankopediaTableBase. onCreate
 * installs this activity's own OnViewChangedNotifier while it registers itself, restores the
 * previous notifier, and only then calls setContentView. Each setContentView override therefore
 * triggers onViewChanged, which binds tanksContainer and builds the table. Because the layout is
 * set after super.onCreate, goldOnly has already been restored when the table is first dimmed.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.table;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvelor.wot.knowlege.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TanksTableActivity_
    extends TankopediaTableBase
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle args) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on every setContentView call, so the table is rebuilt whenever the content is
        // replaced.
        tanksContainer = ((RecyclerView) hasViews.findViewById(R.id.main_tanks_container));
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle args) {
        // The swap makes registerOnViewChangedListener add this activity to injector rather than
        // to whichever notifier was current.
        OnViewChangedNotifier previousOne = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(args);
        super.onCreate(args);
        OnViewChangedNotifier.replaceNotifier(previousOne);
        setContentView(R.layout.activity_tanks_table);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            // Both filter items flip goldOnly, and onPrepareOptionsMenu then shows only the item
            // that matches the new state.
            case R.id.menu_all_tanks:
            case R.id.menu_prem_tanks:
                result = true;
                toggleGoldFilter();
                break;
            case R.id.favorites:
                result = true;
                openFavorites();
                break;
            case R.id.hangar:
                result = true;
                onHangarClicked();
                break;
            case android.R.id.home:
                result = true;
                exitScreen();
                break;
            case R.id.action_search:
                result = true;
                openSearch(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(((HasViews) this));
    }

    // HasViews (androidannotations-api 3.3.2) declares findViewById with a View result; the
    // generic form the activity inherits does not implement it.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
