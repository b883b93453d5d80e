package com.norvivia.newlms.Objects;

import android.content.Intent;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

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

    // ---- new posts in this tab

    public void addAssignment(ManagedActivity activity, OnActionCompleteListener listener) {
        addAssignment(activity, false, listener);
    }

    /** Opens the question editor (for a poll: questions without answers); what it makes comes back through the activity's MCQ listener. */
    public void addAssignment(ManagedActivity activity, boolean isOpinionPoll, OnActionCompleteListener listener) {
        activity.startActivityForResult(new Intent(activity, QuestionManagerActivity.class).putExtra("opinionpoll", isOpinionPoll),
                QuestionManagerActivity.REQUEST_QUESTIONS);
    }

    /** Opens the post editor for a presentation in this tab of the channel groupId. */
    public void addPresentation(String groupId, ManagedActivity activity) {
        Post.createNewPost(activity, groupId, id, false, "PRESENTATION");
    }
}
