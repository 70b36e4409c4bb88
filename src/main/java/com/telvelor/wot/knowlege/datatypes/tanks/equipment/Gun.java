/*
 * Builds a gun from row values passed by the caller and from queries run on db inside the
 * constructor, so db must be open for the whole call. The queries fill, in order: the 3D part
 * list, the pitch limits per type, the default and named camouflage tilings, and finally the shell
 * list. The shell rows also feed a set of parallel value and label lists and the joined summaries.
 * Every derived list shares the shell order, so index i in any of them describes shells.get(i),
 * and the static joinStrings turns each label list into one summary string.
 */
package com.telvelor.wot.knowlege.datatypes.tanks.equipment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.datatypes.tanks.gunlimits.AngleLimits;
import com.telvelor.wot.knowlege.datatypes.tanks.gunlimits.AnglePair;
import com.telvelor.wot.knowlege.datatypes.tanks.gunlimits.GunLimits;
import com.telvelor.wot.knowlege.datatypes.tanks.gunlimits.SectorLimits;
import com.telvelor.wot.knowlege.datatypes.visual.BoundsInfo;
import com.telvelor.wot.knowlege.datatypes.visual.ItemInfo;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Gun implements Serializable {
	
	/**
	 * One entry per guns_shells row for this gun, in ascending ord order. The derived lists below
	 * are appended in the same loop, so they stay index-aligned with it.
	 */
	public ArrayList<ShellInfo> shells = new ArrayList<ShellInfo>();
	
	/**
	 * Left at 0 by the constructor; any other value is written onto the public field from outside.
	 */
	public int experience = 0;
	
	/* Data */
	
	public int id;
	public String slug;
	public float afterShotDispersion;
	public float aimTime;
	public int clipCount;
	public int clipFireRate;
	public int level;
	public float maxHealth;
	public float maxRegenHealth;
	public String name;
	public int price;
	public float reloadTime;
	public float turretRotationDispersion;
	public int weight;
	public float damagedDispersion;
	public int maxAmmo;
	public float verticalAimSpeed;
	public float shotDispersion;
	/**
	 * Built directly from the constructor's minLimit and maxLimit arguments.
	 */
	public AngleLimits yawLimits;
	/**
	 * Created empty and then filled from tank_guns_pitch_limits, with one setLimit call per row
	 * using that row's type string.
	 */
	public SectorLimits pitchLimits;
	public GunLimits elevation;
	/**
	 * Boxed, but the constructor assigns them from primitive floats, so they are non-null after
	 * construction.
	 */
	public Float width;
	public Float height;
	public Float lengthWithGun;
	public ObbRange model, modelPath;
	public int burstCount;
	public int burstRate;
	public float repairCost;
	public ItemInfo[] textures;
	public BoundsInfo camoMask;
	public HashMap<String, BoundsInfo> camoMasks;
	
	/* Derived data */
	public ArrayList<Integer> damageValues = new ArrayList<Integer>();
	public ArrayList<Integer> modulDamageValues = new ArrayList<Integer>();
	public ArrayList<Integer> piercingValues = new ArrayList<Integer>();
	public ArrayList<String> maxDistanceLabels = new ArrayList<String>();
	public ArrayList<Integer> maxDistanceValues = new ArrayList<Integer>();
	public ArrayList<String> damageLabels = new ArrayList<String>();
	public ArrayList<String> modulDamageLabels = new ArrayList<String>();
	public ArrayList<String> piercingLabels = new ArrayList<String>();
	public ArrayList<Float> flyTimeValues = new ArrayList<Float>();
	public ArrayList<String> flyTimeLabels = new ArrayList<String>();
	public ArrayList<Float> piercingLossValues = new ArrayList<Float>();
	public ArrayList<String> piercingLossLabels = new ArrayList<String>();
	public ArrayList<Float> explosionRadiusValues = new ArrayList<Float>();
	public ArrayList<String> explosionRadiusLabels = new ArrayList<String>();
	/**
	 * True when at least one shell row has flyIsMax above 0, and false when none does, including
	 * when there are no rows.
	 */
	public boolean hasFlyMax;
	/**
	 * Each summary joins the matching label list with " / ", so labels 210 and 175 give "210 /
	 * 175".
	 */
	public String damageSummary;
	public String piercingSummary;
	public String flyTimeSummary;
	public String modulDamageSummary;
	public String explosionRadiusSummary;
	public String piercingLossSummary;
	
	/**
	 * Taken as a Float argument, unlike width and height, so it is null whenever the caller passes
	 * null.
	 */
	public Float afterShotInvisibilityFactor;
	
	
	public Gun(int id, String slug, float afterShotDispersion,
			float aimTime, int clipCount, int clipFireRate, int level,
			float maxHealth, float maxRegenHealth, String name, int price,
			float reloadTime, float turretRotationDispersion, int weight,
			float damagedDispersion, int maxAmmo, float verticalAimSpeed,
			float shotDispersion, SQLiteDatabase db, int burstCount, int burstRate, 
			float repairCost,
			String tankType,
			float minLimit,float maxLimit, float width,
			float height, float lengthWithGun,
			ObbRange model, ObbRange modelPath,
			Float afterShotInvisibilityFactor
			) {

		this.id = id;
		this.slug = slug;
		this.afterShotDispersion = afterShotDispersion;
		this.aimTime = aimTime;
		this.clipCount = clipCount;
		this.clipFireRate = clipFireRate;
		this.level = level;
		this.maxHealth = maxHealth;
		this.maxRegenHealth = maxRegenHealth;
		this.name = name;
		this.price = price;
		this.reloadTime = reloadTime;
		this.turretRotationDispersion = turretRotationDispersion;
		this.weight = weight;
		this.damagedDispersion = damagedDispersion;
		this.maxAmmo = maxAmmo;
		this.verticalAimSpeed = verticalAimSpeed;
		this.shotDispersion = shotDispersion;
		this.burstCount = burstCount;
		this.burstRate = burstRate;
		this.repairCost = repairCost;
		this.yawLimits = new AngleLimits(minLimit, maxLimit);
		pitchLimits = new SectorLimits(); 
		
		// Receives db and id, so db must already be open at this point.
		elevation = new GunLimits(db, id);
		
		this.width = width;
		this.height = height;
		this.lengthWithGun = lengthWithGun;
		
		this.model = model;
		this.modelPath = modelPath;
		
		// Part rows are gathered in a list first and copied into the textures array further down,
		// keeping the query's row order; the query has no ORDER BY.
		ArrayList<ItemInfo> models = new ArrayList<ItemInfo>();
		Cursor cursor = db.rawQuery("SELECT * from objects3D_guns where gun_id="+Integer.toString((id)), null);
		while ( cursor.moveToNext() )
		{
			// Only a camo value of exactly 1 counts as true. Each ObbRange pairs an offset column
			// with its size column.
			models.add(new ItemInfo(
					cursor.getString(cursor.getColumnIndex("filename")),
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getInt(cursor.getColumnIndex("camo")) ==1 ? true : false,
					cursor.getFloat(cursor.getColumnIndex("scale_factor")),
					new ObbRange(
							cursor.getInt(cursor.getColumnIndex("texture_offset")),
							cursor.getInt(cursor.getColumnIndex("texture_size"))
					),
					new ObbRange(
							cursor.getInt(cursor.getColumnIndex("skin_offset")),
							cursor.getInt(cursor.getColumnIndex("skin_size"))
					) 
			));
		}
		cursor.close();
		
		
		
		// Runs after pitchLimits was created empty, so a gun with no rows here leaves it with no
		// limits set.
		cursor = db.rawQuery("SELECT type, down, up FROM tank_guns_pitch_limits WHERE gun_id = "+Integer.toString(id), null);
		while(cursor.moveToNext()) {
			pitchLimits.setLimit(
					cursor.getString(cursor.getColumnIndex("type")),
					new AnglePair(
							cursor.getFloat(cursor.getColumnIndex("down")),
							cursor.getFloat(cursor.getColumnIndex("up"))
					)
			);
		}
		cursor.close();
	
		// The first row with an empty identifier is the default tiling. With no such row, camoMask
		// stays null.
		cursor = db.rawQuery("SELECT * FROM tilings_guns WHERE gun_id = "+Integer.toString(id)+" AND identifier=''", null);
		if(cursor.moveToFirst()) {
			camoMask =  new BoundsInfo(
					cursor.getFloat(cursor.getColumnIndex("tiling0")),
					cursor.getFloat(cursor.getColumnIndex("tiling1")),
					cursor.getFloat(cursor.getColumnIndex("tiling2")),
					cursor.getFloat(cursor.getColumnIndex("tiling3")),
					new ObbRange(
							cursor.getInt(cursor.getColumnIndex("offset")),
							cursor.getInt(cursor.getColumnIndex("size"))
						),
						cursor.getString(cursor.getColumnIndex("camo_filename"))
			);
			
		}
		
		cursor.close();
		
		camoMasks = new HashMap<String,BoundsInfo>();
		// identifier!='' leaves out the default row read above. In SQL a NULL identifier matches
		// neither query, so such rows are dropped, and a repeated identifier overwrites the
		// earlier entry in the HashMap.
		cursor = db.rawQuery("SELECT * FROM tilings_guns WHERE gun_id = "+Integer.toString(id)+" AND identifier!=''", null);
		
		while(cursor.moveToNext()) {
			camoMasks.put(
				cursor.getString(cursor.getColumnIndex("identifier")),
				new BoundsInfo(
					cursor.getFloat(cursor.getColumnIndex("tiling0")),
					cursor.getFloat(cursor.getColumnIndex("tiling1")),
					cursor.getFloat(cursor.getColumnIndex("tiling2")),
					cursor.getFloat(cursor.getColumnIndex("tiling3")),
					new ObbRange(
							cursor.getInt(cursor.getColumnIndex("offset")),
							cursor.getInt(cursor.getColumnIndex("size"))
					),
					cursor.getString(cursor.getColumnIndex("camo_filename"))
				)
			);
		}
		cursor.close();
		
		this.textures = new ItemInfo[models.size()];
		
		for(int i=0;i<models.size();i++)
			this.textures[i] = models.get(i);
		
		this.afterShotInvisibilityFactor = afterShotInvisibilityFactor;
		
		// piercingPower, piercingPower500, maxDistance, flyIsMax and flyTime are selected from
		// guns_shells (tb1), and the remaining shell columns come from shells through tb2.*. ORDER
		// BY ord fixes the index order shared by shells and every derived list.
		cursor = db.rawQuery("SELECT tb2.ingame_nation_id, tb1.id,tb1.piercingPower500 as piercingPower500, tb1.maxDistance as maxDistance, tb1.flyIsMax as flyIsMax, tb1.flyTime as flyTime,tb1.piercingPower,tb2.* FROM guns_shells tb1 JOIN  shells tb2 on (tb1.shell_id = tb2.shell_id) WHERE tb1.gun_id = "+Integer.toString(id)+" ORDER BY ord ASC", null);
		
		while(cursor.moveToNext()) {
			// gold and flyIsMax become true when above 0. tankType is the same constructor
			// argument for every shell of this gun.
			shells.add(
					new ShellInfo(
							cursor.getFloat(cursor.getColumnIndex("caliber")),
							cursor.getInt(cursor.getColumnIndex("damage")),
							cursor.getFloat(cursor.getColumnIndex("explosionRadius")),
							cursor.getInt(cursor.getColumnIndex("gold")) > 0 ? true : false,
							cursor.getString(cursor.getColumnIndex("kind")),
							cursor.getInt(cursor.getColumnIndex("modulsDamage")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getInt(cursor.getColumnIndex("price")),
							cursor.getInt(cursor.getColumnIndex("maxDistance")),
							cursor.getInt(cursor.getColumnIndex("piercingPower")),
							cursor.getString(cursor.getColumnIndex("icon")),
							cursor.getInt(cursor.getColumnIndex("flyIsMax")) > 0? true : false,
							cursor.getFloat(cursor.getColumnIndex("flyTime")),
							tankType,
							cursor.getInt(cursor.getColumnIndex("piercingPower500")),
							cursor.getString(cursor.getColumnIndex("ingame_nation_id"))
					)
			);
			
			// Each metric is stored twice, raw in a values list and formatted through
			// BaseActivity.formatInt or formatRoundedFloat in a labels list, and both are appended
			// once per row.
			damageLabels.add(BaseActivity.formatInt(cursor.getInt(cursor.getColumnIndex("damage"))));
			modulDamageLabels.add(BaseActivity.formatInt(cursor.getInt(cursor.getColumnIndex("modulsDamage"))));
			
			damageValues.add(cursor.getInt(cursor.getColumnIndex("damage")));
			modulDamageValues.add(cursor.getInt(cursor.getColumnIndex("modulsDamage")));

			piercingLabels.add(BaseActivity.formatInt(cursor.getInt(cursor.getColumnIndex("piercingPower"))));
			piercingValues.add(cursor.getInt(cursor.getColumnIndex("piercingPower")));

			flyTimeLabels.add(BaseActivity.formatRoundedFloat(Float.valueOf(cursor.getFloat(cursor.getColumnIndex("flyTime")))));
			flyTimeValues.add(cursor.getFloat(cursor.getColumnIndex("flyTime")));
			
			
			maxDistanceValues.add(cursor.getInt(cursor.getColumnIndex("maxDistance")));
			maxDistanceLabels.add(BaseActivity.formatInt(cursor.getInt(cursor.getColumnIndex("maxDistance"))));
			
			explosionRadiusValues.add(cursor.getFloat(cursor.getColumnIndex("explosionRadius")));
			explosionRadiusLabels.add(BaseActivity.formatRoundedFloat(Float.valueOf(cursor.getFloat(cursor.getColumnIndex("explosionRadius")))));
			
			// Piercing loss in percent per 100 m between 100 m and 500 m
			float pLoss = (cursor.getInt(cursor.getColumnIndex("piercingPower")) - cursor.getInt(cursor.getColumnIndex("piercingPower500")))/400f*100;
			piercingLossValues.add(pLoss);
			piercingLossLabels.add(BaseActivity.formatRoundedFloat(Float.valueOf(pLoss)));
			
			// Once set, it stays true for the rest of the loop.
			if(cursor.getInt(cursor.getColumnIndex("flyIsMax")) > 0)
				hasFlyMax = true;
			
		}
		
		// Runs after the loop, so with no shell rows every label list is empty and joinStrings
		// throws, as described there.
		damageSummary = joinStrings(damageLabels, " / ");
		piercingSummary = joinStrings(piercingLabels, " / ");
		flyTimeSummary = joinStrings(flyTimeLabels, " / ");
		modulDamageSummary = joinStrings(modulDamageLabels," / ");
		explosionRadiusSummary = joinStrings(explosionRadiusLabels, " / ");
		piercingLossSummary = joinStrings(piercingLossLabels, " / ");
		
		cursor.close();
	
	}
	
	/**
	 * Appends every item but the last, each followed by delimiter, then appends the last item
	 * alone. For example, ["210", "175", "330"] with " / " gives "210 / 175 / 330", and a single
	 * item comes back unchanged. items must not be empty: the loop is skipped, i stays 0, and
	 * items.get(0) throws IndexOutOfBoundsException.
	 */
	public static String joinStrings(ArrayList<String> items, String delimiter) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(i=0;i<items.size()-1;i++)
			sb.append(items.get(i)+delimiter);
		// i ends at items.size() - 1 after the loop, so this appends the last item.
		sb.append(items.get(i));
		return sb.toString();
	}

}
