package com.norvivia.newlms.Objects;

import android.content.Intent;

import com.norvivia.newlms.AssignmentManager.AssignmentResponseActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    // shared: owned by issue 4
    /** Loads the post with id postId; the listener gets the News. */
    public void fetchNews(String postId, OnActionCompleteListener listener, boolean showProgress, String progressMessage) {
        load("timelinefunction.php?getpost=true", postId, progressMessage, showProgress, json -> listener.onComplete(new News(json)));
    }

    // shared: owned by issue 4
    /** Opens the comment thread threadId of userId (the thread screen is the timeline's). */
    public void viewComments(String threadId, String userId, String type, String title, boolean b1, Object o,
                             boolean b2, boolean b3, String poster, String postTitle, String attachmentType, News news, boolean b4) {
    }

    /**
     * Loads the assignment with the submissions of the user userId and opens the response viewer on
     * the one with id responseId; the listener gets the loaded Assignment.
     */
    public void getAssignmentAndResponse(Assignment assignment, String responseId, boolean viewResponse, String type,
                                         OnActionCompleteListener listener, boolean showProgress, String userId) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("schoolfunctions.php?loadassignment=true");
        reader.addParams("id", assignment.getId());
        reader.addParams("userid", userId);
        reader.setShowProgress(showProgress);
        reader.setProgressMessage("Loading response");
        reader.setOnInternetCompleteListener(response -> {
            try {
                Assignment loaded = new Assignment(managedActivity, new JSONArray(response).getJSONObject(0));
                managedActivity.startActivity(new Intent(managedActivity, AssignmentResponseActivity.class)
                        .putExtra("data", loaded.toString()).putExtra("responseid", responseId).putExtra("type", type)
                        .putExtra("userid", userId).putExtra("name", assignment.getUser().getFullName()));
                listener.onComplete(loaded);
            } catch (JSONException e) {
                managedActivity.toast(response);
            }
        });
        reader.setOnErrorListener(managedActivity::toast);
        reader.start();
    }
}
