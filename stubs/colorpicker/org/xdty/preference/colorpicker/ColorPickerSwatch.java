/*
 * Stand-in for the org.xdty colour picker library, which no package registry here serves: only
 * the members that the app calls, written from its callers.
 */
package org.xdty.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A round swatch of one colour, with a ring inside it when it is checked (selected). A click tells
 * the listener, where there is one, its colour.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int mColor;
    private final OnColorSelectedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerSwatch(Context context, int color, boolean checked,
                             OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mListener = listener;
        setSelected(checked);
        setOnClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float radius = Math.min(cx, cy);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (isSelected()) {
            // a dark ring on light colours, a white one on dark colours
            boolean light = Color.red(mColor) + Color.green(mColor) + Color.blue(mColor) > 3 * 160;
            mPaint.setColor(light ? Color.BLACK : Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(radius / 6);
            canvas.drawCircle(cx, cy, radius / 2, mPaint);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onColorSelected(mColor);
        }
    }
}
