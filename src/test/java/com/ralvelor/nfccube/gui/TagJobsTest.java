/*
 * Robolectric tests that hold CubeTag objects (Type 1, 2 or 4, or unformatted) to a Phone and
 * check the job NfcCubeActivity runs for each. The jobs are reading the colour history, writing a
 * colour or a palette, rejecting the wrong tag type with a toast, formatting blank tags, and
 * keeping a Type 4 tag connected for live updates. Background work is awaited by polling the tag's
 * write count, its message or the latest toast while the main looper runs.
 */
package com.ralvelor.nfccube.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.tech.Ndef;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvelor.nfccube.Phone;
import com.ralvelor.nfccube.R;
import com.ralvelor.nfccube.lamp.Lamp;
import com.ralvelor.nfccube.nfctag.CubeTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Every job that ends at the cube's tag, run from NfcCubeActivity with the tag stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TagJobsTest {
    /**
     * Each test gets a fresh phone, which opens on the history screen in mode 0.
     */
    private final Phone phone = new Phone();

    private String text(int id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    private void assertToast(int id) {
        assertEquals(phone.activity.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readsTheColourHistoryFromAType4Tag() {
        // Reading happens in the starting history mode. The record is 89 bytes long and its first
        // colour is FF8000.
        CubeTag tag = new CubeTag(Ndef.TYPE_4, Phone.lampRecord(Phone.lampData("H=", "FF8000")));

        phone.hold(tag);

        assertEquals(View.GONE, phone.view(R.id.history_tap_phone).getVisibility());
        assertEquals(View.VISIBLE, phone.view(R.id.history_colors).getVisibility());
        assertEquals("FF 80 00", text(R.id.history_color_00));
        assertEquals("No Color", text(R.id.history_color_09));
        assertTrue(text(R.id.history_color_time).startsWith("Read at "));
        // The tag is removed at the end, because a Type 4 tag stays connected while it is present.
        tag.remove();
    }

    @Test
    public void rejectsAWrongLampRecordAndType2TagsWhenReading() {
        // One extra character makes the record 90 bytes long, which the length check rejects with
        // a toast. The history colours stay hidden.
        String wrongLength = Phone.lampData("H=", "FF8000") + "0";
        phone.hold(new CubeTag(Ndef.TYPE_4, Phone.lampRecord(wrongLength)));
        assertEquals("NDEF Error: Wrong NDEF Length", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, phone.view(R.id.history_tap_phone).getVisibility());

        // A valid record on a Type 2 tag is refused, because history reading takes Type 4 tags
        // only.
        phone.hold(new CubeTag(Ndef.TYPE_2, Phone.lampRecord(Phone.lampData("H=", "FF8000"))));
        assertToast(R.string.activity_wrong_tag_only_t4);
        assertEquals(View.VISIBLE, phone.view(R.id.history_tap_phone).getVisibility());
    }

    @Test
    public void writesTheChosenColourToType2AndType4Tags() {
        phone.open(R.id.nav_color_set_color);
        CubeTag type2 = new CubeTag(Ndef.TYPE_2, null);
        phone.hold(type2);
        // On a Type 2 tag the set-colour write is a text record of "RGB:" plus six hex digits, red
        // at the start. A Type 4 tag gets "S=" and the same digits.
        Phone.awaitToast(phone.activity.getString(R.string.nfc_written));
        assertEquals("RGB:FF0000", Phone.text(type2.message()));

        CubeTag type4 = new CubeTag(Ndef.TYPE_4, null);
        phone.hold(type4);
        Phone.await(() -> type4.writes() == 1);
        assertEquals("S=FF0000", Phone.text(type4.message()));
        ViewGroup palette = phone.view(R.id.color_set_color);
        ((ViewGroup) palette.getChildAt(2)).getChildAt(1).performClick();
        int color = phone.cube.getColor() & 0xFFFFFF;
        Phone.await(() -> Phone.text(type4.message()).equals(String.format("S=%06X", color)));
        type4.remove();

        // In this mode a Type 1 tag is refused with the generic wrong-tag toast.
        phone.hold(new CubeTag(Ndef.TYPE_1, null));
        assertToast(R.string.activity_wrong_tag);
    }

    @Test
    public void writesThePaletteToType4TagsOnly() {
        phone.open(R.id.nav_color_set_palette);
        phone.hold(new CubeTag(Ndef.TYPE_2, null));
        assertToast(R.string.activity_wrong_tag_only_t4);

        CubeTag tag = new CubeTag(Ndef.TYPE_4, null);
        phone.hold(tag);
        Phone.await(() -> tag.writes() == 1);

        Lamp palette = phone.cube.getLampPalette();
        // The expected record is "P=" followed, for each item, by six hex colour digits and two
        // hex time digits. For example, red with time 5 gives FF000005.
        StringBuilder expected = new StringBuilder("P=");
        for (int i = 0; i < Lamp.COLOR_ITEMS; i++) {
            expected.append(String.format("%06X%02X", palette.getItemColor(i) & 0xFFFFFF,
                    palette.getItemTime(i)));
        }
        assertEquals(expected.toString(), Phone.text(tag.message()));
        tag.remove();
    }

    @Test
    public void type2ModesRejectType4TagsAndFormatUnformattedOnes() {
        phone.open(R.id.nav_mood);
        phone.hold(new CubeTag(Ndef.TYPE_4, null));
        assertToast(R.string.activity_wrong_tag_only_t2);

        // The boolean builds an unformatted tag. With true, formatting succeeds and the mood
        // message is written; with false, formatting fails and the format-failed toast shows.
        CubeTag blank = new CubeTag(true);
        phone.hold(blank);
        Phone.awaitToast(phone.activity.getString(R.string.nfc_format_success));
        assertEquals("MOOD INCREASE", Phone.text(blank.message()));

        phone.hold(new CubeTag(false));
        Phone.awaitToast(phone.activity.getString(R.string.nfc_format_failed));

        // a tag taken away before the write is reported as not written
        CubeTag gone = new CubeTag(Ndef.TYPE_2, null);
        gone.remove();
        phone.hold(gone);
        Phone.awaitToast(phone.activity.getString(R.string.nfc_write_failed));
    }

    @Test
    public void aType4TagStaysConnectedForLiveUpdatesUntilItLeaves() {
        CubeTag tag = new CubeTag(Ndef.TYPE_4, Phone.lampRecord(Phone.lampData("H=", "FF8000")));
        phone.hold(tag);

        phone.open(R.id.nav_color_set_palette);
        // Opening the palette screen while the Type 4 tag is still connected writes the palette to
        // it at once.
        Phone.await(() -> tag.writes() == 1);
        assertTrue(Phone.text(tag.message()).startsWith("P="));

        // the lamp takes the palette and updates its record
        tag.ndefWrite(0, Phone.lampRecord(Phone.lampData("P=", "0000FF")));
        // Back on the history screen, the record the lamp rewrote is shown without another hold,
        // with first colour 0000FF.
        phone.open(R.id.nav_color_history);
        Phone.await(() -> text(R.id.history_color_00).equals("00 00 FF"));

        // once the tag has left, the one-shot writes that queue behind the task run again
        tag.remove();
        // Mood mode writes once to a Type 2 tag, and the write count reaching one shows the queue
        // has moved on.
        phone.open(R.id.nav_mood);
        CubeTag next = new CubeTag(Ndef.TYPE_2, null);
        phone.hold(next);
        Phone.await(() -> next.writes() == 1);
    }
}
