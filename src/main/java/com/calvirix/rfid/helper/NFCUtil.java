package com.calvirix.rfid.helper;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.calvirix.rfid.ndef.NdefMessageParser;
import com.calvirix.rfid.ndef.ParsedNdefRecord;

/**
 * Reads and writes the card's text, "id;balance", kept as one URI record.
 */
public class NFCUtil {

    public static void disableNFCInForeground(NfcAdapter adapter, Activity activity) {
        adapter.disableForegroundDispatch(activity);
    }

    /**
     * The text of the first message's records, joined with nothing added.
     */
    public static String formatMsgs(NdefMessage[] messages) {
        StringBuilder builder = new StringBuilder();
        if (messages.length > 0) {
            for (ParsedNdefRecord record : NdefMessageParser.parse(messages[0])) {
                builder.append(record.str());
            }
        }
        return builder.toString();
    }

    /**
     * Writes text to the tag of tagIntent, formatting a blank card first. False on any failure.
     */
    public static boolean createNFCMessage(String text, Intent tagIntent) {
        try {
            Tag tag = tagIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            NdefMessage message = new NdefMessage(NdefRecord.createUri(text));
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                ndef.writeNdefMessage(message);
                ndef.close();
                return true;
            }
            NdefFormatable formatable = NdefFormatable.get(tag);
            formatable.connect();
            formatable.format(message);
            formatable.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
