/*
 * Item decoration that gives tank rows a left margin and every other row vertical padding, both
 * sized by values passed to the constructor.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.decorations;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvelor.wot.knowlege.R;

public class TankItemDecoration extends RecyclerView.ItemDecoration {
    private int margin;
    private float spacing;

    public TankItemDecoration(float spacing, int margin){
        this.margin = margin;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (view.getId() == R.id.tanklist_onetank_item) {
            outRect.left = margin;
        } else {
            // Spacing is scaled by three and rounded to whole pixels, so a spacing of 2.5 gives 8
            // above and 8 below.
            outRect.bottom = Math.round(spacing * 3);
            outRect.top = Math.round(spacing * 3);
        }
    }
}
