package com.wellatro.bugreporter.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Rectangle with the start and end points as opposite corners
 */
class Rectangle extends BaseShape {

    public Rectangle(Paint paint) {
        super(paint);
    }

    @Override
    public void draw(Canvas canvas) {
        if (end != null) {
            // Sorting the corners lets the drag go any way, e.g. start (50,10) and end (20,40)
            // draw from 20,10 to 50,40.
            canvas.drawRect(Math.min(start.x, end.x), Math.min(start.y, end.y),
                    Math.max(start.x, end.x), Math.max(start.y, end.y), paint);
        }
    }
}
