/*
 * Shows a toggle that sets a mood flag on the application object and swaps an icon to match. When
 * checked it stores true and shows the frown glyph in orange; when unchecked it stores false and
 * shows the smile glyph in green. The icon view is given an icon font so that these glyph strings
 * are drawn with it.
 */
package com.ralvelor.nfccube.gui;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvelor.nfccube.FontManager;
import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;

public class MoodFragment extends Fragment {
    private NfcCube              mNfcCube;

    public static Fragment newInstance() {
        return new MoodFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNfcCube = (NfcCube) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mood, container, false);
        final TextView moodIcon = (TextView) view.findViewById(R.id.mood_icon);
        Typeface iconFont = FontManager.getTypeface(getActivity().getApplicationContext(),
                "fonts/fontawesome-webfont.ttf");
        // The glyph strings set in the click handler below are drawn in this font.
        FontManager.markAsIconContainer(moodIcon, iconFont);

        ToggleButton changeMoodBtn = (ToggleButton) view.findViewById(R.id.mood_change);

        changeMoodBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on clicks, depending on whether it's now checked
                if (((ToggleButton) v).isChecked()) {
                    mNfcCube.setMood(true);

                    moodIcon.setText(getString(R.string.fa_frown));
                    moodIcon.setTextColor(getResources().getColor(R.color.palette_orange));
                } else {
                    mNfcCube.setMood(false);

                    moodIcon.setText(getString(R.string.fa_smile));
                    moodIcon.setTextColor(getResources().getColor(R.color.palette_green));
                }
            }
        });

        return view;
    }
}
