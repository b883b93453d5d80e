/*
 * Robolectric tests of the login and sign-up screens against the test server from ServerTest. Each
 * test builds real activities, types into their fields, clicks buttons, and then checks toasts,
 * alert text, started intents and result codes. Server replies arrive asynchronously, so a test
 * waits for the alert or state before it asserts. Results are passed back by hand with
 * receiveResult, which lets one test follow the whole register, log in and reach home flow.
 */
package com.norvivia.newlms.AccountManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ServerTest {

    /**
     * Casts the view with that id to EditText; a wrong id gives a ClassCastException.
     */
    private static void type(ManagedActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void launcherWithoutAccountOpensLogin() {
        // With no account signed in, HomeActivity finishes itself at once and sends the user to
        // LoginActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "08044444444");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.signin).performClick();
        waitUntil(() -> latestAlert() != null);
        assertEquals("Incorrect phone number or password", latestAlert());
        assertFalse(login.isFinishing());
    }

    @Test
    public void newAccountFromTheLoginLinkRegistersLogsInAndReachesHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signup).performClick();
        // The intent that login started is kept, so it can launch SignUpActivity and later be
        // matched in receiveResult.
        Intent request = shadowOf(login).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, request).setup().get();
        type(signUp, R.id.firstname, "Funke");
        type(signUp, R.id.lastname, "Ade");
        type(signUp, R.id.email, "funke@example.com");
        type(signUp, R.id.phone, "08066666666");
        type(signUp, R.id.pass1, "secret1");
        type(signUp, R.id.pass2, "secret1");
        signUp.submit.performClick();
        waitUntil(() -> latestAlert() != null);
        assertEquals("Registration complete. Please wait while we log you in.", latestAlert());
        // Confirming the completion alert makes sign-up log in and then finish with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        // Passing RESULT_OK back to login makes it finish and open HomeActivity.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A new HomeActivity now finds the stored account, so it stays open and shows first and
        // last name joined by a space.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(home.isFinishing());
        assertEquals("Funke Ade", ((TextView) home.findViewById(R.id.name)).getText().toString());
    }

    /**
     * Each submit fixes the entry that failed before, so checks are reached one at a time: empty
     * first name, then a 4-digit phone where 11 digits are required, then mismatched passwords,
     * then the server check.
     */
    @Test
    public void entriesAreCheckedInOrder() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.submit.performClick();
        assertEquals("Kindly enter your first name", ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.firstname, "Funke");
        type(signUp, R.id.lastname, "Ade");
        type(signUp, R.id.email, "funke@example.com");
        type(signUp, R.id.phone, "0806");
        signUp.submit.performClick();
        assertEquals("Kindly enter a valid phone number. Phone number should be 11 digits without '+234'", latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(signUp, R.id.phone, "08066666667");
        type(signUp, R.id.pass1, "secret1");
        type(signUp, R.id.pass2, "secret2");
        signUp.submit.performClick();
        assertEquals("The passwords provided don't match", ShadowToast.getTextOfLatestToast());

        // The phone is switched to a number the server already holds, so every local check passes
        // and the refusal comes from the server.
        type(signUp, R.id.phone, "08044444444");
        type(signUp, R.id.pass2, "secret1");
        signUp.submit.performClick();
        waitUntil(() -> latestAlert() != null);
        assertEquals("An account with this phone number already exists", latestAlert());
    }

    @Test
    public void editModeSavesTheProfileOnTheServer() {
        signIn("08044444444", "student123");
        ManagedActivity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        User me = host.getMyAccountSingleton();
        // Edit mode needs the string extra "edit" and the account's JSON in "data".
        Intent intent = new Intent(host, SignUpActivity.class).putExtra("edit", "true").putExtra("data", me.toString());
        SignUpActivity edit = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();

        assertEquals("UPDATE PROFILE", edit.submit.getText().toString());
        assertEquals("Bello", ((EditText) edit.findViewById(R.id.lastname)).getText().toString());
        // In edit mode the password fields and login link are hidden and a known phone number is
        // locked.
        assertEquals(View.GONE, edit.findViewById(R.id.pass1).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.login).getVisibility());
        assertFalse(edit.findViewById(R.id.phone).isEnabled());

        type(edit, R.id.lastname, "Bello-Okon");
        edit.submit.performClick();
        waitUntil(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));

        // A one-element array lets the anonymous listener set a flag that the waiting lambda can
        // read.
        boolean[] reloaded = {false};
        // Logging in again reloads the account from the server, which proves the new last name was
        // saved there.
        host.Login(new LoginListener() {
            @Override
            public void onLoggedIn() {
                reloaded[0] = true;
            }

            @Override
            public void onFail(String message) {
            }
        });
        waitUntil(() -> reloaded[0]);
        assertEquals("Bello-Okon", host.getMyAccountSingleton().getLastname());

        // The same intent gets a user with an empty phone, so the phone field stays editable.
        User noPhone = new User().fromJSONObject("{\"id\":\"5\",\"firstname\":\"Efe\",\"phone\":\"\"}");
        intent.putExtra("data", noPhone.toString());
        SignUpActivity unlocked = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        assertTrue(unlocked.findViewById(R.id.phone).isEnabled());
    }

    @Test
    public void linksOpenLoginAndTheTerms() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // This link shows the terms string in an alert.
        signUp.findViewById(R.id.textView36).performClick();
        assertEquals(signUp.getString(R.string.terms_and_conditions), latestAlert());

        // The login link opens LoginActivity and closes sign-up.
        signUp.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }
}
