/*
 * Mutable holder that wraps a single garage id as a public int.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.holders;

public class GarageIdHolder {
    public int id;

    public GarageIdHolder(int id) {
        this.id = id;
    }
}
