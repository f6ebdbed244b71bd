/*
 * Tests the bar screen, which lists QR orders from the fake backend and opens one into a detail
 * panel with its items, payment state and total. Ticking an item's check marks it delivered on the
 * server, and tapping the row sets it back to pending. The cash button marks the order paid. The
 * home button first closes the panel and only then finishes the activity. The last test shows that
 * the list is fetched again every ten seconds while the screen is resumed, and not after pause.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PedidosBarActivityTest extends AppTestCase {

    /**
     * Returns zero while no adapter is set, so it can be polled before the first load finishes.
     */
    private static int count(PedidosBarActivity bar, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) bar.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Waits for both orders to load, then opens the first one.
     */
    private static PedidosBarActivity openFirst(ActivityController<PedidosBarActivity> screen) {
        PedidosBarActivity bar = screen.get();
        await(() -> count(bar, R.id.listView) == 2);
        row(bar, R.id.listView, 0).performClick();
        return bar;
    }

    /**
     * Reads a detail straight from the backend state, so the checks see what the server stored
     * rather than what the screen shows.
     */
    private JsonObject detail(int order, int index) {
        return backend.state().getAsJsonArray("qr_orders").get(order).getAsJsonObject()
                .getAsJsonArray("details").get(index).getAsJsonObject();
    }

    @Test
    public void anOrderOpensWithItsItemsPaymentAndTotal() {
        signedIn();
        PedidosBarActivity bar = openFirst(Robolectric.buildActivity(PedidosBarActivity.class).setup());
        assertEquals("Pedido #12 - 4", ((TextView) row(bar, R.id.listView, 0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.pedidoOpen).getVisibility());
        // The first order is unpaid, so the warning and the cash button are shown, and the caption
        // differs from the plain total caption.
        assertEquals("ESTA CUENTA TODAVIA NO ESTA PAGA!", text(bar, R.id.textPayCash));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btnPayCash).getVisibility());
        assertEquals("Mesa (4)", text(bar, R.id.boxTotalCaption));
        assertEquals("$13.0", text(bar, R.id.boxTotalAmount));
        // A pending item shows its check; a delivered item hides it and shows its delivery time in
        // the status line.
        assertEquals(View.VISIBLE, row(bar, R.id.listViewOpen, 0).findViewById(R.id.checkItem).getVisibility());
        View delivered = row(bar, R.id.listViewOpen, 1);
        assertEquals(View.GONE, delivered.findViewById(R.id.checkItem).getVisibility());
        assertEquals("Entregado: 2026-12-01 22:05:00", ((TextView) delivered.findViewById(R.id.txtStatus)).getText().toString());

        // The second order is already paid, so the cash button is hidden and the caption falls
        // back to the plain total.
        row(bar, R.id.listView, 1).performClick();
        assertEquals("CUENTA PAGADA", text(bar, R.id.textPayCash));
        assertEquals(View.GONE, bar.findViewById(R.id.btnPayCash).getVisibility());
        assertEquals("Total:", text(bar, R.id.boxTotalCaption));
    }

    @Test
    public void itemsAreDeliveredAndTheOrderPaidInCash() {
        signedIn();
        ActivityController<PedidosBarActivity> screen = Robolectric.buildActivity(PedidosBarActivity.class).setup();
        PedidosBarActivity bar = openFirst(screen);
        // Status 1 is delivered and 0 is pending: the tick sets 1, and a tap on the row resets it
        // to 0.
        row(bar, R.id.listViewOpen, 0).findViewById(R.id.checkItem).performClick();
        await(() -> detail(0, 0).get("status").getAsInt() == 1);
        row(bar, R.id.listViewOpen, 0).performClick();
        await(() -> detail(0, 0).get("status").getAsInt() == 0);

        // Paying sets the order's status to 1 on the server and switches the panel to the paid
        // text.
        bar.findViewById(R.id.btnPayCash).performClick();
        await(() -> text(bar, R.id.textPayCash).equals("CUENTA PAGADA"));
        assertEquals(View.GONE, bar.findViewById(R.id.btnPayCash).getVisibility());
        assertEquals(1, backend.state().getAsJsonArray("qr_orders").get(0).getAsJsonObject().get("status").getAsInt());

        // Home with the panel open only closes the panel; a second home finishes the activity.
        shadowOf(bar).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, bar.findViewById(R.id.pedidoOpen).getVisibility());
        assertFalse(bar.isFinishing());
        shadowOf(bar).clickMenuItem(android.R.id.home);
        assertTrue(bar.isFinishing());
    }

    @Test
    public void aRecycledRowShowsItsOwnItemUnticked() {
        signedIn();
        // Before the screen loads, a copy of the first detail with a new id is added, so the open
        // order has three items.
        JsonArray details = backend.state().getAsJsonArray("qr_orders").get(0).getAsJsonObject().getAsJsonArray("details");
        JsonObject third = details.get(0).getAsJsonObject().deepCopy();
        third.addProperty("id", 4);
        details.add(third);
        PedidosBarActivity bar = openFirst(Robolectric.buildActivity(PedidosBarActivity.class).setup());
        View first = row(bar, R.id.listViewOpen, 0);
        first.findViewById(R.id.checkItem).performClick();
        await(() -> detail(0, 0).get("status").getAsInt() == 1);

        RecyclerView list = bar.findViewById(R.id.listViewOpen);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(first), 2);
        assertFalse(((CompoundButton) first.findViewById(R.id.checkItem)).isChecked());
        // A tap now acts on the rebound item 2 and leaves item 0 delivered.
        first.performClick();
        await(() -> detail(0, 2).get("status").getAsInt() == 1);
        assertEquals(1, detail(0, 0).get("status").getAsInt());
    }

    @Test
    public void theListReloadsEveryTenSecondsWhileShown() {
        signedIn();
        ActivityController<PedidosBarActivity> screen = Robolectric.buildActivity(PedidosBarActivity.class).setup();
        PedidosBarActivity bar = screen.get();
        await(() -> count(bar, R.id.listView) == 2);
        JsonArray orders = backend.state().getAsJsonArray("qr_orders");
        // A copy of the second order with a new QR code becomes a third order on the server.
        JsonObject order = orders.get(1).getAsJsonObject().deepCopy();
        order.addProperty("qrcode", "QR-0014");
        orders.add(order);
        // Advancing the main looper by ten seconds fires the periodic reload, which picks up the
        // third order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> count(bar, R.id.listView) == 3);

        // After pause, another order is added and twenty seconds pass with no reload, so the count
        // stays at three.
        screen.pause();
        orders.add(order);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(3, count(bar, R.id.listView));
    }
}
