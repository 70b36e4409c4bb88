/*
 * Holds a segment's start and end points and whether CanvasView should draw an arrowhead at the
 * end; the two-point constructor always sets that flag to false.
 */
package com.telvelor.wot.knowlege.datatypes.tree;

import android.graphics.Point;

public class Line {
	public Point from;
	public Point to;
	public boolean arrow;
	public Line(Point point1,int x,int y,boolean arr)
	{
		from = point1;
		to = new Point(x,y);
		arrow = arr;
	}
	public Line(Point point1,Point point2)
	{
		from = point1;
		to = point2;
		arrow = false;
	}
}
