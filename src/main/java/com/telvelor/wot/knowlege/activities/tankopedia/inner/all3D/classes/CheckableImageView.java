/*
 * Adds a checked flag to an image view and feeds it into the drawable state, so a state-list
 * drawable shows its checked variant while the flag is set.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView with a checked state, so a selector drawable can show the chosen control mode.
 */
public class CheckableImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // An equal value is skipped, so no refresh happens; refreshDrawableState makes the view
        // call onCreateDrawableState again.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot is reserved for state_checked, which mergeDrawableStates adds only while
        // checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(state, CHECKED_STATE);
        return state;
    }
}
