/*
 * Plain holder for one building level: the constructor copies its five int arguments into the
 * public, mutable fields in the same order, with no checks.
 */
package com.telvelor.wot.knowlege.activities.fortifications.model;

/**
 * One level of a stronghold building (a forts_buildings_levels row).
 */
public class BuildLevel {
    public int level;
    public int hp;
    public int storage;
    public int updateCost;
    public int maxOrders;

    public BuildLevel(int level, int hp, int storage, int updateCost, int maxOrders) {
        this.level = level;
        this.hp = hp;
        this.storage = storage;
        this.updateCost = updateCost;
        this.maxOrders = maxOrders;
    }
}
