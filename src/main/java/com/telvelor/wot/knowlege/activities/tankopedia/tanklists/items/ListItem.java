package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items;

/**
 * Subclasses set viewType in their constructors; it starts at 0.
 */
public class ListItem {
    // 1 for tank rows, 2 for header rows
    public int viewType;
}
