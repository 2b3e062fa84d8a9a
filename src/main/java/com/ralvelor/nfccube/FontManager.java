package com.ralvelor.nfccube;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loads fonts from the app's assets and puts an icon font on views.
 */
public class FontManager {

	public static Typeface getTypeface(Context context, String font) {
		return Typeface.createFromAsset(context.getAssets(), font);
	}

	/**
	 * Sets the typeface on a text view, or on every text view inside a view group.
	 */
	public static void markAsIconContainer(View v, Typeface typeface) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				markAsIconContainer(vg.getChildAt(i), typeface);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(typeface);
		}
	}
}
