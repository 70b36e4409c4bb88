/*
 * Static lookup data for nine nation names: an array in one order, and a map from numeric id to
 * the same names. Both are filled once when the class loads, along with a total value set in the
 * same initializer.
 */
package com.telvelor.wot.knowlege;

import java.util.HashMap;

public class Nations {
    /**
     * The array order differs from the id order in nameById, so an index here is not an id.
     */
    public static final String[] names = {"uk", "france", "czech", "china", "germany", "ussr", "usa", "japan", "sweden"};
    /**
     * Ids run from 1 to 129 in steps of 16; any other id gives null from get.
     */
    public static final HashMap<Integer, String> nameById = new HashMap<>();

    public static int total;

    static {
        nameById.put(1, "ussr");
        nameById.put(17, "germany");
        nameById.put(33, "usa");
        nameById.put(49, "china");
        nameById.put(65, "france");
        nameById.put(81, "uk");
        nameById.put(97, "japan");
        nameById.put(113, "czech");
        nameById.put(129, "sweden");

        total = 394;
    }
}
