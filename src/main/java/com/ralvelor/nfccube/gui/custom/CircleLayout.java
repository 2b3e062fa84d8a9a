package com.ralvelor.nfccube.gui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children evenly on a circle: they share an arc of mAngleRange degrees that starts at
 * mAngleOffset degrees (clockwise from three o'clock), each in the middle of its own equal part,
 * centred in the ring between the inner radius and the layout's own edge.
 */
public class CircleLayout extends ViewGroup {
	private float mAngleRange = 360.0f;
	private float mAngleOffset;
	private int mInnerRadius;

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAngleRange(float angleRange) {
		mAngleRange = angleRange;
		requestLayout();
	}

	public void setAngleOffset(float angleOffset) {
		mAngleOffset = angleOffset;
		requestLayout();
	}

	public void setInnerRadius(int innerRadius) {
		mInnerRadius = innerRadius;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		float cx = (r - l) / 2.0f;
		float cy = (b - t) / 2.0f;
		float radius = (Math.min(cx, cy) + mInnerRadius) / 2.0f;
		float step = mAngleRange / count;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			double angle = Math.toRadians(mAngleOffset + (i + 0.5f) * step);
			int x = Math.round(cx + radius * (float) Math.cos(angle)) - child.getMeasuredWidth() / 2;
			int y = Math.round(cy + radius * (float) Math.sin(angle)) - child.getMeasuredHeight() / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
