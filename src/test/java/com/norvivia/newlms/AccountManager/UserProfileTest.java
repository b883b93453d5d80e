/*
 * Drives the profile tab of HomeActivity for several test accounts and checks wallet transfers,
 * recharges, profile edits, passwords, referrals, profile pictures, account switching and
 * ActionUtil's dialog helpers. The helpers sign in and build a home screen, pick entries from list
 * dialogs, fill input dialogs and press their positive button, then wait for alerts, toasts or
 * changed text. Server data is checked directly through server.store() or by fetching a user with
 * ActionUtil. After each dialog click the main looper is idled, so click handlers finish before
 * the next step.
 */
package com.norvivia.newlms.AccountManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.SchoolManagerActivityMy;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.User;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserProfileTest extends ServerTest {

    private static HomeActivity home(String phone, String password) {
        // Signing in first means HomeActivity finds an account; clearing started activities makes
        // later checks see only what the test triggers.
        signIn(phone, password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Always the most recently created alert, whether or not it is still showing.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(String label) {
        // List dialogs may open only after a server reply, so this waits until a showing dialog
        // holds the wanted label, then clicks it by its index.
        waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().getListView() != null && items().contains(label));
        shadowOf(dialog()).clickOnItem(items().indexOf(label));
        // Runs the work the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<CharSequence> items() {
        return Arrays.asList(shadowOf(dialog()).getItems());
    }

    /** Fills the dialog's fields and presses its first button. */
    private static void enter(String... texts) {
        // A dialog holds either one EditText or a group whose i-th child is the i-th field:
        // enter("old", "new") fills child 0 and child 1 and then presses OK.
        View view = shadowOf(dialog()).getView();
        for (int i = 0; i < texts.length; i++) {
            ((EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(i))).setText(texts[i]);
        }
        ok();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static User user(ManagedActivity activity, String id) {
        User[] user = {null};
        // The callback puts the loaded user into the array, and the helper waits until it is set.
        new ActionUtil(activity).getUser(id, "", u -> user[0] = (User) u, false);
        waitUntil(() -> user[0] != null);
        return user[0];
    }

    @Test
    public void tabShowsAccountAndSchoolAndHidesWhatFlagsHide() throws Exception {
        HomeActivity home = home("08044444444", "student123");
        assertEquals("Dami Bello", text(home, R.id.name));
        assertEquals("08044444444", text(home, R.id.phone));
        assertEquals("student", text(home, R.id.role));
        assertEquals("300", text(home, R.id.walletbalance));
        assertEquals("Bronze", text(home, R.id.level));
        assertEquals("SEND REQUEST", text(home, R.id.tutorrequest));
        assertEquals("NewLMS", text(home, R.id.txtTitle5));
        assertEquals("Norvivia Academy Secondary School", text(home, R.id.textView));
        assertTrue(text(home, R.id.aboutTxt).startsWith("Norvivia Academy is a"));
        // The student sees none of these views.
        for (int id : new int[] {R.id.referee, R.id.myoffice, R.id.options, R.id.instructor, R.id.distributor, R.id.profiler, R.id.signup, R.id.editbiz}) {
            assertEquals(View.GONE, shown(home, id));
        }

        JSONObject school = server.store().school();
        // The flags are set on the server's school just for the admin sign-in and removed
        // afterwards; the admin screen still shows the views, so they were read during setup.
        school.put("has_cart", "true").put("show_distributor", "true");
        HomeActivity admin = home("08011111111", "admin123");
        school.remove("has_cart");
        school.remove("show_distributor");
        assertEquals(View.VISIBLE, shown(admin, R.id.options));
        assertEquals(View.GONE, shown(admin, R.id.myoffice));
        assertEquals(View.VISIBLE, shown(admin, R.id.distributor));
        assertEquals(View.GONE, shown(admin, R.id.textView5));

        // Tapping this view opens MOUActivity with the agreement text, which starts with the
        // school and the admin's name.
        tap(admin, R.id.tutorview);
        // The activity starts only after a server reply, so the test polls without consuming the
        // intent.
        waitUntil(() -> shadowOf(admin).peekNextStartedActivity() != null);
        Intent mou = shadowOf(admin).getNextStartedActivity();
        assertEquals(MOUActivity.class.getName(), mou.getComponent().getClassName());
        assertTrue(mou.getStringExtra("data").startsWith("Teacher agreement between Norvivia Academy and Ada Okafor"));
    }

    @Test
    public void transferMovesCoinsAndRefusesMoreThanTheBalance() {
        HomeActivity home = home("08022222222", "owner123");
        tap(home, R.id.transfer);
        pick("Efe Okoro");
        enter("1200");
        // The amount is shown in naira with a thousands separator and two decimals.
        assertEquals("You are about to transfer ₦1,200.00 to Efe Okoro. Click 'Continue' to proceed.", latestAlert());
        // Pressing Continue sends the transfer: the sender goes from 5000 to 3800, and the
        // recipient (id 5) then holds 1200.
        ok();
        waitUntil(() -> "3800".equals(text(home, R.id.walletbalance)));
        assertEquals("Transfer successful", latestAlert());
        assertEquals("1200", user(home, "5").getBalance());

        tap(home, R.id.transfer);
        pick("Efe Okoro");
        enter("99999");
        // This presses Continue on the confirmation, so the refusal for 99999 against 3800 comes
        // from the server, and the balance stays as it was.
        ok();
        waitUntil(() -> "Insufficient balance. Your wallet balance is 3800".equals(latestAlert()));
        assertEquals("3800", text(home, R.id.walletbalance));
    }

    @Test
    public void rechargeByPinOnceAndByPortalUnpaid() {
        HomeActivity home = home("08033333333", "teacher123");
        tap(home, R.id.rechargewallet);
        pick("Use recharge PIN");
        enter("123456789012");
        // A valid PIN raises the balance to 1000.
        waitUntil(() -> "1000".equals(text(home, R.id.walletbalance)));

        tap(home, R.id.rechargewallet);
        pick("Use recharge PIN");
        enter("123456789012");
        // A second use of the same PIN is refused.
        waitUntil(() -> "This PIN has already been used".equals(latestAlert()));

        tap(home, R.id.rechargewallet);
        pick("Pay online");
        enter("500");
        // Paying online starts the payment portal for result with the chosen amount.
        Intent pay = shadowOf(home).getNextStartedActivityForResult().intent;
        SubscriptionPaymentActivity portal = Robolectric.buildActivity(SubscriptionPaymentActivity.class, pay).setup().get();
        // Under the test setup the portal closes at once with RESULT_CANCELED.
        assertTrue(portal.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(portal).getResultCode());
        shadowOf(home).receiveResult(pay, Activity.RESULT_CANCELED, null);
        // A cancelled payment leaves the server balance at 1000.
        assertEquals("1000", user(home, "3").getBalance());
    }

    @Test
    public void editProfileLogsInAgainAndPasswordChanges() {
        HomeActivity home = home("08055555555", "student123");
        tap(home, R.id.edituser);
        pick("Edit Profile");
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, edit).setup().get();
        ((EditText) signUp.findViewById(R.id.email)).setText("efe@new.test");
        signUp.submit.performClick();
        waitUntil(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // RESULT_OK from the editor makes home reload the account, so the new email shows up.
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, null);
        waitUntil(() -> "efe@new.test".equals(home.getMyAccountSingleton().getEmail()));

        tap(home, R.id.edituser);
        pick("Change Password");
        // The fields are current password, then new password.
        enter("wrong", "newpass1");
        waitUntil(() -> "Your current password is incorrect".equals(latestAlert()));
        tap(home, R.id.edituser);
        pick("Change Password");
        enter("student123", "newpass1");
        waitUntil(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("08055555555");
        ((EditText) login.findViewById(R.id.password)).setText("student123");
        tap(login, R.id.signin);
        // The old password is refused after the change, and the new one signs in.
        waitUntil(() -> "Incorrect phone number or password".equals(latestAlert()));
        signIn("08055555555", "newpass1");
    }

    @Test
    public void referrerIsStoredAndCameraPictureBecomesTheProfilePicture() {
        HomeActivity home = home("08044444444", "student123");
        tap(home, R.id.profile);
        pick("Update Referral");
        // Naming user 3 as referrer raises that user's referrer count to 1.
        enter("3");
        waitUntil(() -> "Referrer updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", user(home, "3").getReferrerCount());

        // A camera result carries its thumbnail as a Bitmap in the "data" extra; an 8x8 one is
        // enough here.
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        tap(home, R.id.profiletext);
        pick("Update Profile Picture");
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, picture);
        waitUntil(() -> !home.getMyAccountSingleton().getImage().isEmpty());
        assertEquals("Profile picture updated", latestAlert());
        String image = home.getMyAccountSingleton().getImage();
        // The picture is uploaded to the server, and the image URL points to /uploads/ on the test
        // server's port.
        assertNotNull(server.store().upload(image));
        assertTrue(home.getMyAccountSingleton().getImageUrl().endsWith(server.port() + "/uploads/" + image));

        boolean[] done = {false};
        new ActionUtil(home).requestProfilePicture(o -> done[0] = true);
        // The first OK answers the prompt, which then opens the camera for result; that result is
        // fed back on the next line.
        ok();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picture);
        waitUntil(() -> done[0]);
        assertEquals("Profile picture updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountLogsInAsASavedAccountAndPostsRefreshEvents() {
        // Old sticky events are removed so the checks below see only events posted by this switch.
        EventBus.getDefault().removeAllStickyEvents();
        // Signing in once as the student leaves a saved account that Switch Account can list.
        signIn("08044444444", "student123");
        HomeActivity home = home("08033333333", "teacher123");
        tap(home, R.id.edituser);
        pick("Switch Account");
        // Saved accounts are listed as name followed by phone in brackets.
        pick("Dami Bello (08044444444)");
        // Switching finishes home, signs in as account 4, starts a new HomeActivity and posts
        // sticky refresh events for the timeline and courses.
        waitUntil(home::isFinishing);
        assertEquals("4", home.getMyAccountSingleton().getId());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(EventBus.getDefault().getStickyEvent(TimelineRefreshEvent.class));
        assertNotNull(EventBus.getDefault().getStickyEvent(MyCourseUpdateEvent.class));
    }

    @Test
    public void actionsNoScreenCallsWorkWhenCalled() {
        HomeActivity home = home("08033333333", "teacher123");
        ActionUtil util = new ActionUtil(home);
        String[] heard = {""};
        PermissionRequestListener gate = new PermissionRequestListener() {
            @Override
            public void onGranted() {
                heard[0] = "granted";
            }

            @Override
            public void onDenied() {
                heard[0] = "denied";
            }
        };
        // confirmPassword calls onGranted for the signed-in password; otherwise it calls onDenied
        // and shows a toast.
        util.confirmPassword(gate);
        enter("teacher123");
        assertEquals("granted", heard[0]);
        util.confirmPassword(gate);
        enter("teacher");
        assertEquals("denied", heard[0]);
        assertEquals("Password is incorrect", ShadowToast.getTextOfLatestToast());

        // showMessage and confirm call their callback when the positive button is pressed.
        util.showMessage("Saved", o -> heard[0] = "message");
        ok();
        assertEquals("message", heard[0]);
        util.confirm("Go on?", o -> heard[0] = "confirmed");
        ok();
        assertEquals("confirmed", heard[0]);
        util.askTransferId();
        assertEquals("Enter transfer ID", shadowOf(dialog()).getTitle().toString());

        // Confirming the new-channel dialog opens SchoolManagerActivityMy.
        util.createNewChannel(home);
        ok();
        assertEquals(SchoolManagerActivityMy.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Object[] account = {null};
        // The login dialog passes the signed-in User to the callback.
        util.showLoginDialog(o -> account[0] = o);
        enter("08044444444", "student123");
        waitUntil(() -> account[0] != null);
        assertEquals("4", ((User) account[0]).getId());

        // After OK, the account is reloaded and the activity finishes with RESULT_OK.
        util.reloadAccountAndClose("Done");
        ok();
        waitUntil(home::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    }
}
