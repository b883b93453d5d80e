package com.norvivia.newlms.Objects.Events;

import com.tonyodev.fetch2.Download;

/** A download has completed, failed or been removed. */
public class DownloadEventUpdate {
    private final Download download;

    public DownloadEventUpdate(Download download) {
        this.download = download;
    }

    public Download getDownload() {
        return download;
    }
}
