/*
 * Draws a circle centred midway between the start and end points, and draws nothing until an end
 * point exists.
 */
package com.wellatro.bugreporter.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Circle
 */
class Circle extends BaseShape {

    public Circle(Paint paint) {
        super(paint);
    }

    @Override
    public void draw(Canvas canvas) {
        if (end != null) {
            final float centerX = (start.x + end.x) / 2;
            final float centerY = (start.y + end.y) / 2;
            final float w = Math.abs(start.x - end.x);
            final float h = Math.abs(start.y - end.y);
            // The radius is the mean of the full width and height, not of their halves: with start
            // (0,0) and end (40,20), the centre is (20,10) and the radius is 30.
            final float radius = (w + h) / 2;
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
