/*
 * Checks the card-history screen. Scanning a card that has moves fills the list with a title, an
 * amount and a date shown in the device time zone. A card without moves reports an empty search in
 * the message box.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.stubs.NfcCard;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MovesActivityTest extends AppTestCase {

    /**
     * Builds the screen and feeds it one card scan with the given text, then returns the activity
     * for later checks.
     */
    private static MovesActivity scan(String cardText) {
        ActivityController<MovesActivity> screen = Robolectric.buildActivity(MovesActivity.class).setup();
        screen.newIntent(NfcCard.withText(cardText, (byte) 1).intent());
        return screen.get();
    }

    private static String line(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lastMovesAreListedWithTitleAmountAndLocalDate() {
        // The expected date text depends on the default zone. The zone is switched here and
        // restored in finally so other tests keep the JVM default.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Argentina/Cordoba"));
        try {
            signedIn();
            MovesActivity moves = scan("5;100.0");
            // Waiting for an adapter means the fetch has filled the list.
            await(() -> ((RecyclerView) moves.findViewById(R.id.listView)).getAdapter() != null);
            View order = row(moves, R.id.listView, 0);
            assertEquals("Realizo un pedido", line(order, R.id.txtTitle));
            assertEquals("$20.0", line(order, R.id.txtAmount));
            assertEquals("01/12/2026 18:40", line(order, R.id.txtDate));
            assertEquals("Cargo dinero en efectivo", line(row(moves, R.id.listView, 1), R.id.txtTitle));
            // While moves are listed, the message box stays hidden.
            assertEquals(View.GONE, moves.findViewById(R.id.messageBoxContainer).getVisibility());
            // A second scan on the same screen, with a card that has no moves, switches to the
            // empty-search message.
            moves.onNewIntent(NfcCard.withText("6;2.0", (byte) 2).intent());
            await(() -> box(moves).startsWith("Busqueda realizada!"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aCardWithoutMovesShowsTheEmptyMessage() {
        signedIn();
        MovesActivity moves = scan("6;2.0");
        await(() -> box(moves).startsWith("Busqueda realizada!"));
        assertEquals("Busqueda realizada! | No se han encontrado Movimientos en esta tarjeta!", box(moves));
    }
}
