package com.calvirix.rfid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirix.rfid.nfc.OnDetectNFC;
import com.calvirix.rfid.nfc.OnTransactionNFC;
import com.calvirix.rfid.realm.CategoryRealm;
import com.calvirix.rfid.stubs.Backend;
import com.garrovo.authentication.GarrovoAuth;
import com.garrovo.authentication.core.entity.User;
import com.garrovo.authentication.core.listener.LoginResult;
import com.garrovo.core.entity.Error;
import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test: a fresh backend stand-in that the app points at, nobody signed in, Firebase set up as the host does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DATA, 0);
        System.setProperty(Constant.BASE_URL_SETTING, backend.url());
        GarrovoAuth.getInstance().logoutUser();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.calvirix.rfid.firebaseinitprovider");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, where REST answers and Rx results arrive, until condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void signIn(String email) {
        GarrovoAuth.getInstance().signInWithEmailAndPassword(email, "secreto", new LoginResult() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onError(Error error) {
            }
        });
    }

    /** Signed in as the cashier, with the store and categories that the splash saves. */
    public static Activity signedIn() {
        signIn("cajero@fiesta.com");
        Activity splash = launch();
        await(() -> new CategoryRealm().fetchAll().size() == 2);
        return splash;
    }

    /** Starts the launcher activity that the manifest declares, as the launcher does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that activity started once its timers ran, or null. */
    public static Class<?> nextScreen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : (Class<?>) classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the MessageBox shows: "title | caption". */
    public static String box(Activity activity) {
        return text(activity, R.id.messageBoxTitle) + " | " + text(activity, R.id.messageBoxCaption);
    }

    /** The row at position of a list, laid out as the screen shows it. */
    public static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The NFC service of a screen built on OnDetectNFC. */
    public static Object nfcService(Activity screen) {
        return field(screen, screen.getClass(), "serviceNfc");
    }

    /**
     * Waits until the service has a subscriber for detected tags other than previous (RxJava
     * subscribes on an io thread), and for results too where the screen takes them. Returns that
     * subscriber.
     */
    public static Object awaitListening(Object service, Object previous) {
        await(() -> field(service, OnDetectNFC.class, "emitterDetectTag") != previous
                && field(service, OnDetectNFC.class, "emitterDetectTag") != null
                && (!(service instanceof OnTransactionNFC) || previous == null
                    || field(service, OnTransactionNFC.class, "emitterTransaction") != null));
        return field(service, OnDetectNFC.class, "emitterDetectTag");
    }

    /**
     * Clicks a scan button that starts a transaction (OnTransactionNFC.execute) once the screen's
     * own subscriber is in place, and returns the transaction's subscriber once it listens.
     */
    public static Object clickScan(Activity screen, int buttonId) {
        Object listening = awaitListening(nfcService(screen), null);
        screen.findViewById(buttonId).performClick();
        return awaitListening(nfcService(screen), listening);
    }

    public static Object field(Object target, Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
