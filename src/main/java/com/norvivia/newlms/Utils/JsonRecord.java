package com.norvivia.newlms.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A record kept as the server's JSON: fields read as text ("" when absent); toString gives the JSON back. */
public class JsonRecord {
    protected JSONObject data;

    public JsonRecord() {
        data = new JSONObject();
    }

    public JsonRecord(JSONObject data) {
        this.data = data;
    }

    /** The record in json; text that is no JSON object gives an empty one. */
    public JsonRecord(String json) {
        read(json);
    }

    protected void read(String json) {
        try {
            data = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            data = new JSONObject();
        }
    }

    public String get(String key) {
        return data.optString(key, "");
    }

    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
            // a non-null key never fails
        }
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
