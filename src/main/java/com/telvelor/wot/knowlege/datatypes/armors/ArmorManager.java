/*
 * Collects armor values for named model parts, keeps only parts that appear in the given 3D
 * objects, and gives each distinct value a color and an optional 16x16 swatch. The constructor
 * records the normalized part names; add is then called per part, and sort_and_prepare must follow
 * to sort, find distinct values, color them and fill all_colors by part name. Screens (ekrans) are
 * kept apart from regular armor and colored on their own scale. clear_all drops the bitmaps and
 * nulls most collections.
 */
package com.telvelor.wot.knowlege.datatypes.armors;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.threed.jpct.Object3D;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class ArmorManager {
	
	public Vector<tArmor> armors;
	public Vector<tArmor> ekrans;
	public Vector<tArmor> armors_unic_sorted;
	public Vector<tArmor> ekrans_unic_sorted;
	/**
	 * Swatch for each distinct armor value; entries stay null when need_bitmaps is false.
	 */
	public HashMap<Integer, Bitmap> unic_armors;
	public HashMap<Integer, Bitmap> unic_ekrans;
	/**
	 * Per part name: its value, swatch and whether it is a screen; filled last by
	 * generate_names_colors.
	 */
	public HashMap<String, tResultArmor> all_colors;
	/**
	 * Normalized names of every part in the given objects; add ignores any name not listed here.
	 */
	private Vector<String> inuse;
	/**
	 * When false, no bitmaps are made and sorting and distinct-value collection are skipped, so
	 * the coloring steps find empty maps and all_colors gets null swatches.
	 */
	private boolean need_bitmaps;
	
	/**
	 * Nulls bitmap references in maps, lists and result entries, then nulls every collection
	 * except inuse and ekrans_names; the methods that read those collections cannot run
	 * afterwards.
	 */
	public void clear_all() {
		for (Map.Entry<Integer, Bitmap> entry : unic_armors.entrySet()) {
			entry.setValue(null);
		}
		for (Map.Entry<Integer, Bitmap> entry : unic_ekrans.entrySet()) {
			entry.setValue(null);
		}
		unic_armors.clear();
		unic_armors = null;
		unic_ekrans.clear();
		unic_ekrans = null;
		for (int i = 0; i < armors.size(); i++) {
			armors.get(i).bitmap = null;
		}
		armors.clear();
		armors = null;		
		for (int i = 0; i < ekrans.size(); i++) {
			ekrans.get(i).bitmap = null;
		}
		ekrans.clear();
		ekrans = null;
		for (int i = 0; i < armors_unic_sorted.size(); i++) {
			armors_unic_sorted.get(i).bitmap = null;
		}
		armors_unic_sorted.clear();
		armors_unic_sorted = null;
		for (int i = 0; i < ekrans_unic_sorted.size(); i++) {
			ekrans_unic_sorted.get(i).bitmap = null;
		}
		ekrans_unic_sorted.clear();
		ekrans_unic_sorted = null;
		for (Map.Entry<String, tResultArmor> entry : all_colors.entrySet()) {
			entry.getValue().bitmap = null;
		}
		all_colors.clear();
		all_colors = null;		
	}
		
	public Vector<String> ekrans_names;
	
	/**
	 * Normalizes the queried name and compares it with names added as screens; add stores names as
	 * given, so a match needs the stored name already in normalized form.
	 */
	public boolean isEkran(String name){
		boolean result = false;
		for (int i = 0; i < ekrans_names.size(); i++) {
			if (ekrans_names.get(i).equals(tranform_name_to_normal(name))) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * Shared by both constructors: makes empty collections and records normalized names from
	 * hulls, chassis, turrets and guns, in that order, keeping duplicates.
	 */
	private void setup(Object3D[] hulls, Object3D[] turrets, Object3D[] chassiss, Object3D[] guns, boolean need_bitmaps) {
		this.need_bitmaps = need_bitmaps;
		
		ekrans = new Vector<tArmor>();
		armors = new Vector<tArmor>();
		armors_unic_sorted = new Vector<tArmor>();
		ekrans_unic_sorted = new Vector<tArmor>();
		unic_armors = new HashMap<Integer, Bitmap>();
		unic_ekrans = new HashMap<Integer, Bitmap>();
		all_colors = new HashMap<String, tResultArmor>();
		inuse = new Vector<String>();
		ekrans_names = new Vector<String>();
		
		for (int i = 0; i < hulls.length; i++) {
			inuse.add(tranform_name_to_normal(hulls[i].getName()));
		}
		for (int i = 0; i < chassiss.length; i++) {
			inuse.add(tranform_name_to_normal(chassiss[i].getName()));
		}
		for (int i = 0; i < turrets.length; i++) {
			inuse.add(tranform_name_to_normal(turrets[i].getName()));
		}
		for (int i = 0; i < guns.length; i++) {
			inuse.add(tranform_name_to_normal(guns[i].getName()));
		}		
	}
	
	/**
	 * Defaults need_bitmaps to true.
	 */
	public ArmorManager(Object3D[] hulls, Object3D[] turrets, Object3D[] chassiss, Object3D[] guns) {
		setup(hulls, turrets, chassiss, guns, true);
	}
	
	public ArmorManager(Object3D[] hulls, Object3D[] turrets, Object3D[] chassiss, Object3D[] guns, boolean need_bitmaps) {
		setup(hulls, turrets, chassiss, guns, need_bitmaps);
	}
	
	/**
	 * Cuts from the last dot on, then from the last "_jPCT" on; e.g. "hull_jPCT12.obj" becomes
	 * "hull_jPCT12" and then "hull". A name with neither comes back unchanged.
	 */
	public static String tranform_name_to_normal(String name) {
		String result = name;
		if (result.contains(".")) {
			result = result.substring(0, result.lastIndexOf("."));
		}
		if (result.contains("_jPCT")) {
			result = result.substring(0, result.lastIndexOf("_jPCT"));
		}
		return result;
	}
	
	/**
	 * Looks up each part's swatch by its value, so parts sharing a value share one bitmap; a name
	 * added twice keeps its later entry, and screens, written second, replace armor with the same
	 * name.
	 */
	private void generate_names_colors(){
		for (int i = 0; i < armors.size(); i++) {
			all_colors.put(armors.get(i).name, new tResultArmor(unic_armors.get(armors.get(i).value), armors.get(i).value, false));
		}
		for (int i = 0; i < ekrans.size(); i++) {
			all_colors.put(ekrans.get(i).name, new tResultArmor(unic_ekrans.get(ekrans.get(i).value), ekrans.get(i).value, true));
		}		
	}
	
	/**
	 * Runs from magenta toward white by raising green in equal steps; step = 200 / count in
	 * integer division, so 4 distinct values give step 50 and greens 0, 50, 100, 150. Above 200
	 * distinct values the step is 0 and all share one color.
	 */
	private void set_ekran_colors(){
		if (unic_ekrans.size() != 0) {
			int step = (int) Math.round(Math.floor(200 / unic_ekrans.size()));
			int red_value = 255;
			int green_value = 0;
			int blue_value = 255;
			for (int i = 0; i < ekrans_unic_sorted.size(); i++) {
				Bitmap bm = null;
				if (need_bitmaps) {
					bm = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
					bm.eraseColor(Color.rgb(red_value, green_value, blue_value));
				}
				unic_ekrans.put(ekrans_unic_sorted.get(i).value, bm);
				ekrans_unic_sorted.get(i).color = Color.rgb(red_value, green_value, blue_value);
				ekrans_unic_sorted.get(i).bitmap = bm;
				green_value += step;
			}
		}		
	}
	
	/**
	 * Red-to-green scale: green rises from 0 by step = 510 / count; up to 255 the color is (255,
	 * green, 0), above that red becomes 510 - green with green at 255. E.g. 4 values give step 127
	 * and colors (255,0,0), (255,127,0), (255,254,0), (129,255,0); with values sorted descending,
	 * the highest is red.
	 */
	private void set_colors() {
		if (unic_armors.size() != 0) {
			int step = (int) Math.round(Math.floor(510 / unic_armors.size()));
			int red_value = 255;
			int green_value = 0;
			int blue_value = 0;
			for (int i = 0; i < armors_unic_sorted.size(); i++) {
							
				if (green_value <= 255) {
					Bitmap bm = null;
					if (need_bitmaps) {
						bm = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
						bm.eraseColor(Color.rgb(red_value, green_value, blue_value));
					}
					unic_armors.put(armors_unic_sorted.get(i).value, bm);
					armors_unic_sorted.get(i).color = Color.rgb(red_value, green_value, blue_value);
					armors_unic_sorted.get(i).bitmap = bm;
				} else {
					Bitmap bm = null;
					if (need_bitmaps) {
						bm = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
						bm.eraseColor(Color.rgb((510 - green_value), red_value, blue_value));
					}
					unic_armors.put(armors_unic_sorted.get(i).value, bm);
					armors_unic_sorted.get(i).color = Color.rgb((510 - green_value), red_value, blue_value);
					armors_unic_sorted.get(i).bitmap = bm;
				}
				green_value += step;
					
				
			}
		}
	}
		
	/**
	 * Keeps the first part seen for each value, so the lists follow the descending sort, and
	 * reserves that value in the map with a null swatch until coloring fills it.
	 */
	private void get_unics(){
		// calculate unics
		for (int i = 0; i < armors.size(); i++) {
			if (!unic_armors.containsKey(armors.get(i).value)) {
				unic_armors.put(armors.get(i).value, null);
				armors_unic_sorted.add(armors.get(i));
			}
		}
		for (int i = 0; i < ekrans.size(); i++) {
			if (!unic_ekrans.containsKey(ekrans.get(i).value)) {
				unic_ekrans.put(ekrans.get(i).value, null);
				ekrans_unic_sorted.add(ekrans.get(i));
			}
		}
	}
	
	/**
	 * Bubble sort in place, descending by value, repeating passes until one makes no swap; the
	 * strict comparison leaves equal values in their order.
	 */
	private void sort(){
		boolean was = true;
		while (was) {
			was = false;
			for (int i = 0; i < armors.size() - 1; i++) {
				if (armors.get(i).value < armors.get(i + 1).value) {
					// set returns the old element at i, which is then written to i+1, swapping the
					// pair in one line.
					armors.setElementAt(armors.set(i, armors.get(i + 1)), i+1);
					was = true;
				}
			}
		}
		was = true;
		while (was) {
			was = false;
			for (int i = 0; i < ekrans.size() - 1; i++) {
				if (ekrans.get(i).value < ekrans.get(i + 1).value) {
					ekrans.setElementAt(ekrans.set(i, ekrans.get(i + 1)), i+1);
					was = true;
				}
			}
		}	
	}
	
	public void sort_and_prepare() {
		// apply
		add("hull_surveyingDevice_mh", 0.0f, 0);
		add("turret_surveyingDevice_m", 0.0f, 0);
		add("gun_gunBreech_gun", 0.0f, 0);
		add("gun_surveyingDevice_gun", 0.0f, 0);
		add("hull_ammoBay_mh", 0.0f, 0);
		// sort
		if (need_bitmaps) {
			sort();
		}
		// calculate unics
		if (need_bitmaps) {
			get_unics();
		}
		// The coloring steps run even without bitmaps; with empty maps they do nothing and
		// all_colors then holds values with null swatches.
		set_colors();
		set_ekran_colors();
		generate_names_colors();
	}
	
	/**
	 * isEkran 0 means regular armor and any other value means screen; names are checked against
	 * inuse as given, not normalized.
	 */
	public void add(String name, float value, int isEkran) {
		if (inuse.contains(name)) {
			if (isEkran == 0) {				
				armors.add(new tArmor(name, value, false));
			} else {
				ekrans.add(new tArmor(name, value, true));
				ekrans_names.add(name);
			}
		}
	}

}
