/*
 * Finds which tanks in the main tanks table are in the user's hangar and caches their ids for
 * contains lookups. Hangar rows of in-game id and nation become a WHERE clause that selects
 * visible tank ids. When the data manager reports no authorization, the list stays empty.
 */
package com.telvelor.wot.knowlege.classes.hangar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;

import java.util.ArrayList;

public class VisibleTankIds {
	private ArrayList<Integer> tankIds;

	public VisibleTankIds(Context context){
		loadTankIds(context);
	}
	/**
	 * Replaces the list on every call, so calling it again reloads from the current hangar table.
	 */
	public void loadTankIds(Context context){
		tankIds = new ArrayList<Integer>();
		if(BaseActivity.getDataManager(context).authorized){
			SQLiteDatabase db = new HangarDbHelper(context).getReadableDatabase();
			Cursor tankCur =  db.rawQuery("SELECT tank_ingame_id, nation from hangar",null);
			ArrayList<String> clausesLO = new ArrayList<String>();
			// Each hangar row becomes (ingame_nation_id="n" AND ingame_id = 5) for nation n and id
			// 5.
			while(tankCur.moveToNext()){
				// double quotes inside the nation are doubled so they cannot end the quoted value
				clausesLO.add("(ingame_nation_id=\""+String.valueOf(tankCur.getString(tankCur.getColumnIndex("nation"))).replace("\"", "\"\"")+"\""+
						" AND ingame_id = "+Integer.toString(tankCur.getInt(tankCur.getColumnIndex("tank_ingame_id")))+")");			
			}
			tankCur.close();
			db.close();
			// An empty hangar gives 0=1, so the query below returns no ids instead of being
			// malformed.
			String clause = clausesLO.size() == 0 ? "0=1 " : "("+BaseActivity.join(clausesLO, " OR ")+")";
			
			db = new DatabaseHelper(context).getReadableDatabase();
			// Only matching rows flagged visible=1 are kept.
			tankCur = db.rawQuery("SELECT tank_id FROM tanks WHERE "+ clause+" AND visible=1",null);
			while(tankCur.moveToNext()) tankIds.add(tankCur.getInt(tankCur.getColumnIndex("tank_id")));
			tankCur.close();
			db.close();
	
		}
	}
	/**
	 * A linear scan of the list, with Integer compared by value.
	 */
	public boolean contains(Integer id) {
		return tankIds.contains(id);
	}
}
