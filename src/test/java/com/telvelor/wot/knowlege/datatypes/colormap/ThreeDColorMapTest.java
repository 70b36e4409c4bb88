/*
 * Checks ColorCache, which maps the armour parts of a 3D model to colours by thickness. Items are
 * added by part name and thickness. prepare sorts the distinct primary thicknesses from the
 * thickest, colours them along a ramp and keeps a bitmap for each thickness. Alternate armour gets
 * its own colour.
 */
package com.telvelor.wot.knowlege.datatypes.colormap;

import android.graphics.Color;

import com.threed.jpct.Mesh;
import com.threed.jpct.Object3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The armour colours: thicknesses ordered from the thickest, red to yellow to green, spaced armour in magenta. */
@RunWith(RobolectricTestRunner.class)
public class ThreeDColorMapTest {

    /**
     * Only the name matters to the cache, so each part gets an empty mesh.
     */
    private static Object3D part(String name) {
        return new Object3D(new Mesh(new float[0], new int[0]), name);
    }

    @Test
    public void thicknessesGetRampColoursFromTheThickest() {
        ColorCache cache = new ColorCache(new Object3D[]{part("hull_front_jPCT.obj"), part("hull_rear")},
                new Object3D[]{part("turret_front"), part("turret_screen")}, new Object3D[]{part("chassis_track")},
                new Object3D[0]);
        cache.addItem("hull_rear", 50, 0);
        cache.addItem("turret_front", 200, 0);
        cache.addItem("hull_front", 100, 0);
        // 100.4 joins the 100 group, so only three pending thicknesses remain.
        cache.addItem("chassis_track", 100.4f, 0);
        cache.addItem("turret_screen", 20, 1);
        // No part carries this name, so the item is dropped and 300 does not head the list.
        cache.addItem("gun_unknown", 300, 0);
        cache.prepare();

        assertEquals(3, cache.primaryPending.size());
        assertEquals(200, cache.primaryPending.get(0).id);
        assertEquals(100, cache.primaryPending.get(1).id);
        assertEquals(50, cache.primaryPending.get(2).id);
        // Three thicknesses share the 510 steps of the red-yellow-green ramp.
        assertEquals(Color.rgb(255, 0, 0), cache.findItem("turret_front").color);
        assertEquals(Color.rgb(255, 170, 0), cache.findItem("hull_front").color);
        assertEquals(Color.rgb(170, 255, 0), cache.findItem("hull_rear").color);
        assertEquals(Color.rgb(255, 0, 255), cache.findItem("turret_screen").color);
        assertEquals(Color.rgb(255, 170, 0), cache.primaryBitmaps.get(100).getPixel(8, 8));
        assertNull(cache.findItem("gun_unknown"));
        assertEquals(true, cache.hasAltName("turret_screen_jPCT.obj"));

        // The texture colour carries the thickness (base 255) and the kind of armour.
        ColorEntry entry = cache.entriesByName.get("turret_screen");
        assertEquals(true, entry.alt);
        assertEquals(128, entry.color.getBlue());
        ColorEntry thick = new ColorEntry(null, 300, false);
        // 300 = 1 × 255 + 45; blue is 255 for primary armour and 128 for the alternate kind.
        assertEquals(1, thick.color.getRed());
        assertEquals(45, thick.color.getGreen());
        assertEquals(255, thick.color.getBlue());
    }
}
