/*
 * Draws a line from the start point to the end point, with two short barbs at the end that form an
 * arrowhead. BaseShape calls onDataChanged after each drawTo or endDraw, and that call rebuilds
 * the whole path. draw only paints the cached path.
 */
package com.wellatro.bugreporter.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.wellatro.utils.DisplayUtils;

/**
 * Arrow Shape
 */
class Arrow extends BaseShape {

    private static final int ARROW_LENGTH = 8;

    private final int arrowLength = DisplayUtils.get().dpToPx(ARROW_LENGTH);
    private Path path;

    public Arrow(Paint paint) {
        super(paint);
    }

    @Override
    protected void onDataChanged() {
        path = new Path();
        path.moveTo(start.x, start.y);
        path.lineTo(end.x, end.y);
        // For a line pointing right, the barbs sit back from the tip by arrowLength on both axes:
        // with end (100,0) and an arrowLength of 8 px they are (92,-8) and (92,8). Rotating them
        // about the tip by the line's angle turns them with the line.
        float[] linePts = {end.x - arrowLength, end.y - arrowLength};
        float[] linePts2 = {end.x - arrowLength, end.y + arrowLength};
        Matrix rotateMat = new Matrix();
        // radians to degree
        double angle = 180 * Math.atan2(end.y - start.y, end.x - start.x) / Math.PI;
        rotateMat.setRotate((float) angle, end.x, end.y);
        rotateMat.mapPoints(linePts);
        rotateMat.mapPoints(linePts2);
        path.lineTo(linePts[0], linePts[1]);
        // Without this move, the second barb would be joined to the end of the first barb instead
        // of starting at the tip.
        path.moveTo(end.x, end.y);
        path.lineTo(linePts2[0], linePts2[1]);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path stays null until the first drawTo or endDraw.
        if (path != null) {
            canvas.drawPath(path, paint);
        }
    }
}
