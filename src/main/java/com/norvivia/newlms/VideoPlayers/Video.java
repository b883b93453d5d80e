package com.norvivia.newlms.VideoPlayers;

import android.app.AlertDialog;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A lesson video; an offline one is a file in the memory card's Videos folder. */
public class Video {

    private String videoName = "";
    private String file = "";
    private JSONObject data = new JSONObject();

    public Video(String videoName, String file) {
        this.videoName = videoName;
        this.file = file;
    }

    /** A video as the server sends it (JSON). */
    public Video(String json) {
        try {
            data = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            data = new JSONObject();
        }
    }

    public String getVideoId() {
        return data.optString("id");
    }

    public String getBlogId() {
        return data.optString("blogid");
    }

    public String getCategoryId() {
        return data.optString("categoryid");
    }

    public String getSubjectId() {
        return data.optString("subjectid");
    }

    public String getVideoName() {
        return videoName;
    }

    public boolean isAvailableOffline(Global global) {
        return new File(global.getroot() + "Videos/" + file).exists();
    }

    /** Plays the card's file in Android's video player, in a dialog with playback controls. */
    public void playOffline(ManagedActivity activity) {
        VideoView player = new VideoView(activity);
        player.setMediaController(new MediaController(activity));
        player.setVideoPath(activity.global.getroot() + "Videos/" + file);
        new AlertDialog.Builder(activity).setTitle(videoName).setView(player)
                .setOnDismissListener(dialog -> player.stopPlayback()).show();
        player.start();
    }

    /** Points the lesson player at the video at url. */
    public static void setUpVideoView(tcking.github.com.giraffeplayer2.VideoView videoView, String url) {
        videoView.setVideoPath(url);
    }
}
