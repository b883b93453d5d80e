// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves: what to
// download (the file's address) and where to keep it.
package com.tonyodev.fetch2;

public class Request {
    private final String url;
    private final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
