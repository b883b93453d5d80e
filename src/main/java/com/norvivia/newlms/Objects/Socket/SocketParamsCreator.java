package com.norvivia.newlms.Objects.Socket;

import java.util.ArrayList;

/** Builds the params of a socket message, one add at a time. */
public class SocketParamsCreator {
    private final ArrayList<SocketParams> params = new ArrayList<>();

    public SocketParamsCreator add(String key, String value) {
        params.add(new SocketParams(key, value));
        return this;
    }

    public ArrayList<SocketParams> getParams() {
        return params;
    }
}
