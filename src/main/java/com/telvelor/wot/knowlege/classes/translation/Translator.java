package com.telvelor.wot.knowlege.classes.translation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

import java.util.HashMap;

/**
 * Game localisation keys ("nations/ussr", "#menu:…") to text, read once from the translations
 * table of the main database. A key without a row translates to itself.
 */
public class Translator {
	private HashMap<String, String> texts = new HashMap<String, String>();

	public void load(Context context) {
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT key, value FROM translations", null);
		while (cursor.moveToNext()) {
			texts.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		db.close();
	}

	public String translate(String key) {
		String text = texts.get(key);
		return text == null ? key : text;
	}
}
