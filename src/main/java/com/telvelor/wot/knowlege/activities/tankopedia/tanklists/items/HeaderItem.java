/*
 * List row for a section header with a title and a count, marked as view type 2.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.items;

public class HeaderItem extends ListItem {
    public String title;
    public int count;

    public HeaderItem(String title, int count) {
        this.title = title;
        viewType = 2;
        this.count = count;
    }
}
