/*
 * Holds one award record as mutable public fields (id, title, summary, link and an ObbRange),
 * which the constructor assigns unchanged.
 */
package com.telvelor.wot.knowlege.activities.awards.model;

import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

public class AwardEntry {
    public int id;
    public String title;
    public String summary;
    public String link;
    public ObbRange loader;

    public AwardEntry(int id, String title, String summary, String link, ObbRange loader) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.link = link;
        this.loader = loader;
    }
}
