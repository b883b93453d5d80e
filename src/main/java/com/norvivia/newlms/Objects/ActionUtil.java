package com.norvivia.newlms.Objects;

import android.content.Intent;
import android.view.View;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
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

    // ---- language lessons (issue 12)

    /** Opens the voice recorder (a dialog, with text to read when hasText) for result 123 once storage and recording are allowed. */
    public void openAudioRecorder(boolean isDialog, boolean hasText, String text) {
        managedActivity.getStoragePermission(new ActionUtil$12(this, isDialog, hasText, text));
    }

    /** Opens the lesson screen recorder for result 123 once storage and recording are allowed. */
    public void openScreenRecorder() {
        managedActivity.getStoragePermission(new ActionUtil$13(this));
    }

    /** Plays the audio at url in player (shown when showPlayer), stopping the screen's other audio; listener follows it. */
    public void playAudio(String url, String title, JcPlayerView player, boolean showPlayer, JcPlayerView.JcPlayerViewStatusListener listener) {
        managedActivity.setAudioPlayer(player);
        player.registerStatusListener(listener);
        player.setVisibility(showPlayer ? View.VISIBLE : View.GONE);
        try {
            player.playAudio(url, title);
        } catch (IOException e) {
            managedActivity.toast("Could not play " + title);
        }
    }

    // shared: owned by issue 4
    public void showFileSelectionOption(String filter, DynamicMenuButton extraButton, OnActionCompleteListener listener) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(extraButton);
        managedActivity.showBottomSheet("Select file", buttons, null);
    }

    // shared: owned by issue 6
    public void viewSubmissions(Post post, boolean isPost) {
        managedActivity.startActivity(new Intent().setClassName(managedActivity, "com.norvivia.newlms.AssignmentManager.AssignmentSubmissionActivity")
                .putExtra("topic", post.getTitle()).putExtra("id", post.get("quiz")).putExtra("type", post.get("quiz_type"))
                .putExtra("post", isPost).putExtra("post_data", post.toString()));
    }
}
