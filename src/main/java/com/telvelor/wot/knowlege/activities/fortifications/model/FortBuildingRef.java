/*
 * Holds a building's id, slug, name, description and data range as public fields; the constructor
 * only assigns them, with no lookups or checks.
 */
package com.telvelor.wot.knowlege.activities.fortifications.model;

import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

public class FortBuildingRef {
    public int id;
    public String slug;
    public String name;
    public String descr;
    public ObbRange range;

    public FortBuildingRef(int id, String slug, String name, String descr, ObbRange range) {
        this.id = id;
        this.slug = slug;
        this.name = name;
        this.descr = descr;
        this.range = range;
    }
}
