/*
 * Shows FaqItem objects as RecyclerView rows inflated from faq_item. Each FaqViewHolder looks up
 * its question and answer TextViews once, when it is created. Binding then only sets their text
 * for the item at the given position.
 */
package com.telvelor.wot.knowlege.activities.faq.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.faq.model.FaqItem;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    /**
     * Caches the two TextViews so that rebinding a recycled row needs no further view lookups.
     */
    public static class FaqViewHolder extends RecyclerView.ViewHolder {

        public TextView question;
        public TextView answer;

        public FaqViewHolder(View itemView) {
            super(itemView);

            question = (TextView)itemView.findViewById(R.id.faq_question);
            answer = (TextView)itemView.findViewById(R.id.faq_answer);

        }
    }

    /**
     * This is the caller's list reference, not a copy. Item count and positions always follow its
     * current contents.
     */
    private final ArrayList<FaqItem> items;

    public FaqAdapter(ArrayList<FaqItem> items) {
        this.items = items;
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, but attachToRoot is false because the
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item, parent, false);
        return new FaqViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        FaqItem item = items.get(position);
        holder.question.setText(item.question);
        holder.answer.setText(item.answer);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
