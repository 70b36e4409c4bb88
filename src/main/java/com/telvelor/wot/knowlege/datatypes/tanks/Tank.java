package com.telvelor.wot.knowlege.datatypes.tanks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;
import java.util.Locale;

/**
 * Summary of one tank, used to build the tank tiles of the tree and of the tank page header. icon
 * is the tank's image slice in the OBB. (The earlier version's full tank model that stood under
 * this name is superseded by TankDetails.)
 */
public class Tank implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public int tankId;
    public String type;
    public String nation;
    public String shortName;
    public String name;
    public String slug;
    public ObbRange icon;
    public int level;
    public int price;
    public int xpCost;
    public boolean gold;
    public boolean notInShop;
    public boolean gift;
    public boolean secret;
    public boolean elite;
    
	/**
	 * Builds from values already read, without touching the database.
	 */
	public Tank(int id, int level, String shortName, String slug, int price,
			boolean gold, boolean notInShop, boolean gift, boolean secret,
			String type, String nation, String name, boolean elite, int xpCost, int iconOffset, int iconSize, Context context)
    {
		this.tankId = id;
		this.level = level;
		this.shortName = shortName;
		this.slug = slug;
		this.price = price;
		this.gold = gold;
		this.notInShop = notInShop;
		this.gift = gift;
		this.secret = secret;
		this.type = type;
		this.nation = nation;
		this.name = name;
		this.elite = elite;
		this.xpCost = xpCost;
		this.icon = new ObbRange(iconOffset, iconSize);
    }
	
	/**
	 * Same as the plain constructor, but xpCost becomes the xp cost of unlocking this tank from
	 * fromTankId, read from db (which stays open). With no source tank or no unlock row it is 0.
	 */
	public Tank(int id, int level, String shortName, String slug, int price,
			boolean gold, boolean notInShop, boolean gift, boolean secret,
			String type, String nation, String name, boolean elite, Integer fromTankId, int iconOffset, int iconSize,
			SQLiteDatabase db, Context context)
    {
		this(id, level, shortName, slug, price, gold, notInShop, gift, secret, type, nation, name, elite, 0, iconOffset, iconSize, context);
		// Null means no source tank, so the database is not queried.
		if (fromTankId == null) return;
		Cursor cur = db.rawQuery("SELECT xp_cost FROM unlocks WHERE tank_from_id=? AND type='vehicle' AND to_id=?",
				new String[] { Integer.toString(fromTankId), Integer.toString(id) });
		if (cur.moveToFirst()) {
			this.xpCost = cur.getInt(cur.getColumnIndex("xp_cost"));
		}
		cur.close();
    }
	
	/**
	 * Reads one row by id from db, which the caller opens and closes. xpCost is the highest xp cost
	 * of a vehicle unlock that leads to this tank, 0 when there is none.
	 */
	public Tank(int tankId, SQLiteDatabase db, Context context)
    {
		this.tankId = tankId;
		Cursor cur = db.rawQuery("SELECT tb2.xp_cost, tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_shortname,tank_nation,tank_name,elite,icon_offset,icon_size" +
				" FROM tanks tb1 LEFT JOIN unlocks tb2 ON (tb1.tank_slug = tb2.to_slug AND tb2.type='vehicle')" +
				" WHERE tank_id=? ORDER BY tb2.xp_cost DESC LIMIT 1", new String[] { Integer.toString(tankId) });
		if (cur.moveToFirst()) {
			this.level = cur.getInt(cur.getColumnIndex("tank_level"));
			this.shortName = cur.getString(cur.getColumnIndex("tank_shortname"));
			this.slug = cur.getString(cur.getColumnIndex("tank_slug"));
			this.nation = cur.getString(cur.getColumnIndex("tank_nation"));
			this.xpCost = cur.getInt(cur.getColumnIndex("xp_cost"));
			this.price = cur.getInt(cur.getColumnIndex("tank_price"));
			// Flags are stored as integers; any positive value counts as true.
			this.gold = cur.getInt(cur.getColumnIndex("tank_gold")) > 0;
			this.notInShop = cur.getInt(cur.getColumnIndex("tank_notInShop")) > 0;
			this.gift = cur.getInt(cur.getColumnIndex("tank_gift")) > 0;
			this.secret = cur.getInt(cur.getColumnIndex("tank_secret")) > 0;
			this.type = cur.getString(cur.getColumnIndex("tank_type"));
			this.name = cur.getString(cur.getColumnIndex("tank_name"));
			this.elite = cur.getInt(cur.getColumnIndex("elite")) > 0;
			this.icon = new ObbRange(cur.getInt(cur.getColumnIndex("icon_offset")), cur.getInt(cur.getColumnIndex("icon_size")));
		}
		cur.close();
    }
	
	public RelativeLayout buildDefaultView(Context context, Picasso imageLoader) {
		return buildView(context, R.layout.tanklist_onetank_item, imageLoader);
	}
	
	/**
	 * Inflates a fresh tile on each call. The type drawable name is built from the type with "-"
	 * turned into "_" and lowercased, prefixed "elite_" when elite: type "A-B" gives
	 * "elite_tank_type_a_b".
	 */
	public RelativeLayout buildView(Context context, int layoutId, Picasso imageLoader) {
		final RelativeLayout tank = (RelativeLayout)LayoutInflater.from(context).inflate(layoutId, null);
		
		// Gold, gift and not-in-shop tanks share one highlighted background. Only the list layout
		// gets the list variant; any other layout id gets the tree variant.
		if(notInShop || gold || gift){
			if(layoutId == R.layout.tanklist_onetank_item){
				tank.setBackgroundResource(R.drawable.tanklist_tank_bg_gold);
			} else {
				tank.setBackgroundResource(R.drawable.tanktree_tank_bg_gold);
			}
		}
		
		((TextView)tank.findViewById(R.id.onetank_title)).setText(shortName);
		// The image is hidden when its slice cannot be loaded.
		final ImageView image = (ImageView)tank.findViewById(R.id.onetank_image);
		imageLoader.load(icon.toUrl()).into(image, new Callback() {
			@Override
			public void onSuccess() {
				image.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onError() {
				image.setVisibility(View.GONE);
			}
		});
		// set TYPE image
		int typeimage = context.getResources().getIdentifier(((elite ? "elite_" : "") + "tank_type_") + type.replace("-", "_").toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
		((ImageView)tank.findViewById(R.id.onetank_type_image)).setImageResource(typeimage);
		
		// set LEVEL
		int levelid = context.getResources().getIdentifier("level" + Integer.toString(level), "drawable", context.getPackageName());
		((ImageView)tank.findViewById(R.id.onetank_level_image)).setImageResource(levelid);
		
		// set EXP COST
		if(xpCost != 0){
			((TextView)tank.findViewById(R.id.onetank_xpcost)).setText(BaseActivity.formatInt(xpCost));
		} else {
			// A zero exp cost hides the number and its icon together.
			tank.findViewById(R.id.onetank_xpcost).setVisibility(View.GONE);
			tank.findViewById(R.id.onetank_exp_image).setVisibility(View.GONE);
		}
		
		// GOLD CHECKER
		if(gold){
			((ImageView)tank.findViewById(R.id.onetank_silver_image)).setImageResource(R.drawable.gold);
		}
		
		// The gift icon follows notInShop; the gift field only affects the background.
		if(notInShop){
			tank.findViewById(R.id.onetank_gift_image).setVisibility(View.VISIBLE);
		}
		
		// PRICE SETTING
		((TextView)tank.findViewById(R.id.onetank_price)).setText(BaseActivity.formatInt(price));
		
		return tank;
	}
}
