/*
 * Checks the balance query screen. Scanning a known card shows its number and current amount from
 * the server; an unknown id gives the read error.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.stubs.NfcCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StatusCardActivityTest extends AppTestCase {

    @Test
    public void showsTheCardOrTheError() {
        signedIn();
        ActivityController<StatusCardActivity> screen = Robolectric.buildActivity(StatusCardActivity.class).setup();
        StatusCardActivity status = screen.get();
        // Waits until NFC listening starts, so the first scan is handled.
        awaitListening(nfcService(status), null);
        assertEquals("Escanear tarjeta... | ", box(status));

        screen.newIntent(NfcCard.withText("5;100.0", (byte) 1).intent());
        await(() -> box(status).startsWith("Transacción confirmada!"));
        // Card id 5 is shown as number 1005, with the balance the server holds.
        assertEquals("Transacción confirmada! | Tarjeta: #1005 - Monto actual: $100.0", box(status));

        // Pausing and resuming before the second scan shows that scans are still handled after a
        // resume.
        screen.pause().resume();
        screen.newIntent(NfcCard.withText("77;1.0", (byte) 2).intent());
        await(() -> box(status).startsWith("Transacción no confirmada!"));
        assertEquals("Transacción no confirmada! | No se ha podido leer la tarjeta!", box(status));
    }
}
