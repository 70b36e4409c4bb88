/*
 * Draws a fixed list of arrows as lines in a muted color, with stroke width and head size scaled
 * by one factor. Each arrow gets a straight shaft; for arrows with a head, two short wing lines at
 * ±20° are added at the end point, pointing back along the shaft. The arrow list is held by
 * reference, so changes to it appear on the next draw.
 */
package com.telvelor.wot.knowlege.datatypes.tree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;

public class ArrowView extends View
{
    float scale;
    Paint paint = new Paint();
    private ArrayList<Arrow> arrows;

    public ArrowView(Context context, ArrayList<Arrow> arrows, float scale)
    {
        super(context);
        this.arrows = arrows;
        this.scale = scale;
        setFocusable(true);
    }

    private Arrow[] buildArrowHeads(int startX, int startY, int endX, int endY)
    {
        Arrow[] secondaryArrows = new Arrow[2];

        int dx = startX - endX;
        int dy = startY - endY;

        // Wing length is 12 pixels at scale 1.
        int arrowLength = Math.round(12 * scale);
        // onDraw passes the arrow's end as start, so this angle points in the arrow's direction of
        // travel and the wings below extend backward from the tip.
        double arrowAngle = Math.atan2(dy, dx);

        double wingAngle = Math.toRadians(20);

        // For an arrow from (0,0) to (100,0) at scale 1, the angle is 0 and the wings end near
        // (89,-4) and (89,4).
        int leftX = (int) Math.round(startX - arrowLength * Math.cos(arrowAngle + wingAngle));
        int leftY = (int) Math.round(startY - arrowLength * Math.sin(arrowAngle + wingAngle));

        wingAngle = Math.toRadians(-20);

        int rightX = (int) Math.round(startX - arrowLength * Math.cos(arrowAngle + wingAngle));
        int rightY = (int) Math.round(startY - arrowLength * Math.sin(arrowAngle + wingAngle));

        secondaryArrows[0] = new Arrow(new Point(startX, startY), new Point(leftX, leftY));
        secondaryArrows[1] = new Arrow(new Point(startX, startY), new Point(rightX, rightY));

        return secondaryArrows;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        paint.setColor(Color.rgb(158, 153, 134));
        // A scale under 0.5 rounds the width to 0, which Android draws as a hairline.
        paint.setStrokeWidth(Math.round(1 * scale));

        for (int i = 0; i < arrows.size(); i++)
        {
            canvas.drawLine(arrows.get(i).start.x, arrows.get(i).start.y, arrows.get(i).end.x, arrows.get(i).end
                    .y, paint);

            if (!arrows.get(i).withHead)
                continue;

            Arrow[] secondaryArrows = buildArrowHeads(arrows.get(i).end.x, arrows.get(i).end.y, arrows.get(i).start.x, arrows.get(i).start.y);
            for (int j = 0; j < secondaryArrows.length; j++)
            {
                canvas.drawLine(secondaryArrows[j].start.x, secondaryArrows[j].start.y, secondaryArrows[j].end.x, secondaryArrows[j].end.y, paint);
            }
        }
    }
}
