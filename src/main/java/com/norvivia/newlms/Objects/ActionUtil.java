package com.norvivia.newlms.Objects;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import org.json.JSONException;
import org.json.JSONObject;
import android.text.InputType;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import org.json.JSONArray;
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
}
