package com.norvivia.newlms.DashBoard;

/** An audio advert played before a post's audio. */
public class Advert {
    private final String rtmpUrl;

    public Advert(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getRTMPUrl() {
        return rtmpUrl;
    }
}
