/*
 * Holds one assignment's question, submission state and score, built either empty for local
 * posting or from a server JSON object. The JSON constructor reads the common fields first. The
 * presence of arm and time then decides between a submitted-result entry and a full entry, whose
 * first solution supplies the score and response id. toString returns the raw JSON the object was
 * built from, or "{}" for a new one.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class Assignment {
    /**
     * Known values for type, with OBJECTIVE as default; values read from JSON are stored without
     * checking against these.
     */
    public static final String LANGUAGE = "LANGUAGE";
    public static final String OBJECTIVE = "OBJECTIVE";
    public static final String SUBJECTIVE = "SUBJECTIVE";
    /**
     * Set directly here, so the default skips the Application.formatDate step that setDate
     * applies.
     */
    String date = Global.getDate();
    /**
     * A new local assignment gets a millisecond timestamp as its id, assigned here and again in
     * the no-arg constructor, until a server id replaces it.
     */
    String id = String.valueOf(System.currentTimeMillis());
    String message = "";
    private String arm = "";
    private Attachment attachment = new Attachment();
    private boolean beenSubmitted = false;
    private boolean hasFailed = false;
    private boolean isAccessible = true;
    private boolean isPosting = false;
    private String response = "";
    private String responseId = "";
    private String score = "";
    private String status = "Posting...";
    private String subject = "";
    private String time = "";
    private String topic = "";
    private User user = new User();
    private String type = "OBJECTIVE";
    /**
     * Only the JSON constructor overwrites this.
     */
    private String rawData = "{}";


    public Assignment() {
        setId(String.valueOf(System.currentTimeMillis()));
    }

    public String getMessage() {
        return this.message;
    }

    public String getMessagePreview() {
        // Messages over 100 characters are cut to their first 100 and given "..."; for example, a
        // 150-character message yields 103 characters.
        if (this.message.length() > 100) {
            return this.message.substring(0, 100) + "...";
        }
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = Application.formatDate(date);
    }

    public boolean isPosting() {
        return this.isPosting;
    }

    public void setIsPosting(boolean isPosting) {
        this.isPosting = isPosting;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAccessible() {
        return this.isAccessible;
    }

    public void setIsAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
    }

    public boolean isHasFailed() {
        return this.hasFailed;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }

    public Attachment getAttachment() {
        return this.attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return this.topic;
    }

    public void setArm(String arm) {
        this.arm = arm;
    }

    public String getArm() {
        return this.arm;
    }

    public JSONObject getContentAsJsonObject() {
        // The message goes under the key "question"; if put fails the error is swallowed and an
        // empty object is returned.
        JSONObject object = new JSONObject();
        try {
            object.put("question", getMessage());
        } catch (Exception e) {

        }
        return object;
    }

    public JSONObject getResponseAsJsonObject() {
        // Uses the same "question" key as getContentAsJsonObject, but holds the response text.
        JSONObject object = new JSONObject();
        try {
            object.put("question", getResponse());
        } catch (Exception e) {

        }
        return object;
    }

    public boolean isComplete() {
        // A message of only whitespace counts as incomplete.
        return getMessage().trim().length() > 0;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return this.score;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return this.responseId;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponseOrPlaceHolder(School currentSchool) {
        boolean hasNoResponse;
        // An empty response selects a placeholder chosen by whether the current school marks the
        // user as a student.
        if (this.response.length() < 1) {
            hasNoResponse = true;
        } else {
            hasNoResponse = false;
        }

        if (!hasNoResponse) {
            return this.response;
        }

        // currentSchool is read only when there is no response, so a null school causes no error
        // while a response exists.
        return currentSchool.isStudent() ? "Tap to Answer" : "Not yet answered";
    }

    public String getResponse() {
        return this.response;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return this.subject;
    }

    public boolean hasBeenSubmitted() {
        return this.beenSubmitted;
    }

    public void setBeenSubmitted(boolean beenSubmitted) {
        this.beenSubmitted = beenSubmitted;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String toString() {
        return this.rawData;
    }

    public Assignment(ManagedActivity activity, JSONObject object) {
        // Captured before parsing, so toString shows the input even if parsing stops partway.
        this.rawData = object.toString();
        // A missing date, id, topic or type key ends parsing silently, and every later field keeps
        // its default.
        try {
            setDate(object.getString("date"));
            setId(object.getString("id"));
            setTopic(object.getString("topic"));
            setType(object.getString("type"));
            try {
                setArm(object.getString("arm"));
                setTime(object.getString("time"));
            } catch (Exception e) {
                // Without arm/time the entry is a submitted result
                setType(object.getString("type"));
                // Score and subject are required on this path; if either is missing the outer
                // catch ends parsing and beenSubmitted stays false.
                setScore(object.getString("score"));
                setSubject(object.getString("subject"));
                setBeenSubmitted(true);
                return;
            }

            try {
                // Subject lookup is optional: a missing processsubject key or an exception from
                // the lookup leaves subject empty and parsing continues.
                School currentSchool = activity.getCurrentSchoolSingleton();
                setSubject(currentSchool.findSubjectById(object.getString("processsubject")));

            } catch (Exception e2) {
            }

            // Only the first solution is read; an absent or empty solution array leaves score
            // empty and beenSubmitted false.
            JSONArray solution = object.getJSONArray("solution");
            setScore(solution.getJSONObject(0).getString("score"));
            setResponseId(solution.getJSONObject(0).getString("id"));
            // beenSubmitted is set only after both the score and the response id were read.
            setBeenSubmitted(true);
        } catch (Exception e) {
        }
    }

}
