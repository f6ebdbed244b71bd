package com.calvirix.rfid.ndef;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the records of an NDEF message. Only URI records carry the card's text; other records are
 * left out.
 */
public class NdefMessageParser {

    public static List<ParsedNdefRecord> parse(NdefMessage message) {
        List<ParsedNdefRecord> records = new ArrayList<>();
        for (NdefRecord record : message.getRecords()) {
            if (UriRecord.isUri(record)) {
                records.add(UriRecord.parse(record));
            }
        }
        return records;
    }

}
