package com.norvivia.newlms.Utils;

/** A file attached to a post, note or board: on the device or uploaded to the server. */
// shared: owned by issue 4
public class Attachment {
    private String id = "";
    private String imageUrl = "";
    private String type = "";
    private boolean uploaded;
    private boolean recentlyUploaded;
    private String filePath = "";
    private String name = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /** Just uploaded from this device, so its local file is still the one to show. */
    public boolean getRecentlyUploaded() {
        return recentlyUploaded;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setName(String name) {
        this.name = name;
    }
}
