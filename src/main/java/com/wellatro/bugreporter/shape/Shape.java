package com.wellatro.bugreporter.shape;

import android.graphics.Canvas;

/**
 * Shape base interface
 */
public interface Shape {
    // start draw
    void startDraw(float x, float y);

    // draw
    void drawTo(float x, float y);

    // end draw
    void endDraw(float x, float y);

    /**
     * Called on every redraw; it must cope with a shape that has only a start point.
     */
    void draw(Canvas canvas);
}
