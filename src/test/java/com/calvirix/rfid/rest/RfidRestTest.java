/*
 * Tests the REST client against the fake backend and against addresses that fail. Callbacks append
 * each answer to a shared list, and next() waits for one more entry, so calls are checked in
 * order. Server errors, unknown routes and failed connections come back in different forms: an
 * error code with a message, a null, an empty list, false, or a fixed failure message.
 */
package com.calvirix.rfid.rest;

import static org.junit.Assert.assertEquals;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.Constant;
import com.calvirix.rfid.entity.Card;
import com.calvirix.rfid.entity.Product;
import com.garrovo.core.entity.Error;
import com.garrovo.core.rest.RestBodyCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RfidRestTest extends AppTestCase {

    /**
     * Answers in arrival order, shared by every callback of a test.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * On success, adds the card number when the body is a Card and the body itself otherwise; on
     * error, adds the code and message joined by a space.
     */
    private <T> RestBodyCallback<T> callback() {
        return new RestBodyCallback<T>() {
            @Override
            public void onSuccess(T response) {
                answers.add(response instanceof Card ? ((Card) response).num : response);
            }

            @Override
            public void onError(Error error) {
                answers.add(error.code + " " + error.message);
            }
        };
    }

    /**
     * Records the count before waiting and returns the entry at that index, so an older answer is
     * never returned twice.
     */
    private Object next() {
        int size = answers.size();
        await(() -> answers.size() > size);
        return answers.get(size);
    }

    @Test
    public void restBodyCallbackSplitsSuccessServerErrorAndHttpError() {
        signIn("cajero@fiesta.com");
        RfidService service = new RfidRest().createService(RfidService.class);
        service.statusCard("cajero@fiesta.com", "", "5").enqueue(callback());
        // Card 5 answers with its number, unknown card 77 gets a server error with code 1, and the
        // products call fails with code -2.
        assertEquals(1005, next());
        service.statusCard("cajero@fiesta.com", "", "77").enqueue(callback());
        assertEquals("1 Tarjeta no encontrada", next());
        service.getProducts("cajero@fiesta.com").enqueue(callback());
        assertEquals("-2 Error Inesperado!", next());

        // With the base URL set to an unreachable address, the failure is reported with the same
        // -2 code.
        System.setProperty(Constant.BASE_URL_SETTING, "http://127.0.0.1:1/");
        new RfidRest().createService(RfidService.class).statusCard("cajero@fiesta.com", "", "5").enqueue(callback());
        assertEquals("-2 Error Inesperado!", next());
    }

    @Test
    public void httpErrorsAnswerNullEmptyOrAMessage() {
        signIn("cajero@fiesta.com");
        // Pointing the base URL at a path the backend does not serve makes each call fail with an
        // HTTP error.
        System.setProperty(Constant.BASE_URL_SETTING, backend.url() + "sin-api/");
        // These two calls take no callback, so nothing is checked for them.
        new RfidRest().registerQrItem("QR-0012", 1, 1);
        new RfidRest().registerDevice("token");
        List<Product> none = Collections.emptyList();
        new RfidRest().sendOrder("5", none, (card, message) -> answers.add(card + " " + message));
        // Order calls report a null card and the generic failure message.
        assertEquals("null No se ha podido realizar!", next());
        new RfidRest().sendOrderGifts("5", none, (card, message) -> answers.add(card + " " + message));
        assertEquals("null No se ha podido realizar!", next());
        new RfidRest().addGifts("5", none, (card, message) -> answers.add(card + " " + message));
        assertEquals("null No se ha podido realizar!", next());
        // Lookups answer null, an empty list or false instead of an error.
        new RfidRest().registerNewCard("09 ", card -> answers.add(String.valueOf(card)));
        assertEquals("null", next());
        new RfidRest().pedidosQRBar(orders -> answers.add(orders.size()));
        assertEquals(0, next());
        new RfidRest().scanQRBar("QR-0012", order -> answers.add(String.valueOf(order)));
        assertEquals("null", next());
        new RfidRest().payCashQRBar("QR-0012", paid -> answers.add(paid));
        assertEquals(false, next());
    }

    @Test
    public void failuresAnswerNullEmptyOrAMessage() {
        signIn("nuevo@fiesta.com");
        // An account without a store makes fetchStore answer null.
        new RfidRest().fetchStore(store -> answers.add(String.valueOf(store)));
        assertEquals("null", next());

        signIn("cajero@fiesta.com");
        // An unknown card gives an empty gift list.
        new RfidRest().getGifts("77", gifts -> answers.add(gifts.size()));
        assertEquals(0, next());
        Product burger = new Product();
        burger.id = 20;
        burger.quantity = 1;
        new RfidRest().sendOrder("6", Collections.singletonList(burger), (card, message) -> answers.add(card + " " + message));
        // When the server refuses, its own message is passed on with a null card.
        assertEquals("null No posee suficiente saldo", next());

        // With an unreachable host, the order falls back to the generic message and the moves to
        // an empty list.
        System.setProperty(Constant.BASE_URL_SETTING, "http://127.0.0.1:1/");
        new RfidRest().sendOrder("5", Collections.singletonList(burger), (card, message) -> answers.add(card + " " + message));
        assertEquals("null No se ha podido realizar!", next());
        new RfidRest().fetchLastMoves("", "5", moves -> answers.add(moves.size()));
        assertEquals(0, next());
    }
}
