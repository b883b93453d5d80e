package com.norvivia.newlms.Objects.Socket;

import org.json.JSONObject;

/** A reply from the live-class socket: its type and its extra data (for ALL_LIVE, a JSON array of the live groups). */
public class LiveMessage {
    public static final String ALL_LIVE = "ALL_LIVE";

    private final String extraData;

    public LiveMessage(JSONObject json) {
        extraData = json.optString("extra_data");
    }

    public String getExtraData() {
        return extraData;
    }
}
