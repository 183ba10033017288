/*
 * Holds a shape's start and end points and the paint used to draw it. startDraw sets the start;
 * drawTo and endDraw move the end and then call onDataChanged so subclasses can rebuild cached
 * geometry.
 */
package com.wellatro.bugreporter.shape;

import android.graphics.Paint;

/**
 * Base shape implementation
 */
abstract class BaseShape implements Shape {
    protected ShapePoint start, end;
    protected Paint paint;


    public BaseShape(Paint paint) {
        this.paint = paint;
    }

    @Override
    public void startDraw(float x, float y) {
        start = new ShapePoint(x, y);
    }

    @Override
    public void drawTo(float x, float y) {
        // The end point is reused after the first move rather than reallocated. Arrow reads start
        // inside onDataChanged, so startDraw must come before drawTo.
        if (end != null) {
            end.set(x, y);
        } else {
            end = new ShapePoint(x, y);
        }
        onDataChanged();
    }

    @Override
    public void endDraw(float x, float y) {
        if (end != null) {
            end.set(x, y);
        } else {
            end = new ShapePoint(x, y);
        }
        onDataChanged();
    }

    protected void onDataChanged() {

    }


}
