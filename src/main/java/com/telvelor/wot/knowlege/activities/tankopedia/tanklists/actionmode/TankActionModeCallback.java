/*
 * Drives the contextual action bar used to pick several tanks from a list. The host calls
 * toggleTank for each tapped tank, which keeps two parallel lists of ids and TankElite records
 * plus a flag telling whether any selected tank is not elite. The framework then inflates the menu
 * in onCreateActionMode, where the constructor's mode chooses which favourites item is shown, and
 * onPrepareActionMode uses the flag to show or hide the stock-comparison item. Menu actions send
 * the selected ids to comparison or favourites and finish the mode, after which
 * onDestroyActionMode tells the SelectionListener to clear its marks and starts fresh lists.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.actionmode;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.TankListActivity;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.ActivityListener;
import com.telvelor.wot.knowlege.datatypes.tanks.TankElite;

import java.util.ArrayList;

public class TankActionModeCallback
    implements ActionMode.Callback
{
    /**
     * Values for the constructor's mode argument; onCreateActionMode compares the stored mode
     * against them to decide which favourites item is visible.
     */
    public static int MODE_ADD = 1;
    public static int MODE_REMOVE = 2;

    /**
     * Kept index-aligned with selectedIds: entry i of both lists describes the same tank, which
     * toggleTank relies on when removing.
     */
    public ArrayList<TankElite> selectedTanks = new ArrayList();
    public ArrayList<Integer> selectedIds = new ArrayList();
    private AppCompatActivity activity;
    private Context context;
    private int mode;
    /**
     * True while at least one entry of selectedTanks has elite false; it is recomputed from
     * scratch on every toggle.
     */
    private boolean hasUnowned = false;
    private SelectionListener listener;

    public TankActionModeCallback( AppCompatActivity activity,
                                   int mode ,
                                   SelectionListener listener )
    {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Adds the id if it is absent or removes it if it is present, so calling twice with the same
     * id restores the previous selection.
     */
    public void toggleTank( int id )
    {
        if ( selectedIds.contains( id ) )
        {
            // The tank entry is removed first because its index is looked up in selectedIds, which
            // must still hold the id at that point; both remove calls take an index, not the
            // Integer value.
            selectedTanks.remove( selectedIds.indexOf( id ) );
            selectedIds.remove( selectedIds.indexOf( id ) );
            // Rescan what remains: deselecting the only non-elite tank leaves hasUnowned false
            // even if elite tanks stay selected.
            hasUnowned = false;
            for(TankElite elite: this.selectedTanks){
                if (!elite.elite){
                    hasUnowned = true;
                    break;
                }
            }
        }
        else
        {
            selectedIds.add( id );
            // The TankElite is built once, at selection time, and that same object is kept until
            // the tank is deselected.
            selectedTanks.add( new TankElite( id, context ) );
            hasUnowned = false;
            for(TankElite elite: this.selectedTanks){
                if (!elite.elite){
                    hasUnowned = true;
                    break;
                }
            }
        }
    }

    @Override
    public boolean onActionItemClicked( ActionMode mode, MenuItem item )
    {
        // Each branch finishes the action mode, which leads to onDestroyActionMode and so clears
        // the selection; the method returns false for every item, handled or not.
        switch ( item.getItemId() )
        {
            case R.id.add_top_complect_short:{
                GoogleAnalyticsTracker.trackEvent( activity, "TankMenu", "Compare top" );
                for ( Integer tankId : selectedIds )
                {
                    // Passes 1 here and 2 in the stock branch below; each id is added with its own
                    // call, and the listener given invalidates the options menu of the activity it
                    // receives.
                    BaseActivity.addToCompare( context, 1, tankId, new ActivityListener()
                    {
                        @Override
                        public void onActivity( AppCompatActivity activity )
                        {
                            activity.invalidateOptionsMenu();
                        }
                    }, activity );
                }
                mode.finish();
                break;
            }
            case R.id.add_stok_complect_short:
            {
                GoogleAnalyticsTracker.trackEvent( activity, "TankMenu", "Compare stok" );
                for ( Integer tankId : selectedIds )
                {
                    BaseActivity.addToCompare( context, 2, tankId, new ActivityListener()
                    {
                        @Override
                        public void onActivity( AppCompatActivity activity )
                        {
                            activity.invalidateOptionsMenu();
                        }
                    }, activity );
                }
                mode.finish();
                break;
            }
            case R.id.fav_add: {
                GoogleAnalyticsTracker.trackEvent( activity, "TankMenu", "Favority add" );
                // All selected ids go in a single call, unlike the per-id comparison loops.
                BaseActivity.getAppHelper( context ).addFavorites( selectedIds, context );
                mode.finish();
                break;
            }

            // Requires the host to be a TankListActivity, whose list is rebuilt after the
            // favourites are removed.
            case R.id.fav_remove:{
                GoogleAnalyticsTracker.trackEvent( activity, "TankMenu", "Favority remove" );
                BaseActivity.getAppHelper( context ).removeFavorites( selectedIds, context );
                ((TankListActivity)activity).finishWithResult();
                mode.finish();
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode( ActionMode mode, Menu menu )
    {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate( R.menu.tank_context_menu, menu );
        // Both checks run; a mode equal to neither constant leaves both favourites items as the
        // menu resource defines them.
        if (this.mode==TankActionModeCallback.MODE_ADD){
            menu.findItem(R.id.fav_remove).setVisible(false);
            menu.findItem(R.id.fav_add).setVisible(true);
        }
        if (this.mode==TankActionModeCallback.MODE_REMOVE){
            menu.findItem(R.id.fav_remove).setVisible(true);
            menu.findItem(R.id.fav_add).setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroyActionMode( ActionMode mode )
    {
        // The listener clears the visual marks before the lists are replaced; new lists are
        // created rather than cleared, so any reference to the old lists keeps their contents.
        this.listener.clearSelection();
        this.selectedTanks = new ArrayList();
        this.selectedIds = new ArrayList();
    }

    @Override
    public boolean onPrepareActionMode( ActionMode mode,  Menu menu )
    {
        // The stock-comparison item appears only when some selected tank is not elite.
        menu.findItem( R.id.add_stok_complect_short ).setVisible( hasUnowned );
        return false;
    }
}
