package com.norvivia.newlms.VideoPlayers;

import tcking.github.com.giraffeplayer2.VideoView;

// shared: owned by issue 13
public class Video {

    // issue 12
    /** Points the player at the video at url. */
    public static void setUpVideoView(VideoView videoView, String url) {
        videoView.setVideoPath(url);
    }
}
