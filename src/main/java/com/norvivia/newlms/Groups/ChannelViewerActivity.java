/*
 * Builds the channel's Group from the intent, then gives a ViewPager one ChannelViewFragment per
 * GroupTab, each carrying the tab id, group id and tab name as arguments. It opens on the tab
 * named by the "tabid" extra. Audio plays through one MediaPlayer kept for the whole life of the
 * activity and reset before each new source, and video plays in the layout's VideoView. Both share
 * the slide-up panel and its now-playing title. onDestroy releases the player, so it cannot be
 * used after that.
 */
package com.norvivia.newlms.Groups;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.StatusUpdater;
import com.norvivia.newlms.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A channel: started by Group.viewGroup with the extras "data" (the group's JSON), "tabid" and
 * "offline". Shows one ChannelViewFragment per tab, and plays audio and video lessons in a panel
 * that slides up at the bottom (a tap on its title stops them).
 */
public class ChannelViewerActivity extends ManagedActivity {
    /**
     * Never null once onCreate has run, because a missing or unreadable "data" extra falls back to
     * an empty Group.
     */
    public Group currentGroup;
    /**
     * The lesson last handed to playAudio or playVideo, or set directly through setCurrentPost.
     */
    public Post post;
    /**
     * A single player is reused for every lesson; reset() returns it to the idle state, the only
     * state in which a new data source may be set.
     */
    private final MediaPlayer audioPlayer = new MediaPlayer();
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_viewer);
        // A missing extra makes new JSONObject(null) throw a NullPointerException, and bad text
        // throws a JSONException. Both cases are caught, so the screen still opens.
        try {
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException | NullPointerException e) {
            currentGroup = new Group();
        }
        setTitle(currentGroup.getName());
        videoView = findViewById(R.id.video_view);
        // Stops both players and hides the panel; reset keeps the audio player usable for the next
        // lesson.
        findViewById(R.id.now_playing).setOnClickListener(v -> {
            stopVideoPlayer();
            audioPlayer.reset();
            findViewById(R.id.slide_up).setVisibility(View.GONE);
        });
        ArrayList<GroupTab> tabs = currentGroup.getTabs();
        ViewPager pager = findViewById(R.id.pager);
        // With this behaviour only the page on screen is resumed, while neighbouring pages stop at
        // the started state.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each fragment takes its tab from arguments, so a fragment recreated by the
                // system can rebuild itself without this activity.
                Bundle arguments = new Bundle();
                arguments.putString("tabid", tabs.get(position).getId());
                arguments.putString("groupid", currentGroup.getId());
                arguments.putString("tabname", tabs.get(position).getName());
                ChannelViewFragment fragment = new ChannelViewFragment();
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getName();
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Selects the tab whose id equals the extra. When nothing matches, the pager stays on the
        // first tab; when ids repeat, the last match wins.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getId().equals(getIntent().getStringExtra("tabid"))) pager.setCurrentItem(i);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the audio player and stops the video before the views go away; the player is not
        // usable after release().
        audioPlayer.release();
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public Group getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Read from the intent on each call, and false when the extra is absent.
     */
    public boolean isOffline() {
        return getIntent().getBooleanExtra("offline", false);
    }

    /** Offers the kinds of post to add to the tab on screen. */
    public void createNewLesson() {
        // The pager's current index matches the tab order used by the adapter's getItem, so it
        // picks the tab on screen.
        GroupTab tab = currentGroup.getTabs().get(((ViewPager) findViewById(R.id.pager)).getCurrentItem());
        new StatusUpdater(this, false, false, "").setUp(this, currentGroup, tab);
    }

    public void setCurrentPost(Post post) {
        this.post = post;
    }

    public void setUpChannelHelp(int lessonCount) {
        // Nothing more to show: each tab's empty text already tells what to do.
    }

    public void showSlideUpLayout() {
        findViewById(R.id.slide_up).setVisibility(View.VISIBLE);
    }

    /** Plays the lesson's downloaded audio. */
    public void playAudio(Post post) {
        // Plays the local path of the post's first attachment file.
        playAudio(post, post.getFirstAttachmentFile().getAbsolutePath());
    }

    public void playAudio(Post post, String path) {
        setCurrentPost(post);
        showSlideUpLayout();
        ((TextView) findViewById(R.id.now_playing)).setText(post.getTitle());
        try {
            // prepareAsync returns at once and start() runs from the prepared listener, so
            // preparing the source does not block the UI thread.
            audioPlayer.reset();
            audioPlayer.setDataSource(path);
            audioPlayer.setOnPreparedListener(MediaPlayer::start);
            audioPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            toast("Could not play " + post.getTitle());
        }
    }

    /** Plays the lesson's video, from its download when there is one. */
    public void playVideo(Post post) {
        setCurrentPost(post);
        // Resets the audio first, so a lesson's video never plays over earlier audio.
        audioPlayer.reset();
        showSlideUpLayout();
        ((TextView) findViewById(R.id.now_playing)).setText(post.getTitle());
        File file = post.getFirstAttachmentFile();
        videoView.setVisibility(View.VISIBLE);
        // Uses the downloaded file when it exists; otherwise the first attachment's URL is
        // streamed.
        videoView.setVideoPath(file.exists() ? file.getAbsolutePath() : post.getFirstAttachmentURL());
        videoView.start();
    }

    /**
     * Hides the view as well as stopping it, so the panel no longer shows a dead video surface.
     */
    public void stopVideoPlayer() {
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
    }
}
