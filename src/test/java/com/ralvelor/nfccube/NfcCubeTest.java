/*
 * Robolectric tests of the NfcCube application object and the Lamp record parser, run against the
 * application instance Robolectric creates. They check the message Lamp raises for each missing
 * prefix, which exception getNdefMessage throws for each mode and tag type, and the thirty-second
 * freshness window of stored lamp data. The window is tested by rewinding a private read time
 * through reflection instead of waiting.
 */
package com.ralvelor.nfccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.nfc.tech.Ndef;

import com.ralvelor.nfccube.exceptions.WrongTagException;
import com.ralvelor.nfccube.exceptions.WrongTagExceptionT2;
import com.ralvelor.nfccube.exceptions.WrongTagExceptionT4;
import com.ralvelor.nfccube.lamp.Lamp;
import com.ralvelor.nfccube.lamp.LampException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NfcCubeTest {
    /**
     * Robolectric gives each test a new application, so the NFC mode and the lamp data start from
     * their defaults in every test.
     */
    private final NfcCube cube = (NfcCube) RuntimeEnvironment.getApplication();

    /**
     * Passes only if the Lamp constructor throws LampException with exactly this message. If the
     * constructor accepts the data, fail() throws an AssertionError, which the catch does not
     * intercept.
     */
    private static void assertLampError(String message, String data) {
        try {
            new Lamp(data.getBytes());
            fail();
        } catch (LampException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * The exception's exact class is compared, so a subclass of the expected exception would fail.
     * The AssertionError from fail() is an Error, not an Exception, so it is not caught here.
     */
    private void assertRejected(int mode, String tagType, Class<? extends Exception> error) {
        cube.setNfcMode(mode);
        try {
            cube.getNdefMessage(tagType);
            fail();
        } catch (Exception e) {
            assertEquals(error, e.getClass());
        }
    }

    @Test
    public void lampRecordsNeedTheModeAndFirmwarePrefixes() {
        String data = Phone.lampData("H=", "FF8000");
        // Swapping the first two characters turns the "H=" prefix into "X=" and keeps the 89-byte
        // length, so only the mode check can reject the record.
        assertLampError("No valid mode information present", "X=" + data.substring(2));
        assertLampError("No firmware information present", data.replace("F=", "G="));
    }

    @Test
    public void ndefMessageDependsOnTheModeAndTagType() throws Exception {
        // In the starting mode a Type 4 tag gets no message and no exception is thrown.
        assertNull(cube.getNdefMessage(Ndef.NFC_FORUM_TYPE_4));
        assertRejected(NfcCube.NFC_MODE_WRITE_COLOR, Ndef.NFC_FORUM_TYPE_1, WrongTagException.class);
        assertRejected(NfcCube.NFC_MODE_WRITE_PALETTE, Ndef.NFC_FORUM_TYPE_2,
                WrongTagExceptionT4.class);
        // Relies on the mode constants being consecutive: every mode from Bluetooth pairing
        // through access, both ends included, rejects a Type 4 tag with the Type 2 error.
        for (int mode = NfcCube.NFC_MODE_WRITE_PARING_BLUETOOTH;
                mode <= NfcCube.NFC_MODE_WRITE_ACCESS; mode++) {
            assertRejected(mode, Ndef.NFC_FORUM_TYPE_4, WrongTagExceptionT2.class);
        }
    }

    @Test
    public void historyDataStaysFreshForThirtySeconds() throws Exception {
        assertFalse(cube.hasLampData());
        cube.setLampData(Phone.lampData("H=", "FF8000").getBytes());
        assertTrue(cube.hasLampData());

        Field readTime = NfcCube.class.getDeclaredField("mLampDataTime");
        readTime.setAccessible(true);
        // 29 seconds back is inside the window and 32 seconds back is outside it. This leaves a
        // margin on each side of 30 seconds for the clock to move while the test runs.
        readTime.set(cube, new Date(System.currentTimeMillis() - 29000));
        assertTrue(cube.hasLampData());
        readTime.set(cube, new Date(System.currentTimeMillis() - 32000));
        assertFalse(cube.hasLampData());

        try {
            // A one-byte record must make setLampData throw LampException, and hasLampData still
            // reports false afterwards.
            cube.setLampData(new byte[1]);
            fail();
        } catch (LampException e) {
            assertFalse(cube.hasLampData());
        }
    }
}
