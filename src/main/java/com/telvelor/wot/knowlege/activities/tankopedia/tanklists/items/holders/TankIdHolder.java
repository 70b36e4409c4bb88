/*
 * Mutable holder that wraps a single tank id as a public int.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items.holders;

public class TankIdHolder {
    public int id;

    public TankIdHolder(int id) {
        this.id = id;
    }
}
