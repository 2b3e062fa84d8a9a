package com.ralvelor.nfccube.gui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;

import com.ralvelor.nfccube.R;

/**
 * Draws a large filled circle and a smaller one offset toward its lower right, both in fixed
 * paints built once here.
 */
public class CirclePaletteDrawable extends ShapeDrawable{
	private Paint mPaint1;
	private Paint mPaint2;

	public CirclePaletteDrawable(Context context) {
		int color1 = 0xFFD1D1D1;

		int color2;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			color2 = context.getResources().getColor(R.color.white, context.getTheme());
		} else {
			color2 = context.getResources().getColor(R.color.white2);
		}

		mPaint1 = new Paint();
		mPaint1.setColor(color1);
		mPaint1.setStyle(Paint.Style.FILL);
		mPaint1.setAntiAlias(true);

		mPaint2 = new Paint();
		mPaint2.setColor(color2);
		mPaint2.setStyle(Paint.Style.FILL);
		mPaint2.setAntiAlias(true);
	}

	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float min;
		float bigX;
		float bigY;
		float smallX;
		float smallY;
		float bigRadius;
		float smallRadius;
		float h = bounds.height();
		float w = bounds.width();
		// Vertical offset that centres the big circle when the bounds are taller than wide; it is
		// 0 when wider. Example: w=100, h=160 gives dy=30, centre (50,80), radius 50.
		float dy = Math.max(0, (h - w) / 2);

		if (h > w) // considered for square // rectangle
			min = w;
		else
			min = h;

		bigRadius = min / 2;

		if (w < h)
			bigX = w / 2;
		else
			bigX = h / 2;

		bigY = bigX + dy;
		// The small circle sits toward the lower right, shifted down by dy like the big one.
		// Example: bigX=50, dy=0 gives about (78.09, 78.09), radius 12.5.
		smallX = bigX + bigX / 1.78f;
		smallY = smallX + dy;
		smallRadius = bigRadius / 4;

		canvas.drawCircle(bigX, bigY, bigRadius, mPaint1);
		canvas.drawCircle(smallX, smallY, smallRadius, mPaint2);
	}

	/**
	 * Alpha and colour-filter requests have no effect; both paints keep their colours.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * ShapeDrawable's own shape and paint are not used; drawing always goes through draw().
	 */
	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		draw(canvas);
	}

}
