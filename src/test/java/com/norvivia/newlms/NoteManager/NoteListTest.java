/*
 * Robolectric tests of NoteListActivity for a signed-in teacher against the test server. The
 * activity opens with a filter dialog; choose() sets its subject, term and class spinners and
 * confirms, and load() also waits until the swipe-refresh indicator stops, which marks the end of
 * a load. Tests check cached-then-fresh results, opening and deleting notes, the new-note editor,
 * reloads driven by NoteRefreshEvent and how Note parses and rewrites note text. After each test
 * the activity is run down and sticky events are cleared, so a sticky NoteOpenEvent or
 * NoteRefreshEvent cannot carry into the next test.
 */
package com.norvivia.newlms.NoteManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.SmartLesson.VoicePresentationActivity;
import com.norvivia.newlms.Objects.Events.NoteOpenEvent;
import com.norvivia.newlms.Objects.Events.NoteRefreshEvent;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoteListTest extends ServerTest {
    // positions in the seed school's lists
    private static final int MATHEMATICS = 0, ENGLISH = 1, BIOLOGY = 2, FIRST_TERM = 0, SECOND_TERM = 1, JSS1 = 0, JSS2 = 1, SS1 = 2;

    /**
     * Kept so close() can pause, stop and destroy the activity; open() replaces it on each call.
     */
    private ActivityController<NoteListActivity> controller;

    @Before
    public void signInTeacher() {
        signIn("08033333333", "teacher123");
    }

    @After
    public void close() {
        // Null when a test opened no activity.
        if (controller != null) controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private NoteListActivity open() {
        controller = Robolectric.buildActivity(NoteListActivity.class).setup();
        NoteListActivity activity = controller.get();
        // Runs the main-thread work queued during setup, such as showing the filter dialog.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * Picks subject, term and class in the filter dialog on screen, else in the menu's; the list
     * then loads that selection.
     */
    private static void choose(NoteListActivity activity, int subject, int term, int schoolClass) {
        // The latest dialog is the filter dialog the activity showed on opening; once it has been
        // dismissed, the menu's more item opens it again.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (!dialog.isShowing()) {
            shadowOf(activity).clickMenuItem(R.id.action_more);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        // The filter dialog for notes keeps the arm picker hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.arm).getVisibility());
        ((Spinner) dialog.findViewById(R.id.subject)).setSelection(subject);
        ((Spinner) dialog.findViewById(R.id.term)).setSelection(term);
        ((Spinner) dialog.findViewById(R.id.schoolclass)).setSelection(schoolClass);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void load(NoteListActivity activity, int subject, int term, int schoolClass) {
        choose(activity, subject, term, schoolClass);
        // Idles the main thread so the confirmed choice is applied, then waits for the refresh
        // indicator to stop.
        shadowOf(activity.getMainLooper()).idle();
        waitUntil(() -> !activity.mSwipeRefreshLayout.isRefreshing());
    }

    private static String row(NoteListActivity activity, int position, int id) {
        // Builds the row from the adapter with no view to reuse, so it works for rows that are not
        // laid out on screen.
        View view = activity.lv.getAdapter().getView(position, null, activity.lv);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void filterShowsTheSelectionsNotesCachedCopyFirst() throws Exception {
        NoteListActivity activity = open();
        load(activity, BIOLOGY, FIRST_TERM, SS1);
        assertEquals(1, activity.lv.getAdapter().getCount());
        assertEquals("Living things", row(activity, 0, R.id.name));
        assertEquals("16 Jan 2024, 10:00 AM", row(activity, 0, R.id.need));

        // Renames note 3 on the server only; the list still holds the old title from the last
        // load.
        server.store().find("notes", "id", "3").put("title", "Living things and their needs");
        synchronized (server.store()) { // holds the server's answer back
            choose(activity, BIOLOGY, FIRST_TERM, SS1);
            shadowOf(activity.getMainLooper()).idle();
            // While the store is locked the server cannot reply, so the row shown here is the
            // cached copy; once released, the fresh title replaces it.
            assertEquals("Living things", row(activity, 0, R.id.name));
        }
        waitUntil(() -> row(activity, 0, R.id.name).equals("Living things and their needs"));

        // English, second term, JSS2 has no notes, so the list ends empty.
        load(activity, ENGLISH, SECOND_TERM, JSS2);
        assertEquals(0, activity.lv.getAdapter().getCount());
    }

    @Test
    public void tapOpensTheNoteAndClosesTheList() {
        NoteListActivity activity = open();
        load(activity, MATHEMATICS, FIRST_TERM, JSS1);
        // Tapping note 1 posts a sticky NoteOpenEvent with its id and finishes the list.
        shadowOf(activity.lv).performItemClick(0);
        assertEquals("1", EventBus.getDefault().getStickyEvent(NoteOpenEvent.class).noteId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletedNoteLeavesTheListForGood() {
        NoteListActivity activity = open();
        load(activity, MATHEMATICS, FIRST_TERM, JSS1);
        int before = activity.notes.size();
        int position = activity.notes.size() - 1;
        // Long-press on the last row, with position used for both position and id and no row view;
        // a confirmation asks before deleting.
        activity.lv.getOnItemLongClickListener().onItemLongClick(activity.lv, null, position, position);
        assertEquals("Delete this lesson?", latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.noteListAdapter.getCount() == before - 1);

        // Reloading the same filter from the server shows the count still one lower, so the
        // deletion was stored.
        load(activity, MATHEMATICS, FIRST_TERM, JSS1);
        assertEquals(before - 1, activity.lv.getAdapter().getCount());
        assertFalse(row(activity, 0, R.id.name).equals("Decimals"));
    }

    @Test
    public void newNoteOpensTheEditorWithTheChosenFilters() {
        NoteListActivity activity = open();
        // On first opening the filter dialog is on screen with its subject spinner shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.subject).isShown());
        load(activity, BIOLOGY, FIRST_TERM, SS1);
        // A second activity opens straight onto the last chosen filter and loads the Biology note
        // without the dialog, so the choice carries over to a new activity.
        NoteListActivity again = open();
        waitUntil(() -> again.noteListAdapter != null && !again.mSwipeRefreshLayout.isRefreshing());
        assertTrue(row(again, 0, R.id.name).startsWith("Living things"));
        // The new-note item opens VoicePresentationActivity with note id 0 and the teacher's id 3.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoicePresentationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("noteid"));
        assertEquals("3", intent.getStringExtra("userid"));
        assertEquals("3", intent.getStringExtra("subject"));
        assertEquals("1", intent.getStringExtra("term"));
        assertEquals("3", intent.getStringExtra("class"));
    }

    @Test
    public void refreshEventReloadsOnceWhetherPostedBeforeOrAfterOpening() throws Exception {
        // A sticky refresh posted before opening is taken and removed by the activity as it
        // starts.
        EventBus.getDefault().postSticky(new NoteRefreshEvent());
        NoteListActivity activity = open();
        assertNull(EventBus.getDefault().getStickyEvent(NoteRefreshEvent.class));
        load(activity, ENGLISH, FIRST_TERM, JSS1);

        // Note 9 matches English, first term, JSS1 (subject 2, term 1, class 1), so a refresh
        // posted while open loads it, giving one row.
        server.store().add("notes", new JSONObject("{\"id\":\"9\",\"userid\":\"3\",\"class\":\"1\",\"term\":\"1\",\"subject\":\"2\",\"title\":\"Cells\",\"images\":[]}"));
        EventBus.getDefault().postSticky(new NoteRefreshEvent());
        waitUntil(() -> activity.lv.getAdapter().getCount() == 1 && !activity.mSwipeRefreshLayout.isRefreshing());

        // Note 10 also matches, but a pause, stop, start and resume with no event posted must not
        // reload: the list keeps one row and no refresh runs.
        server.store().add("notes", new JSONObject("{\"id\":\"10\",\"class\":\"1\",\"term\":\"1\",\"subject\":\"2\"}"));
        controller.pause().stop().start().resume();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.mSwipeRefreshLayout.isRefreshing());
        assertEquals(1, activity.lv.getAdapter().getCount());
    }

    @Test
    public void noteParsesTheServersNoteAndProcessNoteRenamesLocalImages() {
        NoteListActivity activity = open();
        load(activity, MATHEMATICS, FIRST_TERM, JSS1);
        // The first Mathematics, first term, JSS1 note as parsed from the server: teacher's name,
        // decoded HTML body and the first attachment's URL under defimagedir.
        Note note = activity.notes.get(0);
        assertEquals("Nwosu Chidi", note.getTeachersName());
        assertEquals("<p>A fraction is a part of a whole.</p>", note.getDecodedNote());
        assertEquals(InternetReader.defimagedir + "fractions.jpg", note.getAttachments().get(0).getImageUrl());

        // Replaces the body with two images on local files; processNote hands back the rewritten
        // encoded text and one attachment for each image, in order.
        note.setNote(MyBase64.encode("<img src=\"file:///sdcard/a.jpg\"><img src=\"file:///sdcard/b.jpg\">"));
        String[] processed = new String[1];
        ArrayList<Attachment> images = new ArrayList<>();
        note.processNote(activity.getMyAccountSingleton(), (text, attachments) -> {
            processed[0] = MyBase64.decodeToString(text);
            images.addAll(attachments);
        });
        assertEquals(2, images.size());
        assertEquals("/sdcard/a.jpg", images.get(0).getFilePath());
        assertEquals("/sdcard/b.jpg", images.get(1).getFilePath());
        Matcher name = Pattern.compile(Pattern.quote(InternetReader.blogimagedir) + "([A-Za-z0-9+/=]+)\\.jpg").matcher(processed[0]);
        for (int i = 0; i < 2; i++) {
            assertTrue(processed[0], name.find());
            assertTrue(MyBase64.decodeToString(name.group(1)).matches("\\d+3"));
        }
        assertFalse(processed[0].contains("file://"));
    }
}
