// Stand-in for the jcplayer library's JcStatus: where the player of a JcPlayerView is in its clip.
package com.example.jean.jcplayer;

public class JcStatus {
    long currentPosition;
    long duration;

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getDuration() {
        return duration;
    }
}
