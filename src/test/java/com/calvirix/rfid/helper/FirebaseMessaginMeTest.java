/*
 * Tests the push messaging service. A new token is sent to the backend only when a user is signed
 * in, and the data of an incoming message is written to the log.
 */
package com.calvirix.rfid.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvirix.rfid.AppTestCase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class FirebaseMessaginMeTest extends AppTestCase {

    @Test
    public void newTokenIsRegisteredOnlyWhenSignedIn() {
        FirebaseMessaginMe service = Robolectric.buildService(FirebaseMessaginMe.class).create().get();
        // Arrives while signed out, so this token must not reach the server; the device list ends
        // up holding only the second token.
        service.onNewToken("token-signed-out");
        signIn("cajero@fiesta.com");
        service.onNewToken("token-cajero");

        JsonArray devices = backend.state().getAsJsonArray("devices");
        await(() -> devices.size() > 0);
        assertEquals(1, devices.size());
        assertEquals("token-cajero", devices.get(0).getAsJsonObject().get("token").getAsString());
    }

    @Test
    public void receivedMessageIsLogged() {
        FirebaseMessaginMe service = Robolectric.buildService(FirebaseMessaginMe.class).create().get();
        // The data map is logged in Map.toString form under the service's log tag.
        service.onMessageReceived(new RemoteMessage.Builder("pedidos@fcm").addData("pedido", "12").build());
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(log -> log.msg.equals("Message data payload: {pedido=12}")));
    }
}
