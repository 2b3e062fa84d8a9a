/*
 * Holds one text field whose every edit is copied into the application-wide NfcCube, so Wi-Fi
 * pairing mode writes whatever the field last held. onCreate has to run before onCreateView,
 * because the listener uses the NfcCube reference fetched there.
 */
package com.ralvelor.nfccube.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;

/**
 * Edits the Wi-Fi network name held in NfcCube, which Wi-Fi pairing mode writes to a Type 2 tag.
 */
public class ParingWiFiFragment extends Fragment {

	private NfcCube mNfcCube;

	public static Fragment newInstance() {
		return new ParingWiFiFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Application object is cast to NfcCube, so the cast throws ClassCastException if the
		// app runs with another application class.
		mNfcCube = (NfcCube) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_paring_wifi, container, false);

		EditText networkText = (EditText) view.findViewById(R.id.paring_wifi_network);
		networkText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// There is no format check here: any text, the empty string included, is stored
				// exactly as typed.
				mNfcCube.setWifiNetwork(s.toString());
			}
		});

		return view;
	}
}
