package com.telvelor.wot.knowlege.classes.gestures;

import android.view.MotionEvent;

/**
 * A drag with two fingers along one axis: getDelta() is how far, in pixels, the point between
 * the fingers moved along that axis since the last report. The drag starts when the second finger
 * goes down and ends when a finger is lifted.
 */
public abstract class DragGestureDetector<D extends DragGestureDetector<D>> {
    public interface Listener<D> {
        boolean onDragStart(D detector);

        boolean onDrag(D detector);

        void onDragEnd(D detector);
    }


    private final boolean horizontal;
    private final Listener<D> listener;
    private boolean dragging = false;
    private float last;
    private float delta;

    DragGestureDetector(boolean horizontal, Listener<D> listener) {
        this.horizontal = horizontal;
        this.listener = listener;
    }

    public float getDelta() {
        return delta;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    last = middle(event);
                    dragging = listener.onDragStart(self());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && event.getPointerCount() >= 2) {
                    float now = middle(event);
                    delta = now - last;
                    last = now;
                    if (delta != 0) return listener.onDrag(self());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    listener.onDragEnd(self());
                }
                break;
        }
        return dragging;
    }

    private float middle(MotionEvent event) {
        return horizontal ? (event.getX(0) + event.getX(1)) / 2 : (event.getY(0) + event.getY(1)) / 2;
    }

    @SuppressWarnings("unchecked")
    private D self() {
        return (D) this;
    }
}
