package com.norvivia.newlms.Objects;

import android.content.Intent;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Exams.AssessmentActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.CommentsActivity;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FilePicker;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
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

    // ---- timeline posts (issue 4)

    /** Loads the post with id postId; the listener gets the News. */
    public void fetchNews(String postId, OnActionCompleteListener listener, boolean showProgress, String progressMessage) {
        News.getNews(postId, managedActivity, listener, showProgress);
    }

    public void fetchNews(String postId, OnActionCompleteListener listener, boolean showProgress, String progressMessage,
                          OnActionCompleteListener onError, boolean b) {
        fetchNews(postId, listener, showProgress, progressMessage);
    }

    /** Loads the post as a lesson Post (e.g. to open its assessment); the listener gets the Post. */
    public void fetchNotification(String postId, OnActionCompleteListener listener, boolean showProgress, String progressMessage) {
        fetchNews(postId, news -> listener.onComplete(new Post(news.toString())), showProgress, progressMessage);
    }

    public void openAssessment(ManagedActivity activity, Post post) {
        activity.startActivity(new Intent(activity, AssessmentActivity.class).putExtra("id", post.getId())
                .putExtra("data", post.toString()));
    }

    /** Opens the comment thread threadId of userId. */
    public void viewComments(String threadId, String userId, String type, String title, boolean b1, Object extra,
                             boolean b2, boolean b3, String poster, String postTitle, String attachmentType, News news, boolean b4) {
        managedActivity.startActivity(new Intent(managedActivity, CommentsActivity.class).putExtra("id", threadId)
                .putExtra("userid", userId).putExtra("type", type).putExtra("title", title));
    }

    /** Counts a view of the post by the signed-in account. */
    public void updatePostView(String postId) {
        postReader("functions.php?updatepostview=true", postId).start();
    }

    /** Counts a share of the post. */
    public void postShareCount(String postId) {
        postReader("functions.php?postsharecount=true", postId).start();
    }

    /** Shares the post into a channel the account picks; the server's answer is shown. */
    public void shareToGroup(String postId) {
        selectGroup(group -> {
            InternetReader reader = postReader("functions.php?sharetogroup=true", postId);
            reader.addParams("groupid", ((Group) group).getId());
            reader.setShowProgress(true);
            reader.setProgressMessage("Sharing post");
            reader.setOnInternetCompleteListener(managedActivity::showAlert);
            reader.setOnErrorListener(managedActivity::toast);
            reader.start();
        });
    }

    private InternetReader postReader(String url, String postId) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl(url);
        reader.addParams("postid", postId);
        reader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        return reader;
    }

    /** Lists the admins of the channel; a tap shows one's profile. */
    public void loadGroupAdmins(Group group) {
        showList("functions.php?getgroupadmins=true", "groupid", group.getId(), "Channel admins",
                json -> new User((JSONObject) json).viewProfile(managedActivity));
    }

    /** Lists the school's users of one type (AGENT, ADMIN, INSTRUCTOR); a tap shows one's profile. */
    public void loadUsers(String type) {
        showList("functions.php?getusers=true", "type", type, "Users",
                json -> new User((JSONObject) json).viewProfile(managedActivity));
    }

    // shared: owned by issue 5
    /** Offers the channels to pick one; the listener gets the Group. */
    public void selectGroup(OnActionCompleteListener listener) {
        showList("functions.php?getgroups=true", "myid", managedActivity.getMyAccountSingleton().getId(), "Select Channel",
                json -> listener.onComplete(new Group((JSONObject) json)));
    }

    /** Loads the JSON array at url and offers its entries by name; the picked entry's JSON goes to onPick. */
    private void showList(String url, String key, String value, String title, OnActionCompleteListener onPick) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl(url);
        reader.addParams(key, value);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading");
        reader.setOnInternetCompleteListener(response -> {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            try {
                JSONArray items = new JSONArray(response);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String name = item.has("name") ? item.getString("name") : new User(item).getFullName();
                    buttons.add(new DynamicMenuButton(name, () -> onPick.onComplete(item)));
                }
            } catch (JSONException e) {
                managedActivity.toast(response);
                return;
            }
            managedActivity.showBottomSheet(title, buttons, R.drawable.def_logo);
        });
        reader.setOnErrorListener(managedActivity::toast);
        reader.start();
    }

    /** Offers a file of the filter's kind from the device, and extraButton when there is one; the listener gets the Attachment. */
    public void showFileSelectionOption(String filter, DynamicMenuButton extraButton, OnActionCompleteListener listener) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Choose file", () -> FilePicker.pick(managedActivity, filter, listener)));
        if (extraButton != null) buttons.add(extraButton);
        managedActivity.showBottomSheet("Select file", buttons, null);
    }

    /** Picks an audio file and adds it to the post. */
    public void addAudioToPost(News news) {
        showFileSelectionOption(Attachment.AUDIO_FILTER, null, new ActionUtil$47(this, news));
    }

    /** Uploads the audio file into the post's album. */
    public void addAudioToNews(News news, Attachment attachment) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?upload=true");
        reader.addParams("id", managedActivity.getMyAccountSingleton().getId());
        reader.addParams("image", attachment.getName());
        reader.addParams("albumid", news.getAlbumID());
        reader.addParams("type", "gallery");
        reader.addInputStreamBody(new File(attachment.getFilePath()));
        reader.setShowProgress(true);
        reader.setProgressMessage("Adding audio");
        reader.setOnInternetCompleteListener(response -> managedActivity.toast("Audio added to post"));
        reader.setOnErrorListener(managedActivity::showAlert);
        reader.uploadAllData();
    }

    // shared: owned by issue 3
    public void rechargeWallet(String amount, String description, boolean b1, boolean b2, String plan) {
        managedActivity.toast("Payment was not completed");
    }
}
