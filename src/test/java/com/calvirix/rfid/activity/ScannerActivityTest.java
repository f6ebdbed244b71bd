/*
 * Checks the QR screen. It starts the barcode scanner on launch and shows the order for a scanned
 * code. A known code fills the list and the total; an unknown code gives a not-found message.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScannerActivityTest extends AppTestCase {

    @Test
    public void aScannedQrShowsItsOrderOrAWarning() {
        signedIn();
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The scanner request is captured so that results can be delivered back through it.
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intents.Scan.ACTION, camera.getAction());

        // A known code lists the order's two items and its 13.0 total.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "QR-0012"));
        await(() -> text(scanner, R.id.boxTotalAmount).equals("Total: $13.0"));
        assertEquals(2, ((RecyclerView) scanner.findViewById(R.id.listView)).getAdapter().getItemCount());

        // An unknown code is answered in the message box, not in the list.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "QR-9999"));
        await(() -> box(scanner).startsWith("Pedido no encontrado!"));
        assertEquals("Pedido no encontrado! | El QR no pertenece a ningun pedido", box(scanner));
    }
}
