// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves: what to
// download (the file's address).
package com.tonyodev.fetch2;

public class Request {
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
