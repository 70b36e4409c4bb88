/*
 * ListView whose onTouchEvent catches an ArrayIndexOutOfBoundsException thrown by ListView's own
 * touch handling, so it does not propagate.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TestListView extends ListView{

    public TestListView(Context context) {
        super(context);
    }

    public TestListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public TestListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If super throws, the result stays true, so the event is reported as consumed.
        boolean result = true;
        try {
            result = super.onTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException ex) {

        }
        return result;
    }
}
