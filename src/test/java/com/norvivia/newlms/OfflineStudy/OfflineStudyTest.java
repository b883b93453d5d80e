/*
 * Exercises the offline video study screen under Robolectric against a memory card rebuilt in a
 * temporary folder before each test. makeCard copies the sample Videos folder, turning each .sql
 * script into a SQLite .db by running its statements, and points lms.sdcard at the copy.
 * pointAtServer resets lms.server to the local test server after each test, so a test that aims it
 * at NOWHERE cannot affect the next one. Every test opens the screen through open, and three of
 * them use openOffline, which cancels the licence gate's connection error so the lists stay up.
 * The checks cover the subject drawer and class tabs, playing or rescanning videos, what the gate
 * stores through readrec, and a refused deactivation.
 */
package com.norvivia.newlms.OfflineStudy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline study over the sample card in stubs/sdcard, copied to a temporary folder that the system
 * property lms.sdcard points Global.getroot() at (its .sql catalogues made into .db files).
 */
public class OfflineStudyTest extends ServerTest {
    /**
     * Root of this test's card copy; tappingAVideo and assertPlaying build the expected video
     * paths from it.
     */
    private File card;

    @Before
    public void makeCard() throws IOException {
        // A new directory for each test, so a video copied in by one test is not on the card in
        // the next.
        card = Files.createTempDirectory("card").toFile();
        File videos = new File(card, "Videos");
        videos.mkdirs();
        // Non-.sql files, the videos themselves, are copied unchanged; each .sql script becomes a
        // database of the same base name instead of being copied.
        for (File f : new File("stubs/sdcard/Videos").listFiles()) {
            if (!f.getName().endsWith(".sql")) {
                Files.copy(f.toPath(), new File(videos, f.getName()).toPath());
                continue;
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(videos, f.getName().replace(".sql", ".db")), null);
            // The script is split on a semicolon followed by a newline, so each statement must end
            // that way to run on its own.
            for (String sql : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split(";\n")) db.execSQL(sql);
            db.close();
        }
        // Set only after the whole card is built, so the screen never sees a half-filled folder.
        System.setProperty("lms.sdcard", card.getPath());
    }

    @After
    public void pointAtServer() {
        // Tests that aim lms.server at NOWHERE would otherwise leave it there for the next test;
        // deactivationIsRefused also calls this in mid-test to reach the server again.
        System.setProperty("lms.server", "http://127.0.0.1:" + server.port() + "/");
    }

    private static OfflineVideoActivity open() {
        // Product key sd1 is what the gate forwards to Activate and what the key_sd1 and
        // actpin_sd1 records are named after.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineVideoActivity.class)
                .putExtra("key", "sd1").putExtra("name", "Offline study").putExtra("id", "9");
        // setup runs create, start and resume, so the licence gate's request is already under way
        // when this returns.
        return Robolectric.buildActivity(OfflineVideoActivity.class, intent).setup().get();
    }

    /** The gate cannot reach its licence server; CANCEL leaves the screen open, as the code does. */
    private static OfflineVideoActivity openOffline() throws IOException {
        System.setProperty("lms.server", NOWHERE);
        OfflineVideoActivity activity = open();
        waitUntil(() -> "Could not connect".equals(latestAlert()));
        button(DialogInterface.BUTTON_NEGATIVE);
        return activity;
    }

    /**
     * Idling the main looper after the click lets the posted work finish before the caller
     * asserts, such as the next dialog or a started activity.
     */
    private static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the RecyclerView lays out its rows; the pager's first child is read as the
     * list of the tab on screen.
     */
    private static RecyclerView tab(OfflineVideoActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (RecyclerView) activity.viewPager.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sideListShowsTheSubjectsAndTabsTheirClassesAndVideos() throws IOException {
        // Offline, so the lists come only from the card's catalogue databases.
        OfflineVideoActivity activity = openOffline();
        assertEquals("Mathematics", activity.getTitle().toString());
        assertEquals(3, activity.mDrawerList.getAdapter().getCount());
        assertEquals("English Language", activity.videoSideListAdapter.entries.get(2).getText());
        assertEquals(3, activity.mAdapter.getCount());
        assertEquals("Junior Secondary 2", activity.mAdapter.getPageTitle(1));
        assertEquals(View.VISIBLE, activity.myTabs.getVisibility());

        RecyclerView rows = tab(activity);
        assertEquals(2, rows.getChildCount());
        assertEquals("Whole numbers", text(rows.getChildAt(0), R.id.name));
        // need stays hidden for a video on the card and shows the rescan hint for one that is
        // missing, as with the second row.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.need).getVisibility());
        assertEquals("Fractions", text(rows.getChildAt(1), R.id.name));
        assertEquals("Not found in memory card. Tap to scan memory card again", text(rows.getChildAt(1), R.id.need));

        // The second subject has only one class, so the adapter holds one page and the tab strip
        // is hidden.
        shadowOf(activity.mDrawerList).performItemClick(1);
        assertEquals("Basic Science", activity.getTitle().toString());
        assertEquals(1, activity.mAdapter.getCount());
        assertEquals(View.GONE, activity.myTabs.getVisibility());
        assertEquals("Living things", text(tab(activity).getChildAt(0), R.id.name));
    }

    @Test
    public void gateStoresTheServersAnswerAndOffersReactivateOrExit() {
        // Signing in first lets the gate get an answer from the server instead of a connection
        // error.
        signIn("08044444444", "student123");
        OfflineVideoActivity activity = open();
        // Clears what setup started, so getNextStartedActivity below sees only what the positive
        // button launches.
        shadowOf(activity).clearNextStartedActivities();
        waitUntil(() -> latestAlert() != null);
        // Whole days from local midnight of the expiry date to now; toDays truncates, so 10 days
        // and 5 hours gives 10.
        long days = Duration.between(LocalDate.parse("2025-01-15").atStartOfDay(ZoneId.systemDefault()).toInstant(), Instant.now()).toDays();
        assertEquals("Access for offline study expired " + days + " days ago", latestAlert());
        // The expiry date from the server is stored under msfasdf before the user answers.
        assertEquals("2025-01-15", activity.global.readrec("msfasdf"));
        button(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activate.class.getName(), next.getComponent().getClassName());
        assertEquals("sd1", next.getStringExtra("key"));
        assertEquals("Offline study", next.getStringExtra("name"));
        assertTrue(activity.isFinishing());

        // A second open shows the same expired alert; its negative button closes the screen
        // without starting Activate.
        OfflineVideoActivity again = open();
        waitUntil(() -> latestAlert() != null);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void connectionErrorOffersRetryAndCancelKeepsTheScreenOpen() throws IOException {
        System.setProperty("lms.server", NOWHERE);
        OfflineVideoActivity activity = open();
        waitUntil(() -> "Could not connect".equals(latestAlert()));
        // Kept so the wait below can tell the retried request's new dialog apart from this one
        // with the same text.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first && "Could not connect".equals(latestAlert()));
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        // Nothing is written under msfasdf when the server can't be reached, so the default -1
        // comes back.
        assertEquals("-1", activity.global.readrec("msfasdf", "-1"));
    }

    @Test
    public void tappingAVideoPlaysItOrScansTheCard() throws IOException {
        OfflineVideoActivity activity = openOffline();
        RecyclerView rows = tab(activity);
        rows.getChildAt(0).performClick();
        assertPlaying("Whole numbers", "maths_jss1_whole_numbers.avi");

        // The second row's video is not on the card: tapping it alerts and records the card root
        // under sdroot.
        rows.getChildAt(1).performClick();
        assertEquals("Video not found.", latestAlert());
        assertEquals(card.getPath(), activity.global.readrec("sdroot"));

        // Copying an existing video under the missing name makes the same row playable with no
        // reopening.
        Files.copy(new File(card, "Videos/maths_jss1_whole_numbers.avi").toPath(), new File(card, "Videos/maths_jss1_fractions.avi").toPath());
        rows.getChildAt(1).performClick();
        assertPlaying("Fractions", "maths_jss1_fractions.avi");
    }

    /**
     * The player is a dialog titled with the video name whose view is a VideoView; dismissing it
     * leaves the screen clear for the next tap.
     */
    private void assertPlaying(String title, String file) {
        AlertDialog player = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(player).getTitle().toString());
        VideoView video = (VideoView) shadowOf(player).getView();
        assertEquals(card.getPath() + "/Videos/" + file, shadowOf(video).getVideoPath());
        player.dismiss();
    }

    @Test
    public void deactivationIsRefusedByTheLicenceServer() throws IOException {
        OfflineVideoActivity activity = openOffline();
        // Opened offline to get past the gate, then pointed back at the server so the deactivation
        // request reaches it.
        pointAtServer();
        // A RoboMenu filled through onCreateOptionsMenu lets the test read each item's visibility.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.deactivate).isVisible());
        assertFalse(menu.findItem(R.id.activationcodes).isVisible());
        shadowOf(activity).clickMenuItem(R.id.deactivate);
        assertEquals("Are you sure you want to deactivate this product?", latestAlert());
        // On this confirmation the negative button is the one that goes on to the code prompt.
        button(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter the code used for activation", shadowOf(prompt).getTitle().toString());
        ((EditText) shadowOf(prompt).getView()).setText("4321");
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "No product is activated with the code 4321".equals(latestAlert()));
        assertFalse(activity.isFinishing());
        // The refusal leaves the screen open and both product records read as empty strings.
        assertEquals("", activity.global.readrec("key_sd1"));
        assertEquals("", activity.global.readrec("actpin_sd1"));
    }
}
