package com.norvivia.newlms.VideoPlayers;

import android.app.AlertDialog;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

import java.io.File;

/** A lesson video; an offline one is a file in the memory card's Videos folder. */
public class Video {

    private final String videoName;
    private final String file;

    public Video(String videoName, String file) {
        this.videoName = videoName;
        this.file = file;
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
