/*
 * Builds a color legend for named model parts. The constructor stores the normalized names of
 * every object in four jPCT object arrays, and addItem keeps only parts whose names appear among
 * them, filing each as a primary or alternate item under a rounded id. prepare adds nine fixed
 * hull, turret and gun parts, then, when bitmaps are enabled, sorts both lists by descending id.
 * It reserves one slot per distinct id, gives each slot a color from a ramp plus a 16×16 swatch,
 * and builds a ColorEntry per name. All addItem calls must come before prepare, because the color
 * step depends on how many ids are known at that point.
 */
package com.telvelor.wot.knowlege.datatypes.colormap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.threed.jpct.Object3D;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ColorCache
{
    /**
     * Primary parts accepted by addItem; prepare reorders them by descending id, but only when
     * bitmaps are enabled.
     */
    public ArrayList<MapItem> items;
    public ArrayList<MapItem> altItems;

    /**
     * Holds the last MapItem added under each name; a repeated name replaces the earlier one here,
     * while both copies stay in the lists.
     */
    public HashMap<String, MapItem> itemsByName;
    /**
     * Empty until prepare runs buildEntries, so lookups made before prepare find nothing.
     */
    public HashMap<String, ColorEntry> entriesByName;
    public ArrayList<String> altNames;

    /**
     * Holds the first item met for each distinct primary id, in list order; only these items get
     * their color and icon set directly.
     */
    public ArrayList<MapItem> primaryPending;
    public ArrayList<MapItem> secondaryPending;

    /**
     * Keyed by rounded part id, so items that share an id share one swatch; the number of keys
     * sets the color step.
     */
    public HashMap<Integer, Bitmap> primaryBitmaps;
    public HashMap<Integer, Bitmap> secondaryBitmaps;

    /**
     * Normalized names of every constructor object; addItem compares its raw name against these by
     * exact match.
     */
    private ArrayList<String> names;
    /**
     * When false, prepare skips sorting and pending collection, so both bitmap maps stay empty,
     * both color passes return early and every entry gets a null bitmap.
     */
    private boolean createBitmaps;

    public ColorCache(Object3D[] primary, Object3D[] secondary, Object3D[] terrain, Object3D[] terrainFilter)
    {
        initialize(primary, secondary, terrain, terrainFilter, true);
    }

    public ColorCache(Object3D[] primary, Object3D[] secondary, Object3D[] terrain, Object3D[] terrainFilter, boolean bitmaps)
    {
        initialize(primary, secondary, terrain, terrainFilter, bitmaps);
    }

    private void initialize(Object3D[] primary, Object3D[] secondary, Object3D[] terrain, Object3D[] terrainFilter, boolean bitmaps)
    {
        createBitmaps = bitmaps;

        itemsByName = new HashMap<String, MapItem>();
        altItems = new ArrayList<MapItem>();
        items = new ArrayList<MapItem>();

        primaryPending = new ArrayList<MapItem>();
        secondaryPending = new ArrayList<MapItem>();

        primaryBitmaps = new HashMap<Integer, Bitmap>();
        secondaryBitmaps = new HashMap<Integer, Bitmap>();
        entriesByName = new HashMap<String, ColorEntry>();

        names = new ArrayList<String>();
        altNames = new ArrayList<String>();

        // Each object's getName() must be non-null, because normalizeName calls contains on it.
        for (int i = 0; i < primary.length; i++)
            names.add(normalizeName(primary[i].getName()));

        for (int i = 0; i < terrain.length; i++)
            names.add(normalizeName(terrain[i].getName()));

        for (int i = 0; i < secondary.length; i++)
            names.add(normalizeName(secondary[i].getName()));

        for (int i = 0; i < terrainFilter.length; i++)
            names.add(normalizeName(terrainFilter[i].getName()));
    }

    /**
     * The extension is cut first, then everything from the last "_jPCT" on, so "gun_jPCT3.obj"
     * becomes "gun_jPCT3" and then "gun".
     */
    public static String normalizeName(String name)
    {
        if (name.contains("."))
            name = name.substring(0, name.lastIndexOf("."));

        if (name.contains("_jPCT"))
            name = name.substring(0, name.lastIndexOf("_jPCT"));

        return name;
    }

    private void buildEntries()
    {
        for (int i = 0; i < items.size(); i++)
        {
            // Looks the bitmap up by id rather than reading the item's icon, so items with a
            // duplicate id, which never get an icon, still receive the shared swatch.
            entriesByName.put(items.get(i).name, new ColorEntry(primaryBitmaps.get(items.get(i).id), items.get(i).id, false));
        }

        for (int i = 0; i < altItems.size(); i++)
        {
            entriesByName.put(altItems.get(i).name, new ColorEntry(secondaryBitmaps.get(altItems.get(i).id), altItems.get(i).id, true));
        }
    }

    private void assignSecondaryColors()
    {
        // Stops the division below from dividing by zero when no alternate ids were collected.
        if (secondaryBitmaps.size() == 0)
            return;

        // Blue rises from 0 toward 200 over magenta-to-white shades; with 3 ids the step is 66,
        // giving blue values 0, 66 and 132.
        int step = 200 / secondaryBitmaps.size();
        int b = 0;

        for (int i = 0; i < secondaryPending.size(); i++)
        {
            Bitmap sampleBitmap = null;

            if (createBitmaps)
            {
                sampleBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);

                sampleBitmap.eraseColor(Color.rgb(255, b, 255));
            }

            secondaryBitmaps.put(secondaryPending.get(i).id, sampleBitmap);

            secondaryPending.get(i).color = Color.rgb(255, b, 255);
            secondaryPending.get(i).icon = sampleBitmap;

            b += step;
        }
    }

    private void assignPrimaryColors()
    {
        if (primaryBitmaps.size() == 0)
            return;

        // The ramp spans 510 steps from red through yellow to green; with 4 ids the step is 127,
        // so r runs 0, 127, 254, 381, giving (255,0,0), (255,127,0), (255,254,0) and (129,255,0),
        // with the highest id red.
        int step = 510 / primaryBitmaps.size();
        int r = 0;

        for (int i = 0; i < primaryPending.size(); i++)
        {
            Bitmap sampleBitmap = null;

            // The first half raises green with red at full; past 255 the code holds green at full
            // and lowers red by the overshoot.
            if (r <= 255)
            {
                if (createBitmaps)
                {
                    sampleBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                    sampleBitmap.eraseColor(Color.rgb(255, r, 0));
                }

                primaryBitmaps.put(primaryPending.get(i).id, sampleBitmap);
                primaryPending.get(i).color = Color.rgb(255, r, 0);
                primaryPending.get(i).icon = sampleBitmap;
            } else
            {
                if (createBitmaps)
                {
                    sampleBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                    sampleBitmap.eraseColor(Color.rgb(510 - r, 255, 0));
                }

                primaryBitmaps.put(primaryPending.get(i).id, sampleBitmap);
                primaryPending.get(i).color = Color.rgb(510 - r, 255, 0);
                primaryPending.get(i).icon = sampleBitmap;
            }

            r += step;
        }
    }

    private void collectPending()
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (!primaryBitmaps.containsKey(items.get(i).id))
            {
                // The null placeholder marks the id as taken, so later items with the same id are
                // not queued again, and it counts toward the color step.
                primaryBitmaps.put(items.get(i).id, (Bitmap) null);
                primaryPending.add(items.get(i));
            }
        }

        for (int i = 0; i < altItems.size(); i++)
        {
            if (!secondaryBitmaps.containsKey(altItems.get(i).id))
            {
                secondaryBitmaps.put(altItems.get(i).id, (Bitmap) null);
                secondaryPending.add(altItems.get(i));
            }
        }
    }

    private void sortItems()
    {
        boolean sorted = false;
        while (!sorted)
        {
            sorted = true;
            // Bubble sort, repeated until a pass makes no swap, leaving ids in descending order.
            for (int i = 0; i < items.size() - 1; i++)
            {
                if (items.get(i).id < items.get(i + 1).id)
                {
                    // set returns the element it replaced, so the old item at i lands at i+1,
                    // swapping the pair in one statement.
                    items.set(i + 1, items.set(i, items.get(i + 1)));
                    sorted = false;
                }
            }
        }

        sorted = false;
        while (!sorted)
        {
            sorted = true;
            for (int i = 0; i < altItems.size() - 1; i++)
            {
                if (altItems.get(i).id < altItems.get(i + 1).id)
                {
                    altItems.set(i + 1, altItems.set(i, altItems.get(i + 1)));
                    sorted = false;
                }
            }
        }
    }

    public void prepare()
    {
        // Each of the nine generated names is kept only if some constructor object carried that
        // exact name.
        final String[] iconIds = {"hull", "turret", "gun"};

        for (int i = 0; i < iconIds.length; i++)
        {
            addItem(iconIds[i] + "_surveyingDevice", 0f, 0);
            addItem(iconIds[i] + "_gunBreech", 0f, 0);
            addItem(iconIds[i] + "_ammoBay", 0f, 0);
        }

        if (createBitmaps)
        {
            sortItems();
            collectPending();
        }

        // Colors must be assigned before buildEntries, which reads the finished swatches back from
        // the bitmap maps.
        assignPrimaryColors();
        assignSecondaryColors();
        buildEntries();
    }

    public void addItem(String name, float id, int altType)
    {
        // The name is not normalized here, so callers must pass the already-normalized form.
        if (names.contains(name))
        {
            MapItem mapItem;

            // Any nonzero altType files the part as an alternate item.
            if (altType == 0)
            {
                mapItem = new MapItem(name, id, false);
                items.add(mapItem);
            } else
            {
                mapItem = new MapItem(name, id, true);
                altItems.add(mapItem);
                altNames.add(name);
            }

            itemsByName.put(name, mapItem);
        }
    }

    public boolean hasAltName(String name)
    {
        boolean result = false;

        for (int i = 0; i < altNames.size(); i++)
            if (altNames.get(i).equals(normalizeName(name)))
            {
                result = true;
                break;
            }

        return result;
    }

    public MapItem findItem(String name)
    {
        // Returns null for a name that addItem rejected or never saw.
        if (itemsByName.containsKey(name))
            return itemsByName.get(name);
        else
            return null;
    }
}
