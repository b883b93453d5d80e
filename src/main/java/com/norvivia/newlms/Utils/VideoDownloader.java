package com.norvivia.newlms.Utils;

import java.io.File;

/** Downloaded lesson videos. */
public class VideoDownloader {
    private static VideoDownloader instance;

    // shared: owned by issue 6
    public static VideoDownloader getInstance() {
        if (instance == null) instance = new VideoDownloader();
        return instance;
    }

    // shared: owned by issue 6
    /** The listener gets the path the downloaded file plays from. */
    public void decryptFile(File file, OnActionCompleteListener listener) {
        listener.onComplete(file.getAbsolutePath());
    }
}
