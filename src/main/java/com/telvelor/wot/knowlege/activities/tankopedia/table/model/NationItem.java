/*
 * Table row for one nation's flag; it is never a header and uses view type 1.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.table.model;

public class NationItem extends TableRow {
    public String nationName;

    public NationItem(String nationName){
        super(false, false, 1);
        this.nationName = nationName;
    }
}
