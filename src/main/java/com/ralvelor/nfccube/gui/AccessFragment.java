/*
 * Lets the user set the access flag and user name that the access write mode sends. Both values
 * live on the shared NfcCube application, so they survive this fragment. The toggle and every edit
 * of the name both call setAccess with the current toggle state and text, so the application
 * always holds a matching pair. The icon shows the denied glyph in red when the toggle is checked
 * and the granted glyph in green when it is unchecked.
 */
package com.ralvelor.nfccube.gui;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvelor.nfccube.FontManager;
import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;

public class AccessFragment extends Fragment {

	private NfcCube mNfcCube;

	public static Fragment newInstance() {
		return new AccessFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNfcCube = (NfcCube) getActivity().getApplication();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_access, container, false);

		final TextView accessIcon = (TextView) view
				.findViewById(R.id.access_icon);
		Typeface font = FontManager.getTypeface(getActivity()
				.getApplicationContext(), "fonts/fontawesome-webfont.ttf");
		FontManager.markAsIconContainer(accessIcon, font);
		
		final ToggleButton accessButton = (ToggleButton) view.findViewById(R.id.access_change);
		final EditText accessName = (EditText) view.findViewById(R.id.access_name);
		// Pre-filled before the TextWatcher is attached, so loading the stored name does not
		// itself call setAccess.
		accessName.setText(mNfcCube.getUserName());

		accessButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A checked toggle stores access=true; both branches also re-store the current
				// name.
				if (accessButton.isChecked()) {
					mNfcCube.setAccess(true, accessName.getText().toString());
					accessIcon.setText(getString(R.string.fa_access_denied));
					accessIcon.setTextColor(getResources().getColor(R.color.palette_red));
				} else {
					mNfcCube.setAccess(false, accessName.getText().toString());
					accessIcon.setText(getString(R.string.fa_access_granted));
					accessIcon.setTextColor(getResources().getColor(R.color.palette_green));
				}
			}
		});
		accessName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            	
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
				// Re-sends the toggle's current state, so changing only the name updates the
				// stored pair without pressing the toggle.
				mNfcCube.setAccess(accessButton.isChecked(), accessName.getText().toString());
            }
        });
		
		return view;
	}
}
