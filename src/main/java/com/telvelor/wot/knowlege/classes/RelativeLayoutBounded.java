/*
 * RelativeLayout with public maxWidth and maxHeight caps. onMeasure estimates a width and height
 * from the incoming specs and, for wrap_content, from the children's measured sizes plus margins.
 * Where a cap is below its estimate, the spec size is replaced by the cap and the spec mode is
 * kept. RelativeLayout then does the real measuring with those specs.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/*
   Use this to set a max dimension on a RelativeLayout.
*/
public class RelativeLayoutBounded extends RelativeLayout {

    /**
     * A value of -1 means no cap; any value of 0 or more limits that dimension.
     */
    public int maxWidth = -1;
    public int maxHeight = -1;

    public RelativeLayoutBounded(Context context) { this(context, null); }
    public RelativeLayoutBounded(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public RelativeLayoutBounded(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // getLayoutParams() is read without a check, so the view must have layout params from its
        // parent before it is measured.
        boolean widthWrap = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean heightWrap = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;

        int width;
        if (!widthWrap) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // A wrap_content width starts at 0 and grows to the widest child plus its side
            // margins.
            width = 0;
        }
        if (!heightWrap) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        // wrap_content dimensions are computed from the children
        if (widthWrap || heightWrap) {
            int childHeight = 0;
            for (int index = 0; index < getChildCount(); index++) {
                View child = getChildAt(index);
                // Children are measured against this view's incoming specs, before any cap is
                // applied.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // The cast holds for children of a RelativeLayout, whose layout params extend
                // MarginLayoutParams.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                if (widthWrap) {
                    width = Math.max(width,
                            lp.leftMargin + lp.rightMargin + child.getMeasuredWidth());
                }
                if (heightWrap) {
                    int topMargin = lp.topMargin;
                    childHeight = Math.max(childHeight, lp.bottomMargin + topMargin + child.getMeasuredHeight());
                }
            }
            height = childHeight;
        }

        // For example, maxWidth 300 with an estimated width of 480 rewrites the spec to size 300
        // in the same mode, while a width of 200 leaves the spec unchanged. Only the spec changes;
        // RelativeLayout still measures.
        if (maxWidth > -1 && maxWidth < width) {
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }

        // height is the spec size, or the children's extent for wrap_content.
        if (maxHeight > -1 && maxHeight < height) {
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
