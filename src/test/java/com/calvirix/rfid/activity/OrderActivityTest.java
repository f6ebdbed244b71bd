/*
 * Covers the order screen. Categories expand into products, quantities change with the plus and
 * minus buttons, and the total is charged to a scanned card. The charge helper waits for NFC
 * listening, presses continue and delivers a card. The tests then compare the message box with the
 * card balance kept by the fake backend, and check that dismissing the result resets the total to
 * zero.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.stubs.NfcCard;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderActivityTest extends AppTestCase {

    /**
     * Presses a button inside the list row at the given adapter position.
     */
    private static void tap(OrderActivity order, int position, int button) {
        row(order, R.id.listView, position).findViewById(button).performClick();
    }

    /** Scans a card for the order and waits for the answer. */
    private static void charge(ActivityController<OrderActivity> screen, String cardText) {
        OrderActivity order = screen.get();
        // Waits until the screen's NFC service is listening, so the scan delivered below is
        // handled.
        awaitListening(nfcService(order), null);
        order.findViewById(R.id.buttonContinue).performClick();
        screen.newIntent(NfcCard.withText(cardText, (byte) 1).intent());
        // Both the confirmed and the refused result start with this word, so this wait covers
        // either outcome.
        await(() -> box(order).startsWith("Transacción "));
    }

    @Test
    public void orderIsChargedToTheCard() {
        signedIn();
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
        OrderActivity order = screen.get();
        // The list starts with two collapsed categories; tapping the first reveals its two
        // products, giving four rows.
        assertEquals(2, order.getItems().size());
        row(order, R.id.listView, 0).performClick();
        assertEquals(4, order.getItems().size());

        // Worked totals: two of row 1 and one of row 2 give 8.5 for 3 units. Removing row 2 twice
        // leaves 7.0 for 2 units, so row 1 costs 3.5 and row 2 costs 1.5, and the second minus on
        // a zero count does not go negative. Adding row 2 again restores 8.5.
        tap(order, 1, R.id.btnAdd);
        tap(order, 1, R.id.btnAdd);
        tap(order, 2, R.id.btnAdd);
        assertEquals("$ 8.5", text(order, R.id.totalView));
        assertEquals("3 Productos", text(order, R.id.totalCaptionView));
        tap(order, 2, R.id.btnMinus);
        tap(order, 2, R.id.btnMinus);
        assertEquals("$ 7.0", text(order, R.id.totalView));
        assertEquals("2 Productos", text(order, R.id.totalCaptionView));
        tap(order, 2, R.id.btnAdd);

        charge(screen, "5;100.0");
        assertEquals("Transacción confirmada! | Se ha cobrado $8.5 en la tarjeta #1005", box(order));
        // The charge of 8.5 takes the card from 100.0 to 91.5 on the server.
        assertEquals(91.5, backend.card(5).get("amount").getAsDouble(), 0);
        JsonArray moves = backend.state().getAsJsonArray("moves");
        // Type 2 is the charge kind, against 1 for a load.
        assertEquals(2, moves.get(moves.size() - 1).getAsJsonObject().get("type").getAsInt());

        // Dismissing the message box clears the order.
        order.findViewById(R.id.messageBoxButton).performClick();
        assertEquals("$ 0.0", text(order, R.id.totalView));
    }

    @Test
    public void tooLittleBalanceShowsTheServerMessage() {
        signedIn();
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
        OrderActivity order = screen.get();
        // Expands the second category, so row 2 is its first product.
        row(order, R.id.listView, 1).performClick();
        tap(order, 2, R.id.btnAdd);
        charge(screen, "6;2.0");
        // The server refuses the charge, and the card's 2.0 balance is left as it was.
        assertEquals("Transacción no confirmada! | No posee suficiente saldo", box(order));
        assertEquals(2.0, backend.card(6).get("amount").getAsDouble(), 0);
    }

    @Test
    public void productsOfClosedCategoriesAreChargedAndCleared() {
        signedIn();
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
        OrderActivity order = screen.get();
        row(order, R.id.listView, 0).performClick();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) order.findViewById(R.id.listView)).getAdapter();
        // Row 0 is the category header, with view type 0, and row 1 is a product, with view type
        // 1.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        tap(order, 1, R.id.btnAdd);
        assertEquals(1, order.getListProductSelecteds().size());

        // Collapsing the category hides its products but keeps the chosen one in the selection,
        // the amount and the total.
        row(order, R.id.listView, 0).performClick();
        assertEquals(2, order.getItems().size());
        assertEquals(1, order.getListProductSelecteds().size());
        assertEquals(3.5, order.getAmount(), 0);
        assertEquals("$ 3.5", text(order, R.id.totalView));

        // Only the 3.5 product is charged, so 100.0 drops to 96.5.
        charge(screen, "5;100.0");
        assertEquals("Transacción confirmada! | Se ha cobrado $3.5 en la tarjeta #1005", box(order));
        assertEquals(96.5, backend.card(5).get("amount").getAsDouble(), 0);
        order.findViewById(R.id.messageBoxButton).performClick();
        assertEquals("$ 0.0", text(order, R.id.totalView));
    }
}
