/*
 * Declares the single callback used to clear a list's visual selection.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.tanklists.actionmode;

public interface SelectionListener
{
    void clearSelection();
}
