/*
 * Robolectric tests for the language-training topic viewer, run against the shared test server.
 * Each test signs in and opens a section's lesson list with an intent carrying the section id, a
 * title, a review flag, a user id and topic JSON, then waits until the swipe-refresh spinner stops
 * and row 0 is bound before it clicks or long-clicks rows. Playback is faked by registering a
 * duration with ShadowMediaPlayer for each server upload URL, and the clock moves only when idle()
 * runs the main looper for a set time. Recording tests start RecordingService by hand from the
 * captured intent and write the recording file themselves, then check the upload in the server
 * store. Dialogs are answered through ShadowAlertDialog, and permission prompts are answered by
 * feeding results back to the activity.
 */
package com.norvivia.newlms.LanguageTraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.VoiceRecorder.DBHelper;
import com.norvivia.newlms.VoiceRecorder.RecordingService;
import com.norvivia.newlms.VoiceRecorder.activities.ActivityVoiceRecorder;
import com.norvivia.newlms.VoiceRecorder.activities.DialogVoiceRecorder;
import com.norvivia.newlms.Objects.ActionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class TopicViewerTest extends ServerTest {

    /** Opens section id's lessons as the topic viewer would and waits for them. */
    private static TopicViewerActivity open(String id, boolean review) {
        // The topic extra is a JSON object with id 7, and the user id is 4; every test opens
        // sections through this helper.
        Intent intent = new Intent(getApplication(), TopicViewerActivity.class).putExtra("id", id)
                .putExtra("title", "Yoruba").putExtra("review", review).putExtra("userid", "4").putExtra("topic", "{\"id\":\"7\"}");
        TopicViewerActivity a = Robolectric.buildActivity(TopicViewerActivity.class, intent).setup().get();
        // Launches made during setup are cleared, so later started-activity checks see only the
        // test's own actions.
        shadowOf(a).clearNextStartedActivities();
        // Both conditions are needed, because the refresh can stop before the list has bound its
        // first row.
        waitUntil(() -> loaded(a) && row(a, 0) != null);
        return a;
    }

    private static boolean loaded(TopicViewerActivity a) {
        return !((SwipeRefreshLayout) a.findViewById(R.id.activity_main_swipe_refresh_layout)).isRefreshing();
    }

    private static int shown(TopicViewerActivity a, int i, int id) {
        return row(a, i).findViewById(id).getVisibility();
    }

    private static View row(TopicViewerActivity a, int i) {
        RecyclerView.ViewHolder holder = ((RecyclerView) a.findViewById(R.id.listView)).findViewHolderForAdapterPosition(i);
        // Returns null for a row that is not bound yet, so callers can poll it.
        return holder == null ? null : holder.itemView;
    }

    private static String text(TopicViewerActivity a, int i, int id) {
        return ((TextView) row(a, i).findViewById(id)).getText().toString();
    }

    private static void click(TopicViewerActivity a, int i, int id) {
        row(a, i).findViewById(id).performClick();
        // Idling 100 ms after each click lets the click's posted work run.
        idle(100);
    }

    private static int progress(TopicViewerActivity a, int i) {
        return ((ProgressBar) row(a, i).findViewById(R.id.progress_bar_1)).getProgress();
    }

    private static String server() {
        // Media URLs must match the app's upload URLs exactly, or ShadowMediaPlayer has no info
        // for them.
        return "http://127.0.0.1:" + server.port() + "/uploads/";
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types text (when given) into the dialog on screen and presses its first button. */
    private static void confirm(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means the dialog has no text field and the helper only presses its positive button.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void chooseOption(TopicViewerActivity a, int row, int option) {
        row(a, row).performLongClick();
        // Option indexes in the long-click menu, as the tests use them: 0 renames, 1 updates the
        // audio, 2 deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void instructorsAudioPlaysWithTheRowsProgressUntilTappedAgain() {
        // MediaInfo(4000, 200) gives a 4000 ms clip that takes 200 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server() + "greetings.wav"), new ShadowMediaPlayer.MediaInfo(4000, 200));
        signIn("08044444444", "student123");
        TopicViewerActivity a = open("1", false);
        assertEquals("Greetings|Numbers|At the market", text(a, 0, R.id.name) + "|" + text(a, 1, R.id.name) + "|" + text(a, 2, R.id.name));
        // The submissions button is hidden for a student.
        assertEquals(View.GONE, a.findViewById(R.id.submitv).getVisibility());

        // Clicking a row expands its detail view for that row alone.
        row(a, 0).performClick();
        idle(100);
        assertEquals(View.VISIBLE, shown(a, 0, R.id.tempview));
        assertEquals(View.GONE, shown(a, 1, R.id.tempview));

        click(a, 0, R.id.iplay_btn);
        // Right after the tap, before the player has prepared, the status reads "Loading".
        assertTrue(text(a, 0, R.id.istatus).startsWith("Loading"));
        // The test waits for the row's progress bar to reach 50, and the status then names the
        // instructor's recording.
        waitUntil(() -> progress(a, 0) >= 50);
        assertEquals("Instructor's Recording", text(a, 0, R.id.istatus));

        // A second tap stops playback; after 2 s the progress bar has gone back to 0.
        click(a, 0, R.id.iplay_btn);
        idle(2000);
        assertEquals(0, progress(a, 0));
    }

    @Test
    public void recordingIsUploadedAsTheLessonsVoiceNoteThenRemovedFromTheDevice() throws Exception {
        signIn("08044444444", "student123");
        TopicViewerActivity a = open("1", false);
        // Granting RECORD_AUDIO up front lets the record button start recording without a prompt.
        shadowOf(getApplication()).grantPermissions(RECORD_AUDIO);
        row(a, 0).performClick();
        idle(100);
        click(a, 1, R.id.record_btn);
        assertTrue(text(a, 1, R.id.status).startsWith("Recording audio..."));
        assertEquals(a.getString(R.string.toast_recording_start), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(getApplication()).getNextStartedService();
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the service is built from the
        // captured intent and started by hand.
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, started).create().startCommand(0, 1);
        // The test writes the file at the path the recorder uses, so the upload has known bytes.
        File file = new File(Environment.getExternalStorageDirectory(), "SoundRecorder/My Recording_1.mp4");
        Files.write(file.toPath(), "bonjour".getBytes());

        // The second tap stops the service, and destroying it lets the upload go ahead.
        click(a, 1, R.id.record_btn);
        assertEquals(started.getComponent(), shadowOf(getApplication()).getNextStoppedService().getComponent());
        service.destroy();
        waitUntil(() -> "File uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful upload the local file is deleted, the recordings database is empty,
        // and the server holds the bytes under "voicenote1_" plus the file name.
        assertFalse(file.exists());
        assertEquals(0, new DBHelper(a).getCount());
        assertArrayEquals("bonjour".getBytes(), server.store().upload("voicenote1_My Recording_1.mp4"));
        idle(100);
        waitUntil(() -> loaded(a));
        // Only the row that was recorded now shows a play button for the student's voice note.
        assertEquals(View.VISIBLE, shown(a, 1, R.id.play_btn));
        assertEquals(View.GONE, shown(a, 0, R.id.play_btn));

        TopicViewerActivity b = open("1", false);
        // The uploaded voice note is registered with the player so that row 1 can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server() + "voicenote1_My Recording_1.mp4"), new ShadowMediaPlayer.MediaInfo(4000, 200));
        click(b, 1, R.id.play_btn);
        waitUntil(() -> progress(b, 1) >= 50);
        click(b, 0, R.id.record_btn);
        service = Robolectric.buildService(RecordingService.class, shadowOf(getApplication()).getNextStartedService()).create().startCommand(0, 1);
        Files.write(file.toPath(), "ekaro".getBytes());
        synchronized (server.store()) {
            // Removing the first lesson in the store, under its lock, makes the next upload find
            // its lesson gone.
            server.store().table("languagesubtopics").remove(0);
        }
        click(b, 0, R.id.record_btn);
        service.destroy();
        waitUntil(() -> "This lesson no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        // On that failure the recording stays on the device and in the database, one entry.
        assertTrue(file.exists());
        assertEquals(1, new DBHelper(b).getCount());
    }

    @Test
    public void schoolOwnerRenamesAndDeletesLessonsAndOpensTheSubmissions() {
        signIn("08022222222", "owner123");
        TopicViewerActivity a = open("2", false);
        chooseOption(a, 0, 0);
        // A title of one space is rejected with a toast, so a whitespace-only title counts as
        // empty.
        confirm(" ");
        waitUntil(() -> "Enter the lesson's title".equals(ShadowToast.getTextOfLatestToast()));
        chooseOption(a, 0, 0);
        confirm("Colours and shapes");
        waitUntil(() -> "Lesson renamed".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> text(a, 0, R.id.name).equals("Colours and shapes"));

        // Delete first asks for confirmation, and once confirmed the list of this section becomes
        // empty.
        chooseOption(a, 0, 2);
        assertEquals("This action cannot be undone", latestAlert());
        confirm(null);
        waitUntil(() -> "Lesson deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.listView)).getAdapter().getItemCount() == 0);

        a.findViewById(R.id.submitv).performClick();
        Intent submissions = shadowOf(a).getNextStartedActivity();
        assertEquals("com.norvivia.newlms.AssignmentManager.AssignmentSubmissionActivity", submissions.getComponent().getClassName());
        // The submissions screen receives type LANGUAGE, the section id and the title as its
        // topic.
        assertEquals("LANGUAGE|2|Yoruba", submissions.getStringExtra("type") + "|" + submissions.getStringExtra("id") + "|" + submissions.getStringExtra("topic"));

        TopicViewerActivity review = open("1", true);
        // Review mode hides the submit button, and a long click opens no menu, because the latest
        // dialog is still the same object.
        assertEquals(View.GONE, review.findViewById(R.id.submitv).getVisibility());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(review, 0).performLongClick();
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateAudioReplacesTheLessonsAudioWithThePickedFile() throws Exception {
        // The replacement audio is registered under the name the upload will use, so the row can
        // play it afterwards.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server() + "lesson2_ookan.wav"), new ShadowMediaPlayer.MediaInfo(4000, 200));
        signIn("08022222222", "owner123");
        TopicViewerActivity a = open("1", false);
        File picked = new File(a.getFilesDir(), "ookan.wav");
        Files.write(picked.toPath(), "ookan".getBytes());
        row(a, 0).performClick();
        idle(100);
        chooseOption(a, 1, 1);
        // The update-audio sheet offers "Choose file" at index 0, which opens a picker for a
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Choose file"
        idle(100);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker's result hands back a file Uri, and the activity uploads that file.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> "Lesson audio updated".equals(ShadowToast.getTextOfLatestToast()));
        // Once the upload succeeds, the edit flag is cleared.
        assertFalse(a.isEditLesson);
        assertArrayEquals("ookan".getBytes(), server.store().upload("lesson2_ookan.wav"));

        waitUntil(() -> loaded(a));
        click(a, 1, R.id.iplay_btn);
        waitUntil(() -> progress(a, 1) >= 50);
    }

    @Test
    public void videoLessonPlaysInTheOverlayUntilClosed() {
        signIn("08044444444", "student123");
        TopicViewerActivity a = open("1", false);
        // Row 2 is a video lesson: its play button loads market.mp4 into the overlay's VideoView
        // and starts it.
        click(a, 2, R.id.iplay_btn);
        ShadowVideoView video = shadowOf((android.widget.VideoView) a.findViewById(R.id.video_view));
        assertEquals(server() + "market.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_layout).getVisibility());

        a.findViewById(R.id.closebtn).performClick();
        // After the close button and an idle of 1 s, the video is stopped and the overlay is
        // invisible.
        idle(1000);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.video_layout).getVisibility());
    }

    @Test
    public void audioRecorderOpensForResultOnlyOnceBothPermissionsAreGranted() {
        signIn("08022222222", "owner123");
        TopicViewerActivity a = open("1", false);
        // The arguments come back in the recorder intent as hastext and text, and the request code
        // is 123.
        new ActionUtil(a).openAudioRecorder(true, true, "Read this aloud");
        answerPermission(a, WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED);
        answerPermission(a, RECORD_AUDIO, PERMISSION_GRANTED);
        assertEquals(DialogVoiceRecorder.class.getName() + "|123|true|Read this aloud", nextScreen(a));

        // If the first permission is denied, no recorder screen is started.
        new ActionUtil(a).openAudioRecorder(false, false, null);
        answerPermission(a, WRITE_EXTERNAL_STORAGE, PERMISSION_DENIED);
        assertNull(nextScreen(a));

        // Update Audio's "Record Audio", both allowed
        shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        chooseOption(a, 0, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // after "Choose file"
        idle(100);
        // Recording from the update-audio sheet sets the edit flag and opens the full recorder
        // without text.
        assertTrue(a.isEditLesson);
        assertEquals(ActivityVoiceRecorder.class.getName() + "|123|false|null", nextScreen(a));
    }

    /** The next screen started (past the system's permission requests): class|request code|hastext|text. */
    private static String nextScreen(TopicViewerActivity a) {
        ShadowActivity.IntentForResult next;
        // Permission requests show up as started-for-result intents with no component, and the
        // loop skips them to reach the real screen.
        do next = shadowOf(a).getNextStartedActivityForResult(); while (next != null && next.intent.getComponent() == null);
        return next == null ? null : next.intent.getComponent().getClassName() + "|" + next.requestCode + "|"
                + next.intent.getBooleanExtra("hastext", false) + "|" + next.intent.getStringExtra("text");
    }

    /** Answers the permission request on screen as the system's dialog would. */
    private static void answerPermission(TopicViewerActivity a, String permission, int answer) {
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The test checks that the permission on screen is the one expected before answering it.
        assertEquals(permission, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The result carries the same extras as the system's permission dialog, so the activity
        // gets its permission callback with this answer.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
        idle(10);
    }
}
