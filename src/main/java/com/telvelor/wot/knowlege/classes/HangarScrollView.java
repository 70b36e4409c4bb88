/*
 * ScrollView whose public touchEnabled flag can switch off its touch handling. While the flag is
 * false, it never intercepts its children's events and reports ACTION_DOWN as unhandled. Every
 * other action, and every action while the flag is true, goes to ScrollView as usual.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HangarScrollView extends ScrollView {

    public HangarScrollView(Context context) {
        super(context);
    }

    public HangarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HangarScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean touchEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (touchEnabled) {
                    result = super.onTouchEvent(ev);
                } else {
                    // touchEnabled is false on this branch, so the down event is not consumed and
                    // Android does not deliver the rest of that gesture to this view.
                    result = touchEnabled;
                }
            }
            break;

            default:
                result = super.onTouchEvent(ev);
        }
        return result;
    }
}
