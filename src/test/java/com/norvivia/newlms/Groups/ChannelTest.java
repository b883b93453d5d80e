/*
 * Robolectric tests that drive the channel viewer against a test server, which is restarted before
 * each test so every test begins from the seed data. Each test signs in, opens channel 1 through
 * the same Group.viewGroup path the home screen uses, then reads rows from the pager's tab
 * fragments and checks their text, view visibility, started intents, toasts and the posts held in
 * the server store. Helpers find a tab by its fragment tag, scroll a row into view, answer the
 * latest dialog by label or by typed text, and read a post field while holding the store's lock.
 * Tests also share the "lms.server" system property, so the test that points it elsewhere sets it
 * back before refreshing.
 */
package com.norvivia.newlms.Groups;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.SmartLesson.FullPresentationViewerActivity;
import com.norvivia.newlms.Timeline.NewFullPostActivity;
import com.norvivia.newlms.Timeline.PdfViewerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelTest extends ServerTest {

    /** Opens channel 1 as the app does: Group.viewGroup on the group the server sends. */
    private static ChannelViewerActivity open(boolean offline) {
        // A fully set-up HomeActivity serves as the launching context, so the channel intent is
        // built exactly as the app builds it.
        ManagedActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A one-element array lets the callback lambda hand back the group, since a captured local
        // must be effectively final.
        Group[] group = {null};
        new ActionUtil(home).getGroup("1", g -> group[0] = (Group) g, false);
        // getGroup delivers its result through the callback, so the method waits until the
        // callback has filled the array.
        waitUntil(() -> group[0] != null);
        group[0].viewGroup(home, offline, "");
        // The first intent started is taken as the channel screen's, and the loop drains any
        // others so later getNextStartedActivity checks in a test see only that test's own
        // launches.
        Intent channel = shadowOf(home).getNextStartedActivity();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return Robolectric.buildActivity(ChannelViewerActivity.class, channel).setup().get();
    }

    private static ChannelViewFragment tab(ChannelViewerActivity channel, int index) {
        // A ViewPager fed by a FragmentPagerAdapter tags its fragments "android:switcher:<pager
        // id>:<position>", so index 0 is the first tab and index 1 the second.
        return (ChannelViewFragment) channel.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    private static View row(ChannelViewFragment tab, int position) {
        // RecyclerView binds only rows near the screen, so the row is scrolled in first and the
        // method waits until its holder exists; the holder is looked up again because the lambda
        // cannot return it.
        tab.recyclerView.scrollToPosition(position);
        waitUntil(() -> tab.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return tab.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String emptyText(ChannelViewFragment tab) {
        // The empty layout turns visible once the tab has loaded with no items, and waiting for
        // that means its text is read only after the empty state is actually shown.
        waitUntil(() -> tab.root.findViewById(R.id.empty_Layout).getVisibility() == View.VISIBLE);
        return text(tab.root, R.id.empty_top);
    }

    private static void pick(String label) {
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // Every list item equal to the label is clicked; if nothing matches, nothing is clicked
        // and the sheet stays open. The adapter items must therefore be the label strings
        // themselves.
        for (int i = 0; i < sheet.getListView().getCount(); i++) {
            if (label.equals(sheet.getListView().getItemAtPosition(i))) shadowOf(sheet).clickOnItem(i);
        }
    }

    private static void enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String onServer(String postId, String key) {
        // Reads lock the store, which is the same lock the download test holds to make the server
        // hold back a file.
        synchronized (server.store()) {
            JSONObject post = server.store().find("posts", "id", postId);
            // Returns null when the post is gone, as it is after a delete, and an empty string
            // when the post lacks the key.
            return post == null ? null : post.optString(key);
        }
    }

    private static void freeSpace(int blocks) {
        // Total, free and available blocks are all set to the same count for the download path: 10
        // blocks makes a download fail the space check, and 100000 lets it proceed.
        ShadowStatFs.registerStats(Global.getAppDownloadPath(), blocks, blocks, blocks);
    }

    /** Each test starts from the seed. */
    @Before
    public void freshServer() throws IOException {
        // Stopping and then starting the server discards posts that earlier tests added, edited or
        // deleted.
        stopServer();
        startServer();
    }

    @Test
    public void tabListsLessonsAndAdminsSeeTheirCounts() {
        signIn("08033333333", "teacher123");
        ChannelViewerActivity channel = open(false);
        // Row 0 holds the video lesson; a signed-in admin sees its tag bar and a seen count of 1.
        View video = row(tab(channel, 0), 0);
        assertEquals("Counting numbers", text(video, R.id.title));
        assertEquals("Video - 3:20", text(video, R.id.info));
        assertEquals(View.VISIBLE, video.findViewById(R.id.tag_parent).getVisibility());
        assertEquals("1", text(video, R.id.seen));
        assertEquals("Presentation - 12 slides", text(row(tab(channel, 0), 2), R.id.info));
        // The empty second tab reads "No lessons yet" for this admin, while the student below sees
        // "No posts yet".
        assertEquals("No lessons yet", emptyText(tab(channel, 1)));

        signIn("08044444444", "student123");
        ChannelViewerActivity student = open(false);
        View watched = row(tab(student, 0), 0);
        // The same video row hides the tag bar for a student and shows a watched status instead.
        assertEquals(View.GONE, watched.findViewById(R.id.tag_parent).getVisibility());
        assertEquals(View.VISIBLE, watched.findViewById(R.id.status).getVisibility());
        // Row 4 is a multiple-choice lesson, and for this student its info line carries the score.
        assertEquals("MCQ - (Score: 80%)", text(row(tab(student, 0), 4), R.id.info));
        assertEquals("No posts yet", emptyText(tab(student, 1)));
    }

    @Test
    public void firstLoadComesFromTheCacheAndRefreshFromTheServer() throws Exception {
        signIn("08044444444", "student123");
        ChannelViewerActivity channel = open(false);
        // The first open has to finish loading all five seeded lessons, which fills the cache
        // before the server is changed.
        waitUntil(() -> tab(channel, 0).postArrayList.size() == 5);
        synchronized (server.store()) {
            // Post 16 is added to tab 1 after that load, so a sixth row can only come from a fresh
            // server fetch.
            server.store().add("posts", new JSONObject("{\"id\":\"16\",\"tabid\":\"1\",\"viewers\":[]}"));
        }
        String address = System.getProperty("lms.server");
        // With the address pointing at NOWHERE, the second activity's fetch fails, yet five rows
        // still appear, and these can only come from the cache.
        System.setProperty("lms.server", NOWHERE);
        ChannelViewFragment again = tab(Robolectric.buildActivity(ChannelViewerActivity.class, channel.getIntent()).setup().get(), 0);
        waitUntil(() -> "Could not connect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, again.postArrayList.size());

        System.setProperty("lms.server", address);
        // Once the real address is back, connect(true) asks the server again and picks up post 16.
        again.connect(true);
        waitUntil(() -> again.postArrayList.size() == 6);
    }

    @Test
    public void lessonsOpenByTypeOnlyForMembers() {
        signIn("08055555555", "student123");
        ChannelViewerActivity outsider = open(false);
        // A user outside the group gets a subscribe prompt instead of the lesson, and no screen is
        // started.
        row(tab(outsider, 0), 1).performClick();
        waitUntil(() -> latestAlert() != null);
        assertEquals("Please subscribe to JSS1 Mathematics to watch this lesson", latestAlert());
        assertNull(shadowOf(outsider).getNextStartedActivity());

        signIn("08044444444", "student123");
        ChannelViewerActivity channel = open(false);
        ChannelViewFragment lessons = tab(channel, 0);
        row(lessons, 1).performClick();
        waitUntil(() -> shadowOf(channel).peekNextStartedActivity() != null);
        assertEquals(NewFullPostActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
        // The same row is clicked a second time, and that new intent is checked for the post id
        // 12.
        row(lessons, 1).performClick();
        assertEquals("12", shadowOf(channel).getNextStartedActivity().getStringExtra("id"));

        row(lessons, 2).performClick();
        waitUntil(() -> shadowOf(channel).peekNextStartedActivity() != null);
        assertEquals(FullPresentationViewerActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());

        // Enough free space is set first, because the PDF lesson is downloaded before its viewer
        // opens.
        freeSpace(100000);
        row(lessons, 3).performClick();
        waitUntil(() -> shadowOf(channel).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(channel).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(new File(pdf.getStringExtra("file")).exists());
        assertEquals("Algebra handout", pdf.getStringExtra("title"));
        // The viewer receives the downloaded file's path, the title and the post's JSON under
        // "data", which parses back to post 14.
        assertEquals("14", new Post(pdf.getStringExtra("data")).getId());
    }

    @Test
    public void downloadsNeedSpaceAndCanBeCancelled() throws Exception {
        signIn("08044444444", "student123");
        ChannelViewFragment lessons = tab(open(false), 0);
        // With only 10 blocks free, the space check refuses the download and shows a toast.
        freeSpace(10);
        row(lessons, 0).findViewById(R.id.downloadbtn).performClick();
        // The post is kept so its download state and file can be checked once the dialog is gone.
        Post video = lessons.postArrayList.get(0);
        assertEquals("Insufficient space in internal memory", ShadowToast.getTextOfLatestToast());

        freeSpace(100000);
        synchronized (server.store()) {
            // the server holds the file back while its store is locked
            row(lessons, 0).findViewById(R.id.downloadbtn).performClick();
            // A second tap on a download that is still running asks whether to cancel it, and the
            // test accepts.
            row(lessons, 0).findViewById(R.id.downloadbtn).performClick();
            assertEquals("Cancel download?", latestAlert());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work that the cancel posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(lessons.managedActivity.getDownloadTracker().isDownloading(video.getFirstAttachmentURL()));
        // The short pause lets the download thread wind down before the test checks that no file
        // was left at the attachment's path.
        Thread.sleep(300);
        assertFalse(video.getFirstAttachmentFile().exists());
    }

    @Test
    public void adminOptionsChangeTheLessonOnTheServer() {
        signIn("08033333333", "teacher123");
        ChannelViewerActivity channel = open(false);
        ChannelViewFragment lessons = tab(channel, 0);
        // A long click opens the admin options sheet for the row; row 0 is post 11.
        row(lessons, 0).performLongClick();
        pick("Copy Link");
        ClipboardManager clipboard = (ClipboardManager) channel.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server address plus channel.php with the group, tab and post ids.
        assertEquals(System.getProperty("lms.server") + "channel.php?groupid=1&tabid=1&postid=11",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(lessons, 0).performLongClick();
        pick("Add Assessment Note");
        enter("Count from one to ten");
        // The assessment marker on the row appears once the note has been saved.
        waitUntil(() -> row(lessons, 0).findViewById(R.id.asss).getVisibility() == View.VISIBLE);
        assertEquals("Count from one to ten", onServer("11", "assessment_note"));

        row(lessons, 0).performLongClick();
        // Section, position, title and delete sit in a second sheet reached through "See More...".
        pick("See More...");
        pick("Update Section");
        enter("Counting");
        waitUntil(() -> "Counting".equals(onServer("11", "section")));

        row(lessons, 0).performLongClick();
        pick("See More...");
        pick("Update Position");
        // The position is typed as text, and the server stores it as the string "9".
        enter("9");
        waitUntil(() -> "9".equals(onServer("11", "position")));

        row(lessons, 4).performLongClick();
        pick("See More...");
        pick("Edit Title");
        enter("Fractions test");
        waitUntil(() -> "Fractions test".equals(text(row(lessons, 4), R.id.title)));
        assertEquals("Fractions test", onServer("15", "title"));

        row(lessons, 1).performLongClick();
        pick("See More...");
        pick("Delete Lesson");
        // Deleting row 1, which is post 12, shrinks the list from five to four and removes the
        // post from the server, so onServer returns null.
        waitUntil(() -> lessons.postArrayList.size() == 4);
        assertNull(onServer("12", "title"));
    }

    @Test
    public void offlineTabComesFromTheDeviceAndPlaysWithoutAsking() {
        signIn("08044444444", "student123");
        ChannelViewFragment online = tab(open(false), 0);
        freeSpace(100000);
        row(online, 0).findViewById(R.id.downloadbtn).performClick();
        // A hidden album art view is taken as the sign that the video's download has finished.
        waitUntil(() -> row(online, 0).findViewById(R.id.album_art).getVisibility() == View.GONE);

        ChannelViewerActivity offline = open(true);
        ChannelViewFragment lessons = tab(offline, 0);
        View video = row(lessons, 0);
        // The offline tab lists only the lesson stored on the device, and it needs no download
        // button.
        assertEquals(1, lessons.postArrayList.size());
        assertEquals(View.GONE, video.findViewById(R.id.downloadbtn).getVisibility());
        assertEquals("No posts yet", emptyText(tab(offline, 1)));
        // The click plays the video at once in the slide-up player, and the title shown is the
        // lesson's.
        video.performClick();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.slide_up).getVisibility());
        assertEquals("Counting numbers", text(offline.getWindow().getDecorView(), R.id.now_playing));
    }
}
