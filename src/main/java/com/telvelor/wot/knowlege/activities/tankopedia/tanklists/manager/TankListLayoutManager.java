/*
 * Staggered grid layout manager that changes only the default layout params, so children without
 * their own params fill the parent in width and height. Both constructors pass straight through to
 * the base class, so span count and orientation behave as they do there.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class TankListLayoutManager extends StaggeredGridLayoutManager {

    public TankListLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TankListLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }
}
