/*
 * Robolectric tests of ColorChooserActivity, started through its makeIntent in both the COLOR and
 * the PALETTE type. They check that each of the twelve swatches is labelled with its own
 * background colour as spaced hex. They also check that a click stores the colour in the right
 * place in NfcCube and finishes the activity.
 */
package com.ralvelor.nfccube.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorChooserActivityTest {
    private final NfcCube cube = (NfcCube) RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through its lifecycle, so the views exist before they are read.
     * idx is the palette item that PALETTE mode edits.
     */
    private ColorChooserActivity start(int type, int idx) {
        return Robolectric.buildActivity(ColorChooserActivity.class,
                ColorChooserActivity.makeIntent(cube, type, idx)).setup().get();
    }

    @Test
    public void showsTwelveLabelledColoursAndAClickSetsTheColour() {
        ColorChooserActivity chooser = start(ColorChooserActivity.COLOR, 0);

        for (int i = 0; i < 12; i++) {
            // Swatch ids are looked up by name, color_chooser_00 to color_chooser_11, so the loop
            // can go over plain numbers.
            TextView swatch = chooser.findViewById(chooser.getResources().getIdentifier(
                    String.format("color_chooser_%02d", i), "id", chooser.getPackageName()));
            int color = ((ColorDrawable) swatch.getBackground()).getColor();
            // The expected label is the low 24 bits as six hex digits, with a space after every
            // pair except the last. For example, 0xFF8000 gives "FF 80 00".
            assertEquals(String.format("%06X", color & 0xFFFFFF).replaceAll("(..)(?!$)", "$1 "),
                    swatch.getText().toString());
        }
        chooser.findViewById(R.id.color_chooser_07).performClick();

        assertEquals(chooser.getResources().getColor(R.color.palette_blue), cube.getColor());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void inPaletteModeAClickSetsTheGivenPaletteItem() {
        // The current colour is saved first, to show that PALETTE mode leaves it unchanged.
        int color = cube.getColor();
        ColorChooserActivity chooser = start(ColorChooserActivity.PALETTE, 4);

        chooser.findViewById(R.id.color_chooser_05).performClick();

        assertEquals(chooser.getResources().getColor(R.color.palette_dark_green),
                cube.getLampPalette().getItemColor(4));
        assertEquals(color, cube.getColor());
        assertTrue(chooser.isFinishing());
    }
}
