/*
 * Holds the summary data of one tank and turns it into an inflated row view. An instance is filled
 * either from one row of the tanks table, looked up by id in the user's language, or from values
 * the caller already has. The variant that takes a source tank id also replaces the experience
 * cost with the cost of unlocking this tank from that one. getLayout then reads the fields to pick
 * backgrounds, icons and texts, so they must be set first.
 */
package com.telvelor.wot.knowlege.datatypes.tanks;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.classes.bitmaps.BitmapFromAssetsWorkerTask;
import com.telvelor.wot.knowlege.log.Log;

public class TankLittle {
	public int id;
	public int level;
	public String short_name;
	public String name;
	public String image;
	public int exp_cost;
	public int price;
	public boolean elite;
	public boolean gold;
	public boolean notInShop;
	public boolean gift;
	public boolean secret;
	public String type;
	public String nation;

	
	
	public RelativeLayout getLayout(Activity cont) {
		return getLayout(cont,R.layout.tanklist_onetank_item);
	}
	
	/**
	 * Icon drawables are looked up by name built from the fields: elite true with type AT-SPG
	 * gives elite_tank_type_at_spg, and level 5 gives level5.
	 */
	public RelativeLayout getLayout(Activity cont,int _layout){
		// Inflated with no parent, so the returned view is unattached and the caller adds it to a
		// container.
		RelativeLayout tank = (RelativeLayout)LayoutInflater.from(cont).inflate(_layout, null);
		
		// Tanks that are not in shop, gold or gift get a gold background; the list row layout uses
		// one drawable and any other layout uses the other.
		if(notInShop || gold || gift){
			if(_layout == R.layout.tanklist_onetank_item){
				tank.setBackgroundResource(R.drawable.tanklist_tank_bg_gold);
			} else {
				tank.setBackgroundResource(R.drawable.tanktree_tank_bg_gold);
			}
		}
		
		((TextView)tank.findViewById(R.id.onetank_title)).setText(short_name);
		// The picture loads in a background task from the asset path; if creating or starting that
		// task throws, the image view is hidden so the row still builds.
		try {
			(new BitmapFromAssetsWorkerTask((ImageView)tank.findViewById(R.id.onetank_image),cont,124,31)).execute(image);
			((ImageView)tank.findViewById(R.id.onetank_image)).setVisibility(View.VISIBLE);
		} catch(Exception e){
			Log.write("EXCEPTION");
			e.printStackTrace();
			((ImageView)tank.findViewById(R.id.onetank_image)).setVisibility(View.GONE);
			// JUST HIDE :)
		}
		// set TYPE image
		int typeimage = cont.getResources().getIdentifier((((elite==true)?"elite_":"")+"tank_type_")+type.replace("-","_").toLowerCase(),"drawable",cont.getPackageName());
		((ImageView)tank.findViewById(R.id.onetank_type_image)).setImageResource(typeimage);
		
		
		// set LEVEL
		int levelid = cont.getResources().getIdentifier("level"+Integer.toString(level), "drawable", cont.getPackageName());
		((ImageView)tank.findViewById(R.id.onetank_level_image)).setImageResource(levelid);
		
		// set EXP COST
		if(exp_cost != 0){
			((TextView)tank.findViewById(R.id.onetank_xpcost)).setText(_ActivityLayout.divideThousands(exp_cost));
		} else {
			// An exp_cost of 0 hides both the cost text and its icon rather than showing 0.
			tank.findViewById(R.id.onetank_xpcost).setVisibility(View.GONE);			
			tank.findViewById(R.id.onetank_exp_image).setVisibility(View.GONE);
		}
		
		// GOLD CHECKER
		if(gold){
			((ImageView)tank.findViewById(R.id.onetank_silver_image)).setImageResource(R.drawable.gold);
		}
		
		// gift - set gift flag
		if(notInShop){
			// The gift marker is driven by notInShop, not by the gift field.
			tank.findViewById(R.id.onetank_gift_image).setVisibility(View.VISIBLE);
		}
		
		// PRICE SETTING
		((TextView)tank.findViewById(R.id.onetank_price)).setText(_ActivityLayout.divideThousands(price));
		
		return tank;
	}
	
	
	/**
	 * Opens and closes its own database connection; text columns carry the language suffix from
	 * getLang, for example tank_shortname_ plus that code.
	 */
	public TankLittle(int _id,Activity cont){
		this.id = _id;
		DbProvider helper = new DbProvider(cont);
		SQLiteDatabase db = helper.getRedableDatabase();
		String lang = _ActivityLayout.getLang(cont.getBaseContext());
		Cursor cur = db.rawQuery("SELECT tank_id,tank_slug,tank_gift,tank_gold,tank_level,tank_notInShop,tank_price,tank_secret,tank_type,tank_expcost,tank_shortname_"+lang+",tank_nation,tank_name_"+lang+",elite FROM tanks WHERE tank_id = " + Integer.toString(_id) + " LIMIT 1",null);
		cur.moveToFirst();
		this.level = cur.getInt(cur.getColumnIndex("tank_level"));
		this.short_name = cur.getString(cur.getColumnIndex("tank_shortname_"+lang));
		this.nation = cur.getString(cur.getColumnIndex("tank_nation"));
		// Depends on nation being assigned on the line above, so these two steps must keep their
		// order.
		this.image = "tanks/big/" + nation + "-" + cur.getString(cur.getColumnIndex("tank_slug")) + ".png";
		this.exp_cost = cur.getInt(cur.getColumnIndex("tank_expcost"));
		this.price = cur.getInt(cur.getColumnIndex("tank_price"));
		// Integer flag columns become true only for values above 0.
		this.gold = (cur.getInt(cur.getColumnIndex("tank_gold")) > 0)?true:false;
		this.notInShop = (cur.getInt(cur.getColumnIndex("tank_notInShop")) > 0)?true:false;
		this.gift = (cur.getInt(cur.getColumnIndex("tank_gift")) > 0)?true:false;
		this.secret = (cur.getInt(cur.getColumnIndex("tank_secret")) > 0)?true:false;
		this.type = cur.getString(cur.getColumnIndex("tank_type"));
		this.name = cur.getString(cur.getColumnIndex("tank_name_"+lang));
		this.elite = (cur.getInt(cur.getColumnIndex("elite")) > 0)?true:false;
		cur.close();
		db.close();
	}
	
	
	/**
	 * Fills every field from the arguments without touching the database; the slug only goes into
	 * the image path.
	 */
	public TankLittle(int _id,int _level,String _short_name, String _slug, int _exp_cost, int _price, 
			boolean _gold, boolean _notInShop, boolean _gift, boolean _secret,
			String _type,String _nation,String _name,boolean _elite){
		this.id = _id;
		this.level = _level;
		this.short_name = _short_name;
		this.image = "tanks/big/" + _nation + "-" + _slug + ".png";
		this.exp_cost = _exp_cost;
		this.price = _price;
		this.gold = _gold;
		this.notInShop = _notInShop;
		this.gift = _gift;
		this.secret = _secret;
		this.type = _type;
		this.nation = _nation;
		this.name = _name;
		this.elite = _elite;
	}
	
	
	public TankLittle(int _id,int _level,String _short_name, String _slug, int _exp_cost, int _price, 
			boolean _gold, boolean _notInShop, boolean _gift, boolean _secret,
			String _type,String _nation,String _name,boolean _elite, Integer from_tank_id, Activity act){
		DbProvider helper;
		SQLiteDatabase db;
		this.id = _id;
		this.level = _level;
		this.short_name = _short_name;
		this.image = "tanks/big/" + _nation + "-" + _slug + ".png";
		this.exp_cost = _exp_cost;
		this.price = _price;
		this.gold = _gold;
		this.notInShop = _notInShop;
		this.gift = _gift;
		this.secret = _secret;
		this.type = _type;
		this.nation = _nation;
		this.name = _name;
		this.elite = _elite;
		
		// With no source tank, the passed exp_cost is kept and the database is never opened.
		if(from_tank_id == null) return;
		helper = new DbProvider(act);
		db = helper.getRedableDatabase();
		Cursor cur = db.rawQuery("SELECT xp_cost FROM unlocks WHERE tank_from_id="+Integer.toString(from_tank_id)+" AND type='vehicle' AND to_id="+ Integer.toString(this.id),null);			
		// If no vehicle unlock links the two tanks, exp_cost stays as passed.
		if(cur.moveToFirst()){
			this.exp_cost = cur.getInt(cur.getColumnIndex("xp_cost"));
		}
		cur.close();
		db.close();
	}
	
}
