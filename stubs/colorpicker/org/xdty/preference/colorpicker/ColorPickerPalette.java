/*
 * Stand-in for the org.xdty colour picker library, which no package registry here serves: only
 * the members that the app calls, written from its callers.
 */
package org.xdty.preference.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Shows one swatch per colour in rows of a given number of columns, the selected colour checked.
 */
public class ColorPickerPalette extends LinearLayout {
    private int mSwatchSize;
    private int mColumns;
    private ColorPickerSwatch.OnColorSelectedListener mListener;

    public ColorPickerPalette(Context context) {
        this(context, null);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * size 1 gives small swatches, 2 large ones.
     */
    public void init(int size, int columns, ColorPickerSwatch.OnColorSelectedListener listener) {
        mSwatchSize = Math.round((size == 1 ? 40 : 64) * getResources().getDisplayMetrics().density);
        mColumns = columns;
        mListener = listener;
    }

    public void drawPalette(int[] colors, int selectedColor) {
        removeAllViews();
        LinearLayout row = null;
        int margin = mSwatchSize / 8;
        for (int i = 0; i < colors.length; i++) {
            if (i % mColumns == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            LayoutParams params = new LayoutParams(mSwatchSize, mSwatchSize);
            params.setMargins(margin, margin, margin, margin);
            row.addView(new ColorPickerSwatch(getContext(), colors[i], colors[i] == selectedColor,
                    mListener), params);
        }
    }
}
