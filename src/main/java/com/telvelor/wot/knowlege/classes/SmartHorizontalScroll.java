/*
 * Holds one optional listener and forwards each scroll change to it from onScrollChanged.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll to its listener, so a paired pane can follow it.
 */
public class SmartHorizontalScroll extends HorizontalScrollView {
    /**
     * A null value means no listener, so calling setScrollViewListener(null) stops the forwarding.
     */
    private BoundsListener listener = null;

    public SmartHorizontalScroll(Context context) {
        super(context);
    }

    public SmartHorizontalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(BoundsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's own scroll handling is done before the listener
        // gets the new and old offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.setBounds(l, t, oldl, oldt);
        }
    }
}
