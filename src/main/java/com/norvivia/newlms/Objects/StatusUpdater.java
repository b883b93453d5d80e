/*
 * Creates and sends posts for a timeline or a group, and uploads files for them, on behalf of a
 * ManagedActivity. Text posts and assessments go out as form requests through InternetReader. File
 * uploads run through uploadFile, then optional image compression, then doFileUpload, which stores
 * its reader in uploadReader. The upload service then reports back through this class's
 * UploadStatusDelegate methods, which move the shared progress dialog and forward to that reader's
 * listeners. The menu methods let the user pick a post type, and setUp sends each type to the flow
 * that creates it.
 */
package com.norvivia.newlms.Objects;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Socket.SocketParams;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.InputManager.NewStatusUpdateActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceSingleBroadcastReceiver;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries a single edit/post context, and its receiver is tied to the activity passed
 * in.
 */
public class StatusUpdater implements UploadStatusDelegate {
    ManagedActivity managedActivity;
    /**
     * When isEdit is true, post requests send postId under both "id" and "postid", and the
     * progress text becomes "Updating post".
     */
    boolean isEdit = false, isMCQ = false;
    String postId;
    /**
     * Holds the reader from the latest doFileUpload. The upload callbacks below dereference it, so
     * they rely on doFileUpload having run first.
     */
    InternetReader uploadReader;
    /**
     * Extra key/value pairs from addParams, merged into each post request after the standard
     * fields.
     */
    ArrayList<SocketParams> params = new ArrayList<>();
    private UploadServiceSingleBroadcastReceiver uploadReceiver;

    /**
     * One dialog is shared by every upload this instance starts; the service callbacks and the
     * reader's listeners both dismiss it.
     */
    ProgressDialog pDialog;

    public StatusUpdater(ManagedActivity managedActivity, boolean isEdit, boolean isMCQ, String postId) {
        this.managedActivity = managedActivity;
        this.isEdit = isEdit;
        this.isMCQ = isMCQ;
        this.postId = postId;
        pDialog = new ProgressDialog(managedActivity);
        // Registered for the life of the activity, and released when it is destroyed. Upload
        // callbacks come back through this object.
        uploadReceiver = new UploadServiceSingleBroadcastReceiver(this);
        uploadReceiver.register(managedActivity);
        managedActivity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) uploadReceiver.unregister(managedActivity);
        });
    }

    /**
     * Builds the post form and posts it to functions.php. The listener gets the new post id on
     * success, or null otherwise.
     */
    public void postToTimelineOrGroup(String type, String title, String data, String groupId, String tabId, String message, OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?gallery=true");
        Map<String, String> params = new HashMap<>();
        params.put("name", title);
        params.put("groupid", groupId);
        if (isEdit) {
            params.put("id", postId);
        }
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        params.put("data", data);
        params.put("tab", tabId);
        params.put("title", title);

        // Extras are put after the standard fields, so an extra such as "title" or "data" replaces
        // the standard value, since a Map keeps the last put.
        for (SocketParams param : this.params) {
            params.put(param.getKey(), param.getValue());
        }
        // "postid" and "type" are put after the extras, so no extra can override them.
        if (isEdit) {
            params.put("postid", postId);
        }
        params.put("type", type);
        reader.setParams(params);
        reader.setProgressMessage(message);
        // For edits this replaces the caller's message.
        if (isEdit) {
            reader.setProgressMessage("Updating post");
        }
        reader.setOnInternetCompleteListener(response -> {
            // A reply such as "OK|57" yields the second field of the split on the bar, "57", as
            // the id; any reply without "OK|" gives null.
            if (response.contains("OK|")) {
                String id = Application.split(response, "|")[1];
                onActionCompleteListener.onComplete(id);
            } else {
                onActionCompleteListener.onComplete(null);
            }
        });
        reader.start();
    }

    /**
     * Replaces, rather than appends to, the earlier extras. addAll copies the elements, so later
     * changes to the caller's list do not reach the field; it returns this for chaining.
     */
    public StatusUpdater addParams(ArrayList<SocketParams> params) {
        this.params.clear();
        this.params.addAll(params);
        return this;
    }

    /**
     * Image uploads always take the compression path.
     */
    public void uploadImage(File file, String albumId, OnActionCompleteListener onActionCompleteListener) {
        uploadFile(true, file, albumId, onActionCompleteListener);
    }

    /**
     * Shows the progress dialog at once, so it stays visible while compression runs. The "image"
     * field always carries the original file name, even when a compressed file is sent.
     */
    public void uploadFile(final boolean compress, final File file, final String albumid, final OnActionCompleteListener onActionCompleteListener) {
        final Attachment attachment = new Attachment();
        attachment.setFilePath(file.getAbsolutePath());
        final InternetReader ir = new InternetReader(managedActivity);
        pDialog.setMessage("Uploading file . Please wait.");
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.show();
        ir.setUrl("functions.php?upload=true");
        ir.addParams("id", managedActivity.getMyAccountSingleton().getId());
        ir.addParams("image", file.getName());
        ir.setShowProgress(false);
        // The compressed result reaches doFileUpload through onPostExecute; without compression
        // the file is sent as is.
        if (compress) {
            new ImageCompressionAsyncTask(file.getName()) {
                @Override
                protected void onPostExecute(File file) {
                    doFileUpload(ir, file, albumid, attachment, onActionCompleteListener);
                }
            }.execute(file.getAbsolutePath()); // if you want to compress
        } else {
            doFileUpload(ir, file, albumid, attachment, onActionCompleteListener);
        }
    }

    /**
     * Adds the file body and media fields to the reader, wires the listeners, then starts the
     * upload through the service with this object as delegate.
     */
    public void doFileUpload(final InternetReader ir, File file, String albumid, Attachment attachment, final OnActionCompleteListener onActionCompleteListener) {
        try {
            // Stored before the upload starts, so onError and onCompleted can reach this reader's
            // listeners.
            uploadReader = ir;
            // A null file, such as a compression that returned nothing, falls back to streaming
            // the attachment, whose path is the original file.
            if (file != null) {
                ir.addInputStreamBody(file);
            } else {
                ir.addInputStreamBody("Image", attachment.getFileSize(managedActivity), attachment.getInputStream(managedActivity));
            }
            ir.addAttachment(attachment);
            ir.addParams("albumid", albumid);
            ir.addParams("type", "gallery");
            // Videos also carry a snapshot and their length. Audio sends its length under the same
            // "videotime" key.
            if (attachment.getType().equalsIgnoreCase("VIDEO")) {
                ir.addParams("snapshot", attachment.getVideoSnapShotAsString(managedActivity, true));
                ir.addParams("videotime", attachment.getVideoLengthAsString(managedActivity));
            }
            if (attachment.isAudio()) {
                ir.addParams("videotime", attachment.getAudioLengthAsString(managedActivity));
            }

            // onError below calls this with its fixed message, so the alert shows that text.
            ir.setOnErrorListener(s -> {
                pDialog.dismiss();
                managedActivity.showAlert(s);
            });
            // The server body is ignored here; the caller always gets an empty string on
            // completion.
            ir.setOnInternetCompleteListener(s -> {
                pDialog.dismiss();
                onActionCompleteListener.onComplete("");
            });

            ir.setOnProgressChangeListener(new OnStreamProgressChangedListener() {
                @Override
                public void onProgressChanged(int percent) {
                    // Progress can arrive off the UI thread, so the dialog is updated through
                    // runOnUiThread.
                    managedActivity.runOnUiThread(() -> pDialog.setProgress(percent));

                }

                @Override
                public void onProgressCompleted() {

                }
            });

            // A fresh random id binds the single-upload receiver to this upload, so only its
            // events reach this delegate. Starting another upload moves the receiver to the new
            // id.
            String uploadId = UUID.randomUUID().toString();
            uploadReceiver.setUploadID(uploadId);
            ir.uploadAllData(this, uploadId);
        } catch (Exception e) {
            pDialog.dismiss();
            managedActivity.showAlert("Could not upload. Please try again");
        }
    }


    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        int progress = uploadInfo.getProgressPercent();
        managedActivity.runOnUiThread(() -> pDialog.setProgress(progress));
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        // The service's exception and response are not passed on; the reader's error listener gets
        // a fixed message.
        pDialog.dismiss();
        uploadReader.onErrorListener.onError("Could not upload. Please try again");
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        // The raw response body is handed to the reader's completion listener, which here reports
        // an empty string.
        pDialog.dismiss();
        uploadReader.onInternetCompleteListener.OnInternetComplete(serverResponse.getBodyAsString());
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {

    }

    /**
     * Lets the user pick a joined group, then opens the assessment editor for its discussion tab.
     * The questions that come back are posted as a single MCQ post.
     */
    public void newOpinionPoll() {

        new ActionUtil(managedActivity).loadGroups(s -> {
            ArrayList<Group> groups = Group.parse(s);
            new ActionUtil(managedActivity).showObjectRecyclerDialog(groups, "Select Channel", o -> {
                Group group = (Group) o;
                GroupTab grouptab = group.getDiscussionTab();

                // The listener is set before addAssignment opens the editor, so it is already in
                // place when the questions return.
                managedActivity.setMcqSelectionListener((questions, title, time) -> managedActivity.runOnUiThread(() -> {
                    try {
                        JSONArray jsonArray = new JSONArray(questions);
                        // Only the first question is posted. An empty array makes getJSONObject
                        // throw JSONException, which shows "Could not create post".
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        postToTimelineOrGroup("MCQ", title, jsonObject.toString(), group.getId(), grouptab.getId(), "Posting opinion poll", id -> {
                            managedActivity.showAlert("Post added successfully");
                            managedActivity.refreshUI();
                        });
                    } catch (JSONException e) {
                        managedActivity.showAlert("Could not create post");
                    }


                }));
                grouptab.addAssignment(managedActivity, true, o12 -> {

                });
            }, "getName", "getShort_desc", "getImageUrl", true, "No " + managedActivity.getChannelName() + "s found",
                    "You haven't joined any yet. Tap to join some",
                    o -> {
                        managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity);
                    });
        }, s -> {

        }, true, true, false, false, true, true);
    }

    /**
     * Creates a post with no group, on tab "0", with type "Note".
     */
    public void setUp(boolean isNote) {
        String groupId = null;
        String tabId = "0";
        String type = "Note";

        Post.createNewPost(managedActivity, groupId, tabId, isNote, type);
    }

    /**
     * Same flow with no completion listener.
     */
    public void shareToGroup(final String fullDownloadPath, final String singleDownloadPath) {
        shareToGroup(fullDownloadPath, singleDownloadPath, null);
    }

    /**
     * Runs group selection, then title entry, then downloading singleDownloadPath to
     * fullDownloadPath, then re-uploading through Uploader, then posting. Each step starts only
     * from the previous step's callback.
     */
    public void shareToGroup(final String fullDownloadPath, final String singleDownloadPath, final OnActionCompleteListener onActionCompleteListener) {
        new ActionUtil(managedActivity).selectGroup(o -> {
            final Group group = (Group) o;
            managedActivity.showTextProviderDialog("Enter post title", "",
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS, new OnTextInputListener() {
                        @Override
                        public void onStringEntered(final String title) {

                            // The download skips the notification and is not saved to storage. Its
                            // file goes straight to the Uploader.
                            new InternetDownloader(managedActivity) {
                                @Override
                                public void downloadedPartially(int progress) {
                                    super.downloadedPartially(progress);
                                }

                                @Override
                                public void onFinishedDownloadingFile(File file) {
                                    super.onFinishedDownloadingFile(file);
                                    Uploader uploader = new Uploader(managedActivity) {
                                        @Override
                                        public void onUploadFinished(File uploadedFile) {
                                            super.onUploadFinished(uploadedFile);
                                            shareTapped(group, title, uploadedFile, onActionCompleteListener);


                                        }

                                        @Override
                                        public void onUploadFailed() {
                                            super.onUploadFailed();
                                            managedActivity.showAlert("Could not prepare upload. Try again");
                                        }
                                    };
                                    // The picker is skipped because the file to upload is already
                                    // known.
                                    uploader.setShowSelectDialog(false);
                                    uploader.uploadFromResource(file);
                                }

                                @Override
                                public void onFail(String reason) {
                                    super.onFail(reason);
                                    managedActivity.showAlert("Could not prepare post.. Please try again");
                                }
                            }.setDownloadCompletePath(fullDownloadPath).setFileDownloadPath(fullDownloadPath).setShowsNotification(false).setCanSaveOnStorage(false).setUrl(singleDownloadPath).start();


                        }

                        @Override
                        public void onDialogDismissed() {

                        }
                    });
        });
    }

    /** Posts the uploaded file, titled title, to the group's discussion tab; the listener (when given) gets the new post's id. */
    void shareTapped(Group group, String title, File file, OnActionCompleteListener onActionCompleteListener) {
        // The post's data is just the uploaded file's name, with type "Gallery". A null id shows
        // the failure alert and skips the listener.
        postToTimelineOrGroup("Gallery", title, file.getName(), group.getId(), group.getDiscussionTab().getId(), "Sharing to " + group.getName(), id -> {
            managedActivity.showAlert(id == null ? "Could not share to " + group.getName() : "Post added successfully");
            if (id != null && onActionCompleteListener != null) onActionCompleteListener.onComplete(id);
        });
    }

    /**
     * Sends the menu choice to the matching flow. The three presentation codes open the
     * presentation editor, and "ASSIGNMENT" opens the assessment editor. Every other code (VIDEO,
     * AUDIO, NOTE, PDF, Gallery) becomes a new post of that type in this group and tab.
     */
    public void setUp(ManagedActivity activity, Group group, GroupTab grouptab) {
        showAttachmentDialog(o -> {
            String type = (String) o;
            if (type.equalsIgnoreCase("PRESENTATION") || type.equalsIgnoreCase("P_PRESENTATION") || type.equalsIgnoreCase("L_PRESENTATION")) {
                grouptab.addPresentation(group.getId(), activity);
            } else if (type.equalsIgnoreCase("ASSIGNMENT")) {
                // As in newOpinionPoll, the listener is set before the editor opens. Here the
                // questions go to postAssignment rather than an MCQ post.
                activity.setMcqSelectionListener((questions, title, time) -> {
                    activity.runOnUiThread(() -> {
                        postAssignment(activity, group, grouptab, questions, title, time, o1 -> {
                        });
                    });
                });

                grouptab.addAssignment(activity, o1 -> {

                });
            } else {
                Post.createNewPost(activity, group.getId(), grouptab.getId(), false, type);
            }
        });
    }

    /**
     * Posts an objective assessment to schoolfunctions.php. Questions that are not a JSON array,
     * or an empty array, end the call quietly without calling the listener.
     */
    public void postAssignment(final ManagedActivity activity, final Group group, final GroupTab grouptab, final String questions, final String title, final String time, final OnActionCompleteListener onActionCompleteListener) {
        Log.d("assignment", "set data is " + questions);
        try {
            JSONArray ja = new JSONArray(questions);
            if (ja.length() < 1) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("schoolfunctions.php?postassignment=true");
        reader.addParams("type", "OBJECTIVE");
        reader.addParams("assignment", questions);
        reader.addParams("arm", "");
        reader.addParams("post", "true");
        reader.addParams("postid", "");
        reader.addParams("topic", title);
        reader.addParams("tab", grouptab.getId());
        reader.addParams("groupid", group.getId());
        // The group id is sent as both "groupid" and "channelid".
        reader.addParams("channelid", group.getId());
        reader.addParams("content", "");
        reader.addParams("id", activity.getMyAccountSingleton().getId());
        reader.addParams("time", time);
        // RETRY runs the whole call again with the same arguments, which builds a new reader;
        // CANCEL does nothing.
        reader.setOnErrorListener(error -> activity.showAlert("Could not connect", "RETRY", "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                postAssignment(activity, group, grouptab, questions, title, time, onActionCompleteListener);
            }

            @Override
            public void onCancel() {

            }
        }));
        reader.setOnInternetCompleteListener(response -> {
            // A reply such as "Saved|12" shows only its first field from the split on the bar,
            // "Saved"; a reply without a bar is shown as is.
            if (response.contains("|")) {
                activity.showAlert(Global.split(response, "|")[0]);
            } else {
                activity.showAlert(response);
            }
            // Any server reply counts as done, so the listener gets an empty string whatever the
            // message said.
            onActionCompleteListener.onComplete("");

        });
        reader.start();

    }

    /**
     * The first sheet has two post types plus "See More...", which swaps in the longer sheet and
     * keeps the same listener.
     */
    void showAttachmentDialog(final OnActionCompleteListener onActionCompleteListener) {
        final ArrayList<DynamicMenuButton> buttons = new ArrayList<>();

        buttons.add(new DynamicMenuButton("Smart Lesson", R.mipmap.ppt, () -> onActionCompleteListener.onComplete("L_PRESENTATION")));
        buttons.add(new DynamicMenuButton("Smart Assessment", R.drawable.reportcard, () -> onActionCompleteListener.onComplete("ASSIGNMENT")));
        buttons.add(new DynamicMenuButton("See More...", R.mipmap.ic_edit_black_24dp, () -> showMoreAttachmentDialog(onActionCompleteListener)));

        managedActivity.showBottomSheet("Select Post Type", buttons, R.drawable.ic_action_new_attachment_dark);
    }

    /**
     * Each button hands its type code to the listener. "See Less..." goes back to the first sheet,
     * so the user can switch between the two sheets freely.
     */
    void showMoreAttachmentDialog(final OnActionCompleteListener onActionCompleteListener) {
        final ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Video Lesson", R.drawable.inline_audio_play_normal, () -> onActionCompleteListener.onComplete("VIDEO")));
        buttons.add(new DynamicMenuButton("Audio Lesson", R.mipmap.audio, () -> onActionCompleteListener.onComplete("AUDIO")));
        buttons.add(new DynamicMenuButton("Lesson Note", R.drawable.notes, () -> onActionCompleteListener.onComplete("NOTE")));
        buttons.add(new DynamicMenuButton("E-BOOK", R.mipmap.pdf, () -> onActionCompleteListener.onComplete("PDF")));
        buttons.add(new DynamicMenuButton("Photos", R.mipmap.gallery, () -> onActionCompleteListener.onComplete("Gallery")));
        buttons.add(new DynamicMenuButton("See Less...", R.mipmap.ic_edit_black_24dp, () -> showAttachmentDialog(onActionCompleteListener)));

        managedActivity.showBottomSheet("More...", buttons, R.drawable.ic_action_new_attachment_dark);
    }

    /**
     * Opens the post editor in broadcast mode as a new gallery post. It passes placeholder ids and
     * empty data, plus the fixed school id.
     */
    public void setUpBroadcast() {

        Intent intent = new Intent(managedActivity, NewStatusUpdateActivity.class);
        intent.putExtra("school", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        intent.putExtra("id", "0");
        intent.putExtra("groupdata", "");
        intent.putExtra("data", "");
        intent.putExtra("tabname", "0");
        intent.putExtra("tabid", "0");
        intent.putExtra("isnew", true);
        intent.putExtra("broadcast", true);
        intent.putExtra("type", "GALLERY");
        // The result comes back to the activity with request code 2250.
        managedActivity.startActivityForResult(intent, 2250);
    }


}
