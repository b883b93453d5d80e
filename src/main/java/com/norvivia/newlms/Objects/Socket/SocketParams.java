package com.norvivia.newlms.Objects.Socket;

/** One key and value of a message to the live-class socket. */
public class SocketParams {
    private final String key;
    private final String value;

    public SocketParams(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
