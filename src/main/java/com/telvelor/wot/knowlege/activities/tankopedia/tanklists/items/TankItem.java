/*
 * List row for one tank that holds its name, short name and id, marked as view type 1.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items;

public class TankItem extends ListItem {
    public String name;
    public int tankId;
    public String shortName;

    public TankItem(String name, String shortName, int tankId) {
        this.name = name;
        this.shortName = shortName;
        viewType = 1;
        this.tankId = tankId;
    }
}
