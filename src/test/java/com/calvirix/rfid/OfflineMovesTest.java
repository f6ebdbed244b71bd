/*
 * Checks that a money move whose REST call fails stays marked for resending. Opening HomeActivity
 * then resends the pending load and collect but leaves the order move flagged.
 */
package com.calvirix.rfid;

import static org.junit.Assert.assertEquals;

import com.calvirix.rfid.activity.HomeActivity;
import com.calvirix.rfid.entity.Move;
import com.calvirix.rfid.realm.MoveRealm;
import com.calvirix.rfid.rest.RfidRest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OfflineMovesTest extends AppTestCase {

    @Test
    public void unconfirmedMovesStayFlaggedAndHomeResendsThem() {
        signedIn();
        Move load = Move.Companion.newForLoad("5", 10.0);
        new MoveRealm().save(load);
        // Points the REST base at a local port where the test backend is not listening, so
        // loadMoney fails and answers with a null card.
        System.setProperty(Constant.BASE_URL_SETTING, "http://127.0.0.1:1/");
        AtomicBoolean answered = new AtomicBoolean();
        new RfidRest().loadMoney(load, "0", card -> answered.set(card == null));
        await(answered::get);
        assertEquals(1, new MoveRealm().fetchAllNeedUpdates().size());

        Move collect = Move.Companion.newForCollect("5", 4.0);
        new MoveRealm().save(collect);
        Move order = Move.Companion.newForCollect("5", 1.0);
        order.setType(Move.TYPE_ORDER);
        new MoveRealm().save(order);
        // The third move saved here gets id -3.
        assertEquals(-3, order.getId());

        System.setProperty(Constant.BASE_URL_SETTING, backend.url());
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> new MoveRealm().fetchAllNeedUpdates().size() == 1);
        assertEquals(Move.TYPE_ORDER, new MoveRealm().fetchAllNeedUpdates().get(0).getType());
        // Card 5 starts at 100 on the backend, so the resent load of 10 and collect of 4 give 106,
        // and the order's 1 is not applied.
        assertEquals(106.0, backend.card(5).get("amount").getAsDouble(), 0);
    }
}
