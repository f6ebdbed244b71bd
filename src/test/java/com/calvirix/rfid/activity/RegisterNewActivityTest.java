/*
 * Registers a blank card. After the scan button is pressed, a card with no text gets an id from
 * the server. The id is written to the card with a zero balance, the UID is stored as the card
 * code, and the device vibrates. The screen then returns to scanning by itself, and the same card
 * scanned again is refused by the server.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.nfc.NdefMessage;
import android.os.Vibrator;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.helper.NFCUtil;
import com.calvirix.rfid.stubs.NfcCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RegisterNewActivityTest extends AppTestCase {

    @Test
    public void blankCardIsRegisteredThenTheNextScanStarts() {
        signedIn();
        ActivityController<RegisterNewActivity> screen = Robolectric.buildActivity(RegisterNewActivity.class).setup();
        RegisterNewActivity register = screen.get();
        // The value returned here is passed to awaitListening below, to wait for a fresh listening
        // session after the first result.
        Object listening = clickScan(register, R.id.buttonRegister);

        NfcCard blank = new NfcCard((byte) 0x0a, (byte) 0xff);
        screen.newIntent(blank.intent());
        await(() -> box(register).startsWith("Transacción confirmada!"));
        assertEquals("Transacción confirmada! | Se ha registrado la tarjeta #7", box(register));
        assertEquals("7;0.0", NFCUtil.formatMsgs(new NdefMessage[]{blank.message()}));
        // The code is the UID bytes in hex, each followed by a space.
        assertEquals("0a ff ", backend.card(7).get("code").getAsString());
        // A 500 ms vibration accompanies a successful registration.
        assertEquals(500, shadowOf((Vibrator) register.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // No button is pressed; the screen goes back to scanning by itself.
        await(() -> box(register).startsWith("Escanear tarjeta..."));
        awaitListening(nfcService(register), listening);
        screen.newIntent(blank.intent());
        await(() -> box(register).startsWith("Transacción no confirmada!"));
        assertEquals("Transacción no confirmada! | No se pudo registrar la nueva tarjeta en el servidor.", box(register));
    }
}
