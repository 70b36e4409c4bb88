package com.telvelor.wot.knowlege.activities.fortifications.model;

/**
 * The awards of one special-mission level (a fort_bonus_factors row), in the order of its columns.
 */
public class OrderBonus {
    public int crewExp;
    public int tankExp;
    public int credits;
    public int premAcc;
    public int gold;
    public int consumables;

    public OrderBonus(int level, int tankmenXP, int tankmenXPFactor, int xp, int credits, int freeXP, int premium, int gold, int items) {
        this.crewExp = tankmenXP;
        this.tankExp = xp;
        this.credits = credits;
        this.premAcc = premium;
        this.gold = gold;
        this.consumables = items;
    }
}
