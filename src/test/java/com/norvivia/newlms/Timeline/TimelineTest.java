/*
 * Tests timeline posts under Robolectric against the server that ServerTest starts, with a student
 * signed in before each test. open builds the full-post screen for an id and waits for its news
 * field. The helpers read texts, icon resources and started intents, tap clicks a link inside a
 * text, and rows reads what the server stored for a post. list finds a hashtag screen's list once
 * it has an adapter. The tests cover how a post shows, reactions, locked posts, posting and
 * deleting, sharing, links, the image viewer and hashtag words.
 */
package com.norvivia.newlms.Timeline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.StatusUpdater;
import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimelineTest extends ServerTest {

    @Before
    public void signInAsStudent() {
        signIn("08044444444", "student123");
        // Signing in may start activities; clearing them means next sees only intents that the
        // test itself started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static NewFullPostActivity open(String id) {
        NewFullPostActivity post = Robolectric.buildActivity(NewFullPostActivity.class, new Intent().putExtra("id", id)).setup().get();
        // The post loads asynchronously and news stays null until it arrives, so an id that never
        // loads times out here after 10 seconds.
        waitUntil(() -> post.news != null);
        return post;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Robolectric records which resource a drawable was made from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View root(ManagedActivity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Intent next(ManagedActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call to next consumes one
        // started activity. The one-slot array lets the lambda pass its result out.
        Intent[] next = {null};
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Clicks the link showing that text. */
    private static void tap(TextView view, String link) {
        Spanned text = (Spanned) view.getText();
        // The first clickable span whose covered text equals link exactly is clicked. The text
        // must be Spanned, or the cast throws.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link " + link);
    }

    /** The rows of a server table that belong to the post: "userid:degree" for reactions. */
    private static String rows(String table, String postId) {
        StringBuilder found = new StringBuilder();
        // The store is read while holding its own lock, the same object the image-viewer test
        // locks around putUpload.
        synchronized (server.store()) {
            JSONArray rows = server.store().table(table);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                // Each matching row adds "userid:degree ". Rows without a degree give, for
                // example, "4:", and the trailing space is trimmed, so a post with no rows gives
                // "".
                if (row.optString("postid").equals(postId)) found.append(row.optString("userid")).append(':').append(row.optString("degree")).append(' ');
            }
        }
        return found.toString().trim();
    }

    private static ListView list(ManagedActivity activity) {
        // The list is taken as the first child of the content view, and it counts as ready once
        // its adapter is set.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void fullPostShowsTitlePosterContentAndCounts() {
        // Every expected string is what the server returns for post 1, and the post text shows in
        // the view with id email.
        View post = root(open("1"));
        assertEquals("Fractions", text(post, R.id.name));
        assertEquals("Chidi Nwosu", text(post, R.id.username));
        assertEquals("JSS1 Mathematics", text(post, R.id.subtitle));
        assertEquals("Read #post/2 in #channel/1, ask @chidi_3 or see www.example.com about #fractions", text(post, R.id.email));
        assertEquals("1", text(post, R.id.thumbsup_count));
        assertEquals("0", text(post, R.id.awesome_count));
        assertEquals("1 like", text(post, R.id.likes));
    }

    @Test
    public void reactionsMoveTheCountsAndTheServerComputesThem() {
        View post = root(open("2"));
        // Tapping thumbs-up changes the count and icon at once, while the server row (user 4,
        // degree 0) is only awaited. The student is user 4 here, and appears as myid=4 in the
        // share link.
        post.findViewById(R.id.love).performClick();
        assertEquals("1", text(post, R.id.thumbsup_count));
        assertEquals(R.drawable.thumbsup_filled, icon(post, R.id.love));
        waitUntil(() -> rows("reactions", "2").equals("4:0"));

        // A second tap on the same reaction takes it back: the count returns to 0, the icon
        // empties and the server row is removed.
        post.findViewById(R.id.love).performClick();
        assertEquals("0", text(post, R.id.thumbsup_count));
        assertEquals(R.drawable.thumbsup, icon(post, R.id.love));
        waitUntil(() -> rows("reactions", "2").isEmpty());

        post.findViewById(R.id.love).performClick();
        waitUntil(() -> rows("reactions", "2").equals("4:0"));
        // Choosing awesome while thumbs-up is set moves the reaction rather than adding one.
        // Thumbs-up drops to 0, awesome rises to 1, and the single server row changes to degree 2.
        post.findViewById(R.id.awesome).performClick();
        assertEquals("0", text(post, R.id.thumbsup_count));
        assertEquals("1", text(post, R.id.awesome_count));
        assertEquals(R.drawable.thumbsup, icon(post, R.id.love));
        assertEquals(R.drawable.awesome_filled, icon(post, R.id.awesome));
        waitUntil(() -> rows("reactions", "2").equals("4:2"));

        // A fresh screen shows the counts and filled icon as the server now returns them.
        View reloaded = root(open("2"));
        assertEquals("0", text(reloaded, R.id.thumbsup_count));
        assertEquals("1", text(reloaded, R.id.awesome_count));
        assertEquals(R.drawable.awesome_filled, icon(reloaded, R.id.awesome));

        // Only the end state is checked: after these four taps, both counts read 0.
        reloaded.findViewById(R.id.love).performClick();
        reloaded.findViewById(R.id.likelayout).performClick();
        reloaded.findViewById(R.id.awesome).performClick();
        reloaded.findViewById(R.id.awesome).performClick();
        assertEquals("0", text(reloaded, R.id.thumbsup_count));
        assertEquals("0", text(reloaded, R.id.awesome_count));
    }

    @Test
    public void lockedPostsShowTheirReasonAndExpiredOnesOpenTheirChannel() {
        HashTagViewerActivity tag = Robolectric.buildActivity(HashTagViewerActivity.class, new Intent().putExtra("hashtag", "#locked")).setup().get();
        ListView list = list(tag);
        // getView builds a fresh row for position 0 without a recycled view, and the click goes to
        // that row's name view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.name).performClick();
        // latestAlert ignores progress dialogs, so this is the message of the real alert.
        assertEquals("Only subscribers can view this post", latestAlert());

        list.getAdapter().getView(1, null, list).findViewById(R.id.name).performClick();
        assertEquals("Your subscription has expired", ShadowToast.getTextOfLatestToast());
        // The channel's data extra is only checked for containing the channel's name.
        Intent channel = next(tag);
        assertEquals(ChannelViewerActivity.class.getName(), channel.getComponent().getClassName());
        assertTrue(channel.getStringExtra("data").contains("SS1 Biology"));
    }

    @Test
    public void textPostMadeInTheAppShowsInFullIsFoundByItsTagAndItsPosterDeletesIt() {
        // Signing in again, as the teacher, replaces the student for this test.
        signIn("08033333333", "teacher123");
        String[] id = {null};
        // Post 1's screen only serves as the activity that StatusUpdater works on. The callback
        // receives the new post's id, which the test polls for.
        new StatusUpdater(open("1"), false, false, "").postToTimelineOrGroup("NOTE", "Fraction tips", "Halve the top and the bottom. #simplify", "1", "1", "Posting", o -> id[0] = (String) o);
        waitUntil(() -> id[0] != null);
        NewFullPostActivity post = open(id[0]);
        assertEquals("Halve the top and the bottom. #simplify", text(root(post), R.id.email));

        // The #simplify tag finds exactly one post, the one just made, shown with its title.
        ListView list = list(Robolectric.buildActivity(HashTagViewerActivity.class, new Intent().putExtra("hashtag", "#simplify")).setup().get());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Fraction tips", text(list.getAdapter().getView(0, null, list), R.id.name));

        post.findViewById(R.id.more).performClick();
        assertEquals("Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(post::isFinishing);
        // This screen is built without open, because open's wait on news would time out: the
        // deleted post no longer loads and only a toast appears.
        Robolectric.buildActivity(NewFullPostActivity.class, new Intent().putExtra("id", id[0])).setup();
        waitUntil(() -> "Could not load post".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareSendsTheLinkAndCountsItAndAnothersPostOffersNoDelete() {
        NewFullPostActivity post = open("5");
        post.findViewById(R.id.sharelayout).performClick();
        Intent chooser = next(post);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent. Its text ends in a Base64 segment after the
        // last slash, which must decode to exactly this query-style string.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("id=5&gid=1&ispost=true&myid=4&app=1", new String(Base64.decode(link.substring(link.lastIndexOf('/') + 1), Base64.DEFAULT)));
        // The share is counted on the server as a row for user 4 with no degree.
        waitUntil(() -> rows("post_shares", "5").equals("4:"));
        assertEquals("1", text(root(open("5")), R.id.postsharecounter));

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        post.findViewById(R.id.more).performClick();
        // For this post, more opens no new alert, so the latest dialog is still the same object.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void linksInAPostOpenWhatTheyName() {
        NewFullPostActivity post = open("1");
        TextView body = post.findViewById(R.id.email);

        // Robolectric only records started intents without building them, so the post_views row
        // for post 2 comes from the tap itself.
        tap(body, "#post/2");
        Intent opened = next(post);
        assertEquals(NewFullPostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("id"));
        waitUntil(() -> rows("post_views", "2").equals("4:"));

        tap(body, "#channel/1");
        Intent channel = next(post);
        assertEquals(ChannelViewerActivity.class.getName(), channel.getComponent().getClassName());
        assertTrue(channel.getStringExtra("data").contains("JSS1 Mathematics"));

        // A mention loads the user and shows an alert titled with the name, so the test polls
        // until that alert appears.
        tap(body, "@chidi_3");
        waitUntil(() -> {
            AlertDialog profile = ShadowAlertDialog.getLatestAlertDialog();
            return profile != null && "Chidi Nwosu".equals(String.valueOf(shadowOf(profile).getTitle()));
        });

        tap(body, "www.example.com");
        Intent site = next(post);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.example.com", site.getDataString());

        // Given URL mode and plain words, the processor copies the text to the clipboard and
        // reports this in a toast.
        new HashTagProcessor(post).process(AutoLinkMode.MODE_URL, "Half of ten");
        ClipboardManager clipboard = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Half of ten", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied to clipboard", ShadowToast.getTextOfLatestToast());

        // A hashtag starts the hashtag screen with the tag as an extra. Building that screen from
        // the same intent lists two posts, and the second is checked both as the adapter's News
        // item and as its drawn row.
        tap(body, "#fractions");
        Intent search = next(post);
        assertEquals("#fractions", search.getStringExtra("hashtag"));
        ListView list = list(Robolectric.buildActivity(HashTagViewerActivity.class, search).setup().get());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Halves and quarters", ((News) list.getAdapter().getItem(1)).getTitle());
        assertEquals("Halves and quarters", text(list.getAdapter().getView(1, null, list), R.id.name));
    }

    @Test
    public void imageViewerShowsALocalFileAndAWebImage() throws IOException {
        NewFullPostActivity post = open("1");
        File file = new File(post.getCacheDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A local path shows at once in a dialog with its progress bar already hidden, while the
        // decoded picture arrives asynchronously.
        post.viewImage(file.getAbsolutePath());
        Dialog local = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, local.findViewById(R.id.progressBar1).getVisibility());
        waitUntil(() -> ((ImageView) local.findViewById(R.id.image)).getDrawable() != null);

        synchronized (server.store()) {
            // The same 4 by 4 PNG bytes are stored on the server as board.png, under the store's
            // lock as in rows.
            server.store().putUpload("board.png", Files.readAllBytes(file.toPath()));
        }
        post.findViewById(R.id.preview_image).performClick();
        Dialog web = ShadowDialog.getLatestDialog();
        // The preview opens the viewer again, and the test polls until its progress bar hides. The
        // picture must then differ from the drawable made from R.drawable.user.
        waitUntil(() -> web.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertNotEquals(R.drawable.user, shadowOf(((ImageView) web.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hashTagWordsOfferChannelsAndTheirAdmins() {
        NewFullPostActivity post = open("2");
        new HashTagProcessor(post).process(AutoLinkMode.MODE_HASHTAG, "#channels");
        // The channel list appears only once it has loaded, so the test waits for the alert to
        // have a list. Item 1 then starts the SS1 Biology channel screen.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(next(post).getStringExtra("data").contains("SS1 Biology"));

        // A #groupadmins word with a number lists that group's admins by name.
        new HashTagProcessor(post).process(AutoLinkMode.MODE_HASHTAG, "#groupadmins/1");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        assertEquals("Chidi Nwosu", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }
}
