/*
 * Shows twelve fixed swatches from colour resources and stores the one the user taps in the shared
 * NfcCube, then closes. Callers start it with makeIntent, passing a type and a palette index. For
 * COLOR the tap sets the single write colour. For any other type it sets the palette entry at the
 * given index. The tapped colour is read back from the swatch's background, so the background set
 * in onCreate is the only source of the chosen value.
 */
package com.ralvelor.nfccube.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;

public class ColorChooserActivity extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Values for the type extra; onClick compares only against COLOR.
	 */
	public static final int PALETTE = 0;
	public static final int COLOR = 1;
	private static final String EXTRA_TYPE = "extra_type";
	private static final String EXTRA_IDX = "extra_idx";
	/**
	 * One entry per swatch view, color_chooser_00 through color_chooser_11.
	 */
	private static final int MAX_COLORS = 12;
	private NfcCube mNfcCube;
	private TextView[] mColors;
	private int mType;
	private int mIdx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_chooser);
		getSupportActionBar().setTitle("Choose Color");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Called before any click can happen, so mType and mIdx are set before onClick reads them.
		getExtra();
		mNfcCube = (NfcCube) getApplication();
		mColors = new TextView[MAX_COLORS];

		// Each swatch gets this activity as its click listener, the colour as its background, and
		// a label of its red, green and blue bytes; for example 0xFFFF0000 becomes "FF 00 00"
		// (alpha is not shown).
		int tmpColor = getResources().getColor(R.color.palette_red);
		mColors[0] = (TextView) findViewById(R.id.color_chooser_00);
		mColors[0].setOnClickListener(this);
		mColors[0].setBackgroundColor(tmpColor);
		mColors[0].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_orange);
		mColors[1] = (TextView) findViewById(R.id.color_chooser_01);
		mColors[1].setOnClickListener(this);
		mColors[1].setBackgroundColor(tmpColor);
		mColors[1].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_yellow);
		mColors[2] = (TextView) findViewById(R.id.color_chooser_02);
		mColors[2].setOnClickListener(this);
		mColors[2].setBackgroundColor(tmpColor);
		mColors[2].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_light_green);
		mColors[3] = (TextView) findViewById(R.id.color_chooser_03);
		mColors[3].setOnClickListener(this);
		mColors[3].setBackgroundColor(tmpColor);
		mColors[3].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_green);
		mColors[4] = (TextView) findViewById(R.id.color_chooser_04);
		mColors[4].setOnClickListener(this);
		mColors[4].setBackgroundColor(tmpColor);
		mColors[4].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_dark_green);
		mColors[5] = (TextView) findViewById(R.id.color_chooser_05);
		mColors[5].setOnClickListener(this);
		mColors[5].setBackgroundColor(tmpColor);
		mColors[5].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_light_blue);
		mColors[6] = (TextView) findViewById(R.id.color_chooser_06);
		mColors[6].setOnClickListener(this);
		mColors[6].setBackgroundColor(tmpColor);
		mColors[6].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_blue);
		mColors[7] = (TextView) findViewById(R.id.color_chooser_07);
		mColors[7].setOnClickListener(this);
		mColors[7].setBackgroundColor(tmpColor);
		mColors[7].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_dark_blue);
		mColors[8] = (TextView) findViewById(R.id.color_chooser_08);
		mColors[8].setOnClickListener(this);
		mColors[8].setBackgroundColor(tmpColor);
		mColors[8].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_violet);
		mColors[9] = (TextView) findViewById(R.id.color_chooser_09);
		mColors[9].setOnClickListener(this);
		mColors[9].setBackgroundColor(tmpColor);
		mColors[9].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_pink);
		mColors[10] = (TextView) findViewById(R.id.color_chooser_10);
		mColors[10].setOnClickListener(this);
		mColors[10].setBackgroundColor(tmpColor);
		mColors[10].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));

		tmpColor = getResources().getColor(R.color.palette_bordo);
		mColors[11] = (TextView) findViewById(R.id.color_chooser_11);
		mColors[11].setOnClickListener(this);
		mColors[11].setBackgroundColor(tmpColor);
		mColors[11].setText(String.format("%02X %02X %02X", Color.red(tmpColor),
				Color.green(tmpColor), Color.blue(tmpColor)));
	}

	/**
	 * Without extras, or with keys missing, both fields stay 0 (Bundle.getInt also returns 0 for a
	 * missing key), so the activity then acts in PALETTE mode on entry 0.
	 */
	public void getExtra() {
		Bundle extrasBundle = getIntent().getExtras();
		if (null != extrasBundle) {
			mType = extrasBundle.getInt(EXTRA_TYPE);
			mIdx = extrasBundle.getInt(EXTRA_IDX);
		}
	}

	/**
	 * The two extras written here are exactly the keys that getExtra reads back.
	 */
	static public Intent makeIntent(Context context, int type, int idx) {
		Intent i = new Intent(context, ColorChooserActivity.class);
		i.putExtra(EXTRA_TYPE, type);
		i.putExtra(EXTRA_IDX, idx);
		return i;
	}

	@Override
	public void onClick(View view) {
		if (COLOR == mType) {
			// setBackgroundColor in onCreate gives each swatch a ColorDrawable, which makes this
			// cast hold for every swatch view.
			mNfcCube.setColor(((ColorDrawable) view.getBackground()).getColor());
		} else {
			mNfcCube.setItemColor(mIdx, ((ColorDrawable) view.getBackground())
					.getColor());
		}
		// Closing returns to the caller, which sees the new value on its next read from NfcCube.
		finish();
	}
}
