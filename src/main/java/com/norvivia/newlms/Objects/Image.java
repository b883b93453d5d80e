package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.InternetReader;

public class Image {

    /** A file name the server keeps becomes its full address; full addresses and "" stay as they are. */
    public static String checkHttp(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http")) return url == null ? "" : url;
        return InternetReader.defimagedir + url;
    }
}
