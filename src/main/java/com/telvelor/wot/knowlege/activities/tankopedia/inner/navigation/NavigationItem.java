/*
 * Pairs a NavigationBuilder section id with the label shown in the spinner.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.navigation;

public class NavigationItem
{
  public int id;
  public String label;

  public NavigationItem(int id, String label)
  {
    this.id = id;
    this.label = label;
  }
}
