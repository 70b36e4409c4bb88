/*
 * Keeps the favourite tank slugs in the hangar database's favorites table and in a list loaded
 * once at construction. Add and remove take tank ids, look up their slugs in the main database's
 * tanks table, and change the table and the list together. getFavoritesClause turns the list into
 * a WHERE fragment for other queries.
 */
package com.telvelor.wot.knowlege.classes.favorites;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.database.HangarDbHelper;

import java.util.ArrayList;

public class FavoritesStore {
	private ArrayList<String> favoriteSlugs;
	public FavoritesStore(Context context){
		favoriteSlugs = new ArrayList<String>();
		Context con = context;
		SQLiteDatabase hangarDb = new HangarDbHelper(con).getReadableDatabase();
		Cursor tankCur = hangarDb.rawQuery("SELECT tank_slug FROM favorites",null);
		while(tankCur.moveToNext()) favoriteSlugs.add(tankCur.getString(tankCur.getColumnIndex("tank_slug")));
		tankCur.close();
		hangarDb.close();
	}
	/**
	 * With no favourites it returns a fragment that matches no row. Otherwise it ORs equality
	 * tests, so slugs a and b give (tank_slug = "a" OR tank_slug = "b") followed by a trailing
	 * space.
	 */
	public String getFavoritesClause(){
		String sql = "0=1 ";
		if(favoriteSlugs.size() != 0){
			ArrayList<String> clauses = new ArrayList<String>();
			// double quotes inside the slug are doubled so they cannot end the quoted value
			for( String tankSlug : favoriteSlugs) 
				clauses.add(("tank_slug = \""+String.valueOf(tankSlug).replace("\"", "\"\"")+"\""));
			sql = "("+ BaseActivity.join(clauses, " OR ") +") ";
		}
		return sql;
	}
	/**
	 * A slug is inserted only if it is not already listed, so repeated ids or existing favourites
	 * add no duplicate row. The slug is bound as a parameter, and both databases are closed before
	 * returning.
	 */
	public void addFavorites(ArrayList<Integer> ids,Context context) {
		SQLiteDatabase tanksDb = new DatabaseHelper(context).getReadableDatabase();
		SQLiteDatabase hangarDb = new HangarDbHelper(context).getWritableDatabase();
		ArrayList<String> strings = new ArrayList<String>();
		for(Integer id : ids) strings.add(Integer.toString(id));
		// Ids are joined as decimal numbers, so ids 3 and 7 give tank_id in (3, 7).
		Cursor tankCur = tanksDb.rawQuery("SELECT tank_slug from tanks where tank_id in ("+BaseActivity.join(strings,", ")+")",null);
		while (tankCur.moveToNext()) {
			String slug = tankCur.getString(tankCur.getColumnIndex("tank_slug"));
			if(!favoriteSlugs.contains(slug)){
				favoriteSlugs.add(slug);
				hangarDb.execSQL("INSERT INTO favorites (tank_slug) VALUES (?)", new Object[]{slug});
			}
		}
		tankCur.close();
		tanksDb.close();
		hangarDb.close();		
	}

	/**
	 * Deletes rows only for slugs currently listed. Because slug is a String, remove deletes by
	 * value, not by index.
	 */
	public void removeFavorites(ArrayList<Integer> ids, Context context) {
		SQLiteDatabase tanksDb = new DatabaseHelper(context).getReadableDatabase();
		SQLiteDatabase hangarDb = new HangarDbHelper(context).getWritableDatabase();
		ArrayList<String> strings = new ArrayList<String>();
		for(Integer id : ids) strings.add(Integer.toString(id));
		Cursor tankCur = tanksDb.rawQuery("SELECT tank_slug from tanks where tank_id in ("+BaseActivity.join(strings,", ")+")",null);
		while (tankCur.moveToNext()) {
			String slug = tankCur.getString(tankCur.getColumnIndex("tank_slug"));
			if(favoriteSlugs.contains(slug)){
				hangarDb.execSQL("DELETE FROM favorites where tank_slug=?", new Object[]{slug});
				favoriteSlugs.remove(slug);
			}
		}
		tankCur.close();
		tanksDb.close();
		hangarDb.close();		
	}
}
