/*
 * Cancels a lesson-file download by passing its address to the FetchDownloadManager instance for
 * the activity; each getInstance call returns a new object that holds only that activity.
 */
package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.FetchDownloadManager;

/** Stops downloads of lesson files. */
public class GeneralFileDownloader {
    private final ManagedActivity activity;

    private GeneralFileDownloader(ManagedActivity activity) {
        this.activity = activity;
    }

    public static GeneralFileDownloader getInstance(ManagedActivity activity, String url) {
        return new GeneralFileDownloader(activity);
    }

    public void cancelDownload(String url) {
        FetchDownloadManager.getInstance(activity).cancel(url);
    }
}
