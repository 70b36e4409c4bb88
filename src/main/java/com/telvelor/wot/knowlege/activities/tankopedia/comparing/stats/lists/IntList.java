/*
 * An ArrayList of Integer filled by copying every element of the list it is given.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.lists;

import java.util.ArrayList;

public class IntList extends ArrayList<Integer> {
    public IntList(ArrayList<Integer> values) {
        this.addAll(values);
    }
}
