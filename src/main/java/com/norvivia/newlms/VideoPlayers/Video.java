package com.norvivia.newlms.VideoPlayers;

import org.json.JSONException;
import org.json.JSONObject;

/** A lesson video. */
public class Video {

    // issue 8: a video as the server sends it (JSON)
    private JSONObject data;

    public Video(String json) {
        try {
            data = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            data = new JSONObject();
        }
    }

    public String getVideoId() {
        return data.optString("id");
    }

    public String getBlogId() {
        return data.optString("blogid");
    }

    public String getCategoryId() {
        return data.optString("categoryid");
    }

    public String getSubjectId() {
        return data.optString("subjectid");
    }
    // end issue 8
}
