/*
 * Robolectric tests of NfcCubeActivity driven through Phone, which starts the activity as if from
 * the launcher on a device with NFC. They cover the starting history screen and the foreground NFC
 * dispatch that is on while the activity is resumed and off once it pauses. They also cover the
 * seven drawer entries and the NFC mode each one sets, the history screen's two shortcut buttons,
 * back handling while the drawer is open, and the About screen reached from the options menu.
 */
package com.ralvelor.nfccube.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvelor.nfccube.Phone;
import com.ralvelor.nfccube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NfcCubeActivityTest {

    @Test
    public void startsOnTheHistoryScreenWithNfcDispatchWhileResumed() {
        Phone phone = new Phone();

        assertEquals(View.VISIBLE, phone.view(R.id.history_tap_phone).getVisibility());
        assertEquals(View.GONE, phone.view(R.id.history_colors).getVisibility());
        // The drawer menu holds exactly seven items.
        assertEquals(7, ((NavigationView) phone.view(R.id.nav_view)).getMenu().size());
        // ShadowNfcAdapter records which activity last enabled foreground dispatch and which last
        // disabled it. The two assertions therefore show dispatch is on after setup and off after
        // pause.
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(phone.activity));
        assertSame(phone.activity, nfc.getEnabledActivity());
        phone.controller.pause();
        assertSame(phone.activity, nfc.getDisabledActivity());
    }

    @Test
    public void eachDrawerEntryShowsItsScreenAndSetsTheNfcMode() {
        Phone phone = new Phone();
        // Each entry's position matches the NFC mode it sets: entry i sets mode i. For example,
        // the Bluetooth pairing entry at index 3 sets mode 3.
        int[] entries = {R.id.nav_color_history, R.id.nav_color_set_palette,
                R.id.nav_color_set_color, R.id.nav_paring_bluetooth, R.id.nav_paring_wifi,
                R.id.nav_mood, R.id.nav_access};
        String[] screens = {NfcCubeActivity.FRAG_COLOR_HISTORY, NfcCubeActivity.FRAG_COLOR_PALETTE,
                NfcCubeActivity.FRAG_COLOR_SET, NfcCubeActivity.FRAG_PARING_BLUETOOTH,
                NfcCubeActivity.FRAG_PARING_WIFI, NfcCubeActivity.FRAG_MOOD,
                NfcCubeActivity.FRAG_ACCESS};

        // The walk goes from the last entry backwards, so every entry, history included, is opened
        // while a different screen is showing.
        for (int mode = entries.length - 1; mode >= 0; mode--) {
            phone.open(entries[mode]);
            assertEquals(mode, phone.cube.getNfcMode());
            assertTrue(phone.activity.getFragmentManager().findFragmentByTag(screens[mode])
                    .isVisible());
        }
    }

    @Test
    public void historyButtonsOpenTheSetColourAndPaletteScreens() {
        Phone phone = new Phone();
        for (int id : new int[] {R.id.history_button_color, R.id.history_button_pallet}) {
            View button = phone.view(id);
            // The label is the second child of the button's parent. It must be visible and carry
            // the same text as the button's content description.
            TextView word = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
            assertTrue(word.isShown());
            assertEquals(button.getContentDescription().toString(), word.getText().toString());
        }

        // The colour button leads to mode 2 and the set-colour palette. The palette button below
        // leads to mode 1 and the circle of palette items.
        phone.view(R.id.history_button_color).performClick();
        Phone.idle();
        assertEquals(2, phone.cube.getNfcMode());
        assertTrue(phone.view(R.id.color_set_color).isShown());

        // The test returns to history first, since the palette button lives on that screen.
        phone.open(R.id.nav_color_history);
        phone.view(R.id.history_button_pallet).performClick();
        Phone.idle();
        assertEquals(1, phone.cube.getNfcMode());
        assertTrue(phone.view(R.id.circleLayout).isShown());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeAnythingElse() {
        Phone phone = new Phone();
        DrawerLayout drawer = phone.view(R.id.drawer_layout);
        // The drawer is opened without animation, so it is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);

        phone.activity.onBackPressed();
        // the close animation's frames: Robolectric draws none
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the clock has advanced, computeScroll lets the drawer's drag helper settle at the
        // closed position.
        drawer.computeScroll();
        Phone.idle();

        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The history screen is still shown, so back only closed the drawer and did not change the
        // screen.
        assertTrue(phone.view(R.id.history_tap_phone).isShown());
    }

    @Test
    public void optionsMenuAboutOpensTheAboutScreen() {
        Phone phone = new Phone();

        // In Robolectric the menu click only records the start intent, so the About activity is
        // built from that intent by hand.
        shadowOf(phone.activity).clickMenuItem(R.id.action_about);
        Intent started = shadowOf(phone.activity).getNextStartedActivity();

        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // AboutActivity sets a bare TextView as its content view, so that view is the first child
        // of android.R.id.content.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
    }
}
