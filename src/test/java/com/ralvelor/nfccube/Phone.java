package com.ralvelor.nfccube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.ralvelor.nfccube.gui.NfcCubeActivity;
import com.ralvelor.nfccube.nfctag.CubeTag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The app on a phone with NFC, started from the launcher; tags reach it as Android's NFC dispatch
 * hands them on.
 */
public class Phone {
    public final ActivityController<NfcCubeActivity> controller;
    public final NfcCubeActivity activity;
    public final NfcCube cube;

    public Phone() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        controller = Robolectric.buildActivity(NfcCubeActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        cube = (NfcCube) activity.getApplication();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background work, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks a screen from the navigation drawer. */
    public void open(int navId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(navId, 0);
        idle();
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public void hold(CubeTag tag) {
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        idle();
    }

    /** The text of a text record, without its status byte and language code. */
    public static String text(NdefMessage message) {
        return new String(message.getRecords()[0].getPayload()).substring(3);
    }

    /**
     * An 89-byte lamp record: the mode, ten items (the first of the given colour with time 90, the
     * others green with time 5), a separator and firmware 1.2.
     */
    public static String lampData(String mode, String firstColor) {
        StringBuilder data = new StringBuilder(mode).append(firstColor).append("90");
        for (int i = 1; i < 10; i++) {
            data.append("00FF0005");
        }
        return data.append(";F=000C").toString();
    }

    public static NdefMessage lampRecord(String data) {
        return new NdefMessage(NdefRecord.createMime("application/com.ralvelor.nfccube",
                data.getBytes()));
    }
}
