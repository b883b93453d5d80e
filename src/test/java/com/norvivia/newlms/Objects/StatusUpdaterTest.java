/*
 * Robolectric tests of StatusUpdater, which posts to a channel tab, uploads files and images,
 * builds opinion polls and assignments and shares files to a channel. Each test starts a new
 * server and signs in the teacher, user 3, and a NewStatusUpdateActivity serves as the host
 * screen. Results are checked on the server's store, read under its lock, and through the screens
 * that show them. Uploads take two steps: the app starts UploadService, and runUploadService()
 * builds and starts that service by hand, since Robolectric records a started service without
 * running it. compose() plays the question editor's part and hands its result back to the screen
 * that opened it.
 */
package com.norvivia.newlms.Objects;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.Groups.ChannelViewFragment;
import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.Timeline.InputManager.NewStatusUpdateActivity;
import com.norvivia.newlms.Timeline.NewFullPostActivity;

import net.gotev.uploadservice.UploadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusUpdaterTest extends ServerTest {

    @Before
    public void freshServerAndTeacher() throws IOException {
        // Restarts the server so posts and uploads from one test are not seen by another.
        stopServer();
        startServer();
        signIn("08033333333", "teacher123");
    }

    private static ManagedActivity screen() {
        return Robolectric.buildActivity(NewStatusUpdateActivity.class).setup().get();
    }

    /** The post with that title on the server, or null. */
    private static JSONObject posted(String title) {
        // Reads under the store's lock so the lookup cannot interleave with the server writing
        // posts.
        synchronized (server.store()) {
            return server.store().find("posts", "title", title);
        }
    }

    private static String fields(JSONObject post, String... keys) {
        StringBuilder text = new StringBuilder();
        // Joins the values with '/', with none before the first; optString turns a missing key
        // into an empty string. For id 12 and group 1 this gives "12/1".
        for (String key : keys) text.append(text.length() == 0 ? "" : "/").append(post.optString(key));
        return text.toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the row at position of the list dialog on screen, once it shows. */
    private static void pickRow(int position) {
        // The list may still be loading, so the wait needs both a RecyclerView as the dialog's
        // view and a laid-out row at that position.
        waitUntil(() -> shadowOf(dialog()).getView() instanceof RecyclerView && ((RecyclerView) shadowOf(dialog()).getView()).getChildCount() > position);
        ((RecyclerView) shadowOf(dialog()).getView()).getChildAt(position).performClick();
    }

    private static String items() {
        StringBuilder labels = new StringBuilder();
        for (CharSequence item : shadowOf(dialog()).getItems()) labels.append(item).append(';');
        return labels.toString();
    }

    private static void pick(String label) {
        // Looks for an item equal to the label and clicks the first match; an unknown label fails
        // the test.
        for (int i = 0; i < dialog().getListView().getCount(); i++) {
            if (label.equals(dialog().getListView().getItemAtPosition(i))) {
                shadowOf(dialog()).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Runs the upload the app handed to the upload service, as Android would. */
    private static void runUploadService(ManagedActivity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedService() != null);
        // startCommand(0, 1) passes no flags and start id 1, running the upload with the intent
        // the app built.
        Robolectric.buildService(UploadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void postsGoToTheChannelTabAndEditsReplaceThem() {
        ManagedActivity activity = screen();
        // The third slot starts non-null so the wait below can see the callback store null.
        String[] ids = {null, null, "none yet"};
        // A new post to group 1, tab 2 comes back with its id; the server stores the title, data
        // and the teacher's id 3.
        new StatusUpdater(activity, false, false, "").postToTimelineOrGroup("Gallery", "Shapes", "shapes.png", "1", "2", "Posting", id -> ids[0] = (String) id);
        waitUntil(() -> ids[0] != null);
        assertEquals(ids[0] + "/1/2/Shapes/shapes.png/3", fields(posted("Shapes"), "id", "groupid", "tabid", "title", "data", "userid"));

        // In edit mode with that id, the post keeps its id, takes the new data and title, and the
        // old title is gone.
        new StatusUpdater(activity, true, false, ids[0]).postToTimelineOrGroup("Gallery", "Circles", "circles.png", "1", "2", "", id -> ids[1] = (String) id);
        waitUntil(() -> ids[1] != null);
        assertEquals(ids[0] + "/circles.png", fields(posted("Circles"), "id", "data"));
        assertNull(posted("Shapes"));

        // Posting to group 9, tab 4 ends with null as the id.
        new StatusUpdater(activity, false, false, "").postToTimelineOrGroup("Gallery", "Cells", "", "9", "4", "", id -> ids[2] = (String) id);
        waitUntil(() -> ids[2] == null);
    }

    /** The post with that id as NewFullPostActivity shows it. */
    private static View fullPost(String id) {
        NewFullPostActivity post = Robolectric.buildActivity(NewFullPostActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> post.findViewById(R.id.email) != null);
        return post.getWindow().getDecorView();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsSendTheFileThroughTheUploadService() throws IOException {
        ManagedActivity activity = screen();
        File file = new File(activity.getCacheDir(), "halves.txt");
        Files.write(file.toPath(), "two halves make a whole".getBytes());
        StatusUpdater updater = new StatusUpdater(activity, false, false, "");
        String[] done = {null};
        // A plain file goes through the service, and the callback gets an empty string; the server
        // then holds identical bytes.
        updater.uploadFile(false, file, "7", o -> done[0] = (String) o);
        runUploadService(activity);
        waitUntil(() -> "".equals(done[0]));
        synchronized (server.store()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), server.store().upload("halves.txt"));
        }

        File image = new File(activity.getCacheDir(), "board.png");
        // A real PNG from the app's drawables; the native graphics mode lets bitmap code run on
        // it.
        Files.write(image.toPath(), Files.readAllBytes(new File("src/main/res/drawable/def_logo.png").toPath()));
        done[0] = null;
        // The image needs a post to attach to, so one is created first and its id passed to
        // uploadImage.
        updater.postToTimelineOrGroup("Gallery", "Board", "", "1", "2", "Posting", o -> done[0] = (String) o);
        waitUntil(() -> done[0] != null);
        String postId = done[0];
        done[0] = null;
        updater.uploadImage(image, postId, o -> done[0] = (String) o);
        runUploadService(activity);
        waitUntil(() -> "".equals(done[0]));
        synchronized (server.store()) {
            assertTrue(server.store().upload("board.png").length > 0);
        }
        // The post's screen then shows "+1" in its counter.
        assertEquals("+1", ((TextView) fullPost(postId).findViewById(R.id.counter)).getText().toString());

        String address = System.getProperty("lms.server");
        System.setProperty("lms.server", NOWHERE); // nothing answers there
        try {
            // With no server the upload fails with an alert asking to try again; the finally block
            // restores the address even when the wait fails.
            updater.uploadFile(false, file, "7", o -> done[0] = "completed");
            runUploadService(activity);
            waitUntil(() -> "Could not upload. Please try again".equals(latestAlert()));
        } finally {
            System.setProperty("lms.server", address);
        }
        // Creating a StatusUpdater on another activity and destroying that activity must leave the
        // count of registered receivers as it was.
        int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        ActivityController<NewStatusUpdateActivity> other = Robolectric.buildActivity(NewStatusUpdateActivity.class).setup();
        new StatusUpdater(other.get(), false, false, "");
        other.destroy();
        assertEquals(receivers, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void opinionPollGoesToTheDiscussionTabOfTheChannelPicked() {
        // A student opens the channel list for a poll, picks the first channel and gets
        // QuestionManagerActivity flagged for an opinion poll.
        signIn("08044444444", "student123");
        ManagedActivity activity = screen();
        new StatusUpdater(activity, false, false, "").newOpinionPoll();
        pickRow(0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionManagerActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("opinionpoll", false));
        compose(activity, editor, "Best topic?", "Poll");
        waitUntil(() -> "Post added successfully".equals(latestAlert()));
        // The poll is posted as an MCQ to group 1, tab 2, with the question in its data; its full
        // view invites a tap for responses and shows a chart.
        assertEquals("1/2/MCQ", fields(posted("Poll"), "groupid", "tabid", "type"));
        assertTrue(posted("Poll").optString("data").contains("\"question\":\"Best topic?\""));
        View poll = fullPost(posted("Poll").optString("id"));
        assertEquals("Tap to view responses", ((TextView) poll.findViewById(R.id.email)).getText().toString());
        assertEquals(View.VISIBLE, poll.findViewById(R.id.chart).getVisibility());

        // The admin has joined no channel, so the dialog shows a message view; tapping it lists
        // the channels to join.
        signIn("08011111111", "admin123");
        ManagedActivity admin = screen();
        new StatusUpdater(admin, false, false, "").newOpinionPoll();
        waitUntil(() -> shadowOf(dialog()).getView() instanceof TextView);
        assertEquals("No Channels found\nYou haven't joined any yet. Tap to join some", ((TextView) shadowOf(dialog()).getView()).getText().toString());
        shadowOf(dialog()).getView().performClick();
        waitUntil(() -> dialog().getListView() != null);
        assertEquals("JSS1 Mathematics;SS1 Biology;", items());
    }

    /** Writes one question in the editor that opener started, presses Back and names the set; opener gets the result. */
    private static void compose(ManagedActivity opener, Intent started, String question, String title) {
        // The calling activity is set so the editor's result has somewhere to go; Back opens the
        // title dialog, and once the editor finishes, its result code and intent are handed to the
        // opener as Android would deliver them.
        QuestionManagerActivity editor = Robolectric.buildActivity(QuestionManagerActivity.class, started).setup().get();
        shadowOf(editor).setCallingActivity(opener.getComponentName());
        editor.questions.get(0).setQuestion(question);
        editor.onBackPressed();
        ((EditText) shadowOf(dialog()).getView()).setText(title);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(editor::isFinishing);
        shadowOf(opener).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void lessonSheetsOfferTheirTypesAndAssignmentsArePostedToTheTab() {
        JSONObject group;
        synchronized (server.store()) {
            group = server.store().find("groups", "id", "1");
        }
        // Opening channel 1 with tabid 2 selects the pager's second page, item 1.
        ChannelViewerActivity channel = Robolectric.buildActivity(ChannelViewerActivity.class,
                new Intent().putExtra("data", group.toString()).putExtra("tabid", "2")).setup().get();
        ViewPager pager = channel.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the page at position 1.
        ChannelViewFragment discussion = (ChannelViewFragment) channel.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        View empty = discussion.root.findViewById(R.id.empty_Layout);
        // The discussion tab has no posts, so its empty layout shows; tapping it opens the lesson
        // sheet.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        empty.performClick();
        // The short sheet lists two types and "See More..."; picking that expands it to five more
        // with "See Less...".
        assertEquals("Smart Lesson;Smart Assessment;See More...;", items());
        pick("See More...");
        assertEquals("Video Lesson;Audio Lesson;Lesson Note;E-BOOK;Photos;See Less...;", items());
        pick("Video Lesson");
        // Video Lesson opens the post editor with type VIDEO for group 1, tab 2.
        Intent editor = shadowOf(channel).getNextStartedActivity();
        assertEquals(NewStatusUpdateActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("VIDEO/1/2", editor.getStringExtra("type") + "/" + editor.getStringExtra("groupid") + "/" + editor.getStringExtra("tabid"));

        empty.performClick();
        pick("Smart Assessment");
        Intent questions = shadowOf(channel).getNextStartedActivity();
        assertEquals(QuestionManagerActivity.class.getName(), questions.getComponent().getClassName());
        // An update with an empty question list ("[]") publishes nothing, as the null lookup for
        // "Nothing" shows; the composed assignment "Sums" is published as an MCQ by user 3.
        channel.mcqSelectionListener.onUpdate("[]", "Nothing", "5");
        compose(channel, questions, "2+2?", "Sums");
        waitUntil(() -> "Assignment published".equals(latestAlert()));
        assertEquals("1/2/MCQ/3", fields(posted("Sums"), "groupid", "tabid", "type", "userid"));
        assertNull(posted("Nothing"));
    }

    @Test
    public void shareToGroupDownloadsUploadsAndPostsTheFile() {
        byte[] notes = "Cells are the units of life".getBytes();
        synchronized (server.store()) {
            // Puts the file on the server so shareToGroup can download it from the uploads
            // address.
            server.store().putUpload("cells.pdf", notes);
        }
        ManagedActivity activity = screen();
        File copy = new File(activity.getCacheDir(), "shared/cell-notes.pdf");
        String[] id = {null};
        // The download is saved at copy's path, and that file's name, not the server's, is what is
        // uploaded and posted.
        new StatusUpdater(activity, false, false, "").shareToGroup(copy.getPath(), System.getProperty("lms.server") + "uploads/cells.pdf", o -> id[0] = (String) o);
        // Row 1 of the channel list is group 2, whose post lands in tab 4 as Gallery.
        pickRow(1);
        ((EditText) shadowOf(dialog()).getView()).setText("Cell notes");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> id[0] != null);
        assertEquals("Post added successfully", latestAlert());
        assertEquals(id[0] + "/2/4/Gallery/cell-notes.pdf", fields(posted("Cell notes"), "id", "groupid", "tabid", "type", "data"));
        synchronized (server.store()) {
            assertArrayEquals(notes, server.store().upload("cell-notes.pdf"));
        }
    }

    @Test
    public void broadcastOpensThePostEditorForResult2250() {
        ManagedActivity activity = screen();
        // Broadcast opens the post editor for result with request code 2250, flagged broadcast and
        // new, with type GALLERY and both id and tabid 0.
        new StatusUpdater(activity, false, false, "").setUpBroadcast();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2250, editor.requestCode);
        assertEquals(NewStatusUpdateActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertTrue(editor.intent.getBooleanExtra("broadcast", false) && editor.intent.getBooleanExtra("isnew", false));
        assertEquals("GALLERY/0/0", editor.intent.getStringExtra("type") + "/" + editor.intent.getStringExtra("id") + "/" + editor.intent.getStringExtra("tabid"));
    }
}
