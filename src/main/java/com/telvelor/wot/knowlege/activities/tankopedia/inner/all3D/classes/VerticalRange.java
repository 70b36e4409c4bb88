package com.telvelor.wot.knowlege.activities.tankopedia.inner.all3D.classes;

/**
 * A range along the vertical axis. It starts inverted, so the first model bounds replace both ends.
 */
public class VerticalRange {
    public float min = 99999;
    public float max = -99999;
}
