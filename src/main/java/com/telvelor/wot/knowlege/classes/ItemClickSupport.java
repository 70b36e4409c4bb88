/*
 * Routes item clicks and long clicks of a RecyclerView to an OnItemClickListener and an
 * OnItemLongClickListener. One instance per RecyclerView is kept in that view's item_click_support
 * tag, which from() reads back or fills. When a child attaches to the window, it gets the inner
 * listeners for whichever callbacks are set at that moment. Those inner listeners look up the
 * child's ViewHolder and pass on its adapter position. Set the callbacks before children attach,
 * because children already on screen are not rewired.
 */
package com.telvelor.wot.knowlege.classes;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvelor.wot.knowlege.R;

/**
 * {@link RecyclerView} item click util, bind with
 * {@link RecyclerView} directly via the `from` method
 */
public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        // attachListener is a field initializer, so it is already set when this constructor body
        // runs.
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Repeated calls for one RecyclerView return the tagged instance, so the attach listener is
     * registered only once.
     */
    public static ItemClickSupport from(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    private View.OnClickListener innerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // The position can be RecyclerView.NO_POSITION (-1) when the adapter has changed
                // and layout has not run yet.
                clickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }

        }
    };

    private View.OnLongClickListener innerLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            if (longClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // The listener's result tells Android whether the long click was consumed; with no
                // listener set, it stays false.
                result = longClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            return result;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Each child is wired only for the callbacks present when it attaches.
            if (clickListener != null) {
                view.setOnClickListener(innerClickListener);
            }
            if (longClickListener != null) {
                view.setOnLongClickListener(innerLongClickListener);
            }

        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    /**
     * Returns this so the setters can be chained after from().
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
        return this;
    }

    public static interface OnItemClickListener {
        public void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public static interface OnItemLongClickListener {
        public boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }
}
