package com.norvivia.newlms.Utils;

/** A file attached to a post, note or board: on the device or uploaded to the server. */
public class Attachment {

    // issue 14
    private boolean uploaded;
    private boolean recentlyUploaded;
    private String imageUrl = "";
    private String filePath = "";

    public boolean isUploaded() {
        return uploaded;
    }

    /** Just uploaded from this device, so its local file is still the one to show. */
    public boolean getRecentlyUploaded() {
        return recentlyUploaded;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    // shared: owned by issue 4
    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    // shared: owned by issue 4
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    // shared: owned by issue 4
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    // end issue 14
}
