/*
 * Shows the lamp's palette entries as color swatches arranged on a circle, each with a label
 * giving its time in seconds and tenths. Tapping a swatch opens a choice dialog that leads either
 * to a color picker or to a two-wheel time picker, and each accepted change is written to the
 * shared application object before the ring is rebuilt. The application object is both the source
 * and the target of all palette data, while mColorPaletteArray caches the colors used to paint the
 * swatches. onCreate fills that cache before onCreateView builds the first ring, and updateUI
 * refreshes it before every rebuild.
 */
package com.ralvelor.nfccube.gui;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;
import com.ralvelor.nfccube.gui.custom.CircleLayout;
import com.ralvelor.nfccube.gui.custom.CirclePaletteDrawable;
import com.ralvelor.nfccube.lamp.Lamp;

import java.util.ArrayList;
import java.util.List;

import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

public class ColorPaletteFragment extends Fragment {
    private CircleLayout         circleLayout;
    private NfcCube              mNfcCube;
    /**
     * Colors of the palette entries copied from the lamp palette; setupColorSwatches paints
     * swatches from this array, so it must be refreshed before the swatches are rebuilt.
     */
    private int[]                mColorPaletteArray;
    /**
     * Each entry's time as seconds and tenths with a trailing space, so a stored time of 25
     * becomes "2.5 ".
     */
    private String[]             mColorPaletteTimeArray;
    /**
     * Color choices offered by the color picker dialog, loaded from the palette_array resource.
     */
    private int[]                mColors;

    public static Fragment newInstance() {
        return new ColorPaletteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object holds the lamp palette that this screen reads from and writes its
        // changes to.
        mNfcCube = (NfcCube) getActivity().getApplication();
        // The lamp's item count is the palette size used by every loop in this class; the arrays,
        // loops and swatch tags must all agree on it.
        mColorPaletteArray = new int[Lamp.COLOR_ITEMS];
        mColorPaletteTimeArray = new String[Lamp.COLOR_ITEMS];
        mColors = getResources().getIntArray(R.array.palette_array);

        // The caches are filled here because onCreateView, which runs after onCreate, builds the
        // first swatches from mColorPaletteArray.
        for (int i = 0; i < Lamp.COLOR_ITEMS; i++) {
            mColorPaletteArray[i] = mNfcCube.getLampPalette().getItemColor(i);
            // Stored times are counted in tenths of a second, so integer division gives the
            // seconds and the remainder gives the tenths: 25 gives 2 and 5.
            mColorPaletteTimeArray[i] = String.format("%d.%d ", mNfcCube.getLampPalette().getItemTime(i)/10, 
                    mNfcCube.getLampPalette().getItemTime(i)%10);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mNfcCube.incLastId();

        // The refresh picks up palette changes made while the fragment was hidden; circleLayout is
        // already set, because onCreateView runs before onResume.
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_color_palette, container, false);

        circleLayout = (CircleLayout) view.findViewById(R.id.circleLayout);

        // Each frame holds one swatch and its time label, and the circle layout places the frames
        // around the ring.
        for (FrameLayout swatch : setupColorSwatches()) {
            circleLayout.addView(swatch);
        }

        // set some layout properties and add a custom background
        circleLayout.setAngleRange(300.0f);
        // Together with the 300-degree range set above, this offset places the arc of swatches;
        // the inner radius comes from a dimension resource.
        circleLayout.setAngleOffset(75.0f);
        circleLayout.setInnerRadius(getResources().getDimensionPixelSize(R.dimen
                .circle_layout_inner_radius));
        // The background drawable is given the same application object that holds the palette.
        circleLayout.setBackground(new CirclePaletteDrawable(mNfcCube));


        Button paletteSetBtn = (Button) view.findViewById(R.id.palette_set);

        paletteSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls setLampPalette on the application object, then redraws the ring from
                // whatever palette state that call leaves.
                mNfcCube.setLampPalette();
                updateUI();
            }
        });

        return view;
    }

    /**
     * Builds one frame per palette entry, holding a color swatch and its time label.
     */
    private List<FrameLayout> setupColorSwatches() {
        LayoutInflater inflater = LayoutInflater.from(mNfcCube);
        int swatchSize = getResources().getDimensionPixelSize(R.dimen.color_swatch_small);

        List<FrameLayout> layouts = new ArrayList<>();
        for (int i = 0; i < Lamp.COLOR_ITEMS; i++) {

            // The frame is inflated with no parent; the circle layout becomes its parent when the
            // caller adds it.
            FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.circle_palette_layout, null, false);
            TextView text = (TextView) frame.findViewById(R.id.tagText);
            // The label reads the time directly from the lamp palette, while the swatch color
            // below comes from the mColorPaletteArray cache.
            text.setText(String.format("%d.%d s", mNfcCube.getLampPalette().getItemTime(i)/10,
                    mNfcCube.getLampPalette().getItemTime(i)%10));
            ColorPickerSwatch swatch = new ColorPickerSwatch(mNfcCube, mColorPaletteArray[i], false,
                    null);
            // The index is stored on the view as a boxed Integer, so the click handler can tell
            // which entry was tapped.
            swatch.setTag(i);
            swatch.setLayoutParams(new CircleLayout.LayoutParams(swatchSize, swatchSize));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (Integer) v.getTag();
                    setPaletteColorParameters(tag);
                }
            });

            // Inserting at index 0 makes the swatch the frame's first child, so it is drawn
            // beneath the time label.
            frame.addView(swatch, 0);
            layouts.add(frame);
        }

        return layouts;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result only triggers a redraw; the request and result codes are not
        // checked.
        updateUI();
    }

    /**
     * Offers three choices for one entry: the positive button picks a color, the negative button
     * edits the time, and the neutral button closes the dialog with no change. colorIdx must be a
     * palette index from 0 to 9.
     */
    public void setPaletteColorParameters(final int colorIdx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.palette_color_touch)
                .setPositiveButton(R.string.palette_change_color, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The picker offers the mColors resource colors and preselects the entry's
                        // current color.
                        final ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(
                                R.string.color_picker_default_title, mColors,
                                mNfcCube.getLampPalette().getItemColor(colorIdx), 3,
                                1);

                        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch
                                .OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int color) {
                                // The choice is written to the application object first, so that
                                // updateUI, which reads back from the lamp palette, shows it.
                                mNfcCube.setItemColor(colorIdx, color);

                                updateUI();

                            }
                        });

                        colorPickerDialog.show(getFragmentManager(),
                                getString(R.string.color_picker_default_title));

                    }
                })

                .setNegativeButton(R.string.palette_change_time, new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        View pickTimeDialogView = LayoutInflater.from(getActivity()).inflate(R
                                .layout.dialog_time, null);

                        final TextView selectedTimeTextView = (TextView) pickTimeDialogView
                                .findViewById(R.id.selected_time_text);

                        final NumberPicker npSec = (NumberPicker) pickTimeDialogView.findViewById
                                (R.id.time_dialog_sec);

                        final NumberPicker npMSec = (NumberPicker) pickTimeDialogView
                                .findViewById(R.id.time_dialog_msec);

                        // Seconds run from 0 to 3 and tenths from 0 to 9, so the longest time is
                        // 3.9 s, stored as 39.
                        npSec.setMaxValue(3);
                        npSec.setMinValue(0);
                        npSec.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                String selectedTime = selectedTimeTextView.getText().toString();
                                // Falling below 0.5 s here only shows a toast and the picker keeps
                                // the value; the time is actually refused when Ok is pressed.
                                Float currentValue = Float.parseFloat(String.format("%d.%d",
                                        npSec.getValue(), npMSec.getValue()));

                                if (currentValue < 0.5) {
                                    Toast.makeText(mNfcCube, "Value lower than 0.5s not allowed!",
                                            Toast.LENGTH_SHORT).show();
                                }

                                // The label has the form s.t, with the seconds digit at index 0
                                // and the tenths digit at index 2. This keeps the tenths and puts
                                // in the new seconds, so 1.5 becomes 3.5 when the seconds change
                                // to 3.
                                String two = selectedTime.substring(2, 3);
                                String result = String.valueOf(newVal) + "." + two;

                                selectedTimeTextView.setText(result);
                            }
                        });

                        npMSec.setMaxValue(9);
                        npMSec.setMinValue(0);
                        npMSec.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                String selectedTime = selectedTimeTextView.getText().toString();
                                Float currentValue = Float.parseFloat(String.format("%d.%d",
                                        npSec.getValue(), npMSec.getValue()));
                                if (currentValue < 0.5) {
                                    Toast.makeText(mNfcCube, "Value lower than 0.5s not allowed!",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // This keeps the seconds digit at index 0 and replaces the tenths,
                                // so 2.0 becomes 2.7 when the tenths change to 7.
                                String one = selectedTime.substring(0, 1);
                                String result = one + "." + String.valueOf(newVal);

                                selectedTimeTextView.setText(result);
                            }
                        });

                        // The stored tenths are split the same way as for the labels: 25 starts
                        // the wheels at 2 and 5.
                        int npsecTime = mNfcCube.getLampPalette().getItemTime(colorIdx)/10;
                        int npMsecTime = mNfcCube.getLampPalette().getItemTime(colorIdx)%10;

                        npSec.setValue(npsecTime);
                        npMSec.setValue(npMsecTime);
                        // The label must already hold a three-character s.t text before any wheel
                        // moves, because both listeners cut digits out of it with substring.
                        selectedTimeTextView.setText(String.format("%d.%d", npsecTime, npMsecTime));

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder
                                (getActivity());
                        alertDialogBuilder.setTitle("Select the number");
                        alertDialogBuilder.setView(pickTimeDialogView);
                        // Because the dialog is not cancelable, it closes only through its Ok or
                        // Cancel button.
                        alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new
                                DialogInterface     // An interface for defining click events.
                                .OnClickListener() {
                                    @Override
                                    // The onClick() method takes the dialog the user selected and an
                                    // integer constant as arguments
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The value is recomputed from the wheels, not from the
                                        // label, so the label text has no effect on what is saved.
                                        Float currentValue = Float.parseFloat(String.format("%d" +
                                                        ".%d", npSec.getValue(),
                                                npMSec.getValue()));

                                        // A time under 0.5 s is refused: only a toast appears, and
                                        // the stored time stays as it was.
                                        if (currentValue < 0.5) {
                                            Toast.makeText(mNfcCube, "Value lower than 0.5s is not " +
                                                            "allowed!",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {

                                            // The time is converted back to tenths to match the
                                            // split above, so 2 seconds and 5 tenths are saved as
                                            // 25.
                                            mNfcCube.setItemTime(colorIdx, (npSec.getValue() * 10)
                                                    + npMSec.getValue()
                                            );
                                            updateUI();
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                })

                .setNeutralButton(R.string.palette_dismiss, new DialogInterface
                        .OnClickListener() {
                    // The handler does nothing, so this button only closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.create().show();
    }


    private void updateUI() {
        // The color cache is refreshed first, because setupColorSwatches paints the swatches from
        // mColorPaletteArray.
        for (int i = 0; i < Lamp.COLOR_ITEMS; i++) {
            mColorPaletteArray[i] = mNfcCube.getLampPalette().getItemColor(i);
            mColorPaletteTimeArray[i] = String.format("%d.%d ", mNfcCube.getLampPalette().getItemTime
                    (i)/10,
                    mNfcCube.getLampPalette().getItemTime(i)%10);
           
            // The ring is cleared and built again from new frames, so each swatch and label shows
            // the current palette values.
            circleLayout.removeAllViews();
            for (FrameLayout swatch : setupColorSwatches()) {
                circleLayout.addView(swatch);
            }
        }
    }
}
