/*
 * Tank-class cell, view type 0; the no-arg constructor makes the header, which has no typeName.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.table.model;

public class TypeItem extends TableRow {
    public String typeName;

    public TypeItem(){
        super(true, false, 0);
    }

    public TypeItem(String typeName){
        super(false, false, 0);
        this.typeName = typeName;
    }
}
