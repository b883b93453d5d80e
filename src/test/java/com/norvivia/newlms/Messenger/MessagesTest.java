/*
 * Robolectric tests of the Messages inbox against the test server that ServerTest provides. Each
 * test signs in as a seeded account and opens the activity through open(), which waits until the
 * loaded thread list and the laid-out rows match in number, so rows can be read by index. Tests
 * then check row contents, paging, deletion by an admin, the chat each row opens, live classes
 * from the socket and the new-message search. started() takes the next launched activity, so
 * open() first drains what sign-in launched.
 */
package com.norvivia.newlms.Messenger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed small screen keeps the row layout the same from run to run; the tests read rows through
 * listView.getChildAt, which only covers rows that are laid out.
 */
@Config(qualifiers = "w360dp-h640dp")
public class MessagesTest extends ServerTest {

    /**
     * Blocks until the list holds at least one entry and each entry has a laid-out row, so text()
     * can index every row; an account whose list stayed empty would never satisfy the wait.
     */
    private static Messages open(String phone, String password) {
        signIn(phone, password);
        Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
        waitUntil(() -> messages.messageArrayList.size() > 0 && messages.listView.getChildCount() == messages.messageArrayList.size());
        // Discards every launch recorded so far, so the next started() call returns only what the
        // test's own tap launched.
        while (shadowOf(messages).getNextStartedActivity() != null) {
            // what signing in started
        }
        return messages;
    }

    /**
     * The row must be a laid-out child; a row beyond those gives null from getChildAt and the
     * chained call fails.
     */
    private static String text(Messages messages, int row, int id) {
        return ((TextView) messages.listView.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the value seen inside the wait is
     * kept in the one-slot array rather than asked for again, which would give the following
     * launch or null.
     */
    private static Intent started(Messages messages) {
        Intent[] next = {null};
        waitUntil(() -> (next[0] = shadowOf(messages).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void inboxListsTheThreadsOrTheWelcomeRow() {
        Messages messages = open("08044444444", "student123");
        // The student sees four entries: a direct chat, their own note to the admin, a group and a
        // school notice, in that order.
        assertEquals(4, messages.messageArrayList.size());
        assertEquals("Chidi Nwosu", text(messages, 0, R.id.senderName));
        assertEquals("Please submit your assignment by Friday.", text(messages, 0, R.id.comment));
        assertEquals("3 Mar 2026, 10:00 AM", text(messages, 0, R.id.sender_time));
        // Row 0 shows an unread badge of 2; the badge layout is hidden when nothing is unread for
        // the viewer, as row 1 shows.
        assertEquals("2", text(messages, 0, R.id.counter));
        assertEquals(View.VISIBLE, messages.listView.getChildAt(0).findViewById(R.id.counter_layout).getVisibility());
        // my own message to the admin: unread for the admin, not for me
        assertEquals("Ada Okafor", text(messages, 1, R.id.senderName));
        assertEquals(View.GONE, messages.listView.getChildAt(1).findViewById(R.id.counter_layout).getVisibility());
        assertEquals("JSS1 Mathematics", text(messages, 2, R.id.senderName));
        assertEquals("Norvivia Academy", text(messages, 3, R.id.senderName));
        assertEquals("School resumes on Monday.", text(messages, 3, R.id.comment));

        // With no threads, the inbox still holds one entry: the school's welcome row.
        Messages empty = open("08022222222", "owner123");
        assertEquals(1, empty.messageArrayList.size());
        assertEquals("Norvivia Academy", text(empty, 0, R.id.senderName));
        assertTrue(text(empty, 0, R.id.comment).startsWith("Welcome to Messenger. To get started"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Twelve notes from sender 0 to user 5, ids 101 to 112 dated 11 to 22 January, so Note 1
        // is the oldest; the final count of 12 shows they make up the whole inbox of the account
        // signed in below.
        for (int i = 1; i <= 12; i++) {
            server.store().add("messages", new JSONObject().put("id", String.valueOf(100 + i)).put("senderid", "0")
                    .put("userid", "5").put("message", "Note " + i).put("date", "2026-01-" + (10 + i) + " 08:00:00"));
        }
        signIn("08055555555", "student123");
        Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
        waitUntil(() -> messages.messageArrayList.size() > 0);
        Thread.sleep(300); // time for a second page, were it asked for without scrolling
        // Runs any result posted back to the main thread, so a page that did arrive would be
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first page of 10 is loaded without scrolling.
        assertEquals(10, messages.messageArrayList.size());

        // Selecting position 9, the last loaded row, reaches the end of the list and asks for the
        // next page: 10 loaded plus the 2 left gives 12, and Note 1, the oldest, lands last at
        // index 11.
        messages.listView.setSelection(9);
        waitUntil(() -> messages.messageArrayList.size() == 12);
        assertEquals("Note 1", messages.messageArrayList.get(11).getMessagePreview());
    }

    @Test
    public void onlyAnAdminDeletesAThread() {
        Messages messages = open("08011111111", "admin123");
        assertEquals(2, messages.messageArrayList.size());
        // For the admin, row 1 carries a visible delete control; the alert and the shorter list
        // show the deletion without a reload.
        View delete = messages.listView.getChildAt(1).findViewById(R.id.del_lay);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitUntil(() -> latestAlert() != null);
        assertEquals("Message deleted", latestAlert());
        assertEquals(1, messages.messageArrayList.size());

        // A new activity loads from the server again, so a single remaining thread with id 2 shows
        // the deletion was stored, not only dropped from the list.
        Messages reloaded = Robolectric.buildActivity(Messages.class).setup().get();
        waitUntil(() -> reloaded.messageArrayList.size() > 0);
        assertEquals(1, reloaded.messageArrayList.size());
        assertEquals("2", reloaded.messageArrayList.get(0).getId());

        Messages teacher = open("08033333333", "teacher123");
        // The same control is hidden from a teacher.
        assertEquals(View.GONE, teacher.listView.getChildAt(0).findViewById(R.id.del_lay).getVisibility());
    }

    @Test
    public void tappingAThreadOpensItsChat() {
        Messages messages = open("08044444444", "student123");
        // Row 0 is the direct chat with Chidi Nwosu, user 3: it opens P2PMessenger with 3 as both
        // userid and sender_id, an empty photo and server set to false.
        messages.listView.getChildAt(0).performClick();
        Intent chat = started(messages);
        assertEquals(P2PMessenger.class.getName(), chat.getComponent().getClassName());
        assertEquals("3", chat.getStringExtra("userid"));
        assertEquals("3", chat.getStringExtra("sender_id"));
        assertEquals("Chidi Nwosu", chat.getStringExtra("username"));
        assertEquals("", chat.getStringExtra("photo"));
        assertFalse(chat.getBooleanExtra("server", true));

        // Row 2 is a group; it opens GroupMessenger with the group's JSON in the data extra.
        messages.listView.getChildAt(2).performClick();
        Intent group = started(messages);
        assertEquals(GroupMessenger.class.getName(), group.getComponent().getClassName());
        assertTrue(group.getStringExtra("data").contains("\"name\":\"JSS1 Mathematics\""));

        // the app manager answers a user's message as the admin account
        Messages admin = open("08011111111", "admin123");
        // The admin's row 0 is the student's message: the chat goes to user 4 but is sent as user
        // 1.
        admin.listView.getChildAt(0).performClick();
        Intent reply = started(admin);
        assertEquals("4", reply.getStringExtra("userid"));
        assertEquals("1", reply.getStringExtra("sender_id"));
    }

    @Test
    public void liveClassesComeFromTheSocket() throws Exception {
        Messages messages = open("08044444444", "student123");
        RecyclerView live = messages.findViewById(R.id.cycler);
        // The live-class strip fills from the socket after the inbox loads, so the test waits for
        // its single row.
        waitUntil(() -> live.getChildCount() == 1);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.label).getVisibility());
        assertEquals("JSS1 Mathematics", ((TextView) live.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The live button shows on the inbox row for the same group (row 2) and not on the direct
        // chat (row 0).
        assertEquals(View.VISIBLE, messages.listView.getChildAt(2).findViewById(R.id.livebtn).getVisibility());
        assertEquals(View.GONE, messages.listView.getChildAt(0).findViewById(R.id.livebtn).getVisibility());

        live.getChildAt(0).performClick();
        Intent listen = started(messages);
        assertEquals(GroupMessenger.class.getName(), listen.getComponent().getClassName());
        // A live class opens the group chat with the live flag set.
        assertTrue(listen.getBooleanExtra("live", false));

        // Removing the only live row and asking for a refresh hides the label; the row is put back
        // afterwards so the server's live table ends as it began.
        JSONObject row = (JSONObject) server.store().table("live").remove(0);
        messages.refreshLiveChannels();
        waitUntil(() -> messages.findViewById(R.id.label).getVisibility() == View.GONE);
        server.store().add("live", row);
    }

    @Test
    public void newMessageFindsAUserAndOpensTheChat() {
        Messages messages = open("08044444444", "student123");
        // The new-message menu item opens a dialog whose view is an EditText; a search with no
        // match ends in a toast.
        shadowOf(messages).clickMenuItem(R.id.sendmessage);
        AlertDialog finder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(finder).getView()).setText("nobody");
        finder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "No user found".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(messages).clickMenuItem(R.id.sendmessage);
        finder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(finder).getView()).setText("efe");
        finder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // finder is reassigned, so the lambda needs this final copy; the wait skips the progress
        // dialog and stops at the list of matches, whose first entry is Efe Okoro, user 5.
        AlertDialog first = finder;
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chat = started(messages);
        assertEquals(P2PMessenger.class.getName(), chat.getComponent().getClassName());
        assertEquals("5", chat.getStringExtra("userid"));
        assertEquals("Efe Okoro", chat.getStringExtra("username"));
    }
}
