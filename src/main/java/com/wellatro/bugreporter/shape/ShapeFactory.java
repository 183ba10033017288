/*
 * Maps one of the four SHAPE_ constants to a new shape that uses the given paint, and rejects any
 * other value.
 */
package com.wellatro.bugreporter.shape;

import android.graphics.Paint;

/**
 * Factory class for shapes
 */
public class ShapeFactory {
    /**
     * The values start at 1, so 0 is not a valid type.
     */
    public static final int SHAPE_LINE = 1, SHAPE_RECTANGLE = 2, SHAPE_CIRCLE = 3, SHAPE_ARROW = 4;

    public static Shape getShape(int type, Paint paint) {
        BaseShape shape = null;
        switch (type) {
            case SHAPE_LINE:
                shape = new Line(paint);
                break;
            case SHAPE_RECTANGLE:
                shape = new Rectangle(paint);
                break;
            case SHAPE_CIRCLE:
                shape = new Circle(paint);
                break;
            case SHAPE_ARROW:
                shape = new Arrow(paint);
                break;
        }
        // Types with no matching case, such as 0 or 5, skip every case and leave shape null.
        if (shape == null) {
            throw new IllegalArgumentException("Invalid shape id: " + type);
        }
        return shape;
    }
}
