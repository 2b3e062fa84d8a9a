/*
 * Lets the user choose the single current color from a fixed grid of resource colors and shows
 * that color's red, green and blue parts as two-digit hex. The color lives in the application
 * object: picking a swatch writes it there, and updateUI reads it back, fills the three labels,
 * marks it in the grid and then writes it again. onCreate must run first, because the grid is
 * drawn with the resource colors it loads.
 */
package com.ralvelor.nfccube.gui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;

import org.xdty.preference.colorpicker.ColorPickerPalette;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

public class ColorSetFragment extends Fragment {
    private int[]                mColors;
    private int                  mMyColor;
    private NfcCube              mNfcCube;
    private View                 mView;
    private TextView             mTvR;
    private TextView             mTvG;
    private TextView             mTvB;
    private ColorPickerPalette   mPalette;

    public static Fragment newInstance() {
        return new ColorSetFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mColors = getResources().getIntArray(R.array.palette_array);

        mNfcCube = (NfcCube) getActivity().getApplication();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_color_set, container, false);

        mTvR = (TextView) mView.findViewById(R.id.color_set_r);
        mTvG = (TextView) mView.findViewById(R.id.color_set_g);
        mTvB = (TextView) mView.findViewById(R.id.color_set_b);

        // Passed to the palette's init as the swatch size and the column count.
        final int size = 2;
        final int columns = 3;
        mPalette = (ColorPickerPalette) mView.findViewById(R.id.color_set_color);
        mPalette.init(
                size, columns,
                new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // Set the new color
                        mNfcCube.setColor(color);
                        // The color is read back through updateUI, so the hex labels and the
                        // selection mark follow the stored value.
                        updateUI();
                    }
                }
        );

        updateUI();

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        updateUI();
    }

    private void updateUI() {
        mMyColor = mNfcCube.getColor();

        // Each channel is printed as two uppercase hex digits, so a red value of 10 shows as 0A.
        mTvR.setText(String.format("%02X", Color.red(mMyColor)));
        mTvG.setText(String.format("%02X", Color.green(mMyColor)));
        mTvB.setText(String.format("%02X", Color.blue(mMyColor)));

        updatePalette();

        // The color read at the start of this method is written back unchanged through setColor.
        mNfcCube.setColor(mMyColor);

    }

    @Override
    public void onResume() {
        super.onResume();

        mNfcCube.incLastId();
    }

    private void updatePalette() {
        // Returns without drawing until both the palette view and the resource colors exist.
        if (mPalette == null || mColors == null)
            return;

        // The current color is passed as the selected one, so the grid marks it.
        mPalette.drawPalette(mColors, mMyColor);
    }
}
