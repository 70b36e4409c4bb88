package com.telvelor.wot.knowlege.classes.gestures;

import android.content.Context;

/**
 * A horizontal two-finger drag; getDelta() is the movement to the right in pixels.
 */
public class LateralGestureDetector extends DragGestureDetector<LateralGestureDetector> {
    public interface Listener extends DragGestureDetector.Listener<LateralGestureDetector> {
    }

    public LateralGestureDetector(Context context, Listener listener) {
        super(true, listener);
    }
}
