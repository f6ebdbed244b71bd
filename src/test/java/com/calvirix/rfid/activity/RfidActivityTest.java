/*
 * Checks the plain reader screen, which needs no sign-in. A scan shows the UID in hex, and when
 * the card holds URI records it also shows their text on the next line. After a card with text is
 * read, further scans are ignored until the message box button is pressed.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.stubs.NfcCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RfidActivityTest extends AppTestCase {

    @Test
    public void showsTheCardTextAndUidOrTheUidAlone() {
        ActivityController<RfidActivity> screen = Robolectric.buildActivity(RfidActivity.class).setup();
        RfidActivity read = screen.get();
        assertEquals("Escanear tarjeta... | ", box(read));

        screen.newIntent(NfcCard.withText("5;100.0", (byte) 0x04, (byte) 0xa1).intent());
        assertEquals("Tarjeta leida! | UID: 04 a1 \n5;100.0\n", box(read));

        // A card with no message, and one holding only a text record, both show just the UID,
        // because only URI records are read.
        screen.newIntent(new NfcCard((byte) 0x0a).intent());
        assertEquals("Tarjeta leida! | UID: 0a ", box(read));
        NdefMessage text = new NdefMessage(NdefRecord.createTextRecord("es", "hola"));
        screen.newIntent(new NfcCard(text, (byte) 0x0b).intent());
        assertEquals("Tarjeta leida! | UID: 0b ", box(read));
    }

    @Test
    public void aCardWithTextWaitsForScanAgain() {
        ActivityController<RfidActivity> screen = Robolectric.buildActivity(RfidActivity.class).setup();
        RfidActivity read = screen.get();
        screen.newIntent(NfcCard.withText("5;100.0", (byte) 1).intent());
        // This second scan is ignored, and the box still shows the first card.
        screen.newIntent(NfcCard.withText("6;2.0", (byte) 2).intent());
        assertEquals("Tarjeta leida! | UID: 01 \n5;100.0\n", box(read));

        // The button rearms the reader, so the next scan is shown.
        read.findViewById(R.id.messageBoxButton).performClick();
        assertEquals("Escanear tarjeta... | ", box(read));
        screen.newIntent(NfcCard.withText("6;2.0", (byte) 2).intent());
        assertEquals("Tarjeta leida! | UID: 02 \n6;2.0\n", box(read));
    }
}
