/*
 * Shows the tanks of one nation, one type, or both, read from a local SQLite table and laid out as
 * a grid of tiles under section headers. Each resume calls setViewData, which reads the filter
 * from the intent extras, sets the action bar subtitle, makes a fresh sections vector and starts
 * GetData. GetData fills that vector off the UI thread, then stacks headers and tile rows into a
 * RelativeLayout container. onPause tears the views down and drops the sections, so every resume
 * rebuilds the list. Long-pressing a tile adds that tank to the compare list, and search scans the
 * loaded sections.
 */
package com.telvelor.wot.knowlege;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.classes.OnCompareAddListner;
import com.telvelor.wot.knowlege.datatypes.TanklistSection;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.datatypes.tanks.TankLittle;
import com.telvelor.wot.knowlege.tankactivities.Tank3DActivity;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class TankListActivity extends _ActivityLayout {
	// //////////FIELDS//////////
	private String[] nations = { "uk", "france", "china", "germany", "ussr",
			"usa" };
	/**
	 * The order sets the section order in "nation" mode; entries are used in the SQL and, with "-"
	 * replaced by "_", in string resource names.
	 */
	private String[] types = { "lightTank", "mediumTank", "heavyTank",
			"AT-SPG", "SPG" };
	public String nation;
	public String type;
	public boolean gold;
	/**
	 * Replaced on each setViewData and nulled in onPause; GetData compares this reference with its
	 * own copy to tell whether its result is still current.
	 */
	private Vector<TanklistSection> sections;
	public String activity_style;
	/**
	 * Set in onCreateContextMenu so that onContextItemSelected can read the pressed tile's tag,
	 * which the menu item itself does not carry.
	 */
	public View lastContextMenuButton;

	// //////////FUNC//////////
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The tag is the tank id that onPostExecute stores on each tile.
		int tag = (Integer) lastContextMenuButton.getTag();
		switch (item.getItemId()) {
		// 597 and 598 match the two items added in onCreateContextMenu; the second argument, 1 or
		// 2, is the only difference between them.
		case 597:
			// The callback invalidates the options menu so onCreateOptionsMenu runs again and
			// recounts the compare rows, showing the compare button once enough tanks are added.
			_ActivityLayout.addToCompare(getBaseContext(),
					1, tag,
					new OnCompareAddListner() {
						@Override
						public void done(SherlockActivity activity) {
							activity.invalidateOptionsMenu();
						}
					}, this);
			break;
		case 598:
			_ActivityLayout.addToCompare(getBaseContext(),
					2, tag,
					new OnCompareAddListner() {
						@Override
						public void done(SherlockActivity activity) {
							activity.invalidateOptionsMenu();
						}
					}, this);
			break;
		case 999:
			// The full Tank is built from the id and passed as an extra.
			Tank t = new Tank(tag, this);
			Intent intent2 = new Intent().setClass(this, Tank3DActivity.class)
					.putExtra("tank", t);
			startActivityForResult(intent2, 1);
			break;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// A Tank is built only to read its elite flag, which decides whether the second item is
		// offered.
		menu.setHeaderTitle(R.string.add_to_compare);
		int tag = (Integer) v.getTag();
		Tank tmp_tank = new Tank(tag, this);
		menu.add(0, 597, 0,
				R.string.add_top_complect_short);
		// The stock-set option is left out for elite tanks; they only get the top-set entry.
		if (!tmp_tank.elite) {
			menu.add(0, 598, 0,
					R.string.add_stok_complect_short);
		}

		lastContextMenuButton = v;
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DbProvider provider = new DbProvider(this);
		SQLiteDatabase db = provider.getRedableDatabase();
		// Counts the rows in the compare table on every menu build; the cursor and database are
		// closed before the count is used.
		Cursor cursor = db.rawQuery("SELECT count(*) as `c` from compare", null);
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();
		db.close();
		// The go-to-compare item appears only with two or more tanks in the table; with zero or
		// one it is left out.
		if (cnt > 1) {
			menu.add(0, 601, 501,
					R.string.actionbar_gotocompare_title)
					.setIcon(R.drawable.go_to_compare)
					.setShowAsAction(9);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Up in the action bar closes this activity.
		case android.R.id.home:
			finish();
			break;
		// Item 1 carries a search action view; its text field and button are wired to goSearch
		// each time the item is selected, and the keyboard is forced open.
		case 1:
			LinearLayout search = (LinearLayout) item.getActionView();
			search.requestFocus();
			final EditText search_textview = (EditText) search
					.findViewById(R.id.search_textview);
			search_textview
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Only the IME search action triggers a search; returning false leaves
							// the event to the default handling.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								goSearch(v.getText().toString());
							}
							return false;
						}
					});
			((ImageView) search.findViewById(R.id.search_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goSearch(search_textview.getText().toString());
						}
					});

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			handled = super.onOptionsItemSelected(item);
			break;
		case 601:
			// Request code 1, the same as the 3D view launch.
			startActivityForResult(new Intent(this, CompareActivity.class), 1);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * After the superclass call, tanks are scanned in section order, then tile order, with a
	 * case-insensitive substring test on the short name and then the full name; the first hit
	 * opens and returns. An empty text matches the first tank, and with no sections loaded the
	 * loop is skipped and notFound runs.
	 */
	public void goSearch(String text) {
		super.goSearch(text, "tanks");
		for (int s = 0; s < sections.size(); s++) {
			for (int t = 0; t < sections.get(s).tanks.length; t++) {
				if (sections.get(s).tanks[t].short_name.toLowerCase().contains(
						text.toLowerCase())) {
					OpenTank(sections.get(s).tanks[t].id);
					return;
				}
				if (sections.get(s).tanks[t].name.toLowerCase().contains(
						text.toLowerCase())) {
					OpenTank(sections.get(s).tanks[t].id);
					return;
				}
			}
		}
		notFound();
	}

	/**
	 * Expects the extras to hold non-null "nation" and "type" strings, since both are compared
	 * with equals below.
	 */
	public void setViewData() {
		setContentView(R.layout.activity_tank_list);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.tankopedia);
		actionBar.setDisplayHomeAsUpEnabled(true);
		Bundle bundle = getIntent().getExtras();
		nation = bundle.getString("nation");
		type = bundle.getString("type");
		gold = bundle.getBoolean("gold");

		// Only a nation set gives "nation" (sections per type); only a type set gives "type"
		// (sections per nation); both set, or both empty, gives "nation_type". Example: nation
		// "usa" with type "" gives "nation".
		if (type.equals("") && !nation.equals("")) {
			activity_style = "nation";
		} else if (!type.equals("") && nation.equals("")) {
			activity_style = "type";
		} else {
			activity_style = "nation_type";
		}

		if (activity_style.equals("nation")) {
			// The resource name is built from the extra, e.g. "usa" looks up tanklist_nation_usa.
			int id = getResources().getIdentifier("tanklist_nation_" + nation,
					"string", getPackageName());
			actionBar.setSubtitle(getString(R.string.tanklist_tanksof)
					+ " "
					+ getString(id)
					+ "");
		} else if (activity_style.equals("type")) {
			// Resource names can't contain a hyphen, so "AT-SPG" becomes tanklist_types_AT_SPG.
			int id = getResources().getIdentifier(
					"tanklist_types_" + (type.replace("-", "_")), "string",
					getPackageName());
			actionBar.setSubtitle(getString(id));
		} else {
			int id = getResources().getIdentifier("tanklist_nation_" + nation,
					"string", getPackageName());
			int id2 = getResources().getIdentifier(
					"tanklist_types_" + (type.replace("-", "_")), "string",
					getPackageName());
			// The joining word is added with its leading space only when it is non-empty, so no
			// double space appears.
			actionBar.setSubtitle(getString(id2)
					+ (getString(R.string.tanklist_tanklistof).equals("") ? ""
							: (" " + getString(R.string.tanklist_tanklistof)))
					+ " " + getString(id));
		}

		// A new vector per call; a task started earlier still holds the old one, which
		// onPostExecute uses to discard its output.
		sections = new Vector<TanklistSection>();
		new GetData(this).execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ACTIVITY_ID = 1;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Unbinds drawables from the root content view, then clears every tank array and the list
		// itself; onResume rebuilds all of it through setViewData.
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0));
		for (int n = 0; n < sections.size(); n++) {
			sections.get(n).tanks = null;
		}
		sections = null;
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		setViewData();
	}

	/**
	 * Shared by all tiles; the tag set in onPostExecute gives the id to open.
	 */
	private View.OnClickListener tank_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			OpenTank(id);
		}
	};

	/**
	 * Holds the activity weakly so a pending load does not keep it alive. The sections vector is
	 * captured at construction, doInBackground fills that captured vector, and onPostExecute draws
	 * from the activity's field only when both are the same object.
	 */
	private static class GetData extends AsyncTask<Void, Void, Void> {
		private Dialog dialog;
		private WeakReference<TankListActivity> activity;
		private Vector<TanklistSection> sections;

		public GetData(TankListActivity activity) {
			this.activity = new WeakReference<TankListActivity>(activity);
			this.sections = activity.sections;
		}

		@Override
		protected void onPreExecute() {
			// A full-screen, non-cancelable loading dialog that stays up until onPostExecute ends.
			dialog = new Dialog(activity.get(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setCancelable(false);

			RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(
					activity.get()).inflate(R.layout.loading_dialog, null);

			((ImageView) dialog_view
					.findViewById(R.id.loading_image_animation))
					.setImageBitmap(null);
			((ImageView) dialog_view
					.findViewById(R.id.loading_image_animation))
					.setBackgroundResource(R.anim.loadinganim);

			// The frame animation is the ImageView's background; its start is posted to the view
			// so it runs after this setup and the dialog show.
			final AnimationDrawable mailAnimation = (AnimationDrawable) ((ImageView) dialog_view
					.findViewById(R.id.loading_image_animation))
					.getBackground();

			((ImageView) dialog_view
					.findViewById(R.id.loading_image_animation))
					.post(new Runnable() {
						@Override
						public void run() {
							if (mailAnimation != null) {
								mailAnimation.start();
							}
						}
					});

			dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.show();

		}

		@Override
		protected void onPostExecute(Void params) {
			// Counts the headers and rows stacked so far; block n gets id 300 + n and is placed
			// below id 300 + n - 1.
			int last_id = 0;
			// A task whose list is no longer the activity's current one only closes its dialog.
			if (activity.get() != null && activity.get().sections != sections) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				return;
			}

			if (activity.get() != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				activity.get().getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				float density = activity.get().getResources()
						.getDisplayMetrics().density;
				// Columns fit in the width in dp, minus a 28 px margin, per tile of 134 dp plus an
				// 8 px gap. Example: 1080 px at density 3 gives (360 - 9.33) / 136.67 = 2.57, so 2
				// columns; sum_width = round(136.67 * 2 * 3) = 820 px.
				int col_count = (int) FloatMath
						.floor((metrics.widthPixels / density - 28 / density)
								/ (134 + 8 / density));
				int sum_width = Math.round(((134 + 8 / density) * col_count)
						* density);
				RelativeLayout line;
				for (int s = 0; s < activity.get().sections.size(); s++) {
					if (activity.get().sections.get(s).type == TanklistSection.TYPE_TYPE) {
						// onPostExecute runs on the UI thread, so this header is added straight to
						// the container; the nation branch goes through runOnUiThread, which then
						// runs at once.
						RelativeLayout section_layout = (RelativeLayout) LayoutInflater
								.from(activity.get()).inflate(
										R.layout.tanklist_type_item, null);
						section_layout.setId(last_id
								+ 300);
						((TextView) section_layout
								.findViewById(R.id.type_item_title))
								.setText(activity.get().sections.get(s)
										.getName());
						RelativeLayout.LayoutParams section_lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						section_lp.setMargins(5, 15, 5, 10);
						// The first block aligns to the container's top; every later one sits
						// below the one added before it.
						if (last_id == 0) {
							section_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						} else {
							section_lp.addRule(RelativeLayout.BELOW,
									(last_id - 1)
											+ 300);
						}
						section_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						((RelativeLayout) activity.get().findViewById(
								R.id.tank_list_container)).addView(
								section_layout, section_lp);
						last_id++;
					}
					if (activity.get().sections.get(s).type == TanklistSection.TYPE_NATION) {
						RelativeLayout section_layout = (RelativeLayout) LayoutInflater
								.from(activity.get()).inflate(
										R.layout.tanklist_country_item, null);
						section_layout.setId(last_id
								+ 300);
						((TextView) section_layout
								.findViewById(R.id.country_item_text))
								.setText(activity.get().sections.get(s)
										.getName());
						// The flag comes from the asset "nations/<slug>.png"; any failure just
						// hides the image rather than stopping the layout.
						try {
							((ImageView) section_layout
									.findViewById(R.id.country_item_image))
									.setImageBitmap(activity
											.get()
											.getBitmapFromAsset(
													"nations/"
															+ activity.get().sections
																	.get(s).slug
															+ ".png"));
							((ImageView) section_layout
									.findViewById(R.id.country_item_image))
									.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							((ImageView) section_layout
									.findViewById(R.id.country_item_image))
									.setVisibility(View.GONE);
						}

						RelativeLayout.LayoutParams section_lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						section_lp.setMargins(5, 15, 5, 10);
						if (last_id == 0) {
							section_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						} else {
							section_lp.addRule(RelativeLayout.BELOW,
									(last_id - 1)
											+ 300);
						}
						section_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						activity.get()
								.runOnUiThread(
										new MyRunn(section_layout, section_lp,
												activity));
						last_id++;
					}
					// Each section starts a fresh row; with no tanks this row is never added.
					line = new RelativeLayout(activity.get());

					for (int t = 0; t < activity.get().sections.get(s).tanks.length; t++) {
						// A new row starts at each multiple of col_count, and the filled row is
						// flushed first. With 3 columns and 7 tanks, rows begin at 0, 3 and 6;
						// [0–2] flushes at 3, [3–5] at 6, and [6] through the last-tank branch
						// below.
						if (t == 0 || (t % col_count) == 0) {
							if (t != 0) {
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sum_width,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins(5, 10, 5, 5);
								if (last_id == 0) {
									lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								} else {
									lp.addRule(
											RelativeLayout.BELOW,
											(last_id - 1)
													+ 300);
								}
								activity.get().runOnUiThread(
										new MyRunn(line, lp, activity));
								last_id++;
							}
							line = new RelativeLayout(activity.get());
							line.setId(last_id + 300);
						}

						RelativeLayout tank = activity.get().sections.get(s).tanks[t]
								.getLayout(activity.get());
						// Tile ids 1000 + t only need to be unique within their own row, since
						// RIGHT_OF is resolved inside that row's RelativeLayout.
						tank.setId(t + 1000);
						RelativeLayout.LayoutParams tank_lp = new RelativeLayout.LayoutParams(
								Math.round(134 * density), Math.round(41
										* density));
						if ((t == 0) || (t % col_count) == 0) {
							tank_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						} else {
							tank_lp.addRule(RelativeLayout.RIGHT_OF,
									(t - 1) + 1000);
							// The 8 px left gap is the same 8 px counted in the column width.
							tank_lp.setMargins(8, 0, 0, 0);
						}
						tank.setTag(Integer
								.valueOf(activity.get().sections.get(s).tanks[t].id));
						tank.setOnClickListener(activity.get().tank_click);
						// A long press then calls onCreateContextMenu with this tile as the view.
						activity.get().registerForContextMenu(tank);
						line.addView(tank, tank_lp);

						// The last tank always flushes the open row, however full it is.
						if (t == activity.get().sections.get(s).tanks.length - 1) {
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sum_width,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(5, 10, 5, 5);
							if (last_id == 0) {
								lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							} else {
								lp.addRule(RelativeLayout.BELOW,
										(last_id - 1)
												+ 300);
							}
							activity.get()
									.runOnUiThread(
											new MyRunn(line, lp, activity));
							last_id++;
						}
					}
				}
				// The dialog closes only after every section has been added.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (activity.get() != null) {
				String lang = _ActivityLayout.getLang(activity.get()
						.getBaseContext());
				// Each mode opens its own database and closes it after its queries.
				if (activity.get().activity_style.equals("type")) {
					SQLiteDatabase db = new DbProvider(activity.get())
							.getRedableDatabase();
					// The type is bound as a parameter, while the nation or type literal and the
					// language suffix are pasted into the SQL text; the language picks which name
					// columns are read.
					String where = "tank_type=?";
					if (activity.get().gold) {
						where += " AND tank_gold=1";
					}
					for (int n = 0; n < activity.get().nations.length; n++) {
						Cursor cursor = db
								.rawQuery(
										"SELECT tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_expcost,tank_shortname_"
												+ lang
												+ ",tank_nation,tank_name_"
												+ lang
												+ ",elite FROM tanks WHERE "
												+ where + " AND tank_nation='"
												+ activity.get().nations[n]
												+ "' and visible=1 ORDER BY tank_level ASC",
										new String[] { activity.get().type });
						// The array is sized from the cursor count and filled in cursor order, so
						// it ends up exactly full, with tanks by ascending level.
						TanklistSection tmp = new TanklistSection(
								TanklistSection.TYPE_NATION,
								activity.get().nations[n],
								(TankListActivity) activity.get(),
								cursor.getCount());
						int current_index = 0;
						while (cursor.moveToNext()) {
							tmp.tanks[current_index] = new TankLittle(
									cursor.getInt(cursor
											.getColumnIndex("tank_id")),
									cursor.getInt(cursor
											.getColumnIndex("tank_level")),
									cursor.getString(cursor
											.getColumnIndex("tank_shortname_"
													+ lang)),
									cursor.getString(cursor
											.getColumnIndex("tank_slug")),
									cursor.getInt(cursor
											.getColumnIndex("tank_expcost")),
									cursor.getInt(cursor
											.getColumnIndex("tank_price")),
									cursor.getInt(cursor
											.getColumnIndex("tank_gold")) > 0,
									cursor.getInt(cursor
											.getColumnIndex("tank_notInShop")) > 0,
									cursor.getInt(cursor
											.getColumnIndex("tank_gift")) > 0,
									cursor.getInt(cursor
											.getColumnIndex("tank_secret")) > 0,
									cursor.getString(cursor
											.getColumnIndex("tank_type")),
									cursor.getString(cursor
											.getColumnIndex("tank_nation")),
									cursor.getString(cursor
											.getColumnIndex("tank_name_"
													+ lang)),
									cursor.getInt(cursor
											.getColumnIndex("elite")) > 0);
							current_index++;
						}
						// Nations with no matching tanks get no section and no header.
						if (tmp.tanks.length > 0) {
							sections.add(tmp);
						}
						cursor.close();
					}
					db.close();
				} else if (activity.get().activity_style.equals("nation")) {
					SQLiteDatabase db = new DbProvider(activity.get())
							.getRedableDatabase();
					// The same query shape as the "type" branch, but with the nation bound and one
					// section per type.
					String where = "tank_nation=?";
					if (activity.get().gold) {
						where += " AND tank_gold=1";
					}
					for (int n = 0; n < activity.get().types.length; n++) {
						Cursor cursor = db
								.rawQuery(
										"SELECT tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_expcost,tank_shortname_"
												+ lang
												+ ",tank_nation,tank_name_"
												+ lang
												+ ",elite FROM tanks WHERE "
												+ where
												+ " AND tank_type='"
												+ activity.get().types[n]
												+ "' AND visible=1 ORDER BY tank_level ASC",
										new String[] { activity.get().nation });
						TanklistSection tmp = new TanklistSection(
								TanklistSection.TYPE_TYPE,
								activity.get().types[n],
								(TankListActivity) activity.get(),
								cursor.getCount());
						int current_index = 0;
						while (cursor.moveToNext()) {
							tmp.tanks[current_index] = new TankLittle(
									cursor.getInt(cursor
											.getColumnIndex("tank_id")),
									cursor.getInt(cursor
											.getColumnIndex("tank_level")),
									cursor.getString(cursor
											.getColumnIndex("tank_shortname_"
													+ lang)),
									cursor.getString(cursor
											.getColumnIndex("tank_slug")),
									cursor.getInt(cursor
											.getColumnIndex("tank_expcost")),
									cursor.getInt(cursor
											.getColumnIndex("tank_price")),
									cursor.getInt(cursor
											.getColumnIndex("tank_gold")) > 0,
									cursor.getInt(cursor
											.getColumnIndex("tank_notInShop")) > 0,
									cursor.getInt(cursor
											.getColumnIndex("tank_gift")) > 0,
									cursor.getInt(cursor
											.getColumnIndex("tank_secret")) > 0,
									cursor.getString(cursor
											.getColumnIndex("tank_type")),
									cursor.getString(cursor
											.getColumnIndex("tank_nation")),
									cursor.getString(cursor
											.getColumnIndex("tank_name_"
													+ lang)),
									cursor.getInt(cursor
											.getColumnIndex("elite")) > 0);
							current_index++;
						}
						// Types with no matching tanks are skipped.
						if (tmp.tanks.length > 0) {
							sections.add(tmp);
						}
						cursor.close();
					}
					db.close();
				} else {
					SQLiteDatabase db = new DbProvider(activity.get())
							.getRedableDatabase();
					// Both values are bound, giving one section; it is TYPE_NONE, so onPostExecute
					// draws tile rows with no header.
					String where = "tank_nation=? AND tank_type=?";
					if (activity.get().gold) {
						where += " AND tank_gold=1";
					}
					Cursor cursor = db
							.rawQuery(
									"SELECT tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_expcost,tank_shortname_"
											+ lang
											+ ",tank_nation,tank_name_"
											+ lang
											+ ",elite FROM tanks WHERE "
											+ where
											+ " AND visible=1 ORDER BY tank_level ASC",
									new String[] { activity.get().nation,
											activity.get().type });
					TanklistSection tmp = new TanklistSection(
							TanklistSection.TYPE_NONE, "",
							(TankListActivity) activity.get(),
							cursor.getCount());
					int current_index = 0;
					while (cursor.moveToNext()) {
						tmp.tanks[current_index] = new TankLittle(
								cursor.getInt(cursor.getColumnIndex("tank_id")),
								cursor.getInt(cursor
										.getColumnIndex("tank_level")),
								cursor.getString(cursor
										.getColumnIndex("tank_shortname_"
												+ lang)), cursor.getString(cursor
										.getColumnIndex("tank_slug")), cursor
										.getInt(cursor
												.getColumnIndex("tank_expcost")),
								cursor.getInt(cursor
										.getColumnIndex("tank_price")), cursor
										.getInt(cursor
												.getColumnIndex("tank_gold")) > 0,
								cursor.getInt(cursor
										.getColumnIndex("tank_notInShop")) > 0,
								cursor.getInt(cursor
										.getColumnIndex("tank_gift")) > 0,
								cursor.getInt(cursor
										.getColumnIndex("tank_secret")) > 0,
								cursor.getString(cursor
										.getColumnIndex("tank_type")),
								cursor.getString(cursor
										.getColumnIndex("tank_nation")), cursor
										.getString(cursor
												.getColumnIndex("tank_name_"
														+ lang)), cursor
										.getInt(cursor.getColumnIndex("elite")) > 0);
						current_index++;
					}
					cursor.close();
					db.close();
					// Added, even when empty, only if the activity has not been paused; onPause
					// nulls its sections field.
					if (activity.get().sections != null) {
						sections.add(tmp);
					}
				}
			}
			return null;
		}

		/**
		 * Adds one prepared view with its layout params to the container, looking the activity up
		 * only when run.
		 */
		private class MyRunn implements Runnable {
			private RelativeLayout line;
			private RelativeLayout.LayoutParams lp;
			private WeakReference<TankListActivity> activity;

			public MyRunn(RelativeLayout line, RelativeLayout.LayoutParams lp,
					WeakReference<TankListActivity> activity) {
				this.line = line;
				this.lp = lp;
				this.activity = activity;
			}

			@Override
			public void run() {
				((RelativeLayout) activity.get().findViewById(
						R.id.tank_list_container)).addView(line, lp);
			}

		}
	}

}
