package com.norvivia.newlms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.norvivia.newlms.AccountManager.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh stub server for each test class and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static StubServer server;
    /** An address where nothing answers. */
    public static final String NOWHERE = "http://127.0.0.1:1/";

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0, "stubs/server/seed.json");
        System.setProperty("lms.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until condition holds; fails after 10 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the alert on screen (progress dialogs aside), or null when none shows. */
    public static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) return null;
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Signs in through the login screen, as a person would. */
    public static void signIn(String phone, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((android.widget.EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((android.widget.EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signin).performClick();
        waitUntil(activity::isFinishing);
    }
}
