/*
 * Exercises HomeActivity against the store saved in Realm. The store's RFID config decides which
 * buttons show and how the gifts button is labelled. A store without that config signs the user
 * out and wipes the store at start. Signing out from the menu does the same once it is confirmed.
 * The last test clicks each button in the group and checks, by the button's label, which screen it
 * opens.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.entity.ConfigRfidStore;
import com.calvirix.rfid.entity.Store;
import com.calvirix.rfid.realm.StoreRealm;
import com.garrovo.authentication.GarrovoAuth;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTestCase {

    /**
     * Each call builds a new activity, so it reads whatever store is in Realm at that moment.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void configFlagsShowAndLabelTheButtons() {
        signedIn();
        HomeActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnGetOrder).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnRegisterCard).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnAddGifts).getVisibility());
        assertEquals("Cortesias / Barra libre", text(home, R.id.btnGifts));

        Store store = new StoreRealm().fetchCurrent();
        // Replacing the config with a new ConfigRfidStore hides the three buttons and shortens the
        // gifts label, so both come from the config's values.
        store.setRfid_config(new ConfigRfidStore());
        new StoreRealm().save(store);
        home = home();
        assertEquals(View.GONE, home.findViewById(R.id.btnGetOrder).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnRegisterCard).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnAddGifts).getVisibility());
        assertEquals("Cortesias", text(home, R.id.btnGifts));
    }

    @Test
    public void storeWithoutRfidSignsOutAndWipes() {
        // No splash runs here, so the store HomeActivity finds is the bare one saved next, with no
        // RFID config.
        signIn("cajero@fiesta.com");
        Store store = new Store();
        store.setId(2);
        new StoreRealm().save(store);

        assertTrue(home().isFinishing());
        assertNull(GarrovoAuth.getInstance().getCurrentUser());
        assertNull(new StoreRealm().fetchCurrent());
    }

    @Test
    public void signOutAsksForConfirmation() {
        signedIn();
        HomeActivity home = home();
        // The negative answer is checked first because the positive one finishes the activity.
        shadowOf(home).clickMenuItem(R.id.navigation_signout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertNotNull(GarrovoAuth.getInstance().getCurrentUser());

        shadowOf(home).clickMenuItem(R.id.navigation_signout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(GarrovoAuth.getInstance().getCurrentUser());
        assertNull(new StoreRealm().fetchCurrent());
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        signedIn();
        HomeActivity home = home();
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("Cargar dinero", LoadMoneyActivity.class);
        screens.put("Cobrar dinero", CollectMoneyActivity.class);
        screens.put("Realizar pedido", OrderActivity.class);
        screens.put("Leer tarjeta", RfidActivity.class);
        screens.put("Ver estado tarjeta", StatusCardActivity.class);
        screens.put("Registrar nueva tarjeta", RegisterNewActivity.class);
        screens.put("Cortesias / Barra libre", GiftsActivity.class);
        screens.put("Asignar cortesias", ActivateGiftActivity.class);
        screens.put("Ver ultimos movimientos", MovesActivity.class);
        screens.put("Escanear pedido QR", ScannerActivity.class);
        screens.put("Pedidos BAR", PedidosBarActivity.class);
        // The buttons are the children of btnGifts's parent, and the count check below means every
        // button in that group needs an entry in the map.
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.btnGifts).getParent();
        assertEquals(screens.size(), buttons.getChildCount());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent of the click just made; a label missing from the map fails on a null.
            assertEquals(screens.get(button.getText().toString()).getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
