/*
 * Draws a white rounded rectangle with a stroke border, covered at its right end by a coloured
 * band with rounded right corners and a centred bitmap icon. All resources are read once in the
 * constructor. onBoundsChange computes the band path and icon position, and draw only paints them.
 * draw therefore needs bounds to have been set first, since bounds is null until then.
 */
package com.wellatro.bugform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.wellatro.R;

class RightIconDrawable extends Drawable {
	/**
	 * Also used as the paint for the icon bitmap in draw.
	 */
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint iconBackground;
	private Bitmap icon;
	private Path iconPath;
	private float radius;
	/**
	 * Width in pixels of the coloured band at the right edge.
	 */
	private int iconBackgroundWidth;

	private float iconLeft;
	private float iconTop;

	private RectF bounds;

	RightIconDrawable(int drawable, Resources res) {
		icon = BitmapFactory.decodeResource(res, drawable);
		fillPaint = newPaint(Color.WHITE);
		radius = res.getDimension(R.dimen.bug_form_input_radius);
		iconBackground = newPaint(res
				.getColor(R.color.bug_form_drop_down_background));
		iconBackgroundWidth = res
				.getDimensionPixelSize(R.dimen.bug_form_drop_down_width);
		iconPath = new Path();

		int strokeColor = res.getColor(R.color.bug_form_input_stroke);
		strokePaint = newPaint(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(res
				.getDimension(R.dimen.bug_form_input_stroke));
	}

	private Paint newPaint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		return paint;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Kept as a RectF because drawRoundRect takes floating-point bounds.
		this.bounds = new RectF(bounds);
		Rect iconBounds = new Rect(bounds);
		// The band spans the rightmost iconBackgroundWidth pixels. For example, bounds 0 to 300
		// with a width of 48 give a band from 252 to 300.
		iconBounds.left = bounds.right - iconBackgroundWidth;
		iconPath = buildPath(iconPath, iconBounds, radius);
		// Centres the icon in the band using integer arithmetic. With a 24-pixel icon: 252 + (48 -
		// 24) / 2 = 264.
		iconLeft = iconBounds.left
				+ (iconBounds.right - iconBounds.left - icon.getWidth()) / 2;
		// Vertical centring offset from the height. For example, a height of 40 and an icon of 24
		// give 8.
		iconTop = (iconBounds.bottom - iconBounds.top - icon.getHeight()) / 2;
	}

	/**
	 * Square left corners and right corners rounded by quadratic curves whose control points sit
	 * at the rectangle's corners. The band then follows the right edge of the rounded rectangle.
	 */
	private Path buildPath(Path path, Rect bounds, float radius) {
		path.reset();
		path.moveTo(bounds.left, bounds.top);
		path.lineTo(bounds.right - radius, bounds.top);
		path.quadTo(bounds.right, bounds.top, bounds.right, bounds.top
				+ radius);
		path.lineTo(bounds.right, bounds.bottom - radius);
		path.quadTo(bounds.right, bounds.bottom, bounds.right - radius,
				bounds.bottom);
		path.lineTo(bounds.left, bounds.bottom);
		path.lineTo(bounds.left, bounds.top);
		return path;
	}

	@Override
	public void draw(Canvas canvas) {
		// The paint order matters: fill, then border, then the band over the border's right end,
		// then the icon on top of the band.
		canvas.drawRoundRect(bounds, radius, radius, fillPaint);
		canvas.drawRoundRect(bounds, radius, radius, strokePaint);
		canvas.drawPath(iconPath, iconBackground);
		canvas.drawBitmap(icon, iconLeft, iconTop, fillPaint);
	}

	@Override
	public int getOpacity() {
		// The rounded corners leave parts of the bounds uncovered.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }
}
