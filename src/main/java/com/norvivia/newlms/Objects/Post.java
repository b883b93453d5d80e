package com.norvivia.newlms.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A lesson or post in a tab of a channel, as the server sends it; toString gives that JSON back. */
public class Post {
    JSONObject data;

    public Post() {
        data = new JSONObject();
    }

    public Post(String json) {
        try {
            data = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            data = new JSONObject();
        }
    }

    public Post(JSONObject data) {
        this.data = data;
    }

    /** The posts in a JSON array text; none when the text is not one. */
    public static ArrayList<Post> parse(String json) {
        ArrayList<Post> posts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) posts.add(new Post(array.getJSONObject(i)));
        } catch (JSONException ignored) {
            // not a list of posts: none
        }
        return posts;
    }

    /** "1 like", "3 likes". */
    public static String formatText(int count, String word) {
        return count + " " + word + (count == 1 ? "" : "s");
    }

    String get(String key) {
        return data.optString(key, "");
    }

    void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
            // a non-null key never fails
        }
    }

    public String getId() {
        return get("id");
    }

    public void setId(String id) {
        put("id", id);
    }

    public String getTitle() {
        return get("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public String getBlogId() {
        return get("blogid");
    }

    public Group getGroup() {
        Group group = new Group();
        group.setId(get("groupid"));
        group.setName(get("groupname"));
        return group;
    }

    public boolean hasAssessmentNote() {
        return get("has_assessment_note").equalsIgnoreCase("true");
    }

    @Override
    public String toString() {
        return data.toString();
    }

    // issue 12: the quiz whose submissions a post opens
    public void setQuiz(String quizId) {
        put("quiz", quizId);
    }

    public void setQuizType(String quizType) {
        put("quiz_type", quizType);
    }
}
