/*
 * Lists TankInfo2 search results, showing each entry's name in the action_item layout. Filtering
 * is handed to a TankDatabaseFilter, which is built from this adapter and the activity on first
 * request and then reused.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.tanklists.filters.TankDatabaseFilter;
import com.telvelor.wot.knowlege.datatypes.TankInfo2;

public class TankSearchAdapter
    extends ArrayAdapter<TankInfo2>
{
    public Activity activity;
    private Filter filter;

    public TankSearchAdapter( Context context, int resource, Activity activity )
    {
        super( context, resource );
        this.activity = activity;
    }

    @Override
    public Filter getFilter()
    {
        if ( this.filter == null ) this.filter = new TankDatabaseFilter( this, this.activity );

        return this.filter;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // Recycled rows are reused as they are; a new row is inflated only when none is supplied.
        if ( convertView == null )
            convertView = this.activity.getLayoutInflater().inflate( R.layout.action_item, parent, false );

        TextView textView = (TextView) convertView.findViewById( R.id.search_item_name );

        TankInfo2 tankInfo2 = getItem( position );
        // The row's tag holds the TankInfo2 itself, so the entry can be read back from the row
        // view.
        convertView.setTag( tankInfo2 );
        textView.setText( tankInfo2.name );

        return convertView;
    }
}
