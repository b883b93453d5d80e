package com.norvivia.newlms.Objects;

import com.norvivia.newlms.ManagedActivity;

import java.io.File;

/**
 * Downloads the file at url (a web address, or a path on the app's server) into the file download
 * path through FileDownloader, and moves it to the download complete path when done. Subclasses
 * hear its progress, the finished file or the reason it failed, on the main thread.
 */
public class InternetDownloader {
    private final ManagedActivity activity;
    private String url = "";
    private String fileDownloadPath = "";
    private String downloadCompletePath = "";
    private boolean showsNotification;

    public InternetDownloader(ManagedActivity activity) {
        this.activity = activity;
    }

    public InternetDownloader setUrl(String url) {
        this.url = url;
        return this;
    }

    public InternetDownloader setFileDownloadPath(String path) {
        fileDownloadPath = path;
        return this;
    }

    public InternetDownloader setDownloadCompletePath(String path) {
        downloadCompletePath = path;
        return this;
    }

    public InternetDownloader setShowsNotification(boolean showsNotification) {
        this.showsNotification = showsNotification;
        return this;
    }

    /** Downloads only ever go to the path given, never to shared storage: nothing to switch. */
    public InternetDownloader setCanSaveOnStorage(boolean canSaveOnStorage) {
        return this;
    }

    public void start() {
        new FileDownloader(activity, url, (path, message) -> {
            File done = new File(downloadCompletePath);
            new File(path).renameTo(done);
            onFinishedDownloadingFile(done);
        }, this::onFail, this::downloadedPartially, showsNotification, false)
                .setHttp(url.startsWith("http")).setPath(fileDownloadPath).run();
    }

    public void downloadedPartially(int progress) {
    }

    public void onFinishedDownloadingFile(File file) {
    }

    public void onFail(String reason) {
    }
}
