/*
 * Opens one app screen for a person to look at rather than to test. It starts a StubServer and
 * sets lms.server as ServerTest does, then signs in if -Dlogin holds a colon. It builds an intent
 * from -Dactivity and -Dextras and follows at most one hand-off. After letting the main looper run
 * for three seconds, it prints the visible texts of the window and of any showing dialog, then
 * saves the window as a PNG. The qualifiers fix a 360 by 640 dp screen at xhdpi.
 */
package com.norvivia.newlms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the server stand-in, optionally signs in (-Dlogin=phone:password),
 * opens -Dactivity (default the launcher) with -Dextras (key=text&key:b=true&key:i=5), prints what
 * the screen shows and writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, "stubs/server/seed.json");
        System.setProperty("lms.server", "http://127.0.0.1:" + server.port() + "/");
        String login = System.getProperty("login", "");
        // The phone is the text before the first colon and the password is everything after it, so
        // "0803:a:b" gives password "a:b".
        if (login.contains(":")) ServerTest.signIn(login.split(":")[0], login.split(":", 2)[1]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(System.getProperty("activity", HomeActivity.class.getName())));
        // Pairs split on & and then at the first =, so a value may contain = but not &. A pair
        // without =, including the empty default, is skipped. A key ending in :b or :i drops that
        // suffix and stores a boolean or an int, so "grade:i=5" puts 5 under "grade".
        for (String pair : System.getProperty("extras", "").split("&")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (key.endsWith(":b")) intent.putExtra(key.substring(0, key.length() - 2), Boolean.parseBoolean(value));
            else if (key.endsWith(":i")) intent.putExtra(key.substring(0, key.length() - 2), Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        Activity activity = open(intent);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // If the first activity finished after starting another, the second one is opened instead.
        if (activity.isFinishing() && next != null) activity = open(next);
        long end = System.currentTimeMillis() + 3000;
        // The condition depends only on the clock, so this runs the looper in 50 ms steps for
        // three seconds, which is within waitUntil's 10-second limit.
        ServerTest.waitUntil(() -> System.currentTimeMillis() > end);

        System.out.println("== Screen: " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, which the decor view has if it was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: target/screen.png");
        server.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with all its children, because the return
        // comes before the recursion.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets. Buttons are TextViews, so their
            // labels print as well.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
