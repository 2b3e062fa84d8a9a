/*
 * Stand-in for the NFC tag of the colour cube lamp, a device that tests cannot reach: it plays
 * the NFC service behind one android.nfc.Tag, keeps the tag's NDEF message, stores what is
 * written or formatted onto it and returns it on the next read.
 */
package com.ralvelor.nfccube.nfctag;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.os.Bundle;

public class CubeTag extends INfcTag.Stub {
    private static final int NDEF = 6;
    private static final int NDEF_FORMATABLE = 7;
    private static final int SUCCESS = 0;
    private static final int ERROR_IO = -1;

    private final int mNdefType;
    private final boolean mFormatSucceeds;
    private final NdefMessage mCachedMessage;
    private volatile boolean mNdef;
    private volatile NdefMessage mMessage;
    private volatile int mWrites;
    private volatile boolean mPresent = true;

    /** An NDEF tag of the given Ndef.TYPE_*, holding message (which may be null). */
    public CubeTag(int ndefType, NdefMessage message) {
        mNdefType = ndefType;
        mNdef = true;
        mFormatSucceeds = false;
        mCachedMessage = message;
        mMessage = message;
    }

    /** An unformatted tag that NdefFormatable can format, or fails to. */
    public CubeTag(boolean formatSucceeds) {
        mNdefType = Ndef.TYPE_2;
        mFormatSucceeds = formatSucceeds;
        mCachedMessage = null;
    }

    /** The android.nfc.Tag that Android's NFC dispatch hands to the app for this tag. */
    public Tag tag() {
        Bundle extras = new Bundle();
        if (!mNdef) {
            return new Tag(new byte[] {1, 2, 3, 4}, new int[] {NDEF_FORMATABLE},
                    new Bundle[] {extras}, 1, 0, this);
        }
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, mCachedMessage);
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, mNdefType);
        return new Tag(new byte[] {1, 2, 3, 4}, new int[] {NDEF}, new Bundle[] {extras}, 1, 0,
                this);
    }

    public NdefMessage message() {
        return mMessage;
    }

    /** How many messages were written or formatted onto the tag. */
    public int writes() {
        return mWrites;
    }

    /** Takes the tag out of the phone's field: every later I/O fails. */
    public void remove() {
        mPresent = false;
    }

    @Override
    public int connect(int handle, int technology) {
        return mPresent ? SUCCESS : ERROR_IO;
    }

    @Override
    public int reconnect(int handle) {
        return SUCCESS;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[] {mNdef ? NDEF : NDEF_FORMATABLE};
    }

    @Override
    public boolean isNdef(int handle) {
        return mNdef;
    }

    @Override
    public boolean isPresent(int handle) {
        return mPresent;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        return null;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return mPresent ? mMessage : null;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage message) {
        if (!mPresent || !mNdef) {
            return ERROR_IO;
        }
        mMessage = message;
        mWrites++;
        return SUCCESS;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return ERROR_IO;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return true;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        if (!mPresent || !mFormatSucceeds) {
            return ERROR_IO;
        }
        mNdef = true;
        return SUCCESS;
    }

    @Override
    public Tag rediscover(int handle) {
        return null;
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }
}
