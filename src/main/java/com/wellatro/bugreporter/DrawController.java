/*
 * Turns touches on the canvas view into shapes. ACTION_DOWN creates a shape of the selected type
 * from ShapeFactory and adds it to the list the canvas renders, moves extend it, ACTION_UP
 * finishes it and records an undo command, and a cancel drops it. The list is the same instance
 * handed to the view, so changes show after invalidate. While text mode is selected, touches are
 * not consumed.
 */
package com.wellatro.bugreporter;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.wellatro.R;
import com.wellatro.bugreporter.shape.Shape;
import com.wellatro.bugreporter.shape.ShapeFactory;
import com.wellatro.bugreporter.views.LeanCanvasView;

import java.util.ArrayList;
import java.util.List;

class DrawController {
    /**
     * Mode value used to stop drawing while a text box is being placed; it is never passed to
     * ShapeFactory.
     */
    public static final int EDIT_TEXT = -19;
    /**
     * Shared with the canvas view; it is only changed in place, never replaced.
     */
    private List<Shape> shapes = new ArrayList<>();
    private LeanCanvasView view;
    private CommandManager commandManager;
    /**
     * Starts with the circle, the shape the first bottom button selects.
     */
    private int selectedShape = ShapeFactory.SHAPE_CIRCLE;
    private Paint paint;
    private Shape shapeBeingDrawn;

    public DrawController(LeanCanvasView view, CommandManager commandManager) {
        this.view = view;
        this.view.setShapes(shapes);
        this.commandManager = commandManager;
        init();
        setListeners();
    }

    void clearShapes() {
        shapes.clear();
        invalidate();
    }

    /**
     * Does not redraw; callers such as the undo button invalidate afterwards.
     */
    void removeShape(Shape shape) {
        shapes.remove(shape);
    }

    void setSelectedShape(int shape) {
        selectedShape = shape;
    }

    private void init() {
        Resources res = view.getResources();
        int paintColor = res.getColor(R.color.bug_reporter_red);
        // Stroke width in pixels, converted from the dimension resource.
        int strokeWidth = res.getDimensionPixelSize(R.dimen.bug_reporter_shape_stroke);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(paintColor);
        paint.setStrokeWidth(strokeWidth);
        // Stroke style, so shapes are drawn as outlines, not filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    void invalidate() {
        view.invalidate();
    }

    private void setListeners() {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (selectedShape == EDIT_TEXT) {
                    // Returning false lets the touch go elsewhere, such as the text box being
                    // placed.
                    return false;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            shapeBeingDrawn = ShapeFactory.getShape(selectedShape, paint);
                            shapeBeingDrawn.startDraw(event.getX(), event.getY());
                            // Added on down so the shape shows while it is drawn; the undo command
                            // is only recorded on up.
                            shapes.add(shapeBeingDrawn);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            shapeBeingDrawn.drawTo(event.getX(), event.getY());
                            break;
                        case MotionEvent.ACTION_UP:
                            shapeBeingDrawn.endDraw(event.getX(), event.getY());
                            commandManager.addCommand(new ShapeAddedCommand(DrawController.this, shapeBeingDrawn));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A cancelled gesture leaves no shape and no undo command.
                            shapes.remove(shapeBeingDrawn);
                            break;
                    }

                    view.invalidate();

                    return true;
                }
            }
        });
    }


}
