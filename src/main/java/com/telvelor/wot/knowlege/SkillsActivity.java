/*
 * Lists crew skills grouped by crew role in one ListView. Each onResume calls setViewData, which
 * reads the roles with a synthetic common row first. For each role it adds a header item followed
 * by that role's skills into one flat Vector, then hands it to SkillsAdapter. A scroll listener
 * keeps the first visible row and its offset, and setViewData restores them after every rebuild.
 * Searching from the action view runs the base search and, for longer queries, jumps to the
 * matching skill.
 */
package com.telvelor.wot.knowlege;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.adapters.SkillsAdapter;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.datatypes.skills.Skill;
import com.telvelor.wot.knowlege.datatypes.skills.SkillsItem;
import com.telvelor.wot.knowlege.datatypes.skills.Tankman;
import com.telvelor.wot.knowlege.log.Log;

import java.util.Vector;

/*
    SkillsActivity -  активность, показывающая список "Навыков и умений"
    Отображается в виде одного ListView
    В адаптер передаётся Vector с объектами SkillsItem
*/
public class SkillsActivity extends _ActivityLayout {

	/**
	 * Top offset in pixels of the first visible row; together with scroll_index it restores the
	 * list position after a rebuild.
	 */
	private int scroll_position = 0;
	private int scroll_index = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The base search runs with the "tankman" category first; only queries longer than 2
	 * characters are then looked up in the adapter.
	 */
	public void goSearch(String query,EditText view) {
		super.goSearch(query,"tankman");		
		if (query.length()>2) {
			int pos = ((SkillsAdapter)((ListView)findViewById(R.id.skills_container)).getAdapter()).getSkillPosition(query);
			if (pos!=-1) {
				((ListView)findViewById(R.id.skills_container)).setSelection(pos);
			}else {
				notFound();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		// After wiring the search view, control continues into default, so the superclass handler
		// also runs for this item.
		case 1: {
			LinearLayout search = (LinearLayout) item.getActionView();
			search.requestFocus();
			final EditText search_textview = (EditText) search
					.findViewById(R.id.search_textview);
			search_textview
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Only the keyboard's search action triggers a search; returning false
							// leaves the event to default handling.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								goSearch(v.getText().toString(),
										search_textview);
							}
							return false;
						}
					});
			((ImageView) search.findViewById(R.id.search_button))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							goSearch(search_textview.getText().toString(),
									search_textview);
						}
					});

			// Forces the soft keyboard to show for the search field.
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void setViewData() {
		setContentView(R.layout.activity_skills);
		
		// Copied before the new adapter and scroll listener are attached, because the listener may
		// overwrite the fields before the position is restored.
		int restore_scroll_index = scroll_index;
		int restore_scroll_position = scroll_position;
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.skills_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Vector<SkillsItem> items = new Vector<SkillsItem>();

		DbProvider dbprovider = new DbProvider(this);
		SQLiteDatabase db = dbprovider.getRedableDatabase();

		String lang = getLang(this);

		// Первой строкой идёт общий раздел навыков с man_id = 6
		Cursor cursor_tankmen = db.rawQuery(
				"SELECT 6 as man_id, ? as man_name_" + lang + ", 'all' as man_slug "
						+ "FROM tankmen "
						+ "UNION SELECT man_id,man_name_" + lang + ", " +
						  "man_slug from tankmen ORDER BY man_id DESC",
				new String[] { getString(R.string.skills_common) });


		// UNION removes the duplicate rows that the constant select produces for each tankmen
		// record, leaving one common row; the descending order puts it first only while the real
		// role ids are below 6. Each role row becomes a header item.
		while (cursor_tankmen.moveToNext()) {
			items.add(new SkillsItem(new Tankman(
					                     cursor_tankmen.getInt(cursor_tankmen
									                 .getColumnIndex("man_id")),
							             cursor_tankmen.getString(cursor_tankmen
									                 .getColumnIndex("man_slug")),
							             cursor_tankmen.getString(cursor_tankmen
									                 .getColumnIndex("man_name_" + lang)))));

			int man_id = cursor_tankmen.getInt(cursor_tankmen
					.getColumnIndex("man_id"));

			// The common header keeps id 6, but its skills are stored with skill_role_id 0.
			if (man_id == 6)
				man_id = 0;

			Cursor cursor_skills = db.rawQuery("SELECT * "
					+ "FROM skills WHERE skill_role_id="
					+ Integer.toString(man_id) + " ORDER BY skill_name_"
					+ lang + " ASC", null);

			Log.write("SELECT skill_slug, skill_name_"
					+ lang + ", skill_shortDescr_" + lang + ", skill_descr_"
					+ lang + ", skill_icon, skill_type_" + lang
					+ ", skill_typename, skill_value1, skill_value2 "
					+ " FROM skills WHERE skill_role_id="
					+ Integer.toString(man_id) + " ORDER BY skill_name_" + lang
					+ " ASC");

			Log.write("man_id=%d, count=%d", man_id, cursor_skills.getCount());

			// Each skill follows its role header, sorted by its localized name.
			while (cursor_skills.moveToNext()) {
				items.add(new SkillsItem(new Skill(getBaseContext(),
						                                cursor_skills.getString(cursor_skills.getColumnIndex("skill_name_"
										                            + lang)),
						                                cursor_skills.getString(cursor_skills.getColumnIndex("skill_slug")),
						                                cursor_skills.getString(cursor_skills.getColumnIndex("skill_shortDescr_"+ lang)),
						                                cursor_skills.getString(cursor_skills.getColumnIndex("skill_descr_"+ lang)),
						                                cursor_skills.getString(cursor_skills.getColumnIndex("skill_icon")),
						                                cursor_skills.getString(cursor_skills.getColumnIndex("skill_type_" + lang)),
						                                cursor_skills.getString(cursor_skills.getColumnIndex("skill_typename")),
						                                cursor_skills.getFloat(cursor_skills.getColumnIndex("skill_value1")),
						                                cursor_skills.getFloat(cursor_skills.getColumnIndex("skill_value2")))));

			}

			// Each role's cursor is closed before the next one; the database is closed after all
			// roles.
			cursor_skills.close();

		}

		cursor_tankmen.close();
		db.close();
		
		((ListView)findViewById(R.id.skills_container)).setAdapter(new SkillsAdapter(items, this));
		((ListView)findViewById(R.id.skills_container)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					// On every scroll, store the first visible index and its top offset, or 0 if
					// no row is laid out.
					scroll_index = ((ListView) view).getFirstVisiblePosition();
					View v = ((ListView) view).getChildAt(0);
					scroll_position = (v == null) ? 0 : v.getTop();
				}
			});
		((ListView)findViewById(R.id.skills_container)).setSelectionFromTop(restore_scroll_index, restore_scroll_position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		_ACTIVITY_ID = 1;

	}

	@Override
	public void onPause() {
    	super.onPause();
    	// Frees the drawables of the root view; the layout is built again on resume.
    	unbindDrawables(((ViewGroup) findViewById(android.R.id.content))
    			.getChildAt(0));
    	System.gc();
    }

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt from the database on every resume, while the scroll fields carry the
		// position across.
		setViewData();
	}

}
