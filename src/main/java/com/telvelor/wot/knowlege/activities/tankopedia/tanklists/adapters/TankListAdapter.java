/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager from a flat list of ListItem
 * entries, where each entry's viewType chooses between a tank cell and a country or tank-type
 * header. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder, which
 * inflate the matching layout and dispatch to bindCountry, bindTank or bindType by holder class.
 * Headers are stretched across all spans, while tank cells get a fixed size derived from the scale
 * factor plus extraWidth. Selection lives on the TankItem2 entries themselves; toggleSelection and
 * clearSelection flip that flag and notify only the changed positions so the overlay is redrawn.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.HeaderItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.ListItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.TankItem2;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.holders.GarageIdHolder;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.holders.TankIdHolder;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class TankListAdapter
    extends RecyclerView.Adapter
{
    public boolean selectionEnabled = false;
    public boolean loaded = false;
    /**
     * Must be assigned before the adapter is queried, because getItemCount and getItemViewType
     * read it directly; positions in this list are adapter positions.
     */
    public ArrayList<ListItem> items;
    /**
     * Held weakly so the adapter does not keep the activity alive; setActivity swaps in a new one,
     * and bindTank resolves drawables through it.
     */
    private WeakReference<BaseActivity> activityRef;
    /**
     * Extra pixels added to the width of every tank cell in bindHolder.
     */
    private int extraWidth;
    /**
     * Multiplier applied to the base cell and image sizes in bindTank and bindHolder.
     */
    private float scale;
    private Picasso imageLoader;

    public TankListAdapter( BaseActivity baseActivity ,
                            float scale )
    {
        this.activityRef = new WeakReference<BaseActivity>( baseActivity );
        this.scale = scale;
        // Tank images go through this shared Picasso instance, while country flags use
        // Picasso.with and load from the app's assets.
        this.imageLoader= ObbRequestHandler.sharedPicasso( baseActivity );
    }

    private void bindCountry( final CountryViewHolder holder, TankItem item )
    {
        // The flag file is named after item.name, so a name x maps to nations/x.png in the assets;
        // if loading fails, the flag view is hidden instead of showing an old image.
        Picasso.with(activityRef.get()).load("file:///android_asset/nations/" + item.name + ".png").into(holder.flag, new Callback() {
            @Override
            public void onSuccess() {
                holder.flag.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                holder.flag.setVisibility(View.GONE);
            }
        });

        holder.name.setText( item.shortName );
        holder.container.setTag( new TankIdHolder( item.tankId ) );
    }

    private void bindTank( final TankViewHolder holder, TankItem2 tank )
    {
        // Gift, gold and premium tanks share the gold background, and each of the two backgrounds
        // has a separate variant for tanks in the hangar.
        if ( tank.gift || tank.gold || tank.premium )
        {
            if ( tank.inHangar ) holder.container.setBackgroundResource( R.drawable.tanklist_tank_bg_gold_hangar );
            else holder.container.setBackgroundResource( R.drawable.tanklist_tank_bg_gold );
        }
        else
        {
            if ( tank.inHangar ) holder.container.setBackgroundResource( R.drawable.tanklist_tank_bg_hangar );
            else holder.container.setBackgroundResource( R.drawable.tanklist_tank_bg );
        }

        // Tank cells are tagged with a GarageIdHolder while headers use TankIdHolder, so the class
        // of the tag tells a tank cell from a header.
        holder.container.setTag(new GarageIdHolder(tank.id));

        // Rebinding is what refreshes this overlay after toggleSelection or clearSelection report
        // a change.
        holder.selectedOverlay.setVisibility( tank.selected ? View.VISIBLE : View.GONE );

        holder.title.setText( tank.name );

        // The image is resized to 124 by 31 scaled pixels and fitted inside that box, so with
        // scale 2.0 it is 248 by 62; on failure the view is hidden.
        imageLoader.load(tank.image.toUrl())
                .resize(Math.round(this.scale * 124), Math.round(this.scale * 31)).centerInside().into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
                holder.image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                holder.image.setVisibility(View.GONE);
            }
        });
        // The drawable name is the type name with hyphens turned into underscores, lower-cased in
        // the English locale, and prefixed with elite_ for elite tanks; an elite AT-SPG gives
        // elite_tank_type_at_spg. getIdentifier returns 0 when no such drawable exists.
        holder.typeImage.setImageResource( activityRef.get().getResources().getIdentifier( ( tank.elite ? "elite_" : "" ) + "tank_type_" + tank.typeName.replace( "-", "_" ).toLowerCase( Locale.ENGLISH ), "drawable",
                                                                                           activityRef.get().getPackageName() ) );
        // Level 8, for example, resolves to the drawable named level8.
        holder.levelImage.setImageResource( activityRef.get().getResources().getIdentifier( "level" + Integer.toString( tank.level ), "drawable", activityRef.get().getPackageName() ) );
        // A zero experience cost hides both the number and its icon.
        if ( tank.xpCost != 0 )
        {
            holder.xpCost.setText( BaseActivity.formatInt( tank.xpCost ) );
            holder.xpCost.setVisibility( View.VISIBLE );
            holder.expImage.setVisibility( View.VISIBLE );
        }
        else
        {
            holder.xpCost.setVisibility( View.GONE );
            holder.expImage.setVisibility( View.GONE );
        }

        // Gold-priced tanks show the gold icon and all others show the silver one.
        holder.silverImage.setImageResource( tank.gold ? R.drawable.gold : R.drawable.silver );
        holder.giftImage.setVisibility( tank.gift ? View.VISIBLE : View.GONE );
        holder.price.setText( BaseActivity.formatInt( tank.price ) );
    }

    private void bindType( final TypeViewHolder holder, HeaderItem header )
    {
        holder.title.setText( header.title );
        // Type headers store header.count, not an id, in their TankIdHolder tag.
        holder.container.setTag( new TankIdHolder( header.count ) );
    }

    // view types: 0 = tank, 1 = country header, 2 = tank type header
    public BaseViewHolder createHolder( ViewGroup parent, int viewType )
    {
        // Any viewType other than 0, 1 or 2 leaves this null, and null is returned.
        BaseViewHolder baseViewHolder = null;
        switch ( viewType )
        {
            case 0:
                baseViewHolder = new TankViewHolder( LayoutInflater.from( parent.getContext() ).inflate( R.layout.tanklist_onetank_item, parent, false ) );
                break;

            case 1:
                baseViewHolder = new CountryViewHolder( LayoutInflater.from( parent.getContext() ).inflate( R.layout.tanklist_country_item, parent, false ) );
                break;

            case 2:
                baseViewHolder = new TypeViewHolder( LayoutInflater.from( parent.getContext() ).inflate( R.layout.tanklist_type_item, parent, false ) );
                break;
        }

        return baseViewHolder;
    }

    /**
     * Walks the whole list and notifies only entries whose selected flag was set, so unchanged
     * cells are not rebound.
     */
    public void clearSelection()
    {
        for ( int i = 0; i < this.items.size(); i++ )
        {
            if ( items.get( i ) instanceof TankItem2 )
            {
                if ( ( (TankItem2) items.get( i ) ).selected )
                {
                    ( (TankItem2) items.get( i ) ).selected = false;
                    notifyItemChanged( i );
                }
            }
        }
    }

    public void setExtraWidth( int extraWidth )
    {
        this.extraWidth = extraWidth;
    }

    /**
     * Replaces the weak reference, which lets the adapter outlive one activity instance and keep
     * binding with the next.
     */
    public void setActivity( BaseActivity baseActivity ){
        this.activityRef = new WeakReference<BaseActivity>( baseActivity );
    }

    public void bindHolder( BaseViewHolder baseViewHolder, int position )
    {
        // Holder classes are exclusive, so exactly one branch applies; header rows span the full
        // width, while tank cells take a single span.
        if ( baseViewHolder instanceof CountryViewHolder )
        {
            bindCountry( (CountryViewHolder) baseViewHolder, (TankItem) items.get( position ) );
            ( (StaggeredGridLayoutManager.LayoutParams) baseViewHolder.itemView.getLayoutParams() ).setFullSpan( true );
        }
        if ( baseViewHolder instanceof TypeViewHolder )
        {
            bindType( (TypeViewHolder) baseViewHolder, (HeaderItem) items.get( position ) );
            ( (StaggeredGridLayoutManager.LayoutParams) baseViewHolder.itemView.getLayoutParams() ).setFullSpan( true );
        }
        if ( baseViewHolder instanceof TankViewHolder )
        {
            bindTank( (TankViewHolder) baseViewHolder, (TankItem2) items.get( position ) );
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) baseViewHolder.itemView.getLayoutParams();
            // With scale 2.0 and extraWidth 10, a tank cell is 278 wide and 82 high.
            layoutParams.width = Math.round( 134 * this.scale + this.extraWidth );
            layoutParams.height = Math.round( 41 * this.scale );
            layoutParams.setFullSpan( false );
        }
    }

    public void toggleSelection( int position )
    {
        // Header entries are ignored; the set call stores back the same object whose flag was just
        // flipped.
        if ( items.get( position ) instanceof TankItem2)
        {
            TankItem2 tank = (TankItem2) items.get( position );
            tank.selected = !tank.selected;
            items.set( position, tank );
            notifyItemChanged( position );
        }
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public int getItemViewType( int i )
    {
        // The value returned here is the key that createHolder switches on.
        return this.items.get( i ).viewType;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int i )
    {
        bindHolder( (BaseViewHolder) holder, i );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        return createHolder( parent, viewType );
    }

    public static class BaseViewHolder
        extends RecyclerView.ViewHolder
    {
        public BaseViewHolder( View itemView )
        {
            super( itemView );
        }
    }

    public static class CountryViewHolder
        extends BaseViewHolder
    {
        public ImageView flag;
        public TextView name;
        public View container;

        public CountryViewHolder( View itemView )
        {
            super( itemView );
            this.flag = (ImageView) itemView.findViewById( R.id.country_item_image );
            this.name = (TextView) itemView.findViewById( R.id.country_item_text );
            this.container = itemView.findViewById( R.id.tanklist_country_item );
        }
    }

    public static class TankViewHolder
        extends BaseViewHolder
    {
        public View container;
        public TextView title;
        public ImageView image;
        public ImageView typeImage;
        public ImageView levelImage;
        public TextView xpCost;
        public ImageView silverImage;
        public ImageView giftImage;
        public TextView price;
        public ImageView expImage;
        public ImageView selectedOverlay;

        public TankViewHolder( View itemView )
        {
            super( itemView );
            this.container = itemView.findViewById( R.id.tanklist_onetank_item );
            this.title = (TextView) itemView.findViewById( R.id.onetank_title );
            this.image = (ImageView) itemView.findViewById( R.id.onetank_image );
            this.typeImage = (ImageView) itemView.findViewById( R.id.onetank_type_image );
            this.levelImage = (ImageView) itemView.findViewById( R.id.onetank_level_image );
            this.xpCost = (TextView) itemView.findViewById( R.id.onetank_xpcost );
            this.silverImage = (ImageView) itemView.findViewById( R.id.onetank_silver_image );
            this.giftImage = (ImageView) itemView.findViewById( R.id.onetank_gift_image );
            this.price = (TextView) itemView.findViewById( R.id.onetank_price );
            this.expImage = (ImageView) itemView.findViewById( R.id.onetank_exp_image );
            this.selectedOverlay = (ImageView) itemView.findViewById( R.id.selected_over );
        }
    }

    public static class TypeViewHolder
        extends BaseViewHolder
    {
        public TextView title;
        public View container;

        public TypeViewHolder( View itemView )
        {
            super( itemView );
            this.title = (TextView) itemView.findViewById( R.id.type_item_title );
            this.container = itemView.findViewById( R.id.tanklist_type_item );
        }
    }
}
