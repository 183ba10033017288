/*
 * Draws a bitmap icon beside the button's text, centering the icon and text together as one group.
 * Separate enabled and disabled bitmaps are kept, and the drawn one is swapped when the enabled
 * state changes. onSizeChanged works out the icon position from the text width and sets a left
 * padding so the text starts after the icon. onDraw then paints the icon over the normal button.
 * The position is computed only on a size change, so an icon set after layout is not placed until
 * the next one.
 */
package com.wellatro.bugform.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.BoringLayout;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that draws an icon to the left of its centered text.
 */
public class LeanButtonWithIcon extends Button {
    /**
     * Bitmap currently drawn; while null, onSizeChanged leaves the padding alone and onDraw draws
     * nothing extra.
     */
    private Bitmap icon;
    private Bitmap iconEnabled;
    private Bitmap iconDisabled;
    private float iconLeft;
    private float iconTop;

    public LeanButtonWithIcon(Context context) {
        super(context);
    }

    public LeanButtonWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeanButtonWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LeanButtonWithIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * One resource serves both states, so toggling enabled never changes the picture.
     */
    public void setIcon(int id) {
        icon = BitmapFactory.decodeResource(getResources(), id);
        iconEnabled = icon;
        iconDisabled = icon;
    }

    /**
     * The current state is applied at once because setEnabled swaps bitmaps only when the state
     * actually changes.
     */
    public void setIcon(int idEnabled, int idDisabled) {
        iconEnabled = BitmapFactory.decodeResource(getResources(), idEnabled);
        iconDisabled = BitmapFactory.decodeResource(getResources(), idDisabled);

        if (isEnabled()) {
            icon = iconEnabled;
        } else {
            icon = iconDisabled;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A call with the current state does nothing, not even the super call.
        if (enabled != isEnabled()) {
            // Enabling
            if (enabled) {
                icon = iconEnabled;
            }
            // Disabling
            else {
                icon = iconDisabled;
            }

            super.setEnabled(enabled);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (icon != null) {
            BoringLayout.Metrics metrics = BoringLayout.isBoring(this.getText(), getPaint());
            // Text with a line break or mixed directions has no boring metrics; its widest line
            // is measured instead.
            int textWidth = metrics != null ? metrics.width
                    : (int) Math.ceil(Layout.getDesiredWidth(this.getText(), getPaint()));

            // Example: w=300, text 100, icon 40, drawable padding 10 gives (300-100-40-10)/2 = 75;
            // the division is done on ints before the value is stored as a float.
            iconLeft = (w - textWidth - icon.getWidth() - getCompoundDrawablePadding()) / 2;
            iconTop = (h - icon.getHeight()) / 2;

            if (iconLeft < 0) {
                iconLeft = 0;
            }

            // The left padding covers the icon and its gap, pushing the text to the right of where
            // the icon is drawn.
            setPadding((int) iconLeft + getCompoundDrawablePadding() + icon.getWidth(), 0, 0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (icon != null) {
            // Drawn after super.onDraw so the icon sits on top of the button background.
            canvas.drawBitmap(icon, iconLeft, iconTop, null);
        }
    }
}
