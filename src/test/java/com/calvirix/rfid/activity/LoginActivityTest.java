/*
 * Exercises the sign-in screen against the fake backend. A valid account leads to the home screen,
 * with the store and its categories saved locally. Field checks block the request before any user
 * is set. Accounts lacking a store or the RFID feature get an error on the password field and stay
 * signed out.
 */
package com.calvirix.rfid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calvirix.rfid.AppTestCase;
import com.calvirix.rfid.R;
import com.calvirix.rfid.realm.CategoryRealm;
import com.calvirix.rfid.realm.StoreRealm;
import com.garrovo.authentication.GarrovoAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity login;
    private EditText email, password;

    /**
     * Runs before each test, so every case starts on a new activity with empty fields.
     */
    @Before
    public void open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = login.findViewById(R.id.email);
        password = login.findViewById(R.id.password);
    }

    /**
     * Fills both fields and presses the button; the tests then read any errors back from the
     * fields.
     */
    private void submit(String emailText, String passwordText) {
        email.setText(emailText);
        password.setText(passwordText);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void cashierSignsInAndReachesHome() {
        submit("cajero@fiesta.com", "secreto");
        // Sign-in completes in the background; the activity finishing is the sign that the next
        // screen has been started.
        await(() -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, new StoreRealm().fetchCurrent().getHas_rfid());
        // Categories are stored in the background, so the test waits until both are present rather
        // than asserting at once.
        await(() -> new CategoryRealm().fetchAll().size() == 2);
    }

    @Test
    public void fieldChecksStopTheSignIn() {
        // An empty email and a too-short password both get errors, and focus moves to the email
        // field.
        submit("", "abc");
        assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        assertTrue(email.hasFocus());

        // With a malformed email only the email error is set, and the password error from the
        // previous submit is cleared.
        submit("cajero", "secreto");
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());
        assertNull(password.getError());
        assertNull(GarrovoAuth.getInstance().getCurrentUser());
    }

    @Test
    public void accountsWithoutStoreOrRfidStaySignedOut() {
        submit("nuevo@fiesta.com", "");
        // The rejection comes from the server, so the error appears only after waiting.
        await(() -> password.getError() != null);
        assertEquals("No tienes ninguna cuenta de productor asignada", password.getError().toString());
        assertNull(GarrovoAuth.getInstance().getCurrentUser());

        submit("barra@sinrfid.com", "secreto");
        await(() -> password.getError() != null);
        assertEquals("No tienes activado las funcionalidades RFID", password.getError().toString());
        assertNull(GarrovoAuth.getInstance().getCurrentUser());
        // A rejected account leaves no store saved and keeps the screen open.
        assertNull(new StoreRealm().fetchCurrent());
        assertFalse(login.isFinishing());
    }
}
