/*
 * Adds vertical spacing around table cells: item views whose own id is R.id.image get top and
 * bottom offsets of ten times the given spacing, rounded to whole pixels.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.table.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvelor.wot.knowlege.R;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private float spacing;

    public ItemSpacingDecoration(float spacing){
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (view.getId() == R.id.image){
            // For a spacing of 1.5, both offsets become 15.
            outRect.top = Math.round(spacing * 10);
            outRect.bottom = Math.round(spacing * 10);
        }
    }
}
