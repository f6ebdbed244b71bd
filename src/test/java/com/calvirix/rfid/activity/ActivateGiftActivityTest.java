/*
 * Assigns gifts to cards through ActivateGiftActivity and reads them back in GiftsActivity. Each
 * round picks two of the product at row 2, continues and taps a card. A round ends once the
 * message box reports the transaction.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.stubs.NfcCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ActivateGiftActivityTest extends AppTestCase {

    private static void giveBurgers(ActivityController<ActivateGiftActivity> screen, String cardText) {
        ActivateGiftActivity activate = screen.get();
        // The two add clicks at row 2 are what GiftsActivity later reports as a quantity of 2 of
        // Hamburguesa.
        row(activate, R.id.listView, 1).performClick();
        row(activate, R.id.listView, 2).findViewById(R.id.btnAdd).performClick();
        row(activate, R.id.listView, 2).findViewById(R.id.btnAdd).performClick();
        row(activate, R.id.listView, 1).performClick();
        activate.findViewById(R.id.buttonContinue).performClick();
        screen.newIntent(NfcCard.withText(cardText, (byte) 1).intent());
        await(() -> box(activate).startsWith("Transacción "));
    }

    @Test
    public void giftsAreAddedToTheCardAndListedByGifts() {
        signedIn();
        ActivityController<ActivateGiftActivity> screen = Robolectric.buildActivity(ActivateGiftActivity.class).setup();
        ActivateGiftActivity activate = screen.get();
        // Waits for the NFC subscriber before any card is tapped, because it subscribes on an io
        // thread and a tag sent earlier would find no listener.
        awaitListening(nfcService(activate), null);

        giveBurgers(screen, "6;2.0");
        assertEquals("Transacción confirmada! | Se han asignado las cortesias en la tarjeta #1006", box(activate));
        activate.findViewById(R.id.messageBoxButton).performClick();
        giveBurgers(screen, "77;1.0");
        // Card 77 is not on the backend, so the assignment is refused with "Tarjeta no
        // encontrada".
        assertEquals("Transacción no confirmada! | Tarjeta no encontrada", box(activate));

        ActivityController<GiftsActivity> gifts = Robolectric.buildActivity(GiftsActivity.class).setup();
        gifts.newIntent(NfcCard.withText("6;2.0", (byte) 1).intent());
        await(() -> gifts.get().getItems().size() == 1);
        assertEquals("Hamburguesa", gifts.get().getGifts().get(0).product.title);
        assertEquals(2, gifts.get().getGifts().get(0).quantity);
    }
}
