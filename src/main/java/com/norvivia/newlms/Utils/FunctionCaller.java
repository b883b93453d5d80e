package com.norvivia.newlms.Utils;

import android.text.InputType;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;

/** Screen-level calls that several screens share. */
public class FunctionCaller {
    final ManagedActivity activity;

    public FunctionCaller(ManagedActivity activity) {
        this.activity = activity;
    }

    // ---- channel lessons (issue 6)

    /** Asks for the lesson's new place in its tab and saves it on the server. */
    public void updatePostPosition(Post post) {
        activity.showTextProviderDialog("New position of this lesson", "", InputType.TYPE_CLASS_NUMBER, position ->
                new ActionUtil(activity).send("functions.php?updatepostposition=true", "Updating position",
                        o -> activity.toast("Position updated"), "postid", post.getId(), "position", position), "CANCEL");
    }

    /** Deletes the lesson on the server; listener hears once it is gone. */
    public void deletePost(Post post, OnActionCompleteListener listener) {
        new ActionUtil(activity).send("functions.php?deletepost=true", "Deleting lesson", listener, "postid", post.getId());
    }
}
