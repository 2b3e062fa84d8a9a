/*
 * Holds one palette entry as separate red, green and blue values plus a time value, built either
 * from numbers or from an 8-character string. Lamp keeps ten of these and writes them back into
 * NDEF text.
 */
package com.ralvelor.nfccube.lamp;

import android.graphics.Color;

public class ColorItem {
	private int mR, mG, mB;
	private int mTime;

	public ColorItem(int r, int g, int b, int t) {
		mR = r;
		mG = g;
		mB = b;
		mTime = t;
	}

	/**
	 * Reads two hex digits each for red, green and blue, then two decimal digits for time. For
	 * example, "FF800005" gives 255, 128, 0 and time 5. Input shorter than 8 characters throws
	 * StringIndexOutOfBoundsException, and bad digits throw NumberFormatException.
	 */
	public ColorItem(String data) {
		String str;

		str = data.substring(0,2);
		mR = Integer.parseInt(str, 16);

		str = data.substring(2,4);
		mG = Integer.parseInt(str, 16);

		str = data.substring(4,6);
		mB=  Integer.parseInt(str, 16);

		str = data.substring(6,8);
		mTime = Integer.parseInt(str);
	}

	public int getR() {
		return mR;
	}

	public int getG() {
		return mG;
	}

	public int getB() {
		return mB;
	}

	public int getColor() {
		return Color.rgb(getR(), getG(), getB());
	}

	/**
	 * Keeps only the RGB channels, so any alpha in the argument is dropped.
	 */
	public void setColor(int color) {
		mR = Color.red(color);
		mG = Color.green(color);
		mB = Color.blue(color);
	}

	public int getTime() {
		return mTime;
	}
	
	public void setTime(int t) {
		mTime = t;
	}
}
