/*
 * Robolectric tests, run as the signed-in teacher, of the submissions list for assignment 1 and of
 * the subjective assignment editor. The submissions tests check rows, search, refresh, the per-row
 * action sheet and the screens it opens. The editor tests publish typed questions, check what the
 * server stored, and edit them again. Loading is asynchronous, so tests wait until the adapter
 * exists and the refresh spinner has stopped, or until an expected alert or toast appears.
 */
package com.norvivia.newlms.AssignmentManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Groups.AutoChannelsActivity;
import com.norvivia.newlms.LanguageTraining.LanguageSubtopicViewerActivity;
import com.norvivia.newlms.Messenger.P2PMessenger;
import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssignmentTest extends ServerTest {

    @Before
    public void signInTeacher() {
        signIn("08033333333", "teacher123");
        // Activities started during sign-in are cleared, so each test sees only its own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static AssignmentSubmissionActivity submissions(String type, String post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssignmentSubmissionActivity.class)
                .putExtra("id", "1").putExtra("type", type).putExtra("topic", "Fractions homework");
        // A post adds a post flag and the post's JSON; with this post the list is narrowed, as the
        // tests show (1 row in place of 2).
        if (post != null) intent.putExtra("post", true).putExtra("post_data", post);
        AssignmentSubmissionActivity a = Robolectric.buildActivity(AssignmentSubmissionActivity.class, intent).setup().get();
        // Loading is done once the adapter is set and the spinner has stopped.
        waitUntil(() -> a.listAdapter != null && !a.mSwipeRefreshLayout.isRefreshing());
        return a;
    }

    private static View row(AssignmentSubmissionActivity a, int i) {
        // A null convertView makes the adapter build a new row from its current data each time.
        return a.listAdapter.getView(i, null, a.listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row; the action sheet it opens. */
    private static AlertDialog sheet(AssignmentSubmissionActivity a, int i) {
        // If the row opens no dialog, the previous latest dialog comes back; the test uses this to
        // show a row opens no sheet.
        row(a, i).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsEveryStudentSearchNarrowsAndPullToRefreshClearsTheSearch() throws Exception {
        AssignmentSubmissionActivity a = submissions("SUBJECTIVE", null);
        // Two students: the first submitted and scored 75%, the second did not submit, shows red
        // and has no score button.
        assertEquals(2, a.listAdapter.getCount());
        View dami = row(a, 0), efe = row(a, 1);
        assertEquals("Dami Bello", text(dami, R.id.name));
        assertEquals("Submitted", text(dami, R.id.need));
        assertEquals("75%", text(dami, R.id.scoretext));
        assertEquals("Efe Okoro", text(efe, R.id.name));
        assertEquals("Not Submitted", text(efe, R.id.need));
        assertEquals(a.getRealColor(R.color.red), ((TextView) efe.findViewById(R.id.need)).getCurrentTextColor());
        assertEquals(View.GONE, efe.findViewById(R.id.viewscore).getVisibility());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(before == sheet(a, 1));

        // This is the text field inside the SearchView; sending IME_ACTION_SEARCH submits the
        // query.
        EditText search = a.findViewById(androidx.appcompat.R.id.search_src_text);
        // A lowercase query still finds the matching row, so the search ignores case here.
        search.setText("okoro");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> a.listAdapter.getCount() == 1 && !a.mSwipeRefreshLayout.isRefreshing());
        assertEquals("Efe Okoro", text(row(a, 0), R.id.name));

        // Robolectric cannot swipe, so the private refresh listener is read by reflection and
        // called the way a pull-down would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.mSwipeRefreshLayout)).onRefresh();
        // The refresh drops the search and brings back both rows.
        waitUntil(() -> a.listAdapter.getCount() == 2 && !a.mSwipeRefreshLayout.isRefreshing());

        shadowOf(a).clickMenuItem(R.id.auto_add);
        assertEquals(AutoChannelsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gradingSavesTheScoreAndSendMessageOpensTheChat() {
        AssignmentSubmissionActivity a = submissions("SUBJECTIVE", "{\"id\":\"7\",\"title\":\"Fractions\",\"has_assessment_note\":\"true\"}");
        assertEquals(1, a.listAdapter.getCount());
        AlertDialog sheet = sheet(a, 0);
        // With a post that has an assessment note, the sheet offers grading and messaging as well
        // as View.
        assertArrayEquals(new CharSequence[] {"View", "Grade Assignment", "Send Message"}, shadowOf(sheet).getItems());
        shadowOf(sheet).clickOnItem(1);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        EditText score = (EditText) shadowOf(input).getView();
        // The grade dialog starts with the current score; saving 90 makes the list reload and show
        // 90%.
        assertEquals("75", score.getText().toString());
        score.setText("90");
        input.getButton(BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Successfully saved".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> !a.mSwipeRefreshLayout.isRefreshing() && text(row(a, 0), R.id.scoretext).equals("90%"));

        shadowOf(sheet(a, 0)).clickOnItem(2);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(P2PMessenger.class.getName(), chat.getComponent().getClassName());
        // Send Message opens the chat with that student's user id.
        assertEquals("4", chat.getStringExtra("userid"));
    }

    @Test
    public void viewOpensTheResponseOrForLanguageTheSubtopicViewer() {
        AssignmentSubmissionActivity a = submissions("SUBJECTIVE", null);
        AlertDialog sheet = sheet(a, 0);
        // Without a post, a subjective submission offers only View.
        assertArrayEquals(new CharSequence[] {"View"}, shadowOf(sheet).getItems());
        shadowOf(sheet).clickOnItem(0);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(AssignmentResponseActivity.class.getName(), started[0].getComponent().getClassName());
        // View opens the response screen with the response id and the student's user id.
        assertEquals("1", started[0].getStringExtra("responseid"));
        assertEquals("4", started[0].getStringExtra("userid"));

        AssignmentSubmissionActivity language = submissions("LANGUAGE", null);
        assertEquals(1, language.listAdapter.getCount());
        sheet = sheet(language, 0);
        // The LANGUAGE type lists 1 row, and its sheet also offers Send Message.
        assertArrayEquals(new CharSequence[] {"View", "Send Message"}, shadowOf(sheet).getItems());
        shadowOf(sheet).clickOnItem(0);
        Intent viewer = shadowOf(language).getNextStartedActivity();
        assertEquals(LanguageSubtopicViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1", viewer.getStringExtra("id"));
        // The viewer's title is the topic extra given to the list.
        assertEquals("Fractions homework", viewer.getStringExtra("title"));
        assertEquals("4", viewer.getStringExtra("userid"));
        assertEquals("Dami Bello", viewer.getStringExtra("name"));

        // A reply that is not the expected data shows a toast.
        language.parseData("Assignment not found");
        assertEquals("Could not load submissions", ShadowToast.getTextOfLatestToast());
    }

    private static NewSubjectiveAssignmentActivity editor(Intent extras) {
        // setClass keeps the caller's extras and only sets the target activity.
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), NewSubjectiveAssignmentActivity.class);
        return Robolectric.buildActivity(NewSubjectiveAssignmentActivity.class, intent).setup().get();
    }

    private static EditText question(NewSubjectiveAssignmentActivity a, int i) {
        // Rows are laid out after the main looper runs, so it is idled for 100 ms before child i
        // is read; a row must be on screen to be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a.listView.getChildAt(i).findViewById(R.id.question);
    }

    private static void submit(NewSubjectiveAssignmentActivity a, String answer) {
        shadowOf(a).clickMenuItem(R.id.submit);
        waitUntil(() -> answer.equals(latestAlert()));
    }

    @Test
    public void newAssignmentPublishesTheTypedQuestionsAndEditReplacesThem() throws Exception {
        NewSubjectiveAssignmentActivity a = editor(new Intent().putExtra("topic", "Decimals quiz"));
        // A new assignment opens a chooser for subject, arm and class; index 1 is chosen in each.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) chooser.findViewById(R.id.subject)).setSelection(1);
        ((Spinner) chooser.findViewById(R.id.arm)).setSelection(1);
        ((Spinner) chooser.findViewById(R.id.schoolclass)).setSelection(1);
        chooser.getButton(BUTTON_POSITIVE).performClick();

        // A question of only spaces counts as empty, so saving is refused.
        question(a, 0).setText("  ");
        shadowOf(a).clickMenuItem(R.id.submit);
        assertEquals("You should enter at least one question before saving", ShadowToast.getTextOfLatestToast());

        question(a, 0).setText("What is 0.5 as a fraction?");
        shadowOf(a).clickMenuItem(R.id.addnew);
        question(a, 1).setText("Round 2.46 to one decimal place.");
        shadowOf(a).clickMenuItem(R.id.addnew);
        // Two typed questions plus a blank third row make 3 rows; the edit below loads only 2, so
        // the blank row was not saved.
        assertEquals(3, a.listView.getAdapter().getCount());
        submit(a, "Assignment published");
        // Confirming the published alert closes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        JSONObject saved = server.store().find("assignments", "id", "2");
        // English, JSS2, B, the teacher
        assertEquals("2 2 2 3", saved.getString("processsubject") + " " + saved.getString("class") + " "
                + saved.getString("arm") + " " + saved.getString("userid"));

        NewSubjectiveAssignmentActivity edit = editor(new Intent().putExtra("edit", true).putExtra("id", "2"));
        // In edit mode the questions load from the server, so the test waits for both.
        waitUntil(() -> edit.assignments.size() == 2);
        assertEquals("Decimals quiz", edit.getTitle());
        assertEquals("What is 0.5 as a fraction?", question(edit, 0).getText().toString());
        assertEquals("Round 2.46 to one decimal place.", question(edit, 1).getText().toString());
        question(edit, 1).setText("Round 2.46 to a whole number.");
        submit(edit, "Assignment updated");
        // Questions are stored as a Base64 JSON array, decoded here to check that the edit
        // replaced the second one.
        JSONArray questions = new JSONArray(MyBase64.decodeToString(server.store().find("assignments", "id", "2").getString("processcontent")));
        assertEquals(2, questions.length());
        assertEquals("Round 2.46 to a whole number.", questions.getJSONObject(1).getString("question"));

        // The first back press leaves the editor open; the second closes it.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }
}
