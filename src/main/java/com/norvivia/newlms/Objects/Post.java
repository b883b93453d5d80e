package com.norvivia.newlms.Objects;

import android.content.Intent;
import android.text.InputType;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.OfflineChannelDbHelper;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.InputManager.NewStatusUpdateActivity;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JsonRecord;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/** A lesson or post in a tab of a channel, as the server sends it; toString gives that JSON back. */
public class Post extends JsonRecord {

    public Post() {
    }

    public Post(String json) {
        super(json);
    }

    public Post(JSONObject data) {
        super(data);
    }

    /** The posts in a JSON array text; none when the text is not one. */
    public static ArrayList<Post> parse(String json) {
        ArrayList<Post> posts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) posts.add(new Post(array.getJSONObject(i)));
        } catch (JSONException ignored) {
            // not a list of posts: none
        }
        return posts;
    }

    /** "1 like", "3 likes". */
    public static String formatText(int count, String word) {
        return count + " " + word + (count == 1 ? "" : "s");
    }

    public String getId() {
        return get("id");
    }

    public void setId(String id) {
        put("id", id);
    }

    public String getTitle() {
        return get("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public String getBlogId() {
        return get("blogid");
    }

    public Group getGroup() {
        Group group = new Group();
        group.setId(get("groupid"));
        group.setName(get("groupname"));
        return group;
    }

    public boolean hasAssessmentNote() {
        return get("has_assessment_note").equalsIgnoreCase("true");
    }

    // ---- a lesson in a channel tab

    private boolean playing;
    private boolean downloading;

    /** "Video", "Audio", "PDF", "Note", "Gallery", "PRESENTATION" (also P_ and L_), "MCQ" or "Subjective". */
    public String getPostType() {
        return get("type");
    }

    /** The type as a reader would say it ("Presentation" for each kind of presentation) when readable. */
    public String getPostType(boolean readable) {
        return readable && isPresentation() ? "Presentation" : getPostType();
    }

    public boolean isSingleVideo() {
        return getPostType().equalsIgnoreCase("Video");
    }

    public boolean isPresentation() {
        return getPostType().toUpperCase().endsWith("PRESENTATION");
    }

    public boolean isMCQ() {
        return getPostType().equalsIgnoreCase("MCQ");
    }

    public boolean isAssigment() {
        return isMCQ() || getPostType().equalsIgnoreCase("Subjective");
    }

    public boolean isRevision() {
        return get("is_revision").equalsIgnoreCase("true");
    }

    public boolean isAssessmentDone() {
        return get("assessment_done").equalsIgnoreCase("true");
    }

    public String getScore() {
        return get("score");
    }

    public String getAssessmentStatus() {
        return get("assessment_status").isEmpty() ? "Not taken" : get("assessment_status");
    }

    public String getLevel() {
        return get("level");
    }

    public String getSubmitCount() {
        return get("submit_count");
    }

    public String getViews() {
        return get("views");
    }

    /** Whether the signed-in account has watched it. */
    public boolean getViewed() {
        return get("viewed").equalsIgnoreCase("true");
    }

    public String getBestImageUrl() {
        return Image.checkHttp(get("image"));
    }

    public int getBestIcon() {
        if (isAssigment()) return R.drawable.lesson_quiz;
        if (getPostType().equalsIgnoreCase("Audio")) return R.drawable.lesson_audio;
        return getPostType().equalsIgnoreCase("PDF") ? R.drawable.lesson_pdf : R.drawable.lesson_note;
    }

    private JSONObject firstAttachment() {
        JSONArray attachments = data.optJSONArray("attachments");
        JSONObject first = attachments == null ? null : attachments.optJSONObject(0);
        return first == null ? new JSONObject() : first;
    }

    public String getFirstAttachmentURL() {
        return Image.checkHttp(firstAttachment().optString("file"));
    }

    public String getFirstAttachmentLength() {
        return firstAttachment().optString("length");
    }

    public boolean getFirstAttachmentIsDownloadable() {
        return !getFirstAttachmentURL().isEmpty();
    }

    /** Where the attachment is downloaded to: the app's download folder, in a folder for the type ("VIDEO"). */
    public File getFirstAttachmentFile() {
        String[] parts = Global.split(getFirstAttachmentURL(), "/");
        return new File(Global.getAppDownloadPath() + "/" + getPostType().toUpperCase(), parts[parts.length - 1]);
    }

    /** Where a memory card for offline study keeps the attachment. */
    public File getSDCardPath(Global global) {
        return new File(global.getExternalFilesDir(getPostType().toUpperCase()), getFirstAttachmentFile().getName());
    }

    public boolean getPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public String getLink() {
        return getShareUrl(get("groupid"), get("tabid"));
    }

    public String getShareUrl(String groupId, String tabId) {
        return InternetReader.getServer(ManagedActivity.getInstance()) + "channel.php?groupid=" + groupId
                + "&tabid=" + tabId + "&postid=" + getId();
    }

    /** Keeps the lesson for offline study in its tab. */
    public void savePost(ManagedActivity activity, boolean announce) {
        new OfflineChannelDbHelper(activity, false).savePost(this, get("tabid"));
        if (announce) activity.toast(getTitle() + " is saved for offline study");
    }

    /** Asks for the assessment note and saves it on the server; listener hears the note. */
    public void addAssignment(ManagedActivity activity, OnActionCompleteListener listener) {
        activity.showTextProviderDialog("Assessment note", get("assessment_note"), InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE, note -> new ActionUtil(activity).sendChange("functions.php?saveassessmentnote=true",
                "Saving assessment note", o -> {
                    put("assessment_note", note);
                    put("has_assessment_note", "true");
                    listener.onComplete(note);
                }, "postid", getId(), "note", note), "CANCEL");
    }

    /** Asks for a new title and saves it on the server; listener hears the title. */
    public void editTitle(ManagedActivity activity, Group group, GroupTab tab, OnActionCompleteListener listener) {
        activity.showTextProviderDialog("Edit title", getTitle(), 0, title -> new ActionUtil(activity).sendChange(
                "functions.php?edittitle=true", "Saving title", o -> listener.onComplete(title),
                "postid", getId(), "groupid", group.getId(), "tabid", tab.getId(), "title", title), "CANCEL");
    }

    public void editPost(ManagedActivity activity, Group group, GroupTab tab) {
        activity.startActivity(new Intent(activity, NewStatusUpdateActivity.class).putExtra("id", getId())
                .putExtra("data", toString()).putExtra("groupid", group.getId()).putExtra("tabid", tab.getId())
                .putExtra("tabname", tab.getName()).putExtra("isnew", false));
    }

    // the quiz whose submissions a post opens
    public void setQuiz(String quizId) {
        put("quiz", quizId);
    }

    public void setQuizType(String quizType) {
        put("quiz_type", quizType);
    }

    // ---- new posts

    /** Opens the post editor for a new post of type in the tab tabId of the channel groupId (null: none); isNote: a note of one's own. */
    public static void createNewPost(ManagedActivity activity, String groupId, String tabId, boolean isNote, String type) {
        activity.startActivity(new Intent(activity, NewStatusUpdateActivity.class).putExtra("groupid", groupId)
                .putExtra("tabid", tabId).putExtra("mynote", isNote).putExtra("type", type).putExtra("isnew", true));
    }
}
