/*
 * Reads and consumes gifts with GiftsActivity. Tapping a card lists its gifts and shows the
 * continue button. Add clicks raise a quantity, and continue sends the consumption to the backend.
 * A card without gifts leaves a message on screen that holds until its button is pressed.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.stubs.NfcCard;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GiftsActivityTest extends AppTestCase {

    @Test
    public void giftsAreListedCappedAndConsumed() {
        signedIn();
        ActivityController<GiftsActivity> screen = Robolectric.buildActivity(GiftsActivity.class).setup();
        GiftsActivity gifts = screen.get();
        screen.newIntent(NfcCard.withText("5;100.0", (byte) 1).intent());
        await(() -> gifts.getItems().size() == 2);
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.btnContinue).getVisibility());

        View beer = row(gifts, R.id.listView, 0);
        assertEquals("Cerveza", ((TextView) beer.findViewById(R.id.titleView)).getText().toString());
        // The quantity stays at 2 after three add clicks, and consuming those 2 leaves the stored
        // beer gift at 0.
        for (int i = 0; i < 3; i++) {
            beer.findViewById(R.id.btnAdd).performClick();
        }
        assertEquals(2, gifts.getItems().get(0).quantity);
        gifts.findViewById(R.id.btnContinue).performClick();
        await(() -> box(gifts).startsWith("Transacción confirmada!"));
        assertEquals("Transacción confirmada! | Se han descontado las cortesias", box(gifts));

        // The first stored gift drops to 0 after 2 are consumed, and the second gift, never
        // touched, stays at 1.
        JsonArray stored = backend.state().getAsJsonArray("gifts");
        assertEquals(0, stored.get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals(1, stored.get(1).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void noGiftsShowsTheEmptyMessageAndIgnoresCardsUntilScanAgain() {
        signedIn();
        ActivityController<GiftsActivity> screen = Robolectric.buildActivity(GiftsActivity.class).setup();
        GiftsActivity gifts = screen.get();
        screen.newIntent(NfcCard.withText("6;2.0", (byte) 2).intent());
        await(() -> box(gifts).startsWith("Busqueda realizada!"));
        assertEquals("Busqueda realizada! | No se han encontrado Cortesias en esta Tarjeta!", box(gifts));
        assertEquals(View.GONE, gifts.findViewById(R.id.btnContinue).getVisibility());

        // While the empty message shows, a new card is ignored; only after the box's button is
        // pressed does the same card load its two gifts.
        screen.newIntent(NfcCard.withText("5;100.0", (byte) 1).intent());
        assertEquals("Busqueda realizada! | No se han encontrado Cortesias en esta Tarjeta!", box(gifts));
        gifts.findViewById(R.id.messageBoxButton).performClick();
        screen.newIntent(NfcCard.withText("5;100.0", (byte) 1).intent());
        await(() -> gifts.getItems().size() == 2);
    }
}
