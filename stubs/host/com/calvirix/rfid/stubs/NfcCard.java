// Stand-in for an NFC card, a device: a tag with a UID whose NDEF content is kept in memory. It
// answers the calls of Android's tag technologies (Ndef, NdefFormatable) as a card would, and
// intent() is what Android's NFC service hands the foreground activity when the card is held to it.
package com.calvirix.rfid.stubs;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;

public class NfcCard extends INfcTag.Default {

    private static final int SUCCESS = 0;

    private final byte[] mUid;
    private NdefMessage mMessage;
    private boolean mFormatted;

    /** A blank card: not NDEF-formatted, no content. */
    public NfcCard(byte... uid) {
        mUid = uid;
    }

    /** A card holding message, as written by a reader. */
    public NfcCard(NdefMessage message, byte... uid) {
        this(uid);
        mMessage = message;
        mFormatted = true;
    }

    /** A card holding text as one URI record, as the app writes it. */
    public static NfcCard withText(String text, byte... uid) {
        return new NfcCard(new NdefMessage(NdefRecord.createUri(text)), uid);
    }

    /** What the card holds now, or null. */
    public NdefMessage message() {
        return mMessage;
    }

    public Tag tag() {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, mMessage);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 888);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        int technology = mFormatted ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE;
        Tag tag = new Tag(mUid, new int[]{technology}, new Bundle[]{mFormatted ? ndef : new Bundle()}, 1, 1, this);
        // Robolectric's BasicTagTechnology.connect() does not reach the tag, so the tag comes
        // connected with its technology, as connect() would leave it on a device.
        tag.setConnectedTechnology(technology);
        return tag;
    }

    /** The discovery intent: NDEF_DISCOVERED with the messages for a card with content, else TAG_DISCOVERED. */
    public Intent intent() {
        Intent intent = new Intent(mMessage != null ? NfcAdapter.ACTION_NDEF_DISCOVERED : NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag());
        intent.putExtra(NfcAdapter.EXTRA_ID, mUid);
        if (mMessage != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{mMessage});
        }
        return intent;
    }

    @Override
    public int connect(int handle, int technology) {
        return SUCCESS;
    }

    @Override
    public int reconnect(int handle) {
        return SUCCESS;
    }

    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public boolean isNdef(int handle) {
        return mFormatted;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return mMessage;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage message) {
        mMessage = message;
        return SUCCESS;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return true;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        mFormatted = true;
        return SUCCESS;
    }
}
