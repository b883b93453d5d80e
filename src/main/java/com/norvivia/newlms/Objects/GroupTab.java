package com.norvivia.newlms.Objects;

/** A tab of a channel, as the server sends it in the channel's "tabs". */
public class GroupTab {
    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
