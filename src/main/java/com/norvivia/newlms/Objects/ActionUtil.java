package com.norvivia.newlms.Objects;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.AssignmentManager.AssignmentResponseActivity;
import com.norvivia.newlms.AssignmentManager.AssignmentSubmissionActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Exams.AssessmentActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.SchoolManagerActivityMy;
import com.norvivia.newlms.Timeline.CommentsActivity;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DoubleStringSelectionListener;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FilePicker;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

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

    /**
     * Asks for a name or phone number and lists the users who match; the listener gets the one picked,
     * in a list.
     */
    public void showUserFinder(OnActionCompleteListener listener) {
        managedActivity.showTextProviderDialog("Find a user", "", InputType.TYPE_CLASS_TEXT, query -> {
            InternetReader reader = new InternetReader(managedActivity);
            reader.setUrl("functions.php?searchusers=true");
            reader.addParams("query", query);
            reader.setShowProgress(true);
            reader.setProgressMessage("Searching");
            reader.setOnInternetCompleteListener(response -> {
                ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
                try {
                    JSONArray users = new JSONArray(response);
                    for (int i = 0; i < users.length(); i++) {
                        User user = new User(users.getJSONObject(i));
                        buttons.add(new DynamicMenuButton(user.getFullName(), () -> listener.onComplete(new ArrayList<>(Collections.singletonList(user)))));
                    }
                } catch (JSONException e) {
                    managedActivity.toast(response);
                    return;
                }
                if (buttons.isEmpty()) managedActivity.toast("No user found");
                else managedActivity.showBottomSheet("Choose a user", buttons, null);
            });
            reader.setOnErrorListener(managedActivity::toast);
            reader.start();
        });
    }

    // ---- timeline posts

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
        reader("functions.php?updatepostview=true", null, "postid", postId).start();
    }

    /** Counts a share of the post. */
    public void postShareCount(String postId) {
        reader("functions.php?postsharecount=true", null, "postid", postId).start();
    }

    /** Shares the post into a channel the account picks; the server's answer is shown. */
    public void shareToGroup(String postId) {
        selectGroup(group -> {
            InternetReader reader = reader("functions.php?sharetogroup=true", "Sharing post", "postid", postId, "groupid", ((Group) group).getId());
            reader.setOnInternetCompleteListener(managedActivity::showAlert);
            reader.setOnErrorListener(managedActivity::toast);
            reader.start();
        });
    }
    // ---- wallet and account actions

    private static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    /** A reader that posts myid and the name/value pairs in params to url, with progress shown unless progressMessage is null. */
    private InternetReader reader(String url, String progressMessage, String... params) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl(url);
        reader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        for (int i = 0; i + 1 < params.length; i += 2) reader.addParams(params[i], params[i + 1]);
        reader.setShowProgress(progressMessage != null);
        if (progressMessage != null) reader.setProgressMessage(progressMessage);
        return reader;
    }

    /** Posts to url; the listener gets the server's answer, a failure is shown. */
    private void send(String url, String progressMessage, OnActionCompleteListener listener, String... params) {
        InternetReader reader = reader(url, progressMessage, params);
        reader.setOnInternetCompleteListener(listener::onComplete);
        reader.setOnErrorListener(managedActivity::showAlert);
        reader.start();
    }

    /** Picks a student, asks for an amount and sends it from the wallet; the listener gets the new balance. */
    public void transferFromWallet(OnActionCompleteListener listener) {
        send("functions.php?getstudents=true", "Loading students", response -> {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            try {
                JSONArray students = new JSONArray((String) response);
                for (int i = 0; i < students.length(); i++) {
                    User student = new User(students.getJSONObject(i));
                    buttons.add(new DynamicMenuButton(student.getFullName(), () -> managedActivity.showTextProviderDialog(
                            "Amount to transfer to " + student.getFullName(), "", InputType.TYPE_CLASS_NUMBER, new ActionUtil$34(this, student, listener))));
                }
            } catch (JSONException e) {
                managedActivity.showAlert((String) response);
                return;
            }
            managedActivity.showBottomSheet("Select student", buttons, null);
        });
    }

    /** Moves amount from the signed-in account's wallet to user's; the listener gets the server's answer. */
    public void transferCoins(User user, String amount, OnActionCompleteListener listener) {
        send("functions.php?transfercoins=true", "Transferring", listener, "userid", user.getId(), "amount", amount);
    }

    public void showWalletRechargeOptions(OnActionCompleteListener listener) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Pay online", () -> managedActivity.showTextProviderDialog("Enter amount", "", InputType.TYPE_CLASS_NUMBER, new ActionUtil$35(this))));
        buttons.add(new DynamicMenuButton("Use recharge PIN", () -> managedActivity.showTextProviderDialog("Enter recharge PIN", "", InputType.TYPE_CLASS_NUMBER, new ActionUtil$36(this, listener))));
        managedActivity.showBottomSheet("Recharge Wallet", buttons, null);
    }

    public void rechargeWallet(String amount, String description, boolean b1, boolean b2) {
        rechargeWallet(amount, description, b1, b2, "wallet");
    }

    /** Pays amount for plan through the pay portal (no caller sets the two flags). */
    public void rechargeWallet(String amount, String description, boolean b1, boolean b2, String plan) {
        new FunctionCaller(managedActivity).openPayPortal(managedActivity.getMyAccountSingleton(), amount, plan, description);
    }

    /** Recharges the wallet with a recharge PIN; the listener hears when the server takes it. */
    public void subcribeViaPin(String pin, OnActionCompleteListener listener) {
        sendChange("functions.php?rechargepin=true", "Validating PIN", o -> {
            managedActivity.toast("Wallet recharged");
            listener.onComplete("");
        }, "pin", pin);
    }

    /** Takes a picture with the camera and makes it the account's profile picture, shown in profileImage. */
    public void updateProfilePicture(ImageView profileImage) {
        managedActivity.openMyCamera(false, (file, bitmap, data) -> uploadProfilePicture(managedActivity.getMyAccountSingleton(),
                file.getAbsolutePath(), new ActionUtil$22(this, profileImage, bitmap, o -> { }, file)));
    }

    /** Asks for a profile picture; OK takes and uploads one, then the listener hears. */
    public void requestProfilePicture(OnActionCompleteListener listener) {
        managedActivity.showAlert("Add a profile picture so that your teachers and classmates know you.", new ActionUtil$20(this, listener), "OK", "Not now");
    }

    public void uploadProfilePicture(User user, String filePath, StringRequestSuccessFailListener listener) {
        InternetReader reader = reader("functions.php?uploadprofilepicture=true", "Uploading profile picture", "id", user.getId());
        reader.addInputStreamBody(new File(filePath));
        reader.setOnInternetCompleteListener(listener::onSuccess);
        reader.setOnErrorListener(listener::onFail);
        reader.start();
    }

    /** Lists the accounts saved on this device; picking one signs in with it and posts the refresh events. */
    public void selectUserAccount(OnActionCompleteListener listener) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        for (User user : managedActivity.getSavedUsers()) {
            buttons.add(new DynamicMenuButton(user.getFullName() + " (" + user.getPhoneNumber() + ")", () ->
                    managedActivity.Login(user.getPhoneNumber(), user.getRawPassword(), new ActionUtil$45(this, listener), true)));
        }
        managedActivity.showBottomSheet("Switch Account", buttons, null);
    }

    /** Asks for a phone number and password and signs in; the listener gets the account. */
    public void showLoginDialog(OnActionCompleteListener listener) {
        showPairDialog("Login", "Phone number", "", InputType.TYPE_CLASS_PHONE, "Password", "", new ActionUtil$43(this, listener));
    }

    /** Changes the login password (the fields start with the two texts); the new one is signed in with. */
    public void showChangePasswordDialog(String current, String newPassword) {
        showPairDialog("Change Password", "Current password", current, PASSWORD, "New password", newPassword, new DoubleStringSelectionListener() {
            @Override
            public void onSelection(String oldOne, String newOne, String unused) {
                sendChange("functions.php?changepassword=true", "Changing password", o -> managedActivity.Login(
                        managedActivity.getMyAccountSingleton().getPhoneNumber(), newOne, new LoginListener() {
                            @Override
                            public void onLoggedIn() {
                                managedActivity.toast("Password changed");
                            }

                            @Override
                            public void onFail(String message) {
                                managedActivity.showAlert(message);
                            }
                        }, true), "oldpassword", oldOne, "newpassword", newOne);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /** Two fields; OK hands on (first, second, first). */
    private void showPairDialog(String title, String firstHint, String first, int firstType, String secondHint, String second, DoubleStringSelectionListener listener) {
        LinearLayout fields = new LinearLayout(managedActivity);
        fields.setOrientation(LinearLayout.VERTICAL);
        EditText one = new EditText(managedActivity);
        EditText two = new EditText(managedActivity);
        one.setHint(firstHint);
        one.setText(first);
        one.setInputType(firstType);
        two.setHint(secondHint);
        two.setText(second);
        two.setInputType(PASSWORD);
        fields.addView(one);
        fields.addView(two);
        new AlertDialog.Builder(managedActivity).setTitle(title).setView(fields).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> listener.onSelection(one.getText().toString(), two.getText().toString(), one.getText().toString()))
                .setNegativeButton("CANCEL", (dialog, which) -> listener.onCancel()).show();
    }

    /** Asks for the login password; the listener is granted only when it matches. */
    public void confirmPassword(PermissionRequestListener listener) {
        managedActivity.showTextProviderDialog("Enter your password to continue", "", PASSWORD, new ActionUtil$32(this, listener));
    }

    public void addReferrer(String referrerId) {
        sendChange("functions.php?addreferrer=true", "Updating referrer", o -> managedActivity.toast("Referrer updated"), "referrer", referrerId);
    }

    /** Channels are set up in the school manager: offers to open it. */
    public void createNewChannel(ManagedActivity activity) {
        activity.showAlert(activity.getCurrentSchoolSingleton().getCreateChannelText(activity), new ActionUtil$31(this), "OPEN", "CANCEL");
    }

    public void showAppAdminOptions() {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Wi-Fi Settings", () -> managedActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS))));
        buttons.add(new DynamicMenuButton("School Manager", () -> managedActivity.startActivity(SchoolManagerActivityMy.class)));
        managedActivity.showBottomSheet("App Admin", buttons, null);
    }

    /** Shows message; OK lets the listener go on. */
    public void showMessage(String message, OnActionCompleteListener listener) {
        managedActivity.showAlert(message, new ActionUtil$25(this, listener), "OK");
    }

    /** Asks to confirm message; Continue lets the listener go on, Cancel stops. */
    public void confirm(String message, OnActionCompleteListener listener) {
        managedActivity.showAlert(message, new ActionUtil$40(this, listener), "Continue", "Cancel");
    }

    /** In a screen started for a result: shows message, then OK reloads the account and closes it with RESULT_OK. */
    public void reloadAccountAndClose(String message) {
        managedActivity.showAlert(message, new ActionUtil$41(this), "OK");
    }

    public void askTransferId() {
        managedActivity.showTextProviderDialog("Enter transfer ID", "", InputType.TYPE_CLASS_TEXT, new ActionUtil$42(this));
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

    /** Offers all the channels to pick one; the listener gets the Group. */
    public void showChannels(OnActionCompleteListener listener) {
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

    // ---- channel lessons

    /** Sends the key/value pairs and the signed-in account's id as myid to url; listener hears the server's "OK", any other answer is shown. */
    public void sendChange(String url, String progressMessage, OnActionCompleteListener listener, String... keyValues) {
        InternetReader reader = reader(url, progressMessage, keyValues);
        reader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) listener.onComplete(response);
            else managedActivity.showAlert(response);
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
        viewSubmissions(post, true);
    }

    /** Asks for the lesson's section and saves it on the server; listener hears the section. */
    public void updatePostSection(String groupId, String postId, OnActionCompleteListener listener) {
        managedActivity.showTextProviderDialog("Section of this lesson", "", 0, section -> sendChange("functions.php?updatepostsection=true",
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

    // ---- language lessons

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

    /** Opens the submissions of the post's assessment (isPost: it belongs to a channel post). */
    public void viewSubmissions(Post post, boolean isPost) {
        managedActivity.startActivity(new Intent(managedActivity, AssignmentSubmissionActivity.class)
                .putExtra("topic", post.getTitle()).putExtra("id", post.get("quiz").isEmpty() ? post.getId() : post.get("quiz")).putExtra("type", post.get("quiz_type"))
                .putExtra("post", isPost).putExtra("post_data", post.toString()));
    }

    // ---- channel subscriptions, members, previews and categories

    /** Days a subscription lasts when the caller names none. */
    private static final String SUBSCRIPTION_DAYS = "30";

    /** Subscribes the signed-in account to the group, paid from its wallet. */
    public void subscribeToGroup(Group group, OnActionCompleteListener listener) {
        subscribeToGroup(group, SUBSCRIPTION_DAYS, managedActivity.getMyAccountSingleton().getId(), listener);
    }

    /**
     * Makes beneficiaryId a member of the group for duration days, paying its fee from the signed-in
     * account's wallet; when the wallet on the server does not cover the fee, says so instead.
     */
    public void subscribeToGroup(Group group, String duration, String beneficiaryId, OnActionCompleteListener listener) {
        String amount = group.getSubscriptionFee();
        PermissionRequestListener request = new ActionUtil$15(this, beneficiaryId, group, amount, duration, listener);
        getUser(managedActivity.getMyAccountSingleton().getId(), "Checking your balance", user -> {
            if (Global.getIntegerValue(((User) user).getBalance()) >= Global.getIntegerValue(amount)) request.onGranted();
            else request.onDenied();
        });
    }

    /** Asks to confirm, then subscribes user to the group for days days, paid by the signed-in account. */
    public void subscribeUser(Group group, User user, String days) {
        managedActivity.showAlert("Subscribe " + user.getFullName() + " to " + group.getName() + " for " + days + " days?",
                new ActionUtil$50(this, group, days, user), "Subscribe", "Cancel");
    }

    /** Asks to confirm, then removes user from the group; Cancel tells selectionListener, a removal tells listener. */
    public void removeMember(Group group, User user, StringSelectionListener selectionListener, OnActionCompleteListener listener) {
        managedActivity.showAlert("Remove " + user.getFullName() + " from " + group.getName() + "?",
                new ActionUtil$24(this, selectionListener, user, group, listener), "Cancel", "Remove");
    }

    /** Loads the channels the signed-in account belongs to; the listener gets their JSON list. */
    public void loadGroups(OnActionCompleteListener listener, boolean showProgress) {
        loadGroups(listener, error -> managedActivity.toast((String) error), showProgress, false, false, false, false, false);
    }

    public void loadGroups(OnActionCompleteListener listener, boolean showProgress, boolean b2, boolean b3) {
        loadGroups(listener, showProgress);
    }

    /** Shows the answer to joining a channel; OK reloads the account's channels first when reloadGroups, then the listener hears. */
    public void showJoinAlert(String message, boolean reloadGroups, OnActionCompleteListener listener) {
        managedActivity.showAlert(message, new ActionUtil$17(this, reloadGroups, listener), "OK");
    }

    /** Loads the channel categories (all, or only those with channels); the listener gets their JSON list. */
    public void loadCategories(boolean loadAll, OnActionCompleteListener listener) {
        InternetReader reader = reader("functions.php?getcategories=true", "Loading categories", "all", String.valueOf(loadAll));
        reader.setOnInternetCompleteListener(listener::onComplete);
        reader.setOnErrorListener(error -> managedActivity.showAlert(error, new ActionUtil$30(this, loadAll, listener), "Retry", "Cancel"));
        reader.start();
    }

    /** Picks a picture and makes it the channel's preview. */
    public void updateChannelPreview(Group group) {
        showFileSelectionOption("image/*", null, new ActionUtil$38(this, group));
    }

    public void uploadChannelPreview(Group group, Attachment attachment) {
        InternetReader reader = groupUpload("functions.php?uploadchannelpreview=true", "Uploading preview", group, attachment);
        reader.setOnInternetCompleteListener(response -> {
            if ("OK".equals(response)) managedActivity.showAlert("Channel preview updated", new ActionUtil$39(this, group), "OK");
            else managedActivity.showAlert(response);
        });
        reader.setOnErrorListener(managedActivity::showAlert);
        reader.start();
    }

    /** Picks a picture and makes it the channel's package picture. */
    public void updatePackagePicture(Group group) {
        showFileSelectionOption("image/*", null, attachment -> {
            StringRequestSuccessFailListener listener = new ActionUtil$21(this);
            InternetReader reader = groupUpload("functions.php?uploadpackagepicture=true", "Uploading package picture", group, (Attachment) attachment);
            reader.setOnInternetCompleteListener(listener::onSuccess);
            reader.setOnErrorListener(listener::onFail);
            reader.start();
        });
    }

    private InternetReader groupUpload(String url, String progressMessage, Group group, Attachment attachment) {
        InternetReader reader = reader(url, progressMessage, "groupid", group.getId());
        reader.addInputStreamBody(new File(attachment.getFilePath()));
        return reader;
    }

    /** Makes school the current one and opens its subscriber counter. */
    public void viewSubscriberCounter(School school) {
        new ActionUtil$46(this).onComplete(school);
    }

    // ---- posting

    /** Offers the signed-in account's channels; the listener gets the Group picked. With none, a tap offers all the channels. */
    public void selectGroup(OnActionCompleteListener listener) {
        loadGroups(groups -> showObjectRecyclerDialog(Group.parse(groups), "Select Channel", listener, "getName", "getShort_desc",
                "getImageUrl", true, "No " + managedActivity.getChannelName() + "s found", "You haven't joined any yet. Tap to join some",
                new ActionUtil$29(this)), error -> managedActivity.toast((String) error), true, true, false, false, true, true);
    }

    /** Loads the channels the signed-in account belongs to: onLoaded gets their JSON list, onError why it failed (the other flags ask nothing here). */
    public void loadGroups(OnActionCompleteListener onLoaded, OnActionCompleteListener onError, boolean showProgress,
                           boolean b2, boolean b3, boolean b4, boolean b5, boolean b6) {
        InternetReader reader = reader("functions.php?getmygroups=true", "Loading channels");
        reader.setShowProgress(showProgress);
        reader.setOnInternetCompleteListener(onLoaded::onComplete);
        reader.setOnErrorListener(onError::onComplete);
        reader.start();
    }

    /**
     * Lists the items in a dialog, each by what its getters of the given names return (name, subtitle, image
     * address); a tap hands the item to onPick. With no items it shows emptyTitle and emptyMessage, and a tap
     * on them goes to onEmptyTap.
     */
    public void showObjectRecyclerDialog(ArrayList<?> items, String title, OnActionCompleteListener onPick, String nameGetter,
                                         String subtitleGetter, String imageGetter, boolean b, String emptyTitle, String emptyMessage,
                                         OnActionCompleteListener onEmptyTap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(managedActivity).setTitle(title).setNegativeButton("CANCEL", null);
        if (items.isEmpty()) {
            TextView empty = new TextView(managedActivity);
            empty.setText(emptyTitle + "\n" + emptyMessage);
            empty.setPadding(48, 48, 48, 48);
            AlertDialog dialog = builder.setView(empty).show();
            empty.setOnClickListener(v -> {
                dialog.dismiss();
                onEmptyTap.onComplete("");
            });
            return;
        }
        RecyclerView list = new RecyclerView(managedActivity);
        AlertDialog dialog = builder.setView(list).show();
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, items) {
            @Override
            public int getLayout() {
                return R.layout.small_blog_item;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return false;
            }

            @Override
            public void getView(int position, Object item, View view) {
                ((TextView) view.findViewById(R.id.topic)).setText(call(item, nameGetter));
                ((TextView) view.findViewById(R.id.subtopic)).setText(call(item, subtitleGetter));
                managedActivity.global.loadWebImage(view.findViewById(R.id.image), call(item, imageGetter), R.drawable.def_logo, managedActivity);
                view.setOnClickListener(v -> {
                    dialog.dismiss();
                    onPick.onComplete(item);
                });
            }
        };
        list.setLayoutManager(adapter.getVerticalLayoutManager());
        list.setAdapter(adapter);
    }

    /** What the item's public no-argument method of that name returns, as text. */
    private static String call(Object item, String getter) {
        try {
            return String.valueOf(item.getClass().getMethod(getter).invoke(item));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
