// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves: one
// download, its request and its status.
package com.tonyodev.fetch2;

public class Download {
    private final Request request;
    private final Status status;

    public Download(Request request, Status status) {
        this.request = request;
        this.status = status;
    }

    public Request getRequest() {
        return request;
    }

    public Status getStatus() {
        return status;
    }
}
