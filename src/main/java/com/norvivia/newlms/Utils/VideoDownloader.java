package com.norvivia.newlms.Utils;

import java.io.File;

/** Opens downloaded lesson files for playing. */
public class VideoDownloader {
    private static final VideoDownloader INSTANCE = new VideoDownloader();

    public static VideoDownloader getInstance() {
        return INSTANCE;
    }

    /** Hands on the path to play file from; the app keeps its downloads unencrypted, so that is the file's own. */
    public void decryptFile(File file, OnActionCompleteListener listener) {
        listener.onComplete(file.getAbsolutePath());
    }
}
