package com.norvivia.newlms.Utils;

/** A media file of a post or note: an uploaded one (id, image URL) or a local one to upload (file path, upload name). */
// shared: owned by issue 4
public class Attachment {
    private String id = "";
    private String imageUrl = "";
    private String type = "";
    private boolean uploaded;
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

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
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
