/*
 * A line segment between two points, drawn with an arrowhead only when withHead is set; the
 * two-point form never has one.
 */
package com.telvelor.wot.knowlege.datatypes.tree;

import android.graphics.Point;

public class Arrow
{
    public Point start;
    public Point end;

    public boolean withHead;

    public Arrow(Point start, int x, int y, boolean withHead)
    {
        this.start = start;
        this.end = new Point(x, y);

        this.withHead = withHead;
    }

    public Arrow(Point start, Point end)
    {
        this.start = start;
        this.end = end;
        this.withHead = false;
    }
}
