/*
 * Table row for one tank image cell, view type 2. The no-arg constructor makes a header cell with
 * no name, icon path or loader.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.table.model;

import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

public class TankItem extends TableRow {
    public String name;
    public String iconPath;
    public ObbRange loader;

    public TankItem(){
        super(true, false, 2);
    }

    public TankItem(String name, String iconPath, ObbRange loader){
        super(false, false, 2);
        this.name = name;
        this.iconPath = iconPath;
        this.loader = loader;
    }
}
