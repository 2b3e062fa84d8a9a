/*
 * Robolectric tests of the screens reached through the navigation drawer, each starting from a
 * fresh Phone. They drive the palette circle and its dialogs, the set-colour picker, the mood and
 * access toggles and the two pairing forms. Each test then checks what lands in NfcCube and, for
 * the Type 2 modes, the NDEF message written to a Type 2 tag held to the phone. Helpers click
 * dialog buttons, locate picker swatches in their rows of three, search a view tree by class and
 * set a palette item's time through two dialogs.
 */
package com.ralvelor.nfccube.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralvelor.nfccube.Phone;
import com.ralvelor.nfccube.R;
import com.ralvelor.nfccube.gui.custom.CircleLayout;
import com.ralvelor.nfccube.lamp.Lamp;
import com.ralvelor.nfccube.nfctag.CubeTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xdty.preference.colorpicker.ColorPickerPalette;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * This is a field initialiser and JUnit creates a new test instance per test, so each test
     * gets a new phone and activity.
     */
    private final Phone phone = new Phone();

    /**
     * Holds a blank Type 2 tag and waits until it has been written exactly once, because the write
     * happens in background work. The returned message is whatever the current mode produced.
     */
    private NdefMessage writeType2Tag() {
        CubeTag tag = new CubeTag(Ndef.TYPE_2, null);
        phone.hold(tag);
        Phone.await(() -> tag.writes() == 1);
        return tag.message();
    }

    /**
     * Clicks a button of the most recent dialog, which must be an AlertDialog. It then runs queued
     * main-looper work so the click's effects are visible.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Phone.idle();
    }

    /**
     * Picker swatches sit in rows of three, so item i is child i % 3 of row i / 3. For example,
     * item 7 is the second swatch of the third row.
     */
    private static View swatch(ViewGroup palette, int i) {
        return ((ViewGroup) palette.getChildAt(i / 3)).getChildAt(i % 3);
    }

    /**
     * Depth-first search that checks the root itself first. It returns the first view of the given
     * type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the item's dialog and takes its negative button to reach the time dialog. It then sets
     * whole seconds and tenths and confirms. For example, 2 seconds and 5 tenths store a time of
     * 25.
     */
    private void setTime(int palette, int seconds, int tenths) {
        CircleLayout circle = phone.view(R.id.circleLayout);
        ((ViewGroup) circle.getChildAt(palette)).getChildAt(0).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) timeDialog.findViewById(R.id.time_dialog_sec)).setValue(seconds);
        ((NumberPicker) timeDialog.findViewById(R.id.time_dialog_msec)).setValue(tenths);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    private String timeLabel(int i) {
        CircleLayout circle = phone.view(R.id.circleLayout);
        return ((TextView) circle.getChildAt(i).findViewById(R.id.tagText)).getText().toString();
    }

    @Test
    public void paletteScreenPlacesTenSwatchesOnTheCircleAndEditsTheirTimes() {
        phone.open(R.id.nav_color_set_palette);
        CircleLayout circle = phone.view(R.id.circleLayout);

        // The palette shows ten items, each a frame placed by CircleLayout.
        assertEquals(10, circle.getChildCount());
        float cx = circle.getWidth() / 2f, cy = circle.getHeight() / 2f;
        double radius = 0;
        for (int i = 0; i < 10; i++) {
            View frame = circle.getChildAt(i);
            assertTrue(frame.getLeft() >= 0 && frame.getTop() >= 0
                    && frame.getRight() <= circle.getWidth()
                    && frame.getBottom() <= circle.getHeight());
            // Distance from the circle's centre to the frame's centre. The first must be positive,
            // and each later one within 2 pixels of the previous, allowing for rounding to whole
            // pixels.
            double r = Math.hypot((frame.getLeft() + frame.getRight()) / 2f - cx,
                    (frame.getTop() + frame.getBottom()) / 2f - cy);
            assertTrue(i == 0 ? r > 0 : Math.abs(r - radius) < 2);
            radius = r;
            // Every item starts with time 5, shown as half a second.
            assertEquals("0.5 s", timeLabel(i));
        }

        setTime(2, 2, 5);
        assertEquals(25, phone.cube.getLampPalette().getItemTime(2));
        assertEquals("2.5 s", timeLabel(2));

        // 0.4 seconds is below the minimum, so a toast appears and the stored time stays at 25.
        setTime(2, 0, 4);
        assertEquals("Value lower than 0.5s is not allowed!", ShadowToast.getTextOfLatestToast());
        assertEquals(25, phone.cube.getLampPalette().getItemTime(2));

        // The reset button replaces the palette object, and item 2's label goes back to 0.5 s.
        Lamp before = phone.cube.getLampPalette();
        phone.view(R.id.palette_set).performClick();
        assertNotSame(before, phone.cube.getLampPalette());
        assertEquals("0.5 s", timeLabel(2));
    }

    @Test
    public void paletteScreenChangesAColourThroughThePicker() {
        phone.open(R.id.nav_color_set_palette);
        CircleLayout circle = phone.view(R.id.circleLayout);
        int[] colors = phone.activity.getResources().getIntArray(R.array.palette_array);
        int before = phone.cube.getLampPalette().getItemColor(3);
        View old = circle.getChildAt(3);

        ((ViewGroup) old).getChildAt(0).performClick();
        // The neutral button closes the dialog with nothing changed: the colour is the same and so
        // is the frame object.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(before, phone.cube.getLampPalette().getItemColor(3));
        assertSame(old, circle.getChildAt(3));

        ((ViewGroup) old).getChildAt(0).performClick();
        // The positive button opens the colour picker. Clicking swatch 8 stores that palette
        // colour, closes the picker and rebuilds the frame, so a new view sits at index 3.
        click(DialogInterface.BUTTON_POSITIVE);
        Dialog picker = ShadowDialog.getLatestDialog();
        swatch(find(picker.getWindow().getDecorView(), ColorPickerPalette.class), 8)
                .performClick();
        Phone.idle();

        assertEquals(colors[8], phone.cube.getLampPalette().getItemColor(3));
        assertTrue(!picker.isShowing());
        assertNotSame(old, circle.getChildAt(3));
    }

    @Test
    public void setColourScreenShowsAndChecksThePickedColour() {
        phone.open(R.id.nav_color_set_color);
        ColorPickerPalette palette = phone.view(R.id.color_set_color);
        int[] colors = phone.activity.getResources().getIntArray(R.array.palette_array);

        // Clicking the eighth swatch stores its colour and splits it into the R, G and B fields,
        // two hex digits each. The assertion compares them joined together.
        swatch(palette, 7).performClick();

        assertEquals(colors[7], phone.cube.getColor());
        assertEquals(String.format("%06X", colors[7] & 0xFFFFFF),
                ((TextView) phone.view(R.id.color_set_r)).getText().toString()
                        + ((TextView) phone.view(R.id.color_set_g)).getText()
                        + ((TextView) phone.view(R.id.color_set_b)).getText());
        // Only the picked swatch is marked selected; swatch 0 is checked as a sample of the
        // others.
        assertTrue(swatch(palette, 7).isSelected());
        assertTrue(!swatch(palette, 0).isSelected());
    }

    @Test
    public void moodToggleSwitchesTheIconAndTheMoodWritten() {
        phone.open(R.id.nav_mood);
        TextView icon = phone.view(R.id.mood_icon);
        View toggle = phone.view(R.id.mood_change);
        // Robolectric's typeface shadow records the asset path the font was loaded from, so this
        // shows the icon view uses the icon font.
        assertEquals("fonts/fontawesome-webfont.ttf",
                shadowOf(icon.getTypeface()).getFontDescription().getFamilyName());

        // Each click flips the mood: first to the frown and a MOOD DECREASE write, then back to
        // the smile and MOOD INCREASE.
        toggle.performClick();
        assertEquals(phone.activity.getString(R.string.fa_frown), icon.getText().toString());
        assertEquals("MOOD DECREASE", Phone.text(writeType2Tag()));

        toggle.performClick();
        assertEquals(phone.activity.getString(R.string.fa_smile), icon.getText().toString());
        assertEquals("MOOD INCREASE", Phone.text(writeType2Tag()));
    }

    @Test
    public void accessToggleSwitchesTheIconAndTheAccessWritten() {
        phone.open(R.id.nav_access);
        TextView icon = phone.view(R.id.access_icon);
        ((EditText) phone.view(R.id.access_name)).setText("Alice");

        phone.view(R.id.access_change).performClick();
        assertEquals(phone.activity.getString(R.string.fa_access_denied), icon.getText().toString());
        // The first record is an Android application record of type android.com:pkg, and the
        // second carries the typed name in an FN: line. The third is a text record whose text,
        // after the three-byte status and language prefix, is the access state.
        NdefRecord[] records = writeType2Tag().getRecords();
        assertEquals("android.com:pkg", new String(records[0].getType()));
        assertTrue(new String(records[1].getPayload()).contains("FN:Alice\n"));
        assertEquals("ACCESS DENIED", new String(records[2].getPayload()).substring(3));

        phone.view(R.id.access_change).performClick();
        assertEquals(phone.activity.getString(R.string.fa_access_granted), icon.getText().toString());
        assertEquals("ACCESS GRANTED",
                new String(writeType2Tag().getRecords()[2].getPayload()).substring(3));
    }

    @Test
    public void bluetoothPairingWritesTheTypedAddressOnlyWhenComplete() {
        phone.open(R.id.nav_paring_bluetooth);
        EditText mac = phone.view(R.id.paring_bluetooth_mac);
        byte[] address = {(byte) 0xa0, (byte) 0xb1, (byte) 0xc2, (byte) 0xd3, (byte) 0xe4,
                (byte) 0xf5};

        // A full 12-digit address is stored, so the payload of the single Bluetooth out-of-band
        // record ends with the six bytes it encodes.
        mac.setText("a0b1c2d3e4f5");
        NdefRecord[] records = writeType2Tag().getRecords();
        assertEquals(1, records.length);
        assertEquals("application/vnd.bluetooth.ep.oob", records[0].toMimeType());
        byte[] payload = records[0].getPayload();
        assertTrue(Arrays.equals(address, Arrays.copyOfRange(payload, payload.length - 6,
                payload.length)));
        assertNull(mac.getError());

        // An incomplete address only sets an error and keeps the earlier address stored, so the
        // next write still carries a0 b1 c2 d3 e4 f5.
        mac.setText("a0b1c");
        assertNotNull(mac.getError());
        payload = writeType2Tag().getRecords()[0].getPayload();
        assertTrue(Arrays.equals(address, Arrays.copyOfRange(payload, payload.length - 6,
                payload.length)));
    }

    @Test
    public void wifiPairingWritesTheTypedNetwork() {
        phone.open(R.id.nav_paring_wifi);

        ((EditText) phone.view(R.id.paring_wifi_network)).setText("HomeNet");

        // Wi-Fi pairing writes one record of the Wi-Fi Simple Config MIME type, and its payload
        // contains the network name as typed.
        NdefRecord[] records = writeType2Tag().getRecords();
        assertEquals(1, records.length);
        assertEquals("application/vnd.wfa.wsc", records[0].toMimeType());
        assertTrue(new String(records[0].getPayload()).contains("HomeNet"));
    }
}
