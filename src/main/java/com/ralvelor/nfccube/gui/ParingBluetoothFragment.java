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
 * Edits the lamp's Bluetooth address held in NfcCube, which Bluetooth pairing mode writes to a
 * Type 2 tag.
 */
public class ParingBluetoothFragment extends Fragment {

	private NfcCube mNfcCube;

	public static Fragment newInstance() {
		return new ParingBluetoothFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNfcCube = (NfcCube) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_paring_bluetooth, container, false);

		final EditText macText = (EditText) view.findViewById(R.id.paring_bluetooth_mac);
		macText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a complete address of six bytes is stored: hexStringToByteArray needs an
				// even length and the pairing record a 6-byte MAC.
				if (s.toString().matches("[0-9a-fA-F]{12}")) {
					mNfcCube.setMac(s.toString());
				} else {
					macText.setError(getString(R.string.paring_bluetooth_incomplete));
				}
			}
		});

		return view;
	}
}
