package com.ralvelor.nfccube;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Loads fonts from the app's assets and puts an icon font on views.
 */
public class FontManager {

	public static Typeface getTypeface(Context context, String font) {
		return Typeface.createFromAsset(context.getAssets(), font);
	}

	public static void markAsIconContainer(TextView v, Typeface typeface) {
		v.setTypeface(typeface);
	}
}
