/*
 * A view that paints a list of shapes in list order, so later shapes appear on top of earlier
 * ones. The list is held by reference and setShapes does not invalidate the view, so callers who
 * change the list or its shapes must request a redraw themselves.
 */
package com.wellatro.bugreporter.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.bugreporter.shape.Shape;

import java.util.Collections;
import java.util.List;

public class LeanCanvasView extends View {

    /**
     * The empty default lets onDraw run before setShapes is called.
     */
    private List<Shape> shapes = Collections.emptyList();

    public LeanCanvasView(Context context) {
        super(context);
    }

    public LeanCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeanCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument View constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LeanCanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setShapes(List<Shape> shapes) {
        // The caller's list is kept as is; it is not copied.
        this.shapes = shapes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Shape shape : shapes) {
            shape.draw(canvas);
        }
    }
}
