/*
 * Covers the card data layer: parsing and saving the id;amount text, reading only URI records from
 * NDEF messages, writing a message to a scanned tag, and the negative ids given to moves created
 * offline. The first two tests are pure parsing; the last two go through a stub tag and the local
 * Realm store.
 */
package com.calvirix.rfid.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.entity.Move;
import com.calvirix.rfid.helper.ByteUtil;
import com.calvirix.rfid.helper.NFCUtil;
import com.calvirix.rfid.ndef.NdefMessageParser;
import com.calvirix.rfid.ndef.UriRecord;
import com.calvirix.rfid.realm.MoveRealm;
import com.calvirix.rfid.stubs.NfcCard;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The card's text as the app reads and writes it, and the ids of the moves it keeps. */
public class CardDataTest extends AppTestCase {

    @Test
    public void tagPayloadGivesCardIdAndAmount() {
        // The text before ';' is the card id and the part after it is the amount. Saving writes
        // them back as id;amount, so 100.5 minus 20 gives 5;80.5.
        TagNFC tag = new TagNFC("04 a1 ", "5;100.5");
        assertEquals("5", tag.getCardId());
        assertEquals(100.5, tag.getAmount(), 0);
        tag.setAmount(tag.getAmount() - 20);
        assertEquals("5;80.5", tag.toSaveNfc());

        // Empty text gives an empty id and a 0.0 amount. Text with no ';' is all id, and a
        // non-numeric amount is saved as 0.0.
        TagNFC blank = new TagNFC("04 a1 ", "");
        assertEquals("", blank.getCardId());
        assertEquals(0.0, blank.getAmount(), 0);
        assertEquals("7;0.0", new TagNFC("", "7").toSaveNfc());
        assertEquals("otra;0.0", new TagNFC("", "otra;app").toSaveNfc());
    }

    @Test
    public void onlyUriRecordsAreRead() {
        // Sets up one record of each kind: a prefix-compressed well-known URI, an absolute URI,
        // and text and MIME records that must be skipped.
        NdefRecord written = NdefRecord.createUri("5;100.0");
        NdefRecord prefixed = NdefRecord.createUri("https://calvirix.com/5");
        byte[] tel = "tel:123".getBytes(StandardCharsets.UTF_8);
        NdefRecord absolute = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, tel, new byte[0], tel);
        NdefRecord text = NdefRecord.createTextRecord("es", "hola");
        NdefRecord mime = NdefRecord.createMime("text/plain", "5;1.0".getBytes(StandardCharsets.UTF_8));

        // A well-known URI with a scheme prefix expands back to the full URI.
        assertEquals("5;100.0", UriRecord.parse(written).str());
        assertEquals(Uri.parse("https://calvirix.com/5"), UriRecord.parse(prefixed).getUri());
        assertEquals("tel:123", UriRecord.parse(absolute).str());
        assertFalse(UriRecord.isUri(text));
        assertFalse(UriRecord.isUri(mime));
        // Malformed well-known URI payloads, one with that leading byte and one empty, are
        // rejected too.
        assertFalse(UriRecord.isUri(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], new byte[]{0x40, 'x'})));
        assertFalse(UriRecord.isUri(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], new byte[0])));

        NdefMessage message = new NdefMessage(text, written, mime, absolute);
        // Of the four records only the two URIs are parsed, and formatMsgs joins their text with
        // no separator. An empty array of messages gives an empty string.
        assertEquals(2, NdefMessageParser.parse(message).size());
        assertEquals("5;100.0tel:123", NFCUtil.formatMsgs(new NdefMessage[]{message}));
        assertEquals("", NFCUtil.formatMsgs(new NdefMessage[0]));
        // Each UID byte becomes two lower-case hex digits and a space, including the last byte.
        assertEquals("0a ff 00 ", ByteUtil.byteTagToString(new byte[]{0x0a, (byte) 0xff, 0}));
    }

    @Test
    public void writingFormatsABlankCardAndFailsWithoutATag() {
        NfcCard blank = new NfcCard((byte) 9);
        // The first write formats the blank tag and the second overwrites it; an intent that
        // carries no tag returns false.
        assertTrue(NFCUtil.createNFCMessage("7;0.0", blank.intent()));
        assertEquals("7;0.0", NFCUtil.formatMsgs(new NdefMessage[]{blank.message()}));
        assertTrue(NFCUtil.createNFCMessage("7;5.0", blank.intent()));
        assertEquals("7;5.0", NFCUtil.formatMsgs(new NdefMessage[]{blank.message()}));
        assertFalse(NFCUtil.createNFCMessage("7;5.0", new Intent()));
    }

    @Test
    public void offlineMovesTakeDescendingNegativeIds() {
        // Offline moves count down from -1. A load takes the card id as its account id and is
        // flagged for upload.
        Move load = Move.Companion.newForLoad("5", 10.0);
        assertEquals(-1, load.getId());
        assertEquals(5, load.getAccount_id());
        assertEquals(1, load.getNeed_update());
        assertEquals(Move.TYPE_LOAD, load.getType());
        new MoveRealm().save(load);

        Move collect = Move.Companion.newForCollect("5;100.0\n", 3.0);
        // With the load saved at -1, the collect move gets the next id, -2.
        assertEquals(-2, collect.getId());
        assertEquals(-150, collect.getAccount_id());
        assertEquals(Move.TYPE_COLLECT, collect.getType());
        new MoveRealm().save(collect);
        // Only the collect move remains, so the next offline id is one below its -2, and one move
        // is still pending upload.
        new MoveRealm().deleteById(load);
        assertEquals(-3, new MoveRealm().fetchLastIdOffline());
        assertEquals(1, new MoveRealm().fetchAllNeedUpdates().size());
    }
}
