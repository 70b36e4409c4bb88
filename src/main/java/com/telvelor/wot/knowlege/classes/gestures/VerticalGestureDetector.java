package com.telvelor.wot.knowlege.classes.gestures;

import android.content.Context;

/**
 * A vertical two-finger drag; getDelta() is the movement downwards in pixels.
 */
public class VerticalGestureDetector extends DragGestureDetector<VerticalGestureDetector> {
    public interface Listener extends DragGestureDetector.Listener<VerticalGestureDetector> {
    }

    public VerticalGestureDetector(Context context, Listener listener) {
        super(false, listener);
    }
}
