/*
 * Drives the money-loading screen from start to finish. A signed-in cashier enters an amount,
 * switches the type and scans a card. The test then checks the message box, the text written back
 * to the card, the balance and last move held by the fake backend, and that no move is left
 * waiting. The amount typed after the scan button is pressed has no effect: the result still shows
 * 15, the value set before scanning.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.helper.NFCUtil;
import com.calvirix.rfid.realm.MoveRealm;
import com.calvirix.rfid.stubs.NfcCard;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.nfc.NdefMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoadMoneyActivityTest extends AppTestCase {

    @Test
    public void loadAddsToCardAndServer() {
        signedIn();
        ActivityController<LoadMoneyActivity> screen = Robolectric.buildActivity(LoadMoneyActivity.class).setup();
        LoadMoneyActivity load = screen.get();
        // Pressing continue with no amount entered must leave the continue button visible.
        load.findViewById(R.id.buttonContinue).performClick();
        assertEquals(View.VISIBLE, load.findViewById(R.id.buttonContinue).getVisibility());
        ((EditText) load.findViewById(R.id.amountText)).setText("15");
        load.onChangeType(load.findViewById(R.id.switchType));
        clickScan(load, R.id.buttonContinue);
        ((EditText) load.findViewById(R.id.amountText)).setText("20");

        // The card starts as id 5 holding 100.0, so loading 15 must leave 115.0 both in the card
        // text and on the server.
        NfcCard card = NfcCard.withText("5;100.0", (byte) 0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3);
        screen.newIntent(card.intent());
        await(() -> box(load).startsWith("Transacción confirmada!"));

        assertEquals("Transacción confirmada! | Se ha acreditado $15.0 en la tarjeta #1005", box(load));
        assertEquals("5;115.0", NFCUtil.formatMsgs(new NdefMessage[]{card.message()}));
        assertEquals(115.0, backend.card(5).get("amount").getAsDouble(), 0);
        JsonArray moves = backend.state().getAsJsonArray("moves");
        JsonObject move = moves.get(moves.size() - 1).getAsJsonObject();
        // Type 1 is the load kind; the order test expects 2 for a charge.
        assertEquals(1, move.get("type").getAsInt());
        assertEquals("1", move.get("type_two").getAsString());
        // No move is left flagged for a later upload, so the load reached the server directly.
        assertTrue(new MoveRealm().fetchAllNeedUpdates().isEmpty());
    }
}
