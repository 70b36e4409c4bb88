/*
 * Builds Android list-item views for tank modules and tanks from rows of the local SQLite
 * database. The two row builders each open their own readable database through DatabaseHelper,
 * read a single row by id or slug, and close the cursor and database. They then fill an inflated
 * layout with a name, a type image, a level badge found by drawable name, and cost fields that are
 * hidden when zero. createTankItem also loads the tank icon asynchronously with the supplied
 * Picasso instance and wraps the row in a fixed-size container scaled by the given factor.
 * createArrowImage is a separate helper that picks an arrow drawable by name.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;

import java.util.Locale;

public class ListItemViews {
	/**
	 * Resolves the drawable named "arrow_" plus direction at run time, so direction "up" looks up
	 * arrow_up; getIdentifier returns 0 when no drawable has that name.
	 */
	public static ImageView createArrowImage(final String direction, final Context context) {
		final ImageView arrowView = new ImageView(context);
		final int imageId = context.getResources().getIdentifier("arrow_" + direction, "drawable", context.getPackageName());
		arrowView.setImageResource(imageId);
		// FIT_XY stretches the image to fill the view's bounds without keeping its aspect ratio.
		arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
		return arrowView;
	}
	
	// Builds a module row (chassis, engine, radio, turret or gun); an unknown type yields an empty layout
	public static RelativeLayout createModuleItem(final int itemId, final String type, final int xpcost, final Context context, final float SCALE) {
		// Starts as an empty layout and is replaced by an inflated tank_module_item only when type
		// matches one of the five branches; type must be non-null because equals is called on it.
		RelativeLayout moduleLayout = new RelativeLayout(context);
		
		// A fresh helper and readable database are opened on every call and closed just before
		// returning, after whichever branch ran has closed its own cursor.
		final DatabaseHelper mDbHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		// The five type checks are separate ifs, but because their strings differ, at most one
		// branch runs for any given type.
		if(type.equals("chassis")) {
			moduleLayout =  (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
			
			// itemId is an int, so its decimal text is concatenated straight into the SQL; the
			// branch reads the first row, so a chassis row with that id must exist.
			final Cursor chasQuery = db.rawQuery("SELECT chassis_level,chassis_name,chassis_price" +
					" FROM chassis" +
					" WHERE chassis_id=" + Integer.toString(itemId)
					, null);
			chasQuery.moveToFirst();
			
			((TextView) moduleLayout.findViewById(R.id.tank_module_title)).setText(chasQuery.getString(chasQuery.getColumnIndex("chassis_name")));
			final int price = chasQuery.getInt(chasQuery.getColumnIndex("chassis_price"));
			((ImageView) moduleLayout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.chassis);
			// The level badge is found by name, so a chassis_level of 4 selects the drawable
			// "level4".
			final int levelImageId = context.getResources().getIdentifier("level" + Integer.toString(chasQuery.getInt(chasQuery.getColumnIndex("chassis_level"))), "drawable", context
					.getPackageName());
			
			((ImageView) moduleLayout.findViewById(R.id.tank_module_level)).setImageResource(levelImageId);
			
			// An XP cost of 0 hides both the XP text and its icon; any other value is shown as
			// plain integer text, unlike the price, which goes through formatInt.
			if(xpcost == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(xpcost));
			}
			
			// A price of 0 hides the price text and its icon; otherwise the price is formatted by
			// BaseActivity.formatInt.
			if(price == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(price));
			}
			
			// The cursor is closed inside the branch so that db.close at the end runs with no
			// cursor still open.
			chasQuery.close();
		}
		
		// The engine branch fills the same tank_module_item layout as the chassis branch, but it
		// sets the title after the cost fields instead of first.
		if(type.equals("engine")) {
			moduleLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
			
			final Cursor engQuery = db.rawQuery("SELECT engine_level,engine_name,engine_price" +
					" FROM engines" +
					" WHERE engine_id=" + Integer.toString(itemId)
					, null);
			engQuery.moveToFirst();
			
			((ImageView) moduleLayout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.engine);
			final int price = engQuery.getInt(engQuery.getColumnIndex("engine_price"));
			final int levelImageId = context.getResources().getIdentifier("level" + Integer.toString(engQuery.getInt(engQuery.getColumnIndex("engine_level"))), "drawable", context.getPackageName());
			((ImageView) moduleLayout.findViewById(R.id.tank_module_level)).setImageResource(levelImageId);
			
			if(xpcost == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(xpcost));
			}
			
			if(price == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(price));
			}
			
			((TextView) moduleLayout.findViewById(R.id.tank_module_title)).setText(engQuery.getString(engQuery.getColumnIndex("engine_name")));
			
			engQuery.close();
		}
		
		// The radio branch follows the engine pattern, reading radio_level, radio_name and
		// radio_price from the radios table.
		if(type.equals("radio")) {
			moduleLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
			
			final Cursor radioQuery = db.rawQuery("SELECT radio_level,radio_name,radio_price" +
					" FROM radios" +
					" WHERE radio_id=" + Integer.toString(itemId)
					, null);
			radioQuery.moveToFirst();
			
			((ImageView) moduleLayout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.radio);
			final int price = radioQuery.getInt(radioQuery.getColumnIndex("radio_price"));
			final int levelImageId = context.getResources().getIdentifier("level" + Integer.toString(radioQuery.getInt(radioQuery.getColumnIndex("radio_level"))), "drawable", context.getPackageName());
			((ImageView) moduleLayout.findViewById(R.id.tank_module_level)).setImageResource(levelImageId);
			
			if(xpcost == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(xpcost));
			}
			
			if(price == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(price));
			}
			
			((TextView) moduleLayout.findViewById(R.id.tank_module_title)).setText(radioQuery.getString(radioQuery.getColumnIndex("radio_name")));
			
			radioQuery.close();
		}
		
		// The turret branch follows the same pattern against the turrets table and its turret_
		// columns.
		if(type.equals("turret")) {
			moduleLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
			
			final Cursor turretQuery = db.rawQuery("SELECT turret_level,turret_name,turret_price" +
					" FROM turrets" +
					" WHERE turret_id=" + Integer.toString(itemId)
					, null);
			turretQuery.moveToFirst();
			
			((ImageView) moduleLayout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.turret);
			final int price = turretQuery.getInt(turretQuery.getColumnIndex("turret_price"));
			final int levelImageId = context.getResources().getIdentifier("level" + Integer.toString(turretQuery.getInt(turretQuery.getColumnIndex("turret_level"))), "drawable", context.getPackageName());
			((ImageView) moduleLayout.findViewById(R.id.tank_module_level)).setImageResource(levelImageId);
			
			if(xpcost == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(xpcost));
			}

			if(price == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(price));
			}
			
			((TextView) moduleLayout.findViewById(R.id.tank_module_title)).setText(turretQuery.getString(turretQuery.getColumnIndex("turret_name")));
			
			turretQuery.close();
		}
		
		if(type.equals("gun")) {
			moduleLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
			
			// Unlike the other tables, tank_guns uses the unprefixed columns id, level, name and
			// price.
			final Cursor gunQuery = db.rawQuery("SELECT level,name,price" +
					" FROM tank_guns" +
					" WHERE id=" + Integer.toString(itemId)
					, null);
			gunQuery.moveToFirst();
			
			((ImageView) moduleLayout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.gun);
			final int price = gunQuery.getInt(gunQuery.getColumnIndex("price"));
			final int levelImageId = context.getResources().getIdentifier("level" + Integer.toString(gunQuery.getInt(gunQuery.getColumnIndex("level"))), "drawable", context.getPackageName());
			((ImageView) moduleLayout.findViewById(R.id.tank_module_level)).setImageResource(levelImageId);
			
			if(xpcost == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(xpcost));
			}
			
			if(price == 0) {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
				((ImageView) moduleLayout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
			} else {
				((TextView) moduleLayout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(price));
			}
			
			((TextView) moduleLayout.findViewById(R.id.tank_module_title)).setText(gunQuery.getString(gunQuery.getColumnIndex("name")));
			
			gunQuery.close();
		}
		
		// Closing here also covers an unknown type, which opened the database but ran no query and
		// returns the empty RelativeLayout.
		db.close();
		return moduleLayout;
	}
	
	/**
	 * Builds a tank tile for the tank whose tank_slug equals the shortname argument; parent
	 * becomes the XP cost shown, and SCALE sizes the outer container.
	 */
	public static RelativeLayout createTankItem(final String shortname, final int parent, final Context context, final float SCALE, final Picasso imageLoader) {
		// xp_cost is taken from the vehicle unlock that leads to this tank
		final String query = "SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_shortname,tank_nation,tank_name,elite,icon_offset, icon_size" +
				" FROM tanks tb1 " +
				" LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle') " +
				" WHERE tank_slug=?" +
				" GROUP BY tb1.tank_slug" + 
				" ORDER BY tank_level ASC, tb2.xp_cost DESC";
		// This database is opened here and closed once the cursor has been read and closed.
		final DatabaseHelper mDbHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// Binding shortname as a ? parameter keeps the string out of the SQL text, and GROUP BY
		// tb1.tank_slug collapses the rows produced when several vehicle unlocks lead to the same
		// tank into a single row.
		final Cursor tankQuery = db.rawQuery(query, new String[] { shortname });
		// Only the first row is read, so a tank with this slug must exist.
		tankQuery.moveToFirst();
		
		// Integer columns for gold, notInShop, gift, secret and elite become booleans by testing
		// for a value greater than 0.
		final Tank item = new Tank(tankQuery.getInt(tankQuery.getColumnIndex("tank_id")),
				tankQuery.getInt(tankQuery.getColumnIndex("tank_level")),
				tankQuery.getString(tankQuery.getColumnIndex("tank_shortname")),
				tankQuery.getString(tankQuery.getColumnIndex("tank_slug")),
				tankQuery.getInt(tankQuery.getColumnIndex("tank_price")),
				tankQuery.getInt(tankQuery.getColumnIndex("tank_gold")) > 0,
				tankQuery.getInt(tankQuery.getColumnIndex("tank_notInShop")) > 0,
				tankQuery.getInt(tankQuery.getColumnIndex("tank_gift")) > 0,
				tankQuery.getInt(tankQuery.getColumnIndex("tank_secret")) > 0,
				tankQuery.getString(tankQuery.getColumnIndex("tank_type")),
				tankQuery.getString(tankQuery.getColumnIndex("tank_nation")),
				tankQuery.getString(tankQuery.getColumnIndex("tank_name")),
				tankQuery.getInt(tankQuery.getColumnIndex("elite")) > 0,
				tankQuery.getInt(tankQuery.getColumnIndex("xp_cost")),
				tankQuery.getInt(tankQuery.getColumnIndex("icon_offset")),
				tankQuery.getInt(tankQuery.getColumnIndex("icon_size")),
				context);
		// Replaces the xp_cost read through the join with the caller's parent value; for example,
		// parent 0 hides the XP label and icon even when the join found a cost.
		item.xpCost = parent;
		tankQuery.close();
		// The database is closed before any views are built, and every later step reads only
		// fields of item.
		db.close();
		
		// Inflated with a null root, so the layout's own root layout_ attributes are not applied;
		// the wrapper below supplies the size instead.
		final RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tanklist_onetank_item, null);

		((TextView) view.findViewById(R.id.onetank_title)).setText(item.shortName);
		
		// Each override sets the image view's visibility: onSuccess() shows it and onError() hides it.
		imageLoader.load(item.icon.toUrl()).into((ImageView) view.findViewById(R.id.onetank_image), new Callback() {
			// Picasso runs these callbacks when loading finishes, which can be after this method
			// has returned; the captured final view ties them to this tile.
			@Override
			public void onSuccess() {
				view.findViewById(R.id.onetank_image).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onError() {
				view.findViewById(R.id.onetank_image).setVisibility(View.GONE);
			}
		});
		
		// Builds the type drawable name from the elite flag and the type with hyphens turned into
		// underscores; elite type "AT-SPG" gives elite_tank_type_at_spg. Locale.ENGLISH keeps the
		// lowercasing independent of the device language.
		final int typeImageId = context.getResources().getIdentifier((item.elite ? "elite_" : "") + "tank_type_" + item.type.replace("-", "_").toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
		((ImageView) view.findViewById(R.id.onetank_type_image)).setImageResource(typeImageId);
		// Level 8 resolves the drawable "level8", as in the module rows.
		final int levelImageId = context.getResources().getIdentifier("level" + Integer.toString(item.level), "drawable", context.getPackageName());
		((ImageView) view.findViewById(R.id.onetank_level_image)).setImageResource(levelImageId);
		
		// A non-zero XP cost, which here is the parent argument, is formatted; zero hides both the
		// text and the XP icon.
		if(item.xpCost != 0)
			((TextView) view.findViewById(R.id.onetank_xpcost)).setText(BaseActivity.formatInt(item.xpCost));
		else {
			view.findViewById(R.id.onetank_xpcost).setVisibility(View.GONE);
			view.findViewById(R.id.onetank_exp_image).setVisibility(View.GONE);
		}

		// Gold tanks swap the silver currency icon for the gold one while keeping the same price
		// text.
		if(item.gold) {
			((ImageView)view.findViewById(R.id.onetank_silver_image)).setImageResource(R.drawable.gold);
		}
		// There is no else branch, so when notInShop is false the gift image keeps whatever
		// visibility the layout declares.
		if(item.notInShop)
			view.findViewById(R.id.onetank_gift_image).setVisibility(View.VISIBLE);
		
		((TextView) view.findViewById(R.id.onetank_price)).setText(BaseActivity.formatInt(item.price));
		
		// The inflated row is wrapped in a new RelativeLayout that pins it to the top.
		final RelativeLayout newLayout = new RelativeLayout(context);
		// The row is sized at 134 by 41 units times SCALE, rounded to whole pixels; SCALE 1.5
		// gives 201 by 62 pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.round(134 * SCALE), Math.round(41 * SCALE));
		newLayout.setGravity(Gravity.TOP);
		newLayout.addView(view, layoutParams);
		
		// Callers receive the wrapper, not the inflated row itself.
		return newLayout;
	}
	
}
