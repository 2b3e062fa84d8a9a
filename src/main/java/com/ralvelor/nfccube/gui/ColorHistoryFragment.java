/*
 * Shows the colour history last read from the cube as ten swatches plus the read time. When
 * hasLampData reports no fresh data, it shows a "tap phone" view instead. Two buttons ask the host
 * NfcCubeActivity to switch to the set-colour or set-palette screen. The display is rebuilt in
 * onResume from the shared NfcCube state.
 */
package com.ralvelor.nfccube.gui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;
import com.ralvelor.nfccube.lamp.Lamp;

public class ColorHistoryFragment extends Fragment {

	private NfcCube mNfcCube;
	private TextView[] mColorHistoryArray;
	private TextView mColorHistoryTime;
	/**
	 * Shown when there is no fresh data; mViewColorHistory is shown otherwise, and updateGui keeps
	 * exactly one of the two visible.
	 */
	private View mViewTapPhone;
	private View mViewColorHistory;

	public static Fragment newInstance() {
		return new ColorHistoryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNfcCube = (NfcCube) getActivity().getApplication();
		// The lamp's item count matches the ten history view ids and the loop in updateGui.
		mColorHistoryArray = new TextView[Lamp.COLOR_ITEMS];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_color_history,
				container, false);

		mViewTapPhone = view.findViewById(R.id.history_tap_phone);
		mViewColorHistory = view.findViewById(R.id.history_colors);

		mColorHistoryArray[0] = (TextView) view
				.findViewById(R.id.history_color_00);
		mColorHistoryArray[1] = (TextView) view
				.findViewById(R.id.history_color_01);
		mColorHistoryArray[2] = (TextView) view
				.findViewById(R.id.history_color_02);
		mColorHistoryArray[3] = (TextView) view
				.findViewById(R.id.history_color_03);
		mColorHistoryArray[4] = (TextView) view
				.findViewById(R.id.history_color_04);
		mColorHistoryArray[5] = (TextView) view
				.findViewById(R.id.history_color_05);
		mColorHistoryArray[6] = (TextView) view
				.findViewById(R.id.history_color_06);
		mColorHistoryArray[7] = (TextView) view
				.findViewById(R.id.history_color_07);
		mColorHistoryArray[8] = (TextView) view
				.findViewById(R.id.history_color_08);
		mColorHistoryArray[9] = (TextView) view
				.findViewById(R.id.history_color_09);
		mColorHistoryTime = (TextView) view.findViewById(R.id.history_color_time);

		ImageButton button = (ImageButton) view.findViewById(R.id.history_button_color);
		// The cast requires this fragment to be hosted by NfcCubeActivity.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((NfcCubeActivity) getActivity())
						.switchFragment(R.id.nav_color_set_color);
			}
		});

		button = (ImageButton) view.findViewById(R.id.history_button_pallet);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((NfcCubeActivity) getActivity())
						.switchFragment(R.id.nav_color_set_palette);
			}
		});

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Data may have been read or become stale while paused. Within this class, freshness is
		// checked again only here.
		updateGui();
	}

	public void updateGui() {
		if (mNfcCube.hasLampData()) {
			for (int idx = 0; idx < Lamp.COLOR_ITEMS; idx++) {
				// An entry is drawn with its hex text and colour only when its time is exactly 90;
				// any other time shows a grey "No Color".
				if (90 == mNfcCube.getLampHistory().getItemTime(idx)) {
					mColorHistoryArray[idx].setText(mNfcCube.getLampHistory().getItemColorHex(idx));
					mColorHistoryArray[idx].setBackgroundColor(mNfcCube.getLampHistory().getItemColor(idx));
				} else {
					mColorHistoryArray[idx].setText("No Color");
					mColorHistoryArray[idx].setBackgroundColor(Color.GRAY);
				}
			}
			// hasLampData being true means setLampData has run and set the timestamp, so
			// getLampDataTime has a value here.
			mColorHistoryTime.setText("Read at " + mNfcCube.getLampDataTime());
			mViewTapPhone.setVisibility(View.GONE);
			mViewColorHistory.setVisibility(View.VISIBLE);
		} else {
			mViewTapPhone.setVisibility(View.VISIBLE);
			mViewColorHistory.setVisibility(View.GONE);
		}
	}
}
