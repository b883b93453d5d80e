/*
 * Robolectric tests of ActionUtil's channel membership actions, run on a HomeActivity against the
 * test server. Each test starts a new server, because subscriptions, removals and wallet balances
 * change the seeded data, and clears sticky events so only what a test posts is checked. await()
 * turns a callback into a returned value, and group() and user() use it to fetch records from the
 * server, so a second call after an action shows the stored result. press() clicks a button on the
 * latest dialog and runs the main thread; offline() points the server address at NOWHERE and
 * returns the old one for the test to put back.
 */
package com.norvivia.newlms.Objects;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.Timeline.SubscriberCounterActivity;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelMembershipTest extends ServerTest {
    /**
     * Compared in full with the app's alert, so it must match the alert text exactly, wording
     * included.
     */
    private static final String LOW = "Your balance is too low for this transaction. Would you like to get add more money to your wallet?";
    /**
     * Records the string handed to the selection listener; cancelling is ignored.
     */
    private final String[] selected = {null};
    private final StringSelectionListener selection = new StringSelectionListener() {
        @Override
        public void onSelection(String s) {
            selected[0] = s;
        }

        @Override
        public void onCancel() {
        }
    };

    @Before
    public void freshServer() throws IOException {
        // Restarts the server so each test begins from the seed data.
        stopServer();
        startServer();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static HomeActivity home(String phone, String password) {
        signIn(phone, password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops launches made while the home screen set up, so later checks see only what the test
        // causes.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /**
     * The listener fills the one-slot array and the wait ends on the first non-null result, so a
     * call that answers null, or never answers, keeps it waiting.
     */
    private static Object await(Consumer<OnActionCompleteListener> call) {
        Object[] out = {null};
        call.accept(o -> out[0] = o);
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    private static Group group(ManagedActivity a, String id) {
        return (Group) await(l -> new ActionUtil(a).getGroup(id, l, false));
    }

    private static User user(ManagedActivity a, String id) {
        return (User) await(l -> new ActionUtil(a).getUser(id, "", l, false));
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the main-thread work the click posted, such as showing the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the previous address; each caller sets it back once it needs the server again.
     */
    private static String offline() throws IOException {
        String server = System.getProperty("lms.server");
        System.setProperty("lms.server", NOWHERE);
        return server;
    }

    @Test
    public void subscribingPaysTheFeeFromTheWalletAndMakesAMember() {
        // The owner, Bola Adeyemi (user 2), subscribes to group 2, SS1 Biology; the fee comes from
        // the wallet, leaving 4000.
        HomeActivity home = home("08022222222", "owner123");
        Object[] result = {null};
        new ActionUtil(home).subscribeToGroup(group(home, "2"), o -> result[0] = o);
        waitUntil(() -> latestAlert() != null && latestAlert().startsWith("Bola Adeyemi is subscribed to SS1 Biology until"));
        String answer = latestAlert();
        // Subscribing posts sticky course and timeline refresh events.
        assertNotNull(EventBus.getDefault().getStickyEvent(MyCourseUpdateEvent.class));
        assertNotNull(EventBus.getDefault().getStickyEvent(TimelineRefreshEvent.class));
        press(DialogInterface.BUTTON_POSITIVE);
        // The result listener receives the alert's own text.
        assertEquals(answer, result[0]);
        assertTrue(group(home, "2").get("members").contains("\"2\""));
        assertEquals("4000", user(home, "2").getBalance());
    }

    @Test
    public void subscribingAnotherUserMakesThemAMember() {
        HomeActivity home = home("08022222222", "owner123");
        // Subscribing Efe Okoro (user 5) to group 1 for 7 days asks first; after the positive
        // button the member list gains 5 and the payer's balance reads 4500.
        new ActionUtil(home).subscribeUser(group(home, "1"), user(home, "5"), "7");
        assertEquals("Subscribe Efe Okoro to JSS1 Mathematics for 7 days?", latestAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> latestAlert() != null && latestAlert().startsWith("Efe Okoro is subscribed to JSS1 Mathematics"));
        assertTrue(group(home, "1").get("members").contains("\"5\""));
        assertEquals("4500", user(home, "2").getBalance());
    }

    @Test
    public void lowBalanceChargesNothingAndAConnectionErrorOffersRetryOrExit() throws IOException {
        // Student user 4 has 300, too little for the fee: the alert asks to top up and neither
        // membership nor balance changes.
        HomeActivity home = home("08044444444", "student123");
        ActionUtil util = new ActionUtil(home);
        Group biology = group(home, "2");
        util.subscribeToGroup(biology, o -> { });
        waitUntil(() -> LOW.equals(latestAlert()));
        assertFalse(group(home, "2").get("members").contains("\"4\""));
        assertEquals("300", user(home, "4").getBalance());

        boolean[] exited = {false};
        String server = offline();
        // ActionUtil$15 is created with the same user, group and amounts and its onGranted is
        // called directly; with no server it ends in the connection error dialog, where the
        // negative button hands null to the listener.
        new ActionUtil$15(util, "4", biology, "1000", "30", o -> exited[0] = o == null).onGranted();
        waitUntil(() -> InternetReader.CONNECTION_ERROR.equals(latestAlert()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(exited[0]);
        // This time the server address comes back before the positive button is pressed, so the
        // retry reaches the server and meets the same low balance, still charging nothing.
        new ActionUtil$15(util, "4", biology, "1000", "30", o -> { }).onGranted();
        waitUntil(() -> InternetReader.CONNECTION_ERROR.equals(latestAlert()));
        System.setProperty("lms.server", server);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> LOW.equals(latestAlert()));
        assertEquals("300", user(home, "4").getBalance());
    }

    @Test
    public void removingMembersAndYourself() {
        HomeActivity teacher = home("08033333333", "teacher123");
        Group maths = group(teacher, "1");
        boolean[] removed = {false};
        // The teacher removes Dami Bello (user 4); the removal runs on the dialog's negative
        // button, then the listener fires, the selection receives an empty string and the member
        // list loses 4.
        new ActionUtil(teacher).removeMember(maths, user(teacher, "4"), selection, o -> removed[0] = true);
        assertEquals("Remove Dami Bello from JSS1 Mathematics?", latestAlert());
        press(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> "Dami Bello has been removed from channel".equals(latestAlert()));
        assertTrue(removed[0]);
        assertEquals("", selected[0]);
        assertFalse(group(teacher, "1").get("members").contains("\"4\""));
        // Removing user 3, the teacher who owns the channel, is refused.
        new ActionUtil(teacher).removeMember(maths, user(teacher, "3"), selection, o -> { });
        press(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> "The owner of a channel cannot be removed from it".equals(latestAlert()));

        HomeActivity student = home("08055555555", "student123");
        Group biology = group(student, "2");
        selected[0] = null;
        // A student removing their own account sets the local group's is_member to false and
        // empties its member list on the server.
        new ActionUtil(student).removeMember(biology, student.getMyAccountSingleton(), selection, o -> { });
        press(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> "You have been removed from this channel".equals(latestAlert()));
        assertEquals("false", biology.get("is_member"));
        assertEquals("[]", group(student, "2").get("members"));
        // Dismissing the final alert hands an empty string to the selection and finishes the
        // activity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", selected[0]);
        assertTrue(student.isFinishing());
    }

    /**
     * Item 0 of the picture sheet starts a GET_CONTENT request for a result; the test answers it
     * with the file's URI, as a picker would.
     */
    private static void pickPicture(HomeActivity home, File picture) {
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        sheet.clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void previewAndPackagePicturesAreUploaded() throws IOException {
        HomeActivity home = home("08033333333", "teacher123");
        // A tiny file is enough: the test checks only that an upload by this name reaches the
        // store.
        File picture = new File(home.getFilesDir(), "preview.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Group maths = group(home, "1");
        new ActionUtil(home).updateChannelPreview(maths);
        pickPicture(home, picture);
        waitUntil(() -> "Channel preview updated".equals(latestAlert()));
        assertNotNull(server.store().upload("preview.png"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Once the alert is dismissed, the group object passed in takes the new preview name.
        waitUntil(() -> "preview.png".equals(maths.getPreview()));

        new ActionUtil(home).updatePackagePicture(maths);
        pickPicture(home, picture);
        waitUntil(() -> "Package picture updated".equals(latestAlert()));
        // The package picture is saved as the group's image and a timeline refresh is posted.
        assertNotNull(EventBus.getDefault().getStickyEvent(TimelineRefreshEvent.class));
        assertEquals("preview.png", group(home, "1").get("image"));
    }

    @Test
    public void categoriesJoinAlertAndSubscriberCounter() throws Exception {
        HomeActivity home = home("08011111111", "admin123");
        ActionUtil util = new ActionUtil(home);
        // The false call returns only categories in use, with Science but not Languages; the true
        // call, retried after a connection error once the server is back, returns all of them.
        String used = (String) await(l -> util.loadCategories(false, l));
        assertTrue(used.contains("Science") && !used.contains("Languages"));
        String server = offline();
        Object[] all = {null};
        util.loadCategories(true, o -> all[0] = o);
        waitUntil(() -> InternetReader.CONNECTION_ERROR.equals(latestAlert()));
        System.setProperty("lms.server", server);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> all[0] != null);
        assertTrue(((String) all[0]).contains("Languages"));

        Object[] joined = {null};
        // Confirming the join alert hands an empty string to the listener.
        util.showJoinAlert("You have joined JSS1 Mathematics", true, o -> joined[0] = o);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "".equals(joined[0]));

        // Viewing the subscriber counter makes the given school current and starts exactly one
        // SubscriberCounterActivity.
        util.viewSubscriberCounter(new School(new JSONObject("{\"id\":\"2\",\"name\":\"Norvivia Primary\"}")));
        assertEquals("Norvivia Primary", home.getCurrentSchool().getName());
        assertEquals(SubscriberCounterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
