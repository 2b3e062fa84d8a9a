/*
 * Holds the app-wide state that the screens share through the Application object: the chosen NFC
 * mode, the colour, the Bluetooth MAC, the Wi-Fi name, the mood and access settings, an editable
 * palette Lamp, and the last history Lamp read from the cube along with its read time. The screens
 * write settings through the setters. When a tag is discovered, getNdefMessage turns the current
 * mode and settings into the message to write, after checking the tag type. Palette mode reads
 * mLampPaletteData directly, so getLampPalette or setLampPalette must have created it first.
 * Static helpers convert between hex strings and bytes and join arrays.
 */
package com.ralvelor.nfccube;

import android.app.Application;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;
import android.util.Log;

import com.ralvelor.nfccube.exceptions.WrongTagException;
import com.ralvelor.nfccube.exceptions.WrongTagExceptionT2;
import com.ralvelor.nfccube.exceptions.WrongTagExceptionT4;
import com.ralvelor.nfccube.lamp.Lamp;
import com.ralvelor.nfccube.lamp.LampException;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NfcCube extends Application {
	/**
	 * Maximum age, in whole seconds, at which history data still counts as fresh in hasLampData.
	 */
	private static final int DATA_FRESHNESS_TIMEOUT = 30;
	/**
	 * The mode constants pick which message getNdefMessage builds; read-history mode builds none.
	 */
	public static final int NFC_MODE_READ_HISTORY = 0;
	public static final int NFC_MODE_WRITE_PALETTE = 1;
	public static final int NFC_MODE_WRITE_COLOR = 2;
	public static final int NFC_MODE_WRITE_PARING_BLUETOOTH = 3;
	public static final int NFC_MODE_WRITE_PARING_WIFI = 4;
	public static final int NFC_MODE_WRITE_MOOD = 5;
	public static final int NFC_MODE_WRITE_ACCESS = 6;

	private static final String TAG = NfcCube.class.getName();
	// lamp data read from the color cube
	private Lamp mLampHistoryData;
	/**
	 * Set together with mLampHistoryData in setLampData; used for the freshness check and the
	 * "Read at" text.
	 */
	private Date mLampDataTime;
	// defaults
	private int mNfcMode = NFC_MODE_READ_HISTORY;
	private int mColor = Color.RED;
	/**
	 * Default bytes used for Bluetooth pairing until setMac replaces them.
	 */
	private byte mMac[] = { (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd,
			(byte) 0xee, (byte) 0xff };
	private String mWifiNetwork = "MyWifiNetwork";
	private String mUserName = "My Name";
	private Lamp mLampPaletteData;
	private boolean mMood;
	private boolean mAccess;
	/**
	 * Counter raised on each setColor; its accessors are synchronized.
	 */
	private int mLastId;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Data is fresh only if a history exists and at most 30 whole seconds have passed; toSeconds
	 * truncates, so 30.9 s counts as 30 (fresh) and 31 s is stale.
	 */
	public boolean hasLampData() {
		boolean stale = false;
		if (null != mLampHistoryData) {
			if (null != mLampDataTime) {
				Date now = new Date();
				long diff = now.getTime() - mLampDataTime.getTime();
				long diffSecond = TimeUnit.MILLISECONDS.toSeconds(diff);
				if (diffSecond > DATA_FRESHNESS_TIMEOUT)
					stale = true;
			}
		} else {
			stale = true;
		}
		return !stale;
	}

	/**
	 * Replaces the palette with a new resource-built Lamp, which drops any setItemTime or
	 * setItemColor edits.
	 */
	public void setLampPalette() {
		mLampPaletteData = new Lamp(getResources());
	}

	/**
	 * Builds the palette on first use, so later item edits all go to the same instance.
	 */
	public Lamp getLampPalette() {
		if (null == mLampPaletteData) {
			mLampPaletteData = new Lamp(getResources());
		}
		return mLampPaletteData;
	}
	
	public synchronized int getLastId() {
		return mLastId;
	}

	public synchronized void incLastId() {
		mLastId++;
	}

	public Lamp getLampHistory() {
		return mLampHistoryData;
	}

	/**
	 * Must only be called after setLampData has run; ColorHistoryFragment ensures this by checking
	 * hasLampData first.
	 */
	public String getLampDataTime() {
		return mLampDataTime.toString();
	}

	public void setLampData(byte[] raw) throws LampException {
		Log.d(TAG, "raw data: " + byteArrayToHex(raw));
		// Clearing first means that if parsing throws LampException, no old history survives, and
		// hasLampData then reports false while the old timestamp stays.
		mLampHistoryData = null;
		mLampHistoryData = new Lamp(raw);
		mLampDataTime = new Date();
	}
	
	public int getNfcMode() {
		return mNfcMode;
	}

	public void setNfcMode(int nfcMode) {
		mNfcMode = nfcMode;
	}
	
	public int getColor() {
		return mColor;
	}
	
	public void setColor(int color) {
		// The counter is raised before the colour is stored, once per call even if the colour is
		// unchanged.
		incLastId();
		mColor = color;
	}
	
	public void setAccess(boolean access, String userName) {
		mAccess = access;
		mUserName = userName;
	}
	
	public String getUserName() {
		return mUserName;
	}
		
	/**
	 * Each write mode checks the discovered tech string and throws the exception for the required
	 * tag type. A colour write accepts type 2 or type 4 and builds a different message for each.
	 * Read-history and unknown modes return null.
	 */
	public NdefMessage getNdefMessage(String techDiscovered)
			throws WrongTagException, WrongTagExceptionT2, WrongTagExceptionT4 {
		NdefMessage ndef = null;

		switch (mNfcMode) {
		case NFC_MODE_WRITE_PALETTE:
			if (!Ndef.NFC_FORUM_TYPE_4.equals(techDiscovered))
				throw new WrongTagExceptionT4();
			ndef = mLampPaletteData.makePaletteNdefMessage();
			break;
		case NFC_MODE_WRITE_COLOR:
			if (Ndef.NFC_FORUM_TYPE_2.equals(techDiscovered)) {
				ndef = Lamp.makeSetColorNdefMessageTagType2(mColor);
			} else {
				if (!Ndef.NFC_FORUM_TYPE_4.equals(techDiscovered))
					throw new WrongTagException();
				ndef = Lamp.makeSetColorNdefMessageTagType4(mColor);
			}
			break;
		case NFC_MODE_WRITE_PARING_BLUETOOTH:
			if (!Ndef.NFC_FORUM_TYPE_2.equals(techDiscovered))
				throw new WrongTagExceptionT2();
			ndef = Lamp.makeParingBluetoothNdefMessage(mMac);
			break;
		case NFC_MODE_WRITE_PARING_WIFI:
			if (!Ndef.NFC_FORUM_TYPE_2.equals(techDiscovered))
				throw new WrongTagExceptionT2();
			ndef = Lamp.makeParingWiFiNdefMessage(mWifiNetwork);
			break;
		case NFC_MODE_WRITE_MOOD:
			if (!Ndef.NFC_FORUM_TYPE_2.equals(techDiscovered))
				throw new WrongTagExceptionT2();
			ndef = Lamp.makeSetMood(mMood);
			break;
		case NFC_MODE_WRITE_ACCESS:
			if (!Ndef.NFC_FORUM_TYPE_2.equals(techDiscovered))
				throw new WrongTagExceptionT2();
			ndef = Lamp.makeSetAccess(mAccess,mUserName);
			break;
		case NFC_MODE_READ_HISTORY:
		default:
			break;
		}
		return ndef;
	}
	
	/**
	 * Expects hex digits with no separators, for example "AABBCCDDEEFF" gives six bytes.
	 */
	public void setMac(String mac) {
		mMac = hexStringToByteArray(mac);
	}
	
	public void setWifiNetwork(String wifi) {
		mWifiNetwork = wifi;
	}
	
	public void setMood(boolean mood) {
		mMood = mood;
	}
	
	public void setItemTime(int idx, int time) {
		getLampPalette().setItemTime(idx, time);
	}

	public void setItemColor(int idx, int color) {
		getLampPalette().setItemColor(idx, color);
	}
	
    /**
     * Each pair of characters becomes one byte (high nibble shifted by 4 plus low nibble), for
     * example "1F" gives 1<<4 + 15 = 31. The input must have an even length.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

	/**
	 * Two upper-case hex characters per byte. Masking with 0xFF undoes sign extension: byte 0xAB
	 * is -85, masked it is 171, 171>>>4 = 10 gives 'A' and 171&0x0F = 11 gives 'B'.
	 */
	static public String byteArrayToHex(byte[] ba) {
		String s;

		if (ba.length == 0) {
			s = "";
		} else {
			final char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7',
					'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			char[] hexChars = new char[ba.length * 2];
			int v;
			for (int j = 0; j < ba.length; j++) {
				v = ba[j] & 0xFF;
				hexChars[j * 2] = hexArray[v >>> 4];
				hexChars[j * 2 + 1] = hexArray[v & 0x0F];
			}
			s = new String(hexChars);
		}
		return s;
	}

	/**
	 * Returns a new array with a's bytes followed by b's; neither input is changed.
	 */
	public static byte[] byteArrayAppend(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/**
	 * Skips null arrays in rest, but first must be non-null; copyOf gives the result first's
	 * runtime array type.
	 */
	public static <T> T[] concatAll(T[] first, T[]... rest) {
		int totalLength = first.length;
		for (T[] array : rest) {
			if (array != null) {
				totalLength += array.length;
			}
		}
		T[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (T[] array : rest) {
			if (array != null) {
				System.arraycopy(array, 0, result, offset, array.length);
				offset += array.length;
			}
		}
		return result;
	}
}
