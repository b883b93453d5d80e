/*
 * Wraps the server's JSON for one account: each getter reads one field as text, and a few convert
 * it through Application helpers into a number or a flag. The dialog and chat methods build their
 * text and intent extras from those getters, with getFullName and getImageUrl supplying the name
 * and photo. A record with no id counts as logged out. getUserIdFromString is a standalone parser
 * for @-mentions.
 */
package com.norvivia.newlms.Utils;

import android.app.AlertDialog;
import android.content.Intent;

import com.norvivia.newlms.AccountManager.SignUpActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Messenger.P2PMessenger;
import com.norvivia.newlms.Objects.Image;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An account, as the server sends it (JSON); toString gives that JSON back. */
public class User extends JsonRecord {

    public User() {
    }

    public User(JSONObject data) {
        super(data);
    }

    /**
     * Replaces this record's data in place and returns the record for chaining; text that is not a
     * JSON object leaves an empty record, so every text getter then gives "".
     */
    public User fromJSONObject(String json) {
        read(json);
        return this;
    }

    public String getId() {
        return get("id");
    }

    public String getFirstname() {
        return get("firstname");
    }

    public String getLastname() {
        return get("lastname");
    }

    public String getFullName() {
        // Example: firstname "Ada" with no lastname gives "Ada", not "Ada "; with neither field
        // the result is "".
        return (getFirstname() + " " + getLastname()).trim();
    }

    public String getEmail() {
        return get("email");
    }

    public String getPhoneNumber() {
        return get("phone");
    }

    public String getLevel() {
        return get("level");
    }

    public String getDepartment() {
        return get("department");
    }

    public String getPhone() {
        // Same value as getPhoneNumber, the "phone" field.
        return getPhoneNumber();
    }

    public String getRawPassword() {
        return get("rawpassword");
    }

    public String getImage() {
        return get("image");
    }

    public String getImageUrl() {
        return Image.checkHttp(getImage());
    }

    public String getBalance() {
        return get("balance");
    }

    public String getRole() {
        return get("role");
    }

    public String getType() {
        return get("type");
    }

    public String getInstitution() {
        return get("institution");
    }

    public int getProgress() {
        return Application.getIntegerValue(get("progress"));
    }

    public String getReferrerCount() {
        return get("referrer_count");
    }

    public String getTeacherRequestStatus() {
        return get("teacher_request_status");
    }

    public String getCourseProfile() {
        return get("course_profile");
    }

    public boolean isAppManager() {
        return Application.toBoolean(get("is_app_manager"));
    }

    public boolean isSchoolOwner() {
        return Application.toBoolean(get("is_school_owner"));
    }

    public void setId(String id) {
        put("id", id);
    }

    public void setFirstName(String firstname) {
        put("firstname", firstname);
    }

    public void setImage(String image) {
        put("image", image);
    }

    /** Shows who the user is. */
    public void viewProfile(ManagedActivity activity) {
        // The title and message lines come from the getters, so absent fields show as empty lines;
        // the positive button opens the chat through sendMessage.
        new AlertDialog.Builder(activity).setTitle(getFullName())
                .setMessage(getRole() + "\n" + getInstitution() + "\n" + getPhoneNumber() + "\n" + getEmail())
                .setPositiveButton("Send message", (dialog, which) -> sendMessage(activity))
                .setNegativeButton("Close", null).show();
    }

    /** Opens the chat with this user. */
    public void sendMessage(ManagedActivity activity) {
        sendMessage(activity, "");
    }

    public void sendMessage(ManagedActivity activity, String text) {
        // Sends as the activity's own account.
        sendMessage(activity, text, activity.getMyAccountSingleton());
    }

    /** Opens the chat with this user, as sender, with text ready to send. */
    public void sendMessage(ManagedActivity activity, String text, User sender) {
        // The chat screen receives this user's id, name and photo address, the sender's id and the
        // draft text; "server" is always false here.
        activity.startActivity(new Intent(activity, P2PMessenger.class).putExtra("userid", getId())
                .putExtra("sender_id", sender.getId()).putExtra("username", getFullName())
                .putExtra("photo", getImageUrl()).putExtra("text", text).putExtra("server", false));
    }

    public boolean isNotLoggedIn() {
        // Any record without an id counts as logged out, including one built with the empty
        // constructor or from bad JSON.
        return getId().isEmpty();
    }

    // ---- the profile tab's account actions

    public String getAboutApp() {
        return get("about_app");
    }

    /** Opens the profile editor for this user (no caller sets the flag). */
    public void updateProfile(ManagedActivity activity, boolean b, String institution) {
        // The editor receives the whole record as JSON text under "data", with "edit" set to the
        // string "true".
        activity.startActivity(new Intent(activity, SignUpActivity.class).putExtra("edit", "true").putExtra("data", toString()));
    }

    public void viewAnalytics(ManagedActivity activity) {
        new AlertDialog.Builder(activity).setTitle("My Analytics").setPositiveButton("Close", null)
                .setMessage("Level: " + ProgressImageView.getLevelAsString(getProgress()) + "\nReferred: " + getReferrerCount()
                        + "\nWallet balance: " + Application.formatCurrency(getBalance())).show();
    }

    public void workReport(ManagedActivity activity) {
        new AlertDialog.Builder(activity).setTitle("Work Report").setPositiveButton("Close", null)
                .setMessage(getFullName() + "\n" + getRole() + ", " + getInstitution() + "\nReferred: " + getReferrerCount()).show();
    }

    /** The user id in a mention: the digits it ends with ("@chidi_3" gives "3"), else the name after '@'. */
    public static String getUserIdFromString(String mention) {
        Matcher digits = Pattern.compile("(\\d+)$").matcher(mention.trim());
        // Digits are looked for at the end after trimming: "@ada12" gives "12" and "@ada" gives
        // "ada". Without trailing digits every '@' is removed, so "a@b" gives "ab".
        return digits.find() ? digits.group(1) : mention.replace("@", "").trim();
    }
}
