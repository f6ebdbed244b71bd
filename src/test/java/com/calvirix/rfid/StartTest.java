/*
 * Checks where the launcher's splash leads: to login when nobody is signed in, to home once it has
 * saved the store and categories, and nowhere when it is destroyed before its timers run.
 */
package com.calvirix.rfid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calvirix.rfid.activity.HomeActivity;
import com.calvirix.rfid.activity.LoginActivity;
import com.calvirix.rfid.realm.CategoryRealm;
import com.calvirix.rfid.realm.StoreRealm;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void nobodySignedInGoesToLogin() {
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(LoginActivity.class, nextScreen(splash));
    }

    @Test
    public void aSplashLeftEarlyOpensNothing() {
        // The splash goes through pause, stop and destroy right after setup, before nextScreen
        // idles the looper for three seconds.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        assertEquals(null, nextScreen(splash));
    }

    @Test
    public void signedInRefreshesStoreAndCategoriesAndGoesHome() {
        Activity splash = signedIn();
        assertEquals("Fiesta de Primavera", new StoreRealm().fetchCurrent().getTitle());
        assertEquals("Cerveza", new CategoryRealm().fetchAll().get(0).getProducts().get(0).title);
        assertEquals(HomeActivity.class, nextScreen(splash));
    }
}
