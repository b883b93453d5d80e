/*
 * Models one timeline post built from a server JSON object and draws it into either a timeline
 * card or a full-post view. The JSON constructor reads every key in its own try block, so a
 * missing key leaves that field at its default, and the raw JSON text is kept in data for
 * toString. setUpView fills the view and attaches click handlers, and most of them lead to
 * viewContent, which runs checkValidity and then opens an assessment, a presentation viewer or the
 * full post screen. A reaction tap goes through likeNotification, which changes the counts and
 * reaction flags on this object before postLike sends the request, and the handlers then redraw
 * from that shared state. Static helpers parse arrays of posts and fetch a single post by id.
 */
package com.norvivia.newlms.DashBoard;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SmartLesson.FullPresentationViewerActivity;
import com.norvivia.newlms.Timeline.HashTagProcessor;
import com.norvivia.newlms.Timeline.InputManager.SimpleStatusUpdateActivity;
import com.norvivia.newlms.Timeline.MCQViewGenerator;
import com.norvivia.newlms.Timeline.NewFullPostActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.AudioAdvertProcessor;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.ProgressImageView;
import com.norvivia.newlms.Utils.User;
import com.norvivia.newlms.Utils.VideoDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News implements TimelineObject {
    /**
     * The three reaction flags. setUpReaction leaves at most one of them set, and each getter also
     * requires getIsLiked, so a set flag counts only while the post is liked.
     */
    private boolean thumbsUp,
            thumbsDown,
            awesome;

    /**
     * Total for the awesome reaction, changed locally by likeNotification together with likeCount
     * and dislikeCount, and shown raw in awesome_count.
     */
    private int awesomeCount;
    /**
     * These fields are package-visible and start as empty strings. The JSON constructor overwrites
     * each one only when its key is present and reads without error.
     */
    String id = "";
    String title = "";
    String content = "";
    String excerpt = "";
    String date = "";
    private String image = "";
    String views = "";
    private String postTitle = "";
    private String postImage = "";
    /**
     * A boxed Boolean read through getIsGroup. When true, the poster shown is a group, so a tap on
     * the name opens the group instead of a user profile, and the progress ring is hidden.
     */
    private Boolean isGroup = false;
    private String subTitle = "";
    /**
     * Read from "attachmentcount". setUpView hides countlayout when the value is below 1 and
     * otherwise shows it as "+N" in the counter.
     */
    private int attachmentCount = 0;
    /**
     * Drives most type decisions in this class. The values MCQ, VIDEO, AUDIO, IMAGE, PRESENTATION,
     * P_PRESENTATION and L_PRESENTATION are each compared case-insensitively.
     */
    private String attachmentType = "";
    /**
     * Passed through MyBase64.decodeToString at parse time and shown as HTML in commentpreview.
     */
    private String commentPreview = "";
    private int likeCount = 0;
    private int dislikeCount = 0;

    /**
     * Selects between the timeline card and the full-post layout. viewContent does nothing while
     * this is true, because the post is already open.
     */
    private boolean fullView = false;
    private String groupId = "";
    private String userId = "";
    /**
     * Passed to ProgressImageView.setProgress and to formatTextView for the poster. It is
     * overridden with -1 when monitorProgress is false.
     */
    private int userProgress = 0;
    /**
     * Text shown when the post is not accessible. A reason that contains "expire" in any letter
     * case opens the group instead of showing an alert.
     */
    private String reason = "";
    /**
     * An empty value or "0" makes isDiscussion true. The value is also passed to viewGroup so that
     * a subtitle tap opens the group at this tab.
     */
    private String tabID = "";
    /**
     * Defaults to true, so a post whose JSON has no "accessible" key passes checkValidity.
     */
    private boolean isAccessible = true;

    public String getTabID() {
        return tabID;
    }

    public void setTabID(String tabID) {
        this.tabID = tabID;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setAccessible(boolean accessible) {
        isAccessible = accessible;
    }

    /**
     * Maps a reaction degree to exactly one flag: 0 sets thumbs up, 1 sets thumbs down and 2 sets
     * awesome. Any other value, such as 5, clears all three.
     */
    private void setUpReaction(int degree) {
        setThumbsUp(degree == 0);
        setThumbsDown(degree == 1);
        setAwesome(degree == 2);
    }

    /**
     * This list is reused across parses. setUpAttachments clears it first, so parsing again
     * replaces the entries instead of adding to them.
     */
    private final ArrayList<Attachment> attachmentArrayList = new ArrayList<>();
    /**
     * Builds one Attachment per element of the "attachments" array. The keys id, type, image,
     * snapshot, file_size and video_length are required, and the first one missing throws, which
     * ends the loop and keeps the attachments already added. A missing "attachments" key leaves
     * the list empty.
     */
    private void setUpAttachments(JSONObject jsonObject) {
        try {
            attachmentArrayList.clear();
            JSONArray array = jsonObject.getJSONArray("attachments");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Attachment attachment = new Attachment();
                attachment.setId(object.getString("id"));
                attachment.setType(object.getString("type"));
                // The same "image" value fills the image URL, the URL and the name. "snapshot"
                // likewise fills both the snapshot URL and the snapshot name.
                attachment.setImageUrl(object.getString("image"));
                // Every attachment read from the server is marked as already uploaded.
                attachment.setUploaded(true);
                attachment.setUrl(object.getString("image"));
                // "rtmpurl" and "d_url" are optional. Each has its own try block, so a missing one
                // does not drop the attachment.
                try {
                    attachment.setRTMPUrl(object.getString("rtmpurl"));
                }
                catch (Exception ignored) {

                }
                try {
                    attachment.setRTMPDownloadURL(object.getString("d_url"));
                }
                catch (Exception ignored) {

                }
                attachment.setVideoSnapshotUrl(object.getString("snapshot"));
                attachment.setSnapShotName(object.getString("snapshot"));
                attachment.setAttachmentFileSize(object.getString("file_size"));
                attachment.setVideoLength(object.getString("video_length"));
                attachment.setName(object.getString("image"));
                attachmentArrayList.add(attachment);
            }
        }
        catch (JSONException e) {

        }
    }

    /**
     * Returns the field itself, so changes the caller makes to this list are seen by this object.
     */
    public ArrayList<Attachment> getAttachmentArrayList() {
        return attachmentArrayList;
    }

    /**
     * Leaves every field at its default and data null. viewContent reports a post built this way
     * as "Post not found", and toString returns "".
     */
    public News() {

    }

    /**
     * The raw JSON text of the source object, set before any field is read. toString parses it
     * again, and viewContent treats null as a missing post.
     */
    String data;
    /**
     * Expects a JSON array of post objects. Any failure, such as text that is not an array or an
     * element that is not an object, stops the loop and returns the posts parsed so far. The
     * method never returns null, though the list may be empty.
     */
    public static ArrayList<News> parse(String json) {
        ArrayList<News> news = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int a = 0; a < array.length(); a++) {
                JSONObject object = array.getJSONObject(a);
                news.add(new News(object));
            }
        }
        catch (Exception ignored) {

        }

        return news;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    /**
     * Reads each key inside its own try block, so a missing or malformed key only leaves that
     * field at its default. Text fields stored in an encoded form go through
     * MyBase64.decodeToString, flags through toBoolean, and numbers through getIntegerValue.
     */
    public News(JSONObject object) {
        data = object.toString();
        try {
            // If decoding fails, content stays empty. getContent then returns the decoded rawData
            // instead, provided rawData was given.
            setContent(MyBase64.decodeToString(object.getString("content")));
        } catch (Exception ignored) {
            
        }
        try {
            setId(object.getString("id"));
        } catch (Exception ignored) {
            
        }
        try {
            setExcerpt(MyBase64.decodeToString(object.getString("excerpt")));
        } catch (Exception ignored) {
            
        }
        try {
            // The assessment note and score fill ass_note and fscore in setUpView. The score is
            // stored as text, so an empty score hides score_lay.
            setAssessmentNote(MyBase64.decodeToString(object.getString("assessment_note")));
        } catch (Exception ignored) {
            
        }
        try {
            setInstructions(MyBase64.decodeToString(object.getString("instructions")));
        } catch (Exception ignored) {
            
        }
        try {
            setManifest(MyBase64.decodeToString(object.getString("manifest")));
        } catch (Exception ignored) {
            
        }
        try {
            setAssessmentScore(object.getString("assessment_score"));
        } catch (Exception ignored) {
            
        }
        try {
            // The JSON key is "has_assignment". It gates the assessment row, which is shown only
            // in the full view.
            setHasAssessment(Global.toBoolean(object.getString("has_assignment")));
        } catch (Exception ignored) {
            
        }
        try {
            setDate(object.getString("date"));
        } catch (Exception ignored) {
            
        }
        try {
            setPresentationText(MyBase64.decodeToString(object.getString("presentation_text")));
        } catch (Exception ignored) {

        }
        try {
            // Stored as given. getContent decodes it later, and it takes priority over content
            // whenever it is non-empty.
            setRawData(object.getString("rawdata"));
        } catch (Exception ignored) {

        }
        try {
            setTitle(object.getString("title"));
        } catch (Exception ignored) {
            
        }
        try {
            setImage(object.getString("image"));
        } catch (Exception ignored) {
            
        }
        try {
            setViews(object.getString("views"));
        } catch (Exception ignored) {
            
        }
        try {
            setAlbumID(object.getString("albumid"));
        } catch (Exception ignored) {

        }
        try {
            // An MCQ post with a count above 1 is opened as an assessment, while 0 or 1 opens the
            // full post screen.
            setMCQCount(Global.getIntegerValue(object.getString("mcq_count")));
        } catch (Exception ignored) {

        }
        try {
            setShareCompleteText(object.getString("completion"));
        } catch (Exception ignored) {

        }
        try {
            setPostTitle(object.getString("poster"));
        } catch (Exception ignored) {
            
        }
        try {
            setLargePreview(MyBase64.decodeToString(object.getString("large_preview")));
        } catch (Exception ignored) {
            
        }
        try {
            setPreviewLabel(MyBase64.decodeToString(object.getString("preview_label")));
        } catch (Exception ignored) {
            
        }
        try {
            setShareText(MyBase64.decodeToString(object.getString("sharetext")));
        } catch (Exception ignored) {

        }
        try {
            setPreviewImage(object.getString("preview_image"));
        } catch (Exception ignored) {
            
        }
        try {
            setSubTitle(object.getString("subtitle"));
        } catch (Exception ignored) {
            
        }
        try {
            setPostImage(object.getString("postimage"));
        } catch (Exception ignored) {
            
        }
        try {
            setShareCount(object.getString("share_count"));
        } catch (Exception ignored) {

        }
        try {
            setAttachmentType(object.getString("attachmentype"));
        } catch (Exception ignored) {
            
        }

        try {
            setCommentPreview(MyBase64.decodeToString(object.getString("comment_preview")));
        } catch (Exception ignored) {

        }

        try {
            setGroupId(object.getString("groupid"));
        } catch (Exception ignored) {

        }

        try {
            setUserId(object.getString("userid"));
        } catch (Exception ignored) {

        }



        try {
            setLikeCount(Global.getIntegerValue(object.getString("likes")));
        } catch (Exception ignored) {

        }

        try {
            setDislikeCount(Global.getIntegerValue(object.getString("dislikes")));
        } catch (Exception ignored) {

        }

        try {
            setAwesomeCount(Global.getIntegerValue(object.getString("awesomes")));
        } catch (Exception ignored) {

        }

        try {
            setUserProgress(Global.getIntegerValue(object.getString("userprogress")));
        } catch (Exception ignored) {

        }

        try {
            // Sets which of the three reaction flags is on. It has effect only when "liked" later
            // parses as true, since the flag getters also check isLiked.
            setUpReaction(Global.getIntegerValue(object.getString("degree")));
        } catch (Exception ignored) {

        }

        try {
            // "liked" is the master switch for the reactions. Because the getters combine it with
            // the flags, the order of this line and the degree line does not matter.
            setIsLiked(Global.toBoolean(object.getString("liked")));
        } catch (Exception ignored) {
            
        }
        try {
            setIsRightAnswerSelected(Global.toBoolean(object.getString("selectedanswer")));
        } catch (Exception ignored) {

        }
        try {
            setIsShared(Global.toBoolean(object.getString("isshare")));
        } catch (Exception ignored) {

        }
        try {
            setCommentCount(Global.getIntegerValue(object.getString("comments")));
        } catch (Exception ignored) {

        }
        try {
            // These keys go through Application.toBoolean and Application.getIntegerValue rather
            // than the Global versions used above.
            setAttachmentCount(Application.getIntegerValue(object.getString("attachmentcount")));
        } catch (Exception ignored) {
        }
        try {
            setIsGroup(Application.toBoolean(object.getString("isgroup")));
        } catch (Exception ignored) {
        }
        try {
            setIsFromSchool(Application.toBoolean(object.getString("is_school")));
        } catch (Exception ignored) {
        }
        try {
            // A missing "accessible" key keeps the default of true.
            setAccessible(Application.toBoolean(object.getString("accessible")));
        } catch (Exception ignored) {
        }
        try {
            setMonitorProgress(Application.toBoolean(object.getString("monitor")));
        } catch (Exception ignored) {
        }
        try {
            setIsQuestion(Application.toBoolean(object.getString("isquestion")));
        } catch (Exception ignored) {

        }
        try {
            setReason(object.getString("reason"));
        } catch (Exception ignored) {

        }
        try {
            setTabID(object.getString("tab_id"));
        } catch (Exception ignored) {

        }
        try {
            setSharerName(object.getString("sharername"));
        } catch (Exception ignored) {

        }
        try {
            setGroupSharedTo(object.getString("share_dest_groupname"));
        } catch (Exception ignored) {

        }
        try {
            setGroupIDSharedTo(object.getString("share_dest_groupid"));
        } catch (Exception ignored) {

        }
        try {
            setSharerID(object.getString("sharerid"));
        } catch (Exception ignored) {

        }
        try {
            setCommentUserID(object.getString("preview_userid"));
        } catch (Exception ignored) {

        }
        try {
            // votes and voteSelection are stored as raw strings. No method shown here interprets
            // them.
            setVotes(object.getString("votes"));
        } catch (Exception ignored) {

        }
        try {
            setVoteSelection(object.getString("voteSelection"));
        } catch (Exception ignored) {

        }
        try {
            // When non-empty, this URL lets a tap on the preview image stream audio or video in
            // place instead of opening the post.
            setPlayUrl(object.getString("playurl"));
        } catch (Exception ignored) {
        }


        try {
            setCommentUserID2(object.getString("preview_userid2"));
        } catch (Exception ignored) {
        }

        try {
            setPreviewImage2(object.getString("preview_image2"));
        } catch (Exception ignored) {

        }

        try {
            setLargePreview2(MyBase64.decodeToString(object.getString("large_preview2")));
        } catch (Exception ignored) {

        }

        try {
            setPreviewLabel2(MyBase64.decodeToString(object.getString("preview_label2")));
        } catch (Exception ignored) {

        }

        // setUpAttachments handles its own JSONException. This outer block catches any other
        // exception so that the constructor still completes.
        try {
            setUpAttachments(object);
        } catch (Exception ignored) {

        }
    }

    /**
     * Uses the decoded rawData when it is non-empty, and otherwise content. It then highlights the
     * words of any search query that the current activity was launched with. getFormattedContent,
     * setUpView and isMultipleQuestions all read through this method, so they all see the
     * highlighting.
     */
    public String getContent() {
        String sentData = content;
        if (rawData.length() > 0) {
            sentData = MyBase64.decodeToString(getRawData());
        }
       // A missing activity instance, or an intent without a "query" extra (which gives null),
       // throws here. The exception is swallowed, so the text comes back without highlighting.
       try {
           String query = ManagedActivity.getInstance ().getIntent ()
                   .getStringExtra ("query");

           // An empty query leaves the text unchanged. A query with spaces is split into separate
           // words that are highlighted one by one.
           if (query.length() > 0) {
               String[] queries = new String[] {query};
               if (query.contains (" ")) {
                   queries = Global.split (query, " ");
               }

               // Highlight every search word in the content
               for (String q : queries) {
                   // "(?i)" makes each match case-insensitive, Pattern.quote makes the word
                   // literal, and $0 puts the matched text back with its original case. For
                   // example, the query "cell" on "Cell wall" gives "*[<font
                   // color='#669900'>Cell</font>]* wall".
                   sentData = sentData.replaceAll ("(?i)" + Pattern.quote (q), "*[<font color='#669900'>$0</font>]*");
                   Log.d ("News", "replaced " + q);
               }
           }

       }
       catch (Exception s) {

       }
        Log.d ("News", "final replaced " + sentData );
        return sentData;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Starts loading the post's group and opens it when the group arrives. The toast with the
     * reason is shown at once, without waiting for that load.
     */
    void showExpiration (ManagedActivity activity) {
        new ActionUtil (activity).getGroup (getGroupId (), result -> {
            ((Group) result).viewGroup (activity);
        }, false, true, true);
        activity.toast (getReason ());

    }

    /**
     * Calls the listener exactly once, synchronously: with true when the post is accessible,
     * otherwise with false. For example, the reason "Plan expired" first opens the group, another
     * non-empty reason shows an alert, and an empty reason returns false silently.
     */
    void checkValidity (ManagedActivity activity, OnActionCompleteListener onActionCompleteListener) {
        Log.d ("News", "can watcy is " + isAccessible () + ">>>" + getReason());
        if (isAccessible()) {
            onActionCompleteListener.onComplete (true);
        }
        else {
            if (getReason ().toLowerCase ().contains ("expire")) {
                showExpiration (activity);
                onActionCompleteListener.onComplete (false);
            }
            else {
                if (getReason ().length () > 0)
                activity.showAlert (getReason ());
                onActionCompleteListener.onComplete (false);
            }
        }
    }

    /**
     * Does nothing in draft view or when the post is already shown in full. Otherwise it runs
     * checkValidity and opens the post in one of three ways. A multi-question MCQ opens as an
     * assessment, and any other post opens in a presentation viewer or in NewFullPostActivity.
     */
    public void viewContent (ManagedActivity activity) {
        if (activity.isDraftView ()) {
            return;
        }
        if (!isFullView()) {
            checkValidity (activity, result -> {
                if (!(boolean) result) {
                    return;
                }
            // data is null only for a post built with the no-argument constructor, or from JSON
            // that failed to parse.
            if (data == null ) {
                activity.toast ("Post not found");
                return;
            }
            // The post is fetched again as a Post for the assessment screen. updatePostView is
            // sent straight away and does not wait for that fetch.
            if (isMCQ() && getMCQCount() > 1) {
                new ActionUtil (activity).fetchNotification (getId (), result2 -> {
                    Post post = (Post) result2;
                    new ActionUtil (activity).openAssessment (activity, post);
                }, true, "Loading assessment");
                new ActionUtil (activity).updatePostView (getId ());
            } else {
                // A failure to show the progress dialog is ignored, so opening the post still goes
                // ahead.
                try {
                    activity.pd.setMessage ("Loading post");
                    activity.pd.show ();
                } catch (Exception ignored) {
                }
                if (isPresentation ()) {
                    viewPresentation (activity);
                }
                else {
                    // The full post screen receives only the id and the activity's search query,
                    // so that screen loads the post data by id itself.
                    Intent intent = new Intent (activity, NewFullPostActivity.class);
                    intent.putExtra ("id", getId ());
                    intent.putExtra ("query", activity.getSearchQuery ());
                    Log.d ("News", "data sent is " + data);
                    activity.startActivity (intent);
                }
            }
        });
        }
    }

    /**
     * Opens the presentation viewer with this post's id, title and subtitle. viewContent calls it
     * only after checkValidity succeeds.
     */
    private void viewPresentation (ManagedActivity activity) {
        Intent intent = new Intent (activity, FullPresentationViewerActivity.class);
        intent.putExtra ("id", id);
        intent.putExtra ("title", title);
        intent.putExtra ("subtitle", subTitle);
        activity.startActivity (intent);

    }

    /**
     * Opens the full post screen for any id without an accessibility check, passing the title and
     * subtitle as extras as well.
     */
    public static void view (ManagedActivity activity, String id , String title, String subtitle) {
        Intent intent = new Intent (activity, NewFullPostActivity.class);
        intent.putExtra ("id", id);
        intent.putExtra ("title", title);
        intent.putExtra ("subtitle", subtitle);
        activity.startActivity (intent);
    }

    /**
     * Posts this post's id to the getcontent endpoint and hands the raw response string to the
     * listener without parsing it. On a connection error it shows a toast, and the listener is not
     * called.
     */
    public void getFullContent (ManagedActivity activity, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader (activity);
        internetReader.addParams ("id", getId ());
        internetReader.setUrl ("timelinefunction.php?getcontent=true");
        internetReader.setOnInternetCompleteListener (result -> {
        onActionCompleteListener.onComplete (result);
        });

        internetReader.setProgressMessage ("Loading post...");
        internetReader.setShowProgress (true);
        internetReader.setOnErrorListener (result -> {
            activity.toast ("Could not connect");
        });
        internetReader.start ();

    }

    /**
     * The same as the four-argument form with showProgress true, so the progress dialog and the
     * error toast both appear.
     */
    public static void getNews (String id, ManagedActivity activity, OnActionCompleteListener onActionCompleteListener) {
        getNews (id, activity, onActionCompleteListener, true);
    }

    /**
     * Sends the post id and the current user's id, parses the reply as an array of posts, and
     * passes the first News to the listener. A reply that is empty or not JSON makes get(0) throw,
     * which shows "Could not load post" and skips the listener.
     */
    public static void getNews (String id, ManagedActivity activity, OnActionCompleteListener onActionCompleteListener, boolean showProgress) {
        InternetReader internetReader = new InternetReader (activity);
        internetReader.addParams ("id", id);
        internetReader.addParams ("myid", activity.getMyAccount().getId());
        internetReader.setUrl ("timelinefunction.php?getcontent=true");
        internetReader.setOnInternetCompleteListener (result -> {

            try {
                onActionCompleteListener.onComplete (parse (result).get (0));
            }
            catch (Exception ae) {
                activity.toast ("Could not load post");
            }
        });

        internetReader.setProgressMessage ("Loading post...");
        internetReader.setShowProgress (showProgress);
        internetReader.setOnErrorListener (result -> {
            // When showProgress is false, a connection error is silent and the listener is never
            // called.
            if (showProgress) {
                activity.toast("Could not connect");
            }
        });
        internetReader.start ();

    }

    /**
     * The highlighted content from getContent, passed through Global.createNewLine.
     */
    public String getFormattedContent () {
        return Global.createNewLine(getContent()) ;
    }

    /**
     * Binds this post to a timeline item view.
     */
    public void setUpView (ManagedActivity activity, View view){
        // The view must contain the ids used below outside try blocks, such as name, ass_note,
        // fscore, card, spacer, email, p_layout and postimage, because those lookups are used
        // without null checks.
        TextView title = view.findViewById (R.id.name);
        TextView assessmentNote = view.findViewById (R.id.ass_note);
        TextView score = view.findViewById (R.id.fscore);
        assessmentNote.setText (getAssessmentNote ());
        // "%" is always appended, but score_lay is hidden below whenever the score text is empty,
        // so a bare "%" is not shown.
        score.setText (getAssessmentScore() + "%");

        CardView cardView = view.findViewById (R.id.card);
        // In the full view the post is drawn flat, with no card elevation and with the spacer
        // visible. The timeline card uses an elevation of 1.
        cardView.setCardElevation (isFullView () ? 0 : 1);
        view.findViewById (R.id.spacer).setVisibility (isFullView () ? View.VISIBLE : View.GONE);
        view.findViewById (R.id.ass_lay).setVisibility (isFullView () && getHasAssessment() ? View.VISIBLE : View.GONE);
        view.findViewById (R.id.score_lay).setVisibility (getAssessmentScore().length() > 0 ? View.VISIBLE : View.GONE);

        // Opens the assessment comment thread, keyed by getUniqueID. For example, post "42" and
        // user "7" give the key "42_7_assignment".
        view.findViewById (R.id.ass_lay).setOnClickListener ((a) -> {
            new ActionUtil (activity).viewComments (getUniqueID (activity.getMyAccountSingleton ()),
                    activity.getMyAccountSingleton ().getId (),
                    "PostAssignment",
                    getTitle(), false,
                    null, false ,
                    false,
                    getPostTitle(),
                    getTitle (),
                    "MCQ", this, false);
        });
        TextView body = view.findViewById (R.id.email);
        // A long press on the body vibrates and then fires the click handler of the more view, so
        // both gestures share that handler.
        body.setOnLongClickListener (v -> {
            activity.vibrate ();
            view.findViewById (R.id.more).performClick ();
            return true;
        });

        // With an AutoLinkTextView body, links and hashtags go to HashTagProcessor, and a tap on
        // plain text (a null span) opens the post. A plain TextView body opens the post on any
        // click.
        if (body instanceof AutoLinkTextView) {
            AutoLinkTextView autoLinkTextView = (AutoLinkTextView) body;
            autoLinkTextView.setAutoLinkOnClickListener ((autoLinkMode, s) -> {
                new HashTagProcessor (activity).process (autoLinkMode, s);
            });

            autoLinkTextView.addOnTextClickListener (touchableSpan -> {
                if (touchableSpan == null) {
                    viewContent (activity);
                }
            });
        }
        else {
            body.setOnClickListener (v -> {
                viewContent (activity);
            });
        }

        TextView role = view.findViewById (R.id.role);
        TextView views = view.findViewById (R.id.views);

        TextView username = view.findViewById (R.id.username);
        TextView subtitle = view.findViewById (R.id.subtitle);
        TextView likesView = view.findViewById (R.id.likes);

        TextView thumbsUpCount = view.findViewById (R.id.thumbsup_count);
        TextView thumbsDownCount = view.findViewById (R.id.thumbsdown_count);
        TextView awesomeCount = view.findViewById (R.id.awesome_count);

        TextView commentCount = view.findViewById (R.id.comment_count);
       try {
           commentCount.setText (getCommentCount() + "");
       }
       catch (Exception ignored) {

       }
        TextView commentView = view.findViewById (R.id.comments);
        TextView commentPreview = view.findViewById (R.id.commentpreview);
        TextView presentationText = view.findViewById (R.id.p_text);
        View pView = view.findViewById (R.id.p_layout);
        // The presentation panel needs both a presentation type and non-empty presentation text.
        // The second check hides the panel even for a presentation whose text is empty.
        pView.setVisibility (isPresentation() ? View.VISIBLE :  View.GONE);
        presentationText.setText (getPresentationText ());

        if (getPresentationText ().length() < 1) {
            pView.setVisibility (View.GONE);
        }
        TextView counter = view.findViewById (R.id.counter);
        ImageView preview = view.findViewById (R.id.preview);
        ProgressImageView progressImageView = view.findViewById (R.id.postimage);
        progressImageView.setProgress (getUserProgress ());

        ImageView myImage = view.findViewById (R.id.myimage);
        ImageView attachmentPreview = view.findViewById (R.id.attachment);
        // countlayout is hidden for posts without attachments, and the counter below shows "+N"
        // otherwise.
        view.findViewById (R.id.countlayout).setVisibility (getAttachmentCount() < 1 ? View.GONE : View.VISIBLE);
        // The generic attachment icon is hidden for IMAGE and MCQ posts. It is shown for every
        // other type, including an empty type.
        attachmentPreview.setVisibility (getAttachmentType ().equalsIgnoreCase ("IMAGE") ||
                getAttachmentType ().equalsIgnoreCase ("MCQ")? View.GONE : View.VISIBLE);
       try {
           // The chart view is shown only for MCQ posts. The try block lets layouts without a
           // chart view skip this step.
           view.findViewById(R.id.chart).setVisibility(getAttachmentType().equalsIgnoreCase ("MCQ") ? View.VISIBLE : View.GONE);
       }
       catch (Exception ignored) {

       }
        attachmentPreview.setImageResource(Attachment.getIcon(getAttachmentType(), true, true));

        username.setText (getPostTitle ());

        // A draft preview hides the comment and reaction rows. The click handlers below also
        // return early for drafts.
        if (activity.isDraftView ()) {
            view.findViewById (R.id.comment_lay).setVisibility (View.GONE);
            view.findViewById (R.id.reactlay).setVisibility (View.GONE);
        }

        // A user poster has the name styled with the progress value, while a group poster hides
        // the progress ring. The monitorProgress check below can override either case.
        if (!getIsGroup ()) {
            ProgressImageView.formatTextView(activity, username, getUserProgress ());
        } else {
            progressImageView.hideProgressImage ();

        }
        subtitle.setText (getSubTitle ());


       // Hides the body when the excerpt, with its HTML removed, is blank. The MCQ and
       // discussion-question steps later in this method can change the body's visibility again.
       if (Global.escapeHtml (getExcerpt ()).trim ().length () < 1) {
           body.setVisibility (View.GONE);
       }





        // When progress is not monitored, the ring is hidden and the name is formatted with -1,
        // for groups and users alike.
        if (!getMonitorProgress()){
            progressImageView.hideProgressImage ();
            ProgressImageView.formatTextView(activity, username, -1);
        }


       try {
           // The comment preview is drawn as HTML and is hidden when empty. Later in this method,
           // though, commentpreview is hidden regardless of its text.
           commentPreview.setText(ManagedActivity.fromHtml(getCommentPreview ()));
           commentPreview.setVisibility (getCommentPreview ().length () > 0 ? View.VISIBLE : View.GONE);

           view.findViewById (R.id.commentbox).setOnClickListener (v -> {
               activity.showCommentBox(getId(), this);
           });

           activity.global.loadWebImageWithPlaceholder(myImage, activity.getMyAccountSingleton().getImageUrl(), activity, R.drawable.user, false);
       }
       catch (Exception ignored){

       }
        // A tap on the poster name does nothing for school posts and drafts. It opens the group
        // for a group post, or the author's profile otherwise, unless the activity already shows
        // that group or profile.
        username.setOnClickListener(v -> {
            if (getIsFromSchool()) {
                return;
            }
            if (activity.isDraftView ()) {
                return;
            }

            if (getIsGroup ()) {
                if (activity.isGroupView (getGroupId ())) {
                    return;
                }
                new ActionUtil (activity).getGroup (getGroupId (), result -> {
                    ((Group) result).viewGroup (activity);
                }, false, true, true);



            }
            else {
                if (activity.isProfileView (getUserId ())) {
                    return;
                }
                new ActionUtil (activity).getUser (getUserId (), "Loading account profile", result -> {
                    ((User) result).viewProfile (activity);
                },false);
            }

        });

        // A tap on the subtitle opens the post's group at its tabID, with the same early returns
        // as the name tap.
        subtitle.setOnClickListener (v -> {
            if (getIsFromSchool()) {
                return;
            }
            if (activity.isDraftView ()) {
                return;
            }
            if (activity.isGroupView (getGroupId ())) {
                return;
            }
            new ActionUtil (activity).getGroup (getGroupId (), result -> {
                ((Group) result).viewGroup (activity, false, getTabID ());
            }, false, true, true);

        });

        counter.setText ("+" + getAttachmentCount ());

        ImageView love = view.findViewById(R.id.love);
        ImageView dislike = view.findViewById (R.id.dislike);
        ImageView awesome = view.findViewById (R.id.awesome);
       try {
           // Post.formatText builds the like and comment labels from a count and a noun.
           likesView.setText(Post.formatText(getLikeCount(), "like"));
           commentView.setText(Post.formatText(getCommentCount(), "comment"));
       }
       catch (Exception ignored) {

       }
       try {
           thumbsUpCount.setText(getLikeCount() + "");
           thumbsDownCount.setText(getDislikeCount() + "");
           awesomeCount.setText(getAwesomeCount() + "");
           love.setImageResource(isThumbsUp () ? R.drawable.thumbsup_filled : R.drawable.thumbsup);
           // The like tap runs likeNotification with degree 0, which changes the counts and flags
           // first. It then resets all three icons to outline and fills the thumbs-up icon again
           // only if the post is now liked. For example, liked with 5 likes, one tap gives 4 likes
           // and an outline icon.
           love.setOnClickListener(v -> {
               likeNotification(activity, this);
               try {
                   likesView.setText(Post.formatText(getLikeCount(), "like"));
               } catch (Exception ignored) {
               }
               dislike.setImageResource(R.drawable.thumbsdown);
               love.setImageResource(R.drawable.thumbsup);
               awesome.setImageResource(R.drawable.awesome);
               // After an undo, isLiked is false, so this clears the thumbs-up flag, and after a
               // fresh like or a switch it sets the flag.
               setThumbsUp(getIsLiked());
               thumbsDownCount.setText(getDislikeCount() + "");
               thumbsUpCount.setText(getLikeCount() + "");
               awesomeCount.setText(getAwesomeCount() + "");

               love.setImageResource(isThumbsUp () ? R.drawable.thumbsup_filled : R.drawable.thumbsup);

           });
       }
       catch (Exception ignored){
       }
       try {
           dislike.setImageResource(isThumbsDown () ? R.drawable.thumbsdown_filled : R.drawable.thumbsdown);
           awesome.setImageResource(isAwesome () ? R.drawable.awesome_filled : R.drawable.awesome);
           // Same sequence as the like tap, using degree 1. Because only one reaction can be
           // active, the other two icons are always reset to outline.
           dislike.setOnClickListener(v -> {
               likeNotification(activity, this, 1);
               dislike.setImageResource(R.drawable.thumbsdown);
               love.setImageResource(R.drawable.thumbsup);
               awesome.setImageResource(R.drawable.awesome);
               setThumbsDown(getIsLiked());
               thumbsDownCount.setText(getDislikeCount() + "");
               thumbsUpCount.setText(getLikeCount() + "");
               awesomeCount.setText(getAwesomeCount() + "");
               dislike.setImageResource(isThumbsDown () ? R.drawable.thumbsdown_filled : R.drawable.thumbsdown);
           });
           awesome.setOnClickListener (v -> {
               likeNotification(activity, this, 2);
               dislike.setImageResource(R.drawable.thumbsdown);
               love.setImageResource(R.drawable.thumbsup);
               awesome.setImageResource(R.drawable.awesome);
               setAwesome(getIsLiked());
               thumbsDownCount.setText(getDislikeCount() + "");
               thumbsUpCount.setText(getLikeCount() + "");
               awesomeCount.setText(getAwesomeCount() + "");
               awesome.setImageResource(isAwesome () ? R.drawable.awesome_filled : R.drawable.awesome);
           });
       }
       catch (Exception ignored) {

       }

        // Quotes are removed from the title, and the title row is hidden when the title is empty.
        title.setText (Global.removeQuots (getTitle()));
        title.setVisibility (hasTitle () ? View.VISIBLE : View.GONE);

        // The full view shows the whole highlighted content, while the card shows only the
        // excerpt. Both go through createNewLine and are drawn as HTML.
        body.setText (Html.fromHtml (Global.createNewLine (isFullView () ? getContent () :
                getExcerpt ())));
        // A post with no image and an excerpt under 100 characters gets larger body text, size 22.
        if (hasNoImage () && excerptIsShort ()) {
            body.setTextSize (22);
        }

        role.setText (Global.formatDate (getDate ()));

        views.setText (getViews ());



        // MCQ posts replace the body with a prompt in red. The final block of this method replaces
        // that prompt again.
        if (isMCQ ()) {
            body.setText ("Tap to view opinion poll");
            body.setTextColor (activity.getRealColor (R.color.red));
        }
        else {
            body.setTextColor (activity.getRealColor (R.color.black));
        }

        try {
            preview.setVisibility (hasNoImage() ?  View.GONE : View.VISIBLE);
        }
        catch (Exception ignored) {

        }

        try {
            activity.global.loadWebImage (preview, getImage(), R.drawable.one_direction_blur, activity);
        }
        catch (Exception ignored) {

        }
        // School posts always show the default logo with no progress ring. Other posts load the
        // poster image into the ring's main image.
        if (getIsFromSchool ()) {
            progressImageView.getMainImageView ().setImageResource (R.drawable.def_logo );
            progressImageView.hideProgressImage ();
        }
        else {
            activity.global.loadWebImageWithPlaceholder(progressImageView.getMainImageView(),
                    getPostImage(), activity, R.drawable.one_direction_blur, false);
        }

       try {
           // With a play URL, a VIDEO post is checked for access, switched to a downloaded copy if
           // one exists, and streamed in place. If streaming in place is refused, the post opens
           // instead. Posts with no play URL, or of another type, simply open.
           preview.setOnClickListener(v -> {
               if (getPlayUrl().length() > 0) {
                   Log.d("News", getPlayUrl() + ">>>" + getAttachmentType());
                   if (getAttachmentType ().equalsIgnoreCase ("VIDEO")) {
                       checkValidity (activity, result -> {
                           if ((boolean) result) {
                               getBestPlayUrl (getPlayUrl (), result2-> {
                                   String realUrl = (String) result2;
                                   Log.d ("News", realUrl  + ">>>" + getAttachmentType());
                                   if (!activity.streamSideVideo(realUrl, getId())) {
                                       viewContent (activity);
                                   }
                               });

                           }
                       });
                   } else if (getAttachmentType () .equalsIgnoreCase ("AUDIO") ) {
                       // For AUDIO, an advert for this post is fetched first. Without one, the
                       // post's audio streams directly. With one, the advert plays from its RTMP
                       // URL, and its completion callback then starts the post's own audio.
                       checkValidity (activity, result -> {
                           if ((boolean) result) {
                               if (activity.canStreamSideAudio ()) {
                                   AudioAdvertProcessor.getInstance(activity).getAdvert(getId(), result2 -> {
                                       if (result2 == null) {
                                           activity.streamSideAudio(this, null, getPlayUrl(), false, result3 -> {
                                           });
                                       } else {
                                           Advert advert = (Advert) result2;
                                           activity.streamSideAudio(this, advert, advert.getRTMPUrl(), true, res -> {
                                               activity.streamSideAudio(this, advert, getPlayUrl(), false, res2 -> {
                                               });
                                           });
                                       }
                                   });
                               } else {
                                   // When the activity cannot stream audio in place, the post
                                   // opens instead.
                                   viewContent(activity);
                               }
                           }
                       });
                   } else {
                       viewContent(activity);
                   }
               }
               else {
                   viewContent (activity);

               }

           });
       }
       catch (Exception ignored) {

       }

       // compage, commentpreview, the title and commentx all open the post. Each lookup that may
       // be absent is inside its own try block.
       try {
           view.findViewById (R.id.compage).setOnClickListener (v -> {
               viewContent (activity);
           });
       }
       catch (Exception ignored) {

       }
        try {
            commentPreview.setOnClickListener (v -> {
                viewContent (activity);
            });
        }
       catch (Exception ignored) {

       }

        title.setOnClickListener (v -> {
           viewContent(activity);
        });
       try {
           view.findViewById (R.id.commentx).setOnClickListener (v -> {
               viewContent (activity);
           });
       }
       catch (Exception ignored) {

       }
        // Both the progress ring and its inner image open the poster image full screen.
        View.OnClickListener imageOnClick = v -> viewProfileImage (activity, getPostImage ());
        progressImageView.setOnClickListener (imageOnClick);
        progressImageView.getMainImageView ().setOnClickListener (imageOnClick);
        try {
            TextView inliner = view.findViewById (R.id.inliner);
            TextView largePreview = view.findViewById (R.id.largepreview);
            TextView previewLabel = view.findViewById (R.id.previewlabel);
            TextView largePreview2 = view.findViewById (R.id.largepreview2);
            TextView previewLabel2 = view.findViewById (R.id.previewlabel2);


            // Each preview label opens the profile of the user behind that comment preview, using
            // commentUserID and commentUserID2.
            previewLabel.setOnClickListener (v -> {
                new ActionUtil (activity).getUser (getCommentUserID (), "Loading profile", result -> {
                    ((User) result).viewProfile (activity);
                },false);
            });

            previewLabel2.setOnClickListener (v -> {
                new ActionUtil (activity).getUser (getCommentUserID2 (), "Loading profile", result -> {
                    ((User) result).viewProfile (activity);
                },false);
            });



            // largePreview2 is cast on the basis of largePreview's type. If the two differ, the
            // cast throws, and the outer catch logs the error and skips the rest of this block.
            if (largePreview instanceof AutoLinkTextView) {
                ((AutoLinkTextView) largePreview)
                        .setAutoLinkOnClickListener((autoLinkMode, s) -> {
                    new HashTagProcessor (activity).process (autoLinkMode, s);
                });

                ((AutoLinkTextView) largePreview2)
                        .setAutoLinkOnClickListener((autoLinkMode, s) -> {
                            new HashTagProcessor (activity).process (autoLinkMode, s);
                        });
                ((AutoLinkTextView) largePreview).addOnTextClickListener (touchableSpan -> {
                   Log.d ("News", "called text clicke");
                    if (touchableSpan == null) {
                        viewContent (activity);
                    }
                });

                ((AutoLinkTextView) largePreview2).addOnTextClickListener (touchableSpan -> {
                    Log.d ("News", "called text clicke");
                    if (touchableSpan == null) {
                        viewContent (activity);
                    }
                });
            }
            else {
                Log.d  ("News", "large preview is not an AutoLinkTextView");
                largePreview.setOnClickListener (v -> {
                    viewContent (activity);
                });
                largePreview2.setOnClickListener (v -> {
                    viewContent (activity);
                });
            }


            Log.d ("News", "setting large preview to " + getLargePreview ());
            largePreview.setText (getLargePreview());
            largePreview2.setText (getLargePreview2());

        try {
            // The answer marker is shown only when there is a large preview and the server marked
            // the selected answer as right.
            if (getLargePreview ().length () > 0 && getIsRightAnswerSelected ()) {
                view.findViewById (R.id.answer).setVisibility (View.VISIBLE);
            }
            else {
                try {
                    view.findViewById (R.id.answer).setVisibility (View.GONE);
                }
                catch (Exception ignored) {

                }
            }
        }
      catch (Exception e) {

      }

            previewLabel.setText (getPreviewLabel());
            previewLabel2.setText (getPreviewLabel2());
            try {
                inliner.setText("Tap to answer this");
            }
            catch (Exception ignored) {

            }
            // The inline large preview appears only on timeline cards that have preview text, and
            // a tap on it opens the post.
            view.findViewById (R.id.large_inline).setVisibility (getLargePreview().length() > 0 && !isFullView() ?
                    View.VISIBLE : View.GONE);
            view.findViewById (R.id.large_inline).setOnClickListener(v -> {
                viewContent (activity);
            });

            try {
                // The small comment preview is hidden unconditionally, which overrides the
                // visibility set earlier in this method.
                view.findViewById (R.id.commentpreview).setVisibility (View.GONE);
            }
            catch (Exception ignored) {

            }
            // Without a second preview text, the whole second comment row is hidden.
            if (getLargePreview2 ().length () < 1) {
                view.findViewById (R.id.comment_two).setVisibility (View.GONE);
            }
        }
        catch (Exception ef) {
            Log.d ("News", "error in view " + ef.toString());
        }



        try {
            // A question in a discussion tab shows its excerpt as a title at size 20 and hides the
            // body.
            if (isDiscussion () && isQuestion ()) {
                body.setVisibility(View.GONE);
                title.setText(getExcerpt());
                title.setVisibility(View.VISIBLE);
                title.setTextSize(20);
            }
        }
        catch (Exception ignored) {

        }

        // setUpMCQ runs after the social wiring and hides the body for MCQ cards. The block that
        // follows then makes the body visible again with a prompt, so the body stays visible on
        // MCQ cards.
        setUpNewSocials (activity, view);

        setUpMCQ (activity, view);

        if (isMCQ ()) {
            body.setVisibility (View.VISIBLE);
            body.setText ("Tap to view responses");

            // For example, an MCQ post with a count of 3 reads "Tap to take assessment", and one
            // with a count of 1 reads "Tap to view responses".
            if (getMCQCount () > 1) {
                body.setText ("Tap to take assessment");

            }
        }
    }

    /**
     * Joins the post id, the user id and "_assignment" with underscores, for example
     * "42_7_assignment". This key identifies the user's assessment thread for the post.
     */
    public String getUniqueID (User user) {
        return getId () + "_" + user.getId () + "_assignment";
    }

    /**
     * Takes the last path segment of the URL and looks for that file in the app's VIDEO download
     * folder. For example, "v/abc/clip.mp4" looks for VIDEO/clip.mp4. If the file exists, the
     * listener gets the result of decryptFile, and otherwise it gets the URL unchanged.
     */
    private void getBestPlayUrl (String url, OnActionCompleteListener listener) {
        String[] urlSplit = Global.split (url, "/");
        File file = new File (Global.getAppDownloadPath() + "/VIDEO", urlSplit[urlSplit.length-1]);
        if (file.exists()) {
            VideoDownloader.getInstance().decryptFile (file, (r)-> {
                listener.onComplete (r);
            });
        }
        else {
            listener.onComplete (url);
        }
    }
    /**
     * Set to true once the MCQ view has been generated for this object. No method here resets it.
     */
    private boolean mcqLayoutAdded = false;
    /**
     * Only timeline cards are given the generated MCQ layout, inside R.id.main. The title is
     * forced visible and the body hidden for those cards.
     */
    private void setUpMCQ (ManagedActivity activity, View parent) {
        if (isMCQ() && !isFullView ()) {
            new MCQViewGenerator (activity, activity.global).setUpMCQ (parent.findViewById (R.id.main), this);
            mcqLayoutAdded = true;
            parent.findViewById (R.id.name).setVisibility (View.VISIBLE);
            parent.findViewById (R.id.email).setVisibility (View.GONE);
        }
    }

    /**
     * Wires the preview images, the like, comment and share actions, and the share banner. The
     * whole body is in one try block, so the first failing lookup or call skips every step after
     * it.
     */
    private void setUpNewSocials (ManagedActivity activity, View parent) {
       try {
           ImageView likeBtn = parent.findViewById (R.id.btnlike);
           ImageView preview = parent.findViewById (R.id.preview_image);
           ImageView preview2 = parent.findViewById (R.id.preview_image2);

           preview.setOnClickListener (v -> {
               activity.viewImage (Image.checkHttp (getPreviewImage()));
           });
           try {
               preview2.setOnClickListener (v -> {
                   activity.viewImage (Image.checkHttp (getPreviewImage2()));
               });
           }
           catch (Exception ignored) {

           }


           // The like button icon reflects only isLiked, not which reaction degree is active.
           likeBtn.setImageResource (getIsLiked() ? R.drawable.snowflake_like_button_active
                   : R.drawable.snowflake_like_button);
           TextView likesTextView = parent.findViewById (R.id.likes);
           TextView answerThis = parent.findViewById (R.id.textView9);

           if (isDiscussion ()) {
               answerThis.setText ("Answer This");
           }
           // This like action always uses degree 0, the same as the thumbs-up icon in setUpView.
           parent.findViewById (R.id.likelayout).setOnClickListener ((s) -> {
               likeNotification (activity, this);
               try {
                   likesTextView.setText(Post.formatText(getLikeCount(),
                           "like"));
               } catch (Exception ignored) {
               }

               likeBtn.setImageResource(getIsLiked() ? R.drawable.snowflake_like_button_active
                       : R.drawable.snowflake_like_button);

           });


           parent.findViewById (R.id.commentlayout).setOnClickListener ((s) -> {
               viewContent (activity);
           });

           parent.findViewById (R.id.sharelayout).setOnClickListener ((s) -> {
               sharePost (activity);
           });





           activity.global.loadWebImage (preview, Image.checkHttp (getPreviewImage()),
                   activity, R.drawable.one_direction_blur, 40);
           try {
               activity.global.loadWebImage (preview2, Image.checkHttp (getPreviewImage2()),
                       activity, R.drawable.one_direction_blur, 40);
           }
           catch (Exception ignored) {

           }

           // The share banner, with the sharer name, destination group, share text and completion
           // text, is shown only for shared posts.
           parent.findViewById (R.id.sharetextlayout).setVisibility (getIsShared() ? View.VISIBLE : View.GONE);
           TextView shareText = parent.findViewById (R.id.sharetext);
           TextView shareCount = parent.findViewById (R.id.postsharecounter);
           TextView sharerName = parent.findViewById (R.id.shareName);
           TextView sharerGroup = parent.findViewById (R.id.share_group);
           TextView completion = parent.findViewById (R.id.completion);
           completion.setText (getShareCompleteText ());
           shareCount.setText (getShareCount());
           sharerName.setText (getSharerName());
           sharerGroup.setText (getGroupSharedTo ());
           shareText.setText (getShareText ());
           // Tapping the sharer's name opens their profile, and tapping the destination group
           // opens that group.
           sharerName.setOnClickListener ((s) -> {
               new ActionUtil (activity).getUser (getSharerID (), "Loading profile", result -> {
                   ((User) result).viewProfile (activity);
               },false);

           });
           sharerGroup.setOnClickListener (s -> {
               new ActionUtil (activity).getGroup (getGroupIDSharedTo (), result -> {
                   ((Group) result).viewGroup (activity);
               }, false, true, true);

           });
       }
       catch (Exception ignored) {

       }
    }

    /**
     * Opens the share step with this post's link and reports the share to the server at once,
     * without waiting on the share step.
     */
    private void sharePost (ManagedActivity activity) {
        activity.shareEverywhere (getShareUrl());
        new ActionUtil (activity).postShareCount (getId ());
    }
    private void shareToGroupPost (ManagedActivity activity) {
        new ActionUtil (activity).shareToGroup (getId ());
    }
    private void shareEverywherePost (ManagedActivity activity) {
        activity.shareEverywhere (getShareUrl());

    }

    /**
     * Builds the query string "id=...&gid=...&ispost=true&myid=...&app=..." from this post, the
     * signed-in user and the current school. The string is encoded with MyBase64.encode and
     * appended to the share path.
     */
    private String getShareUrl () {
        String encodedQuery = MyBase64.encode ("id=" + getId ()
                + "&gid=" + getGroupId () + "&ispost=true" + "&myid="
                + ManagedActivity.getInstance ().getMyAccountSingleton ().getId()
                + "&app="
                + ManagedActivity.getInstance ().getCurrentSchoolSingleton ().
                getFixedSchoolID (ManagedActivity.getInstance ()));
        return "http://lms.example/share/" + encodedQuery;
    }
    /**
     * An empty tab id or "0" counts as a discussion. This changes the answer label and enables the
     * question layout.
     */
    public boolean isDiscussion () {
        return getTabID ().isEmpty () || getTabID ().equalsIgnoreCase ("0");
    }
    /**
     * Sends the user id, the post id and, for school owners, robot=true to the given URL, with no
     * progress dialog. The url alone decides between a like and an unlike. Errors are ignored and
     * the reply is not read.
     */
    public void postLike (ManagedActivity activity, String url, News news, boolean isLike) {
        InternetReader internetReader = new InternetReader (activity);
        internetReader.setUrl (url);
        Map<String , String> params = new HashMap<> ();
        params.put ("myid", activity.getMyAccountSingleton ().getId());
        params.put ("postid", news.getId ());
        if (activity.getMyAccountSingleton ().isSchoolOwner ()) {
            params.put ("robot", "true");
        }
        internetReader.setParams (params);
        internetReader.setShowProgress (false);
        internetReader.setOnErrorListener ((s) -> {
        });
        internetReader.setProgressMessage ("Uploading profile picture");
        internetReader.start ();
    }

    /**
     * A tap on thumbs up, or on the like layout, is degree 0.
     */
    private void likeNotification(ManagedActivity activity, News news) {
        likeNotification(activity, news, 0);
    }

    /**
     * Applies one reaction tap locally, then tells the server. Degree 0 is thumbs up, 1 is thumbs
     * down and 2 is awesome. There are three cases. Not yet reacted: bump that degree's count,
     * mark liked with that degree and send like. Reacted with a different degree: move one count
     * from the old reaction to the new one and send like with the new degree. Same degree again:
     * remove it and send unlike. Counts change before any reply and are not restored if the
     * request fails. Callers pass this object as news.
     */
    private void likeNotification(ManagedActivity activity, News news, int degree) {
        String url;
        if (news.getIsLiked()) {
            // The old reaction flag is still set at this point, so the old count is decremented
            // before setUpReaction moves the flag. For example, with thumbs up active, 5 likes and
            // 2 awesomes, a tap on awesome gives 4 likes and 3 awesomes.
            if (isSwitchingReaction (degree )) {
                url = "functions.php?like=true&degree=" + degree;
                postLike(activity, url, news, true);
                activity.playsound(R.raw.reactions_like_up);

                if (isThumbsDown ()) {
                    setDislikeCount (getDislikeCount() - 1);
                }
                if (isThumbsUp ()) {
                    setLikeCount (getLikeCount() - 1);
                }
                if (isAwesome ()) {
                    setAwesomeCount (getAwesomeCount() - 1);
                }

                if (degree == 0) {
                    news.setLikeCount (news.getLikeCount() + 1);
                }
                if (degree == 1) {
                    news.setDislikeCount(news.getDislikeCount() + 1);
                }
                if (degree == 2) {
                    news.setAwesomeCount(news.getAwesomeCount() + 1);
                }
                // This branch and a fresh reaction set the reaction flags; undo only clears
                // isLiked.
                setUpReaction(degree);
            }
            else {
                // The same degree tapped again is an undo. Only the tapped reaction's count drops,
                // isLiked becomes false, and the unlike URL is sent.
                if (degree == 0) {
                    news.setLikeCount (news.getLikeCount() -1);
                }
                if (degree == 1) {
                    news.setDislikeCount(news.getDislikeCount ( ) - 1);
                }
                if (degree == 2) {
                    news.setAwesomeCount(news.getAwesomeCount() - 1);
                }
                news.setIsLiked(false);
                activity.playsound (R.raw.reactions_like_down);
                url = "functions.php?unlike=true";
                postLike(activity, url, news, news.getIsLiked());

            }

        }
        else {
            // First reaction: the chosen count rises by one, isLiked and the matching flag are
            // set, and the like URL carries the degree.
            url = "functions.php?like=true&degree=" + degree;
            if (degree == 0) {
                news.setLikeCount (news.getLikeCount() +1);
            }
            if (degree == 1) {
                news.setDislikeCount(news.getDislikeCount ( ) +1);
            }
            if (degree == 2) {
                news.setAwesomeCount(news.getAwesomeCount() +1);
            }
            news.setIsLiked(true);
            setUpReaction(degree);
            activity.playsound(R.raw.reactions_like_up);
            postLike(activity, url, news, news.getIsLiked());
        }
    }

    /**
     * True when an active flag differs from the tapped degree. If the post is liked but no flag is
     * set, the result is false, so the tap is handled as an undo of the tapped degree.
     */
    private boolean isSwitchingReaction (int degree) {
        return isThumbsUp () && degree != 0 || isThumbsDown () && degree != 1 ||
                isAwesome () && degree != 2;
    }

    private void viewProfileImage (ManagedActivity activity, String s) {
        activity.viewImage (s );
    }

    /**
     * Reads the excerpt field directly, with its HTML included in the 100-character limit.
     */
    private boolean excerptIsShort () {
        return excerpt.length() < 100;
    }

    private boolean hasNoImage () {
        return getImage().length() < 1;
    }

    public boolean isMCQ () {
        return getAttachmentType ().equalsIgnoreCase("MCQ");
    }

    /**
     * Any of the three presentation types, in any letter case, opens the presentation viewer
     * instead of the full post screen.
     */
    public boolean isPresentation () {
        return getAttachmentType().equalsIgnoreCase ("PRESENTATION")
                || getAttachmentType().equalsIgnoreCase ("P_PRESENTATION")
                || getAttachmentType().equalsIgnoreCase ("L_PRESENTATION");
    }

    public boolean isLandscapePresentation () {
        return getAttachmentType().equalsIgnoreCase ("L_PRESENTATION") ;
    }

    public boolean isPortraitPresentation () {
        return getAttachmentType().equalsIgnoreCase ("P_PRESENTATION") ;
    }

    private boolean hasTitle () {
        return getTitle().length() > 0;
    }

    /**
     * Serialises the stored JSON text again. It returns "" when data is null or does not parse.
     */
    @Override
    public String toString () {
        try {
            return new JSONObject (data).toString();
        }
        catch (Exception ignore) {
        }

        return "";
    }

    /**
     * Calls the listener with "" on any server reply, without checking its content. A connection
     * error calls nothing and shows nothing.
     */
    public void delete (ManagedActivity activity, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader (activity);

        internetReader.setUrl ("functions.php?deletepost=true");
        internetReader.addParams ("postid", getId ());
        internetReader.setOnInternetCompleteListener (result -> {
            onActionCompleteListener.onComplete ("");
        });
        internetReader.setProgressMessage ("Deleting post");
        internetReader.setShowProgress (true);
        internetReader.setOnErrorListener (result -> {

        });
        internetReader.start ();
    }

    public void setPostTitle (String postTitle) {
        this.postTitle = postTitle;
    }

    /**
     * The stored poster name has its quotes removed on every read.
     */
    public String getPostTitle () {
        return Global.removeQuots (postTitle);
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public void setSubTitle (String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * The master reaction state. The three flag getters return true only while this is set.
     */
    private boolean isLiked;

    public void setCommentPreview(String commentPreview) {
        this.commentPreview = commentPreview;
    }

    public String getCommentPreview() {
        return commentPreview;
    }

    public void setLikeCount (int likeCount) {
        this.likeCount = likeCount;
    }
    public int getLikeCount() {
        return likeCount;
    }

    public void setDislikeCount (int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setAwesomeCount (int awesomeCount) {
        this.awesomeCount = awesomeCount;
    }

    public int getAwesomeCount() {
        return awesomeCount;
    }

    public void setIsLiked(boolean b) {
        isLiked = b;
    }

    public boolean getIsLiked() {
        return isLiked;
    }

    public void setCommentCount (int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isFullView () {
        return fullView;
    }
    public void setFullView(boolean fullView) {
        this.fullView = fullView;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Fills a compact item with the title, excerpt and image. A tap only calls the listener with
     * "" and does not open the post itself.
     */
    public void setUpSmallView (ManagedActivity activity, View view, OnActionCompleteListener onActionCompleteListener) {
        ImageView imageView = view.findViewById (R.id.image);
        TextView topic = view.findViewById (R.id.topic );
        TextView subtopic = view.findViewById (R.id.subtopic );
        topic.setText (getTitle());
        subtopic.setText (getExcerpt());
        activity.global.loadWebImage (imageView, getImage(), R.drawable.one_direction_blur,
                activity);
        view.setOnClickListener (v -> {
            onActionCompleteListener.onComplete("");
        });
    }

    public int getUserProgress() {
        return userProgress;
    }

    public void setUserProgress(int userProgress) {
        this.userProgress = userProgress;
    }

    /**
     * Copies only the id onto the given Post.
     */
    public void createPost (Post post) {
        post.setId (getId());
    }

    public void setPositionInArray (int position) {
        this.positionInArray = position;
    }

    public int getPositionInArray() {
        return positionInArray;
    }

    /**
     * Compares the poster id with the signed-in user's id, ignoring letter case.
     */
    public boolean isMine (ManagedActivity activity) {
        return getUserId().equalsIgnoreCase (activity.getMyAccountSingleton ().getId ());
    }

    public void setThumbsUp (boolean thumbsUp) {
        this.thumbsUp = thumbsUp;
    }

    /**
     * A flag left set after an undo still reads as false here, because isLiked is checked as well.
     */
    public boolean isThumbsUp () {
        return thumbsUp  && getIsLiked();
    }

    public void setThumbsDown (boolean thumbsDown) {
        this.thumbsDown = thumbsDown;
    }

    public boolean isThumbsDown () {
        return thumbsDown  && getIsLiked();
    }

    public void setAwesome (boolean awesome) {
        this.awesome = awesome;
    }

    public boolean isAwesome () {
        return awesome  && getIsLiked();
    }


    private boolean isFromSchool;
    private int commentCount, positionInArray;
    private boolean monitorProgress;
    public void setIsFromSchool(boolean isFromSchool) {
        this.isFromSchool = isFromSchool;
    }

    public boolean getIsFromSchool() {
        return isFromSchool;
    }

    public void setMonitorProgress(boolean monitorProgress) {
        this.monitorProgress = monitorProgress;
    }

    public boolean getMonitorProgress() {
        return monitorProgress;
    }

    /**
     * Builds a post from the first element of a JSON array. On any failure it returns a post with
     * default values and null data, not null.
     */
    public static News createNews (String json) {
        News news = new News();
        try {
            JSONArray j = new JSONArray (json);
            news = new News (j.getJSONObject (0));
        }
        catch (Exception ignored) {

        }
        return news;
    }

    /**
     * The same as createNews, but for a single JSON object rather than an array.
     */
    public static News fromJSONObject (String json) {
        News news = new News();
        try {
            news = new News (new JSONObject (json));
        }
        catch (Exception ignored) {

        }
        return news;
    }

    private String largePreview = "";
    private String previewLabel = "";
    private String previewImage = "";

    private String shareText = "";
    /**
     * Kept as text and shown as-is in postsharecounter, so the default shows "0".
     */
    private String shareCount = "0";

    private String sharerName = "";
    private String groupSharedTo = "";
    private String groupIDSharedTo = "";
    private String sharerID = "";


    private String shareCompleteText = "";
    private String commentUserID = "";

    public String getLargePreview() {
        return largePreview;
    }

    public void setLargePreview (String largePreview) {
        this.largePreview = largePreview;
    }

    public void setPreviewLabel (String previewLabel) {
        this.previewLabel = previewLabel;
    }

    public String getPreviewLabel () {
        return previewLabel;
    }

    public void setPreviewImage (String previewImage) {
        this.previewImage = previewImage;
    }

    public String getPreviewImage () {
        return previewImage;
    }


    /**
     * Read from "isshare". It controls the share banner in setUpNewSocials.
     */
    private boolean isShared;
    public void setIsShared (boolean isShared) {
        this.isShared = isShared;
    }

    public boolean getIsShared () {
        return isShared;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShareCount (String shareCount) {
        this.shareCount = shareCount;
    }

    public String getShareCount () {
        return shareCount;
    }

    public void setSharerName (String sharerName) {
        this.sharerName = sharerName;
    }


    public String getSharerName () {
        return sharerName;
    }

    public void setGroupSharedTo (String groupSharedTo) {
        this.groupSharedTo = groupSharedTo;
    }


    public String getGroupSharedTo() {
        return groupSharedTo;
    }

    public void setGroupIDSharedTo(String groupIDSharedTo) {
        this.groupIDSharedTo = groupIDSharedTo;
    }

    public String getGroupIDSharedTo() {
        return groupIDSharedTo;
    }

    public void setSharerID(String sharerID) {
        this.sharerID = sharerID;
    }

    public String getSharerID() {
        return sharerID;
    }

    public void setShareCompleteText(String shareCompleteText) {
        this.shareCompleteText = shareCompleteText;
    }

    public String getShareCompleteText() {
        return shareCompleteText;
    }

    public String getCommentUserID() {
        return commentUserID;
    }

    public void setCommentUserID(String commentUserID) {
        this.commentUserID = commentUserID;
    }
    private boolean question;

    public boolean isQuestion() {
        return question;
    }

    public void setIsQuestion(boolean question) {
        this.question = question;
    }

    /**
     * The in-app link for this post, for example "#Post/42".
     */
    public String getLink() {
       return "#Post/" + getId ();

    }

    private String votes = "";
    private String voteSelection = "";

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public String getVotes() {
        return votes;
    }

    public void setVoteSelection(String voteSelection) {
        this.voteSelection = voteSelection;
    }

    public String getVoteSelection () {
        return voteSelection;
    }

    private boolean isRightAnswerSelected;
    public void setIsRightAnswerSelected(boolean isRightAnswerSelected) {
        this.isRightAnswerSelected = isRightAnswerSelected;
    }

    public boolean getIsRightAnswerSelected () {
        return isRightAnswerSelected;
    }

    /**
     * A count above 1 makes viewContent open an assessment and changes the card prompt to "Tap to
     * take assessment".
     */
    private int MCQCount = 0;

    public void setMCQCount (int MCQCount) {
        this.MCQCount = MCQCount;
    }

    public int getMCQCount () {
        return MCQCount;
    }

    /**
     * The last three start as null rather than empty, so a missing key leaves their getters
     * returning null.
     */
    private String largePreview2 = "";
    private String previewLabel2;
    private String previewImage2;
    private String commentUserID2;

    public String getLargePreview2() {
        return largePreview2;
    }

    public void setLargePreview2 (String largePreview2) {
        this.largePreview2 = largePreview2;
    }

    public String getPreviewLabel2() {
        return previewLabel2;
    }

    public void setPreviewLabel2 (String previewLabel2) {
        this.previewLabel2 = previewLabel2;
    }

    public String getPreviewImage2() {
        return previewImage2;
    }

    public void setPreviewImage2 (String previewImage2) {
        this.previewImage2 = previewImage2;
    }

    public String getCommentUserID2() {
        return commentUserID2;
    }

    public void setCommentUserID2 (String commentUserID2) {
        this.commentUserID2 = commentUserID2;
    }


    private String playUrl = "";
    public void setPlayUrl (String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayUrl () {
        return playUrl;
    }

    /**
     * Fetches this post again, then fetches its group using this object's group id. It then calls
     * goLive on that group with the newly fetched post rather than this object.
     */
    public void startLiveClass (ManagedActivity activity) {
        new ActionUtil (activity).fetchNews (getId (), r -> {
           News news = (News) r;
            new ActionUtil (activity).getGroup (getGroupId (), r2 -> {
                Group group = (Group) r2;
                group.goLive (activity, news);
            }, false,true,true,false);
        }, true, "Loading post", r-> {

        }, false);
    }

    private String albumID = "";
    public String getAlbumID () {
        return albumID;
    }

    public void setAlbumID (String albumID) {
        this.albumID = albumID;
    }

    /**
     * True only when getContent parses as a non-empty JSON array. Since getContent applies search
     * highlighting, the highlighted text is what gets parsed.
     */
    public boolean isMultipleQuestions () {
        boolean is = false;
        try {
            JSONArray a = new JSONArray (getContent ());
            if (a.length () > 0) {
                is = true;
            }

        }
        catch (Exception ignored){

        }
        return is;
    }

    /**
     * When non-empty, getContent decodes and returns this value instead of content.
     */
    private String rawData = "";
    public void setRawData (String rawData) {
        this.rawData = rawData;
    }

    public String getRawData () {
        return rawData;
    }

    /**
     * Opens the status editor in edit mode for this post's id. The editor receives only the id and
     * the edit flag.
     */
    public void editNews (ManagedActivity activity) {
        Intent intent = new Intent (activity, SimpleStatusUpdateActivity.class);
        intent.putExtra ("id", getId());
        intent.putExtra ("edit", true);
        activity.startActivity (intent);
    }

    private String assessmentNote = "";
    private String assessmentScore = "";

    public String getAssessmentNote() {
        return assessmentNote;
    }

    public void setAssessmentNote (String assessmentNote) {
        this.assessmentNote = assessmentNote;
    }

    public String getAssessmentScore() {
        return assessmentScore;
    }

    public void setAssessmentScore (String assessmentScore) {
        this.assessmentScore = assessmentScore;
    }

    private boolean hasAssessment;
    public void setHasAssessment (boolean hasAssessment) {
        this.hasAssessment = hasAssessment;
    }

    public boolean getHasAssessment () {
        return hasAssessment;
    }

    private String presentationText = "";
    public String getPresentationText() {
        return presentationText;
    }

    public void setPresentationText (String presentationText) {
        this.presentationText = presentationText;
    }

    /**
     * The decoded "manifest" value, stored here and returned unchanged. Nothing else in this class
     * reads it.
     */
    private String manifest = "";
    public String getManifest() {
        return manifest;
    }

    public void setManifest (String manifest) {
        this.manifest = manifest;
    }


    private String instructions = "";
    public void setInstructions (String instructions) {
        this.instructions = instructions;
    }
    public String getInstructions() {
        return instructions;
    }

    /**
     * Layout resources: small_blog_item for the compact item, blog_item for the full timeline card
     * and blog_item_small for the smaller card.
     */
    public static int getSmallViewType () {
        return R.layout.small_blog_item;
    }

    public static int getViewType () {
        return R.layout.blog_item;
    }

    public static int getViewTypeSmall () {
        return R.layout.blog_item_small;
    }
}
