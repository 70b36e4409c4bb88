/*
 * Draws a list of Line segments in one colour with a 1 dp stroke, and adds a two-stroke arrowhead
 * at the end point of each line whose arrow flag is set. The lines and density are supplied only
 * through the three-argument constructor. onDraw walks the vector on every draw and asks getArrow
 * for the head strokes.
 */
package com.telvelor.wot.knowlege.datatypes.tree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.Vector;

public class CanvasView extends View {
	private Vector<Line> lines;
	float density;
	Paint paint = new Paint();
	
	public CanvasView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		setFocusable(true);
	}
	public CanvasView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		setFocusable(true);
	}
	public CanvasView(Context context,Vector<Line> lin,float den)
	{
		super(context);
		lines=lin;
		
		density = den;
		setFocusable(true);
	}
	/**
	 * Returns two strokes from the tip (x1,y1), each 12 dp long and angled 20 degrees to either
	 * side of the line back toward (x2,y2). Example with density 1, tip (100,0) and tail (0,0):
	 * theta is 0, so the ends are (89,-4) and (89,4).
	 */
	private  Line[] getArrow(int x1,int y1,int x2, int y2)
	{
		Line[] result = new Line[2];
		
		int line_h = Math.round(12*density);
		int dx = x1 - x2;
		int dy = y1 - y2;
		double theta = Math.atan2( dy , dx );
		double rad = Math.toRadians(20);
		
		
		int ax = (int) Math.round(x1 -  line_h * Math.cos( theta + rad));
		int ay = (int) Math.round(y1 -  line_h * Math.sin( theta + rad));
		rad = Math.toRadians(-20);
		int bx = (int) Math.round(x1 -  line_h * Math.cos( theta + rad));
		int by = (int) Math.round(y1 -  line_h * Math.sin( theta + rad));
		result[0] = new Line(new Point(x1,y1), new Point(ax,ay));
		result[1] = new Line(new Point(x1,y1), new Point(bx,by));
		
		return result;
	}
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(Color.rgb(158, 153, 134));
		paint.setStrokeWidth(Math.round(1*density));
		
		for (int i=0;i<lines.size();i++)
		{
			canvas.drawLine(lines.get(i).from.x, lines.get(i).from.y, lines.get(i).to.x, lines.get(i).to.y, paint);
			if (lines.get(i).arrow)
			{
				// The tip is passed as the line's to point, so the head sits at the end of the
				// segment.
				Line[] arr = getArrow(lines.get(i).to.x,lines.get(i).to.y,lines.get(i).from.x,lines.get(i).from.y);
				for (int j=0;j<arr.length;j++)
				canvas.drawLine(arr[j].from.x, arr[j].from.y,arr[j].to.x, arr[j].to.y, paint);
			}
			
		}

	    
	}

}
