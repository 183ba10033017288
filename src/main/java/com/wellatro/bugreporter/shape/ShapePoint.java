package com.wellatro.bugreporter.shape;

/**
 * A point of a shape, changed in place while the shape is drawn.
 */
class ShapePoint {
    /**
     * Package-visible so shapes read the coordinates directly when drawing.
     */
    float x, y;

    ShapePoint(float x, float y) {
        set(x, y);
    }

    void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
