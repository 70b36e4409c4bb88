/*
 * An ArrayList of Float filled by copying every element of the list it is given.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.lists;

import java.util.ArrayList;

public class FloatList extends ArrayList<Float> {
    public FloatList(ArrayList<Float> values) {
        this.addAll(values);
    }
}
