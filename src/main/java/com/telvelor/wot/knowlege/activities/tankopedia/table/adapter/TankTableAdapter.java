/*
 * Fills a RecyclerView with a table built from three kinds of rows: tank-class cells, nation flag
 * cells and tank image cells, each a TableRow subclass in one shared list. getItemViewType reads
 * each row's viewType, createRowHolder inflates the matching layout and holder, and bindViewHolder
 * chooses a binder by holder class and casts the row to the matching model. Images load
 * asynchronously through Picasso. Header rows hide their image, and dimmed tank rows are drawn at
 * 30% opacity.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.table.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.table.model.NationItem;
import com.telvelor.wot.knowlege.activities.tankopedia.table.model.TableRow;
import com.telvelor.wot.knowlege.activities.tankopedia.table.model.TankItem;
import com.telvelor.wot.knowlege.activities.tankopedia.table.model.TypeItem;
import com.telvelor.wot.knowlege.classes.NewVerticalTextView;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

import java.util.ArrayList;
import java.util.Locale;

public class TankTableAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference as passed to the constructor, not copied, so callers who change it must
     * use the adapter's notify calls before RecyclerView shows the change.
     */
    public ArrayList<TableRow> items;
    private Picasso imageLoader;

    public TankTableAdapter(ArrayList<TableRow> items, Context context){
        this.items = items;
        this.context = context;

        // Tank images go through this instance, which has an ObbRequestHandler registered. Nation
        // images from assets use Picasso.with(context) instead.
        imageLoader = ObbRequestHandler.sharedPicasso(this.context);
    }

    /* Holders */
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public RowViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TypeViewHolder extends RowViewHolder{
        NewVerticalTextView label;
        ImageView icon;

        public TypeViewHolder(View itemView) {
            super(itemView);
            label = (NewVerticalTextView) itemView.findViewById(R.id.type_text);
            icon  = (ImageView) itemView.findViewById(R.id.type_image);
        }
    }

    public static class NationViewHolder extends RowViewHolder{
        ImageView image;

        public NationViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public static class NationAndTypeViewHolder extends RowViewHolder{
        ImageView image;

        public NationAndTypeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RowViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows carry their own type code, set by their constructors: 0 for TypeItem, 1 for
        // NationItem and 2 for TankItem.
        return items.get(position).viewType;
    }

    public RowViewHolder createRowHolder(ViewGroup parent, int viewType) {
        RowViewHolder holder = null;
        View view;

        // Any viewType other than 0, 1 or 2 leaves holder null, and that null is returned as is.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tank_table_type_item, parent, false);
                holder = new TypeViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tank_table_nation_item, parent, false);
                holder = new NationViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tank_table_nation_and_type_item, parent, false);
                holder = new NationAndTypeViewHolder(view);
                break;
        }

        return holder;
    }

    /**
     * The holder classes are siblings, so at most one check matches; the cast of the row succeeds
     * only while the row's class agrees with its viewType.
     */
    public void bindViewHolder(RowViewHolder holder, int index) {
        if (holder instanceof TypeViewHolder)
            bindTypeHolder((TypeViewHolder)holder, (TypeItem)items.get(index));
        if (holder instanceof NationViewHolder)
            bindNationHolder((NationViewHolder)holder, (NationItem)items.get(index));
        if (holder instanceof NationAndTypeViewHolder)
            bindNationAndTypeHolder((NationAndTypeViewHolder)holder, (TankItem)items.get(index));

    }

    private void bindTypeHolder(TypeViewHolder holder, TypeItem item){
        // A header TypeItem has no typeName, so it gets a fixed label and no icon. Both branches
        // set visibility because a recycled holder keeps the state of the last row it showed.
        if (item.isHeader){
            holder.icon.setVisibility(View.GONE);
            holder.label.setText(R.string.nations_trees);
        } else {
            holder.icon.setVisibility(View.VISIBLE);

            // For typeName "Heavy-Tank" this gives "elite_tank_type_heavy_tank", which is then
            // looked up as a drawable by name at runtime.
            String image_name = "elite_tank_type_" + item.typeName.replace("-", "_").toLowerCase(Locale.ENGLISH);
            holder.icon.setImageResource(context.getResources().getIdentifier(image_name, "drawable", context.getPackageName()));

            // The translation key is "classes/many/" followed by the raw typeName, without the
            // replacements made for the image name.
            holder.label.setText(BaseActivity.translate("classes/many/" + item.typeName, context));
        }
    }

    private void bindNationHolder(NationViewHolder holder, NationItem item){
        // Flags are read from assets/nations/<nationName>.png through the default Picasso
        // instance.
        Picasso.with(context).load("file:///android_asset/nations/" + item.nationName + ".png").into(holder.image);
    }

    private void bindNationAndTypeHolder(NationAndTypeViewHolder holder, TankItem item){
        // Header tank rows come from the no-arg TankItem constructor and have no loader, so only
        // non-header rows load an image.
        if (!item.isHeader){
            holder.image.setVisibility(View.VISIBLE);
            imageLoader.load(item.loader.toUrl()).into(holder.image);

            // Recycled views keep their last alpha, so it is set on every bind: 0.3 for dimmed
            // rows and 1.0 otherwise.
            if (Build.VERSION.SDK_INT >= 11){
                holder.image.setAlpha(item.isDimmed ? 0.3f : 1.0f);
            } else {
                // View.setAlpha is unavailable before API 11, so a zero-length animation is used instead
                float old_a = item.isDimmed ? 0.3f : 1.0f;
                float new_a = item.isDimmed ? 0.3f : 1.0f;

                AlphaAnimation anim = new AlphaAnimation(old_a, new_a);
                anim.setDuration(0);
                anim.setFillAfter(true);
                holder.image.startAnimation(anim);
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
