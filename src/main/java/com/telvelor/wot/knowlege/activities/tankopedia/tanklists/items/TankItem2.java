/*
 * Holds the data of one tank row for the list adapter. The constructor copies its arguments into
 * public fields, and the helper returned by BaseActivity.getDbHelper is asked whether the id is
 * contained, which sets inHangar. selected starts false.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items;

import android.app.Activity;

import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

/**
 * One tank row of the tank list (viewType 0), built from a tanks row; inHangar comes from the
 * player's garage ids, selected from the selection mode.
 */
public class TankItem2 extends ListItem {
    public int id;
    public int level;
    public String shortName;
    public int xpCost;
    public int price;
    public boolean gold;
    public boolean premium;
    public boolean gift;
    public boolean secret;
    public String typeName;
    public String nation;
    public String name;
    public boolean elite;
    public ObbRange image;
    public boolean inHangar;
    public boolean selected;

    public TankItem2(int id, int level, String shortName, int xpCost, int price, boolean gold, boolean notInShop, boolean gift,
                     boolean secret, String type, String nation, String name, boolean elite, ObbRange image, Activity activity) {
        this.viewType = 0;
        this.id = id;
        this.level = level;
        this.shortName = shortName;
        this.xpCost = xpCost;
        this.price = price;
        this.gold = gold;
        // The notInShop argument is stored as premium.
        this.premium = notInShop;
        this.gift = gift;
        this.secret = secret;
        this.typeName = type;
        this.nation = nation;
        this.name = name;
        this.elite = elite;
        this.image = image;
        // One lookup is made per item, at construction. This class never recomputes inHangar
        // afterwards, so the value stays as it was when the row was built.
        this.inHangar = BaseActivity.getDbHelper(activity).contains(id);
    }
}
