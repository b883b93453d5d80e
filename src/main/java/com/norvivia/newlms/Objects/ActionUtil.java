package com.norvivia.newlms.Objects;

import android.content.Intent;

import com.norvivia.newlms.AssignmentManager.AssessmentActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The actions that screens share: each talks to the server and reports back through a listener. */
public class ActionUtil {
    ManagedActivity managedActivity;

    public ActionUtil(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;
    }

    /**
     * Registers a new account, or saves the profile of user when isNewAccount is false. The
     * listener hears the server's "OK"; any other answer is shown.
     */
    public void registerNewAccount(User user, String firstname, String lastname, String email, String phone,
                                   String password, boolean isNewAccount, OnActionCompleteListener listener, boolean showProgress) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl(isNewAccount ? "functions.php?register=true" : "functions.php?updateprofile=true");
        if (!isNewAccount) reader.addParams("id", user.getId());
        reader.addParams("firstname", firstname);
        reader.addParams("lastname", lastname);
        reader.addParams("email", email);
        reader.addParams("phone", phone);
        if (isNewAccount) reader.addParams("password", password);
        reader.setShowProgress(showProgress);
        reader.setProgressMessage(isNewAccount ? "Creating account. Please wait" : "Updating profile. Please wait");
        reader.setOnInternetCompleteListener(response -> {
            if (!response.equalsIgnoreCase("OK")) {
                managedActivity.showAlert(response);
                return;
            }
            if (!isNewAccount) managedActivity.toast("Profile updated");
            listener.onComplete(response);
        });
        reader.setOnErrorListener(managedActivity::showAlert);
        reader.start();
    }

    public void getUser(String userId, String progressMessage, OnActionCompleteListener listener) {
        getUser(userId, progressMessage, listener, true);
    }

    /** Loads the user with id userId; the listener gets the User. */
    public void getUser(String userId, String progressMessage, OnActionCompleteListener listener, boolean showProgress) {
        load("functions.php?getuser=true", userId, progressMessage, showProgress, json -> listener.onComplete(new User(json)));
    }

    public void getGroup(String groupId, OnActionCompleteListener listener) {
        getGroup(groupId, listener, true);
    }

    public void getGroup(String groupId, OnActionCompleteListener listener, boolean showProgress) {
        load("functions.php?getgroup=true", groupId, "Loading channel", showProgress, json -> listener.onComplete(new Group(json)));
    }

    public void getGroup(String groupId, OnActionCompleteListener listener, boolean showProgress, boolean b2, boolean b3) {
        getGroup(groupId, listener, showProgress);
    }

    public void getGroup(String groupId, OnActionCompleteListener listener, boolean showProgress, boolean b2, boolean b3, boolean b4) {
        getGroup(groupId, listener, showProgress);
    }

    private interface JsonListener {
        void onLoaded(JSONObject json);
    }

    /** Loads one object by id from url; an answer that is not an object is shown as the reason. */
    private void load(String url, String id, String progressMessage, boolean showProgress, JsonListener listener) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl(url);
        reader.addParams("id", id);
        reader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        reader.setShowProgress(showProgress);
        reader.setProgressMessage(progressMessage);
        reader.setOnInternetCompleteListener(response -> {
            try {
                listener.onLoaded(new JSONObject(response));
            } catch (JSONException e) {
                managedActivity.toast(response);
            }
        });
        reader.setOnErrorListener(managedActivity::toast);
        reader.start();
    }

    public void showTermsAndConditions() {
        managedActivity.showAlert(managedActivity.getString(R.string.terms_and_conditions));
    }

    // ---- channel lessons (issue 6)

    /** Sends the key/value pairs and the signed-in account's id as myid to url; listener hears the server's "OK", any other answer is shown. */
    public void send(String url, String progressMessage, OnActionCompleteListener listener, String... keyValues) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl(url);
        for (int i = 0; i + 1 < keyValues.length; i += 2) reader.addParams(keyValues[i], keyValues[i + 1]);
        reader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        reader.setShowProgress(progressMessage != null);
        if (progressMessage != null) reader.setProgressMessage(progressMessage);
        reader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) listener.onComplete(response);
            else managedActivity.showAlert(response);
        });
        reader.setOnErrorListener(managedActivity::toast);
        reader.start();
    }

    /** Lists who has watched the lesson; a tap on a name shows that profile. */
    public void getLessonWatchList(Post post) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?lessonwatchlist=true");
        reader.addParams("postid", post.getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading viewers");
        reader.setOnInternetCompleteListener(response -> {
            ArrayList<DynamicMenuButton> viewers = new ArrayList<>();
            try {
                JSONArray users = new JSONArray(response);
                for (int i = 0; i < users.length(); i++) {
                    User user = new User(users.getJSONObject(i));
                    viewers.add(new DynamicMenuButton(user.getFullName(), () -> user.viewProfile(managedActivity)));
                }
            } catch (JSONException e) {
                managedActivity.showAlert(response);
                return;
            }
            if (viewers.isEmpty()) managedActivity.showAlert("No one has watched this lesson yet");
            else managedActivity.showBottomSheet("Viewed by...", viewers, null);
        });
        reader.setOnErrorListener(managedActivity::toast);
        reader.start();
    }

    public void viewSubmissions(Post post) {
        // the assignment-submissions issue: starts AssignmentSubmissionActivity (extras topic, post=true, post_data, id, type)
    }

    /** Asks for the lesson's section and saves it on the server; listener hears the section. */
    public void updatePostSection(String groupId, String postId, OnActionCompleteListener listener) {
        managedActivity.showTextProviderDialog("Section of this lesson", "", 0, section -> send("functions.php?updatepostsection=true",
                "Updating section", o -> {
                    managedActivity.toast("Section updated");
                    listener.onComplete(section);
                }, "groupid", groupId, "postid", postId, "section", section), "CANCEL");
    }

    /** Opens the assessment of a kept assignment with its questions and answers. */
    public void loadPastQuestions(Object questions, Object answers, String topic, boolean b1, boolean b2, String type,
                                  String time, String id, boolean b3, boolean b4, String postId) {
        managedActivity.startActivity(new Intent(managedActivity, AssessmentActivity.class).putExtra("topic", topic)
                .putExtra("type", type).putExtra("time", time).putExtra("id", id).putExtra("postid", postId)
                .putExtra("questions", String.valueOf(questions)).putExtra("answers", String.valueOf(answers)));
    }

    // shared: owned by issue 4
    public void updatePostView(String postId) {
        send("functions.php?updatepostview=true", null, o -> {
        }, "postid", postId);
    }

    // shared: owned by issue 4
    public void openAssessment(ManagedActivity activity, Post post) {
        activity.startActivity(new Intent(activity, AssessmentActivity.class).putExtra("id", post.getId())
                .putExtra("topic", post.getTitle()).putExtra("type", post.getPostType()).putExtra("data", post.toString()));
    }

    // shared: owned by issue 4
    public void shareToGroup(String postId) {
    }
}
