/*
 * Lists the tanks of one nation and one type from the local SQLite tanks table, sorted by
 * ascending level, with each row showing the tank name and a level label taken from string
 * resources. setNation and setType each store their filter and re-run updateData, which queries
 * only once both filters are non-empty. Until that first query, items stays null and the list
 * reports no rows. Each query result is copied into ListItem objects before the cursor and
 * database are closed, so getView never touches the database.
 */
package com.telvelor.wot.knowlege.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.classes.DbProvider;

import java.util.Vector;

public class ShotTanksAdapted extends BaseAdapter {
	/**
	 * Both filters start empty, so the first setter call alone never queries; the second one fills
	 * the list.
	 */
	String nation = "";
	String type = "";

	Context context;

	class ListItem {
		public int tank_id;
		public String tank_level;
		public String tank_name;

		public ListItem(String tank_name, int tank_id, int tank_level) {
			this.tank_id = tank_id;
			// For tank_level 5 this looks up the string resource rome_level_5; every level stored
			// in the table needs a matching resource, or getIdentifier returns 0 and getString
			// throws.
			int tmp = context
					.getResources()
					.getIdentifier("rome_level_" + Integer.toString(tank_level),
							"string", context.getPackageName());
			this.tank_level = context.getString(tmp);
			this.tank_name = tank_name;
		}
	}

	/**
	 * Null until the first successful query; getCount, getItem and getItemId treat null as an
	 * empty list.
	 */
	Vector<ListItem> items;

	public ShotTanksAdapted(Context context) {
		this.context = context;
	}

	public void updateData() {
		if (!type.equals("") && !nation.equals("")) {
			DbProvider dbase = new DbProvider(context);
			SQLiteDatabase data = dbase.getRedableDatabase();
			// The name column is chosen by the language suffix from _ActivityLayout.getLang, and
			// the same expression is used again to read it back, so the two must stay identical;
			// nation and type are bound as parameters rather than concatenated.
			Cursor query_result = data
					.rawQuery("SELECT tank_id, tank_name_"
							+ _ActivityLayout.getLang(context)
							+ ", tank_level from tanks where tank_nation=?"
							+ " and tank_type=?"
							+ " ORDER BY tank_level ASC", new String[] { nation, type });
			// A fresh Vector replaces the old one, so rows from a previous nation/type pair are
			// dropped rather than appended to.
			items = new Vector<ShotTanksAdapted.ListItem>();
			while (query_result.moveToNext()) {
				items.add(new ListItem(query_result.getString(query_result
						.getColumnIndex("tank_name_"
								+ _ActivityLayout.getLang(context))),
						query_result.getInt(query_result
								.getColumnIndex("tank_id")), query_result
								.getInt(query_result
										.getColumnIndex("tank_level"))));
			}
			// Closing here is possible because every value has already been copied into ListItem
			// objects.
			query_result.close();
			data.close();

			notifyDataSetChanged();
		}
	}

	public void setType(String filter) {
		type = filter;
		updateData();
	}
	
	public void setNation(String _nation) {
		nation = _nation;
		updateData();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items == null ? null : items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Row ids are database tank ids rather than positions, and -1 is returned when no data is
		// loaded.
		return items == null ? -1 : items.get(arg0).tank_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.tankshot_item, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.shottank_name);
			holder.level = (TextView) convertView
					.findViewById(R.id.shottank_level);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// items is not null-checked here; the list only asks for positions below getCount, which
		// is 0 while items is null.
		holder.text.setText(items.get(position).tank_name);
		holder.level.setText(items.get(position).tank_level);
		return convertView;
	}

	private class ViewHolder {
		TextView text;
		TextView level;
	}
}
