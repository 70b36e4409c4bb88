/*
 * Shows the about screen, rebuilt in full on every resume. setViewData inflates the layout and,
 * half the time, swaps the texts of the two author credits. It then sets up the action bar and
 * appends a question and answer TextView pair to the FAQ container for each row of the faq table,
 * in the language from getLang. onPause unbinds the drawables of the current layout root, and
 * onResume builds the screen again. copyWebmoney copies the text of the TextView it is given to
 * the clipboard.
 */
package com.telvelor.wot.knowlege;

import android.content.ClipData;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.classes.DbProvider;

public class AboutActivity extends _ActivityLayout {
	/**
	 * Filled from the default display in setViewData, but the margins below are computed from
	 * density rather than from this object.
	 */
	DisplayMetrics metrics;
	/**
	 * Pixels per dp, used to turn dp margins into pixels; with density 1.5, a 15dp margin becomes
	 * Math.round(22.5) = 23 px.
	 */
	float density;
	public void copyWebmoney(View v){
		String text_to_copy = ((TextView)v).getText().toString();
		// Below API 11 only the text-only android.text.ClipboardManager exists; newer versions
		// store a ClipData labelled "webmoney" instead.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager ab = (ClipboardManager) getSystemService(AboutActivity.this.getBaseContext().CLIPBOARD_SERVICE);
			
			ab.setText(text_to_copy);
			
		} else {
			android.content.ClipboardManager ab = (android.content.ClipboardManager) getSystemService(AboutActivity.this.getBaseContext().CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("webmoney", text_to_copy);
			ab.setPrimaryClip(clip);						
		}
		// Shows the copied text followed by a localized confirmation string.
		Toast.makeText(AboutActivity.this.getBaseContext(), text_to_copy+" "+getString(R.string.authors_money_copied), Toast.LENGTH_SHORT).show();
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId()) {
		default:
			return super.onOptionsItemSelected( item );
			
		// The action bar's home/up button closes this screen.
		case android.R.id.home:
			finish();
			return true;
		}
	}

	/**
	 * Called from every onResume, so each call rebuilds the content view and adds all FAQ entries
	 * again from the database.
	 */
	public void setViewData(){
		setContentView(R.layout.activity_about);
		// Randomly swap the order of the two author credits
		if (Math.random()<0.5){
			((TextView)findViewById(R.id.ar3b)).setText(R.string.authors_mod);
			((TextView)findViewById(R.id.mod)).setText(R.string.authors_ar3b);
		}

	    ActionBar ab = getSupportActionBar();    
	    ab.setTitle(R.string.about);
	    ab.setDisplayHomeAsUpEnabled(true);				
		DbProvider dbdata = new DbProvider(this);
		SQLiteDatabase db = dbdata.getRedableDatabase();	
		metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    density = getResources().getDisplayMetrics().density;	
		String lang = getLang(this);
		// Column names carry the language suffix, e.g. if getLang returns "ru" the query reads
		// question_ru and answer_ru; ordering by rowid keeps the table's stored order.
		Cursor cursor_asks=db.rawQuery("SELECT question_"+lang+", answer_"+lang+" FROM faq ORDER BY rowid ASC", null);
		while(cursor_asks.moveToNext()) {
			String title = cursor_asks.getString(cursor_asks.getColumnIndex("question_"+lang));
			String content = cursor_asks.getString(cursor_asks.getColumnIndex("answer_"+lang));
	        
	        LayoutInflater inflater1 = LayoutInflater.from(this);
	        TextView section_unique_title = (TextView) inflater1.inflate(R.layout.faq_question, null);
	        section_unique_title.setText(title);
	        
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	        LinearLayout.LayoutParams.WRAP_CONTENT);
	        // Questions are indented 15dp with 2dp above; answers below get 30dp indent and 10dp
	        // bottom margin, which separates one pair from the next.
	        params.setMargins(Math.round(15*density), Math.round(2*density), 0, 0);
	        ((LinearLayout) findViewById(R.id.faq_container)).addView(section_unique_title, params);
	        
	        LayoutInflater inflater2 = LayoutInflater.from(this);
	        TextView section_unique_content = (TextView) inflater2.inflate(R.layout.faq_answer, null);
	        section_unique_content.setText(content);

	        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	        	        LinearLayout.LayoutParams.WRAP_CONTENT);
	        params2.setMargins(Math.round(30*density), Math.round(3*density), 0, Math.round(10*density));	        
	        ((LinearLayout) findViewById(R.id.faq_container)).addView(section_unique_content, params2);

		
		}
		// The cursor is closed before the database it reads from.
		cursor_asks.close();	
		db.close();		
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ACTIVITY_ID = 1;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Child 0 of android.R.id.content is the root inflated by setContentView; it is released
		// here and recreated in onResume.
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	    System.gc();
	}
	@Override
		public void onResume() {
		super.onResume();
		setViewData();
	}
}
