// Starts the app as its users do, in its host here, Robolectric: the backend stand-in on a free
// port, the host's Firebase provider, then the launcher activity that the manifest declares. It
// prints what each screen shows until the splash has handed over. Run: mvn -q test -Dtest=StartApp
package com.calvirix.rfid.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvirix.rfid.Constant;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Backend.DATA, 0);
        System.setProperty(Constant.BASE_URL_SETTING, backend.url());
        // Robolectric does not create manifest providers as Android does before the first
        // activity, so FirebaseInitProvider is set up by hand.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.calvirix.rfid.firebaseinitprovider");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric records started activities instead of launching them, so only the first
        // handover is followed here.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            start(next);
        }
        backend.stop();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getSimpleName());
        print(activity.getWindow().getDecorView(), activity);
        return activity;
    }

    private static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getText().length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (text.getText().length() > 0 || !hint.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
