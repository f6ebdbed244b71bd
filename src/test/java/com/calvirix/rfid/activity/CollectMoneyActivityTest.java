/*
 * Charges cards through CollectMoneyActivity and checks both the text written back to the card and
 * the balance on the backend. collect types the amount, waits until the scan's transaction
 * subscriber listens, taps a card and waits for the result box.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;

import android.nfc.NdefMessage;
import android.view.View;
import android.widget.EditText;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.helper.NFCUtil;
import com.calvirix.rfid.stubs.NfcCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CollectMoneyActivityTest extends AppTestCase {

    /** Collects amount from a card holding text; returns the card. */
    private static NfcCard collect(ActivityController<CollectMoneyActivity> screen, String amount, String text) {
        CollectMoneyActivity collect = screen.get();
        ((EditText) collect.findViewById(R.id.amountText)).setText(amount);
        // clickScan waits for the screen's subscriber before the click and for the transaction's
        // subscriber after it, so the tag sent below reaches the transaction.
        clickScan(collect, R.id.buttonContinue);
        NfcCard card = NfcCard.withText(text, (byte) 1, (byte) 2);
        screen.newIntent(card.intent());
        await(() -> box(collect).startsWith("Transacción "));
        return card;
    }

    @Test
    public void collectSubtractsFromCardAndServer() {
        signedIn();
        ActivityController<CollectMoneyActivity> screen = Robolectric.buildActivity(CollectMoneyActivity.class).setup();
        // Continue with no amount typed starts no scan, so the button stays visible.
        screen.get().findViewById(R.id.buttonContinue).performClick();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.buttonContinue).getVisibility());
        NfcCard card = collect(screen, "30", "5;100.0");
        assertEquals("Transacción confirmada! | Se ha cobrado $30 en la tarjeta #1005", box(screen.get()));
        // Card 5 holds 100, so charging 30 rewrites its text from "5;100.0" to "5;70.0" and sets
        // the server's amount to 70.
        assertEquals("5;70.0", NFCUtil.formatMsgs(new NdefMessage[]{card.message()}));
        assertEquals(70.0, backend.card(5).get("amount").getAsDouble(), 0);
    }

    @Test
    public void notEnoughBalanceChargesNothing() {
        signedIn();
        ActivityController<CollectMoneyActivity> screen = Robolectric.buildActivity(CollectMoneyActivity.class).setup();
        NfcCard card = collect(screen, "5", "6;2.0");
        // Card 6 holds 2, which is below the 5 asked, so neither the card text nor the server
        // amount changes.
        assertEquals("Transacción no confirmada! | No posee suficiente saldo", box(screen.get()));
        assertEquals("6;2.0", NFCUtil.formatMsgs(new NdefMessage[]{card.message()}));
        assertEquals(2.0, backend.card(6).get("amount").getAsDouble(), 0);
    }
}
