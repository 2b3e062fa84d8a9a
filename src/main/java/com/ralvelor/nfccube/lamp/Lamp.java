/*
 * Builds NDEF messages that send commands to the lamp and holds the lamp's state: a mode, ten
 * ColorItem palette entries and a firmware number. The static factories build text records (a
 * "\002en" prefix followed by a command string), MIME pairing records and a three-record access
 * message. Instance state comes either from random resource colours or from parsing an 89-byte tag
 * payload. The indexed accessors then read or edit the entries, and makePaletteNdefMessage
 * serialises them.
 */
package com.ralvelor.nfccube.lamp;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Log;

import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;

import java.util.Arrays;
import java.util.Random;

public class Lamp {
	public static final int COLOR_ITEMS = 10;
	public static final int MODE_REGULAR = 0;
	public static final int MODE_PALLET = 1;

	private static final int NDEF_LEN = 89;
	private static final String MIME_TYPE_PARING_BLUETOOTH = "application/vnd.bluetooth.ep.oob";
	private static final String MIME_TYPE_PARING_WIFI = "application/vnd.wfa.wsc";
	private static final String MIME_TYPE_VCARD = "text/vcard";
	private static final String MIME_TYPE_ANDROID_PKG = "android.com:pkg";

	private static final byte[] NDEF_WIFI_PART_1 = {(byte) 0x10, (byte) 0x0e, (byte)0x00};
	private static final byte[] NDEF_WIFI_PART_2 = {(byte) 0x10, (byte) 0x45, (byte)0x00};
	private static final byte[] NDEF_WIFI_PART_3 = {
			(byte) 0x10, (byte) 0x20, (byte) 0x00, (byte) 0x06, (byte) 0xf8, (byte) 0xe0, (byte) 0x79, (byte) 0x7c, // MAC Address
			(byte) 0x03, (byte) 0xac, (byte) 0x10, (byte) 0x27, (byte) 0x00, (byte) 0x00,
			(byte) 0x10, (byte) 0x03, (byte) 0x00, (byte) 0x02, (byte) 0x00, (byte) 0x20,
			(byte) 0x10, (byte) 0x0f, (byte) 0x00, (byte) 0x02, (byte) 0x00, (byte) 0x08,
			(byte) 0x10, (byte) 0x49, (byte) 0x00, (byte) 0x06, (byte) 0x00, (byte) 0x37,
			(byte) 0x2a, (byte) 0x00, (byte) 0x01, (byte) 0x20
	};

	private static final byte[] NDEF_ANDROID_PKG = {
		(byte)99, (byte)111, (byte)109, (byte)46, (byte)110, (byte)120, (byte)112, (byte)46, (byte)110, (byte)102, 
		(byte)99, (byte)101, (byte)110, (byte)103, (byte)97, (byte)103, (byte)101, (byte)109, (byte)101, (byte)110, 
		(byte)116, (byte)107, (byte)105, (byte)116 //"com.ralvelor.nfcengagementkit"
	};

	private static final byte[] NDEF_VCARD_PART_1 = {
		(byte)66, (byte)69, (byte)71, (byte)73, (byte)78, (byte)58, (byte)86, (byte)67, (byte)65, (byte)82, 
		(byte)68, (byte)10, (byte)86, (byte)69, (byte)82, (byte)83, (byte)73, (byte)79, (byte)78, (byte)58, 
		(byte)51, (byte)46, (byte)48, (byte)10, (byte)70, (byte)78, (byte)58
	};

	private static final byte[] NDEF_VCARD_PART_2 = {
		(byte)10, (byte)69, (byte)78, (byte)68, (byte)58, (byte)86, (byte)67, (byte)65, (byte)82, (byte)68
	};

	
	private static final String TAG = Lamp.class.getName();

	/**
	 * MODE_REGULAR or MODE_PALLET, as set by a constructor or parseItems.
	 */
	private int mMode;
	private ColorItem mItems[];
	private int mFwVersion;
	private Random mRandom;

	/**
	 * Sends the colour as "RGB:" plus six hex digits, so 0xFF336699 becomes "RGB:336699". Alpha is
	 * ignored. The Type 4 variant below differs only in using the "S=" prefix.
	 */
	public static NdefMessage makeSetColorNdefMessageTagType2(int color) {
		String data = String.format("\002enRGB:%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color));

		Log.d(TAG, "NDEF: " + data);
		return new NdefMessage(
						new NdefRecord(NdefRecord.TNF_WELL_KNOWN, "T".getBytes(), null, data.getBytes()));
	}

	public static NdefMessage makeSetColorNdefMessageTagType4(int color) {
		String data = String.format("\002enS=%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color));

		Log.d(TAG, "NDEF: " + data);
		return new NdefMessage(
						new NdefRecord(NdefRecord.TNF_WELL_KNOWN, "T".getBytes(), null, data.getBytes()));
	}
	
	/**
	 * Writes "P=" followed by ten groups of eight hex digits (R, G, B and time, each %02X). Time 5
	 * becomes "05".
	 */
	public NdefMessage makePaletteNdefMessage() {
		String data = "\002enP=";
		for(int i = 0; i < COLOR_ITEMS; ++i) {
			data += String.format("%02X%02X%02X%02X", Color.red(mItems[i].getColor()), Color.green(mItems[i].getColor()), Color.blue(mItems[i].getColor()), mItems[i].getTime());
		}

		return new NdefMessage(
						new NdefRecord(NdefRecord.TNF_WELL_KNOWN, "T".getBytes(), null, data.getBytes()));
	}

	/**
	 * The two prefix bytes come first and the mac bytes follow unchanged.
	 */
	public static NdefMessage makeParingBluetoothNdefMessage(byte[] mac) {
		byte[] bt_paring_data = {(byte)0x08, (byte)0x00}; // lenght of the MAC address + 2

		bt_paring_data = NfcCube.byteArrayAppend(bt_paring_data, mac); // Add MAC address

		return new NdefMessage(
						new NdefRecord(NdefRecord.TNF_MIME_MEDIA, MIME_TYPE_PARING_BLUETOOTH.getBytes(), null, bt_paring_data)
				);
	}

	/**
	 * Nests the data as PART_1, a length byte, then PART_2, the SSID length, the SSID and PART_3.
	 * For "lamp", the inner block is 3+1+4+36 = 44 bytes, and the payload is 48 bytes.
	 */
	public static NdefMessage makeParingWiFiNdefMessage(String ssid) {
		// The length byte counts the SSID's encoded bytes and wraps above 255.
		byte[] ssidLen = {(byte)ssid.getBytes().length};
		byte[] wifiParingData = NfcCube.byteArrayAppend(NDEF_WIFI_PART_2, ssidLen);
		wifiParingData = NfcCube.byteArrayAppend(wifiParingData, ssid.getBytes());
		wifiParingData = NfcCube.byteArrayAppend(wifiParingData, NDEF_WIFI_PART_3);
		// The length is taken only after PART_3 is appended, so it covers the whole inner block
		// but not PART_1 or the length byte itself.
		byte[] wifiLen = {(byte)wifiParingData.length};
		wifiParingData = NfcCube.byteArrayAppend(wifiLen, wifiParingData);
		wifiParingData = NfcCube.byteArrayAppend(NDEF_WIFI_PART_1, wifiParingData);

		return new NdefMessage(
						new NdefRecord(NdefRecord.TNF_MIME_MEDIA, MIME_TYPE_PARING_WIFI.getBytes(), new byte[] {(byte) 0x30}, wifiParingData)
				);
	}

	public static NdefMessage makeSetMood(boolean decrease) {
		String data;
		
		if(decrease) {
			data = "\002enMOOD DECREASE";
		} else {
			data = "\002enMOOD INCREASE";
		}

		Log.d(TAG, "NDEF: " + data);
		return new NdefMessage(
						new NdefRecord(NdefRecord.TNF_WELL_KNOWN, "T".getBytes(), null, data.getBytes()));
	}

	/**
	 * Returns three records in a fixed order: the external-type package record, a vCard MIME
	 * record with the user name set between the two vCard parts, and the text command.
	 */
	public static NdefMessage makeSetAccess(boolean isDenied, String user) {
		byte[] user_vcard = NfcCube.byteArrayAppend(NDEF_VCARD_PART_1, user.getBytes());
		user_vcard = NfcCube.byteArrayAppend(user_vcard, NDEF_VCARD_PART_2);
		String data;
	
		if(isDenied) {
			data = "\002enACCESS DENIED";
		} else {
			data = "\002enACCESS GRANTED";
		}

		return new NdefMessage(
						new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, MIME_TYPE_ANDROID_PKG.getBytes(), null, NDEF_ANDROID_PKG),
						new NdefRecord(NdefRecord.TNF_MIME_MEDIA, MIME_TYPE_VCARD.getBytes(), null, user_vcard),
						new NdefRecord(NdefRecord.TNF_WELL_KNOWN, "T".getBytes(), null, data.getBytes())
		);
	}

	/**
	 * Starts in palette mode with random palette colours, each with time 5. The palette array
	 * needs at least one entry, because nextInt requires a positive bound.
	 */
	public Lamp(Resources res) {
		mMode = MODE_PALLET;
		mItems = new ColorItem[COLOR_ITEMS];
		// Seeded from the clock, so each instance picks a different set of colours. Entries are
		// drawn independently and may repeat.
		mRandom = new Random(System.currentTimeMillis());


		TypedArray t_palette_array = res.obtainTypedArray(R.array.palette_array);
		int color;

		for(int i = 0; i < COLOR_ITEMS; ++i) {
			color = t_palette_array.getInt(mRandom.nextInt(t_palette_array.length()), 0);
			mItems[i] = new ColorItem(Color.red(color), Color.green(color), Color.blue(color), 5);
		}

		// The TypedArray must be recycled after use, and it is not read again afterwards.
		t_palette_array.recycle(); // free memory
	}

	/**
	 * The payload must be exactly 89 bytes. Items are read from the start and the firmware field
	 * from bytes 83 to 88. Number format errors while parsing escape as unchecked exceptions, not
	 * as LampException.
	 */
	public Lamp(byte[] ndef) throws LampException {
		if(NDEF_LEN != ndef.length) {
			throw new LampException("Wrong NDEF Length");
		}

		parseItems(new String(ndef));
		parseFw(new String(Arrays.copyOfRange(ndef, 83, NDEF_LEN)));
	}

	void parseItems(String data) throws LampException {
		if(data.startsWith("H=")) {
			mMode = MODE_REGULAR;
		} else if (data.startsWith("P=")) {
			mMode = MODE_PALLET;
		} else {
			throw new LampException("No valid mode information present");
		}

		// Each item takes 8 characters after the 2-character mode prefix, so item i covers
		// characters 2+8i to 9+8i. The ten items end at character 81.
		mItems = new ColorItem[COLOR_ITEMS];
		for(int i = 0; i < mItems.length; ++i) {
			mItems[i] = new ColorItem(data.substring(2+i*8,2+i*8+8));
		}

	}

	void parseFw(String data) throws LampException {
		if(data.startsWith("F=")) {
			// Reads four hex digits after "F=". For example, "F=000C" gives 12.
			mFwVersion = Integer.parseInt(data.substring(2, 6), 16);
		} else {
			throw new LampException("No firmware information present");
		}
	}

	/**
	 * Returns a single space when the index is out of range.
	 */
	public String getItemColorHex(int i) {
		if(i >= 0 && i < COLOR_ITEMS)
		{
			return String.format("%02X %02X %02X", mItems[i].getR(), mItems[i].getG(), mItems[i].getB());
		}
		return " ";
	}

	/**
	 * Indices outside 0 to 9 are ignored, as in setItemTime. The getters return 0 for them
	 * instead.
	 */
	public void setItemColor(int i, int color) {
		if(i >= 0 && i < COLOR_ITEMS)
		{
			mItems[i].setColor(color);
		}
	}

	public int getItemColor(int i)
	{
		return (i >= 0 && i < COLOR_ITEMS) ? mItems[i].getColor() : 0;
	}

	public void setItemTime(int i, int time) {
		if(i >= 0 && i < COLOR_ITEMS)
		{
			mItems[i].setTime(time);
		}
	}

	public int getItemTime(int i)
	{
		return (i >= 0 && i < COLOR_ITEMS) ? mItems[i].getTime() : 0;
	}

	public int getMode() {
		return mMode;
	}

	/**
	 * Splits the number into its tens and last digit, so 12 gives "1.2" and 105 gives "10.5".
	 */
	public String getFirmwareVersion() {
		return Integer.toString(mFwVersion / 10) + "." + Integer.toString(mFwVersion % 10);
	}
}
