// Stand-in for android-spinnerwheel (antistatic.spinnerwheel), which no registry serves:
// a wheel that shows the adapter's current item, moves one item per step of a vertical drag,
// and tells its changing listeners about every change of the current item.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

public abstract class AbstractWheel extends FrameLayout {
    private NumericWheelAdapter viewAdapter;
    private int currentItem = 0;
    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private float dragStartY;
    private int dragStartItem;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showCurrentItem();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Out-of-range indexes are clamped to the adapter's items; animated is not drawn. */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter != null) {
            // Clamping differs from the library, which ignores an out-of-range index on a
            // non-cyclic wheel.
            index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showCurrentItem();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void showCurrentItem() {
        removeAllViews();
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            addView(viewAdapter.getItem(currentItem, this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging moves one item per 24 dp, with no fling or scroll animation, unlike the
        // library's wheel, which scrolls and flings through its scroller.
        float step = 24 * getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartItem = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                setCurrentItem(dragStartItem + Math.round((dragStartY - event.getY()) / step));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
