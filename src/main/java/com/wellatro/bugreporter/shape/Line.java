package com.wellatro.bugreporter.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Line from the start point to the end point
 */
class Line extends BaseShape {

    public Line(Paint paint) {
        super(paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn while only the start point is set.
        if (end != null) {
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
    }
}
