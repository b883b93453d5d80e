// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves: one
// download, its request and how far it has got.
package com.tonyodev.fetch2;

public class Download {
    private final Request request;
    private final Status status;
    private final int progress;

    public Download(Request request, Status status, int progress) {
        this.request = request;
        this.status = status;
        this.progress = progress;
    }

    public Request getRequest() {
        return request;
    }

    public Status getStatus() {
        return status;
    }

    /** Percent done. */
    public int getProgress() {
        return progress;
    }
}
