/*
 * Common state of every table row; viewType picks the holder and layout that the adapter creates
 * for the row.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.table.model;

public abstract class TableRow {
    public boolean isDimmed;
    public boolean isHeader;
    public int viewType;

    public TableRow(boolean isHeader, boolean isDimmed, int viewType){
        this.isHeader = isHeader;
        this.isDimmed = isDimmed;
        this.viewType = viewType;
    }
}
