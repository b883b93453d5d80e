/*
 * Shows one tab of a group channel as a list of posts inside ChannelViewerActivity, loaded from
 * the server when online or from the offline channel database otherwise. setUpView reads the tab
 * and group ids from the arguments, builds the adapter over postArrayList and calls
 * refreshFragment, which goes through connect and parseResponse to fill that shared list and
 * redraw it. Tapping a row first passes getViewPermission and then viewContent, which picks a
 * viewer or player by post type, downloading the attachment first where needed. Download progress
 * reaches each row through FetchDownloadManager listeners and EventBus subscriptions, which redraw
 * the list. setUpView must run before refreshFragment or connect, since both use the swipe layout
 * and the adapter it creates.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.DownloadEventUpdate;
import com.norvivia.newlms.Objects.Events.FileDownloadUpdateEvent;
import com.norvivia.newlms.Objects.Events.FileDownloadedEvent;
import com.norvivia.newlms.Objects.FetchDownloadManager;
import com.norvivia.newlms.Objects.FileDownloader;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SmartLesson.FullPresentationViewerActivity;
import com.norvivia.newlms.Timeline.PdfViewerActivity;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DownloadManagerActivity;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.GeneralFileDownloader;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.NameMapperDatabase;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.VideoDownloader;
import com.tonyodev.fetch2.Status;

import info.abdolahi.CircularMusicProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class ChannelViewFragment extends BaseFragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds only the id and name taken from the arguments; it is passed to the title and lesson
     * editors so they know which tab the post belongs to.
     */
    GroupTab currentTab=new GroupTab();
    /**
     * tabid stays empty and groupid null until setUpView reads the arguments, so network calls
     * made before then would send those values.
     */
    String tabid="",groupid;
    public DynamicRecyclerAdapter dynamicRecyclerAdapter;
    /**
     * Final and shared with the adapter by reference, so every change is made in place and must be
     * followed by a notify call on dynamicRecyclerAdapter.
     */
    final ArrayList<Post> postArrayList=new ArrayList<>();
    /**
     * Hosting activity, which supplies the current group, the offline flag, the currently selected
     * post and the audio and video players.
     */
    ChannelViewerActivity channelViewerActivity;
    /**
     * Local record of view permissions already granted per post and account, so getViewPermission
     * can skip the server for them.
     */
    PostPermissionDB postPermissionDB;

    @Override
    public void setUpView(View view) {
        // The cast means this fragment can only be hosted by ChannelViewerActivity; any other host
        // throws ClassCastException here.
        channelViewerActivity=(ChannelViewerActivity)getActivity();
        TextView emptyTop=root.findViewById(R.id.empty_top);
        TextView emptyBottom=root.findViewById(R.id.empty_bottom);
        // Admins see wording that invites them to post a lesson, everyone else sees a waiting
        // message.
        emptyTop.setText(channelViewerActivity.currentGroup.isAdmin(managedActivity) ? "No lessons yet" : "No posts yet");
        emptyBottom.setText(channelViewerActivity.currentGroup.isAdmin(managedActivity) ? "Tap to post a new lesson" : "Please stay tuned...");
        root.findViewById(R.id.empty_Layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only admins get an action from tapping the empty placeholder; for others the tap
                // does nothing.
                if(channelViewerActivity.currentGroup.isAdmin(managedActivity)){
                    channelViewerActivity.createNewLesson();
                }
            }
        });
        postPermissionDB=new PostPermissionDB(managedActivity);
        swipeRefreshLayout=root.findViewById(R.id.activity_main_swipe_refresh_layout);
       recyclerView=root.findViewById(R.id.listView);
        // The fragment must be created with an arguments bundle holding "tabid", "groupid" and
        // "tabname", because getArguments() is dereferenced directly.
        tabid=getArguments().getString("tabid");
        groupid=getArguments().getString("groupid");
        currentTab.setId(tabid);
        currentTab.setName(getArguments().getString("tabname"));
        // The adapter must exist before refreshFragment runs, because parseResponse notifies it.
        setUpAdapter();
        refreshFragment();
       // Pull-to-refresh passes true so connect starts a real network request, while
       // refreshFragment passes false and goes through the reader's cache.
       swipeRefreshLayout.setOnRefreshListener(() -> connect(true));
    }

    private void setUpAdapter() {
        // Binds each Post to a channel_fragment_item row; getView runs on every bind, so every
        // listener and visibility below is reset per row.
        dynamicRecyclerAdapter=new DynamicRecyclerAdapter(managedActivity,postArrayList) {
            @Override
            public void getView(int i, Object object, View v) {
                TextView title=v.findViewById(R.id.title);
                TextView info=v.findViewById(R.id.info);
                info.setVisibility(View.VISIBLE);
                ImageView image=v.findViewById(R.id.image);
                ImageView status=v.findViewById(R.id.status);
                Post post =(Post)object;
                title.setText(post.getTitle());
                // Records the title against the first attachment URL on every bind, so the name
                // mapper can later look up a post title from its file URL.
                NameMapperDatabase.getInstance().savePost(post.getTitle(),post.getFirstAttachmentURL());
                v.findViewById(R.id.icon).setVisibility(post.isSingleVideo() || post.isPresentation()?View.VISIBLE:View.GONE);
                v.findViewById(R.id.asss).setVisibility(post.hasAssessmentNote() ? View.VISIBLE : View.GONE);
                // Builds the type label, adding " - " and the attachment length only for videos
                // and presentations with a non-empty length; a video whose length string is
                // "05:10" gets its label followed by " - 05:10".
                info.setText(post.getPostType(true)+
                        (post.getPostType().equalsIgnoreCase("Video") ||
                                post.isPresentation()?(post.getFirstAttachmentLength().length()>0?" - "+post.getFirstAttachmentLength():""):""));
                status.setVisibility(post.getViewed()?View.VISIBLE:View.GONE);
                Log.d("ChannelViewFragment","setting up "+post.toString());
                // Revision posts replace that label with a score: a finished MCQ shows "(Score:
                // 80%)" for a score of 80, and a subjective post shows its score if assessed or
                // its assessment status if not.
                if(post.isRevision()){
                    if(post.isMCQ() && post.isAssessmentDone()){
                        info.setText(post.getPostType()+" - (Score: "+post.getScore()+"%)");
                    }
                    if(post.getPostType().equalsIgnoreCase("Subjective")){
                        if(post.isAssessmentDone())
                            info.setText(post.getPostType()+" - (Score: "+post.getScore()+"%)");
                        else
                            info.setText(post.getPostType()+" - ("+post.getAssessmentStatus()+")");
                    }
                }
                // Tag, level and view-count widgets are shown and filled only for group admins.
                v.findViewById(R.id.tag_parent).setVisibility((managedActivity.getCurrentGroup().isAdmin(managedActivity))?View.VISIBLE:View.GONE);
                v.findViewById(R.id.levelbg).setVisibility((managedActivity.getCurrentGroup().isAdmin(managedActivity))?View.VISIBLE:View.GONE);
                if(managedActivity.getCurrentGroup().isAdmin(managedActivity)){
                    TextView tag=v.findViewById(R.id.tag);
                    TextView level=v.findViewById(R.id.lvel);
                    level.setText(post.getLevel());
                    tag.setText(post.getSubmitCount());
                    TextView seen=v.findViewById(R.id.seen);
                    seen.setText(post.getViews());
                }
                // Single videos load a remote thumbnail with a blurred placeholder and other posts
                // use a bundled icon; the presentation check runs afterwards, so presentations
                // always end up with the remote thumbnail.
                if(post.isSingleVideo())
                managedActivity.global.loadWebImage(image,post.getBestImageUrl(),R.drawable.one_direction_blur,managedActivity);
                else
                    image.setImageResource(post.getBestIcon());
                if(post.isPresentation())
                    managedActivity.global.loadWebImage(image,post.getBestImageUrl(),R.drawable.one_direction_blur,managedActivity);
                View downloadButton=v.findViewById(R.id.downloadbtn);
                // The button is made visible first because recycled rows may carry an earlier
                // GONE, then hidden again when offline.
                v.findViewById(R.id.downloadbtn).setVisibility(View.VISIBLE);
                setUpDownloads(post,v);
                if(isOffline()){
                    v.findViewById(R.id.downloadbtn).setVisibility(View.GONE);
                }
                // Starts a download, or offers to cancel one in progress, with a completion
                // listener that does nothing.
                downloadButton.setOnClickListener(v1->{
                    downloadVideoOrAudio(v,post,(a)->{

                    });
                });
                // Opening content always waits for the permission check; viewContent runs only if
                // the check calls back.
                v.setOnClickListener(click->{
                    getViewPermission(post,data->{
                        viewContent(v,post);
                    });
                });
                // Returning true consumes the long press so the ordinary click does not also fire.
                v.setOnLongClickListener(longClick->{
                    managedActivity.vibrate();
                    showAdminOptions(post);
                    return true;
                });
                // The post currently playing is drawn in the primary colour; notifyList and
                // parseResponse set that flag.
                title.setTextColor(post.getPlaying()?managedActivity.getRealColor(R.color.colorPrimary):managedActivity.getRealColor(R.color.black));
            }

            @Override
            public boolean isFiltered(Object object, String queryText) {
                // No row is ever filtered out by a search query.
                return false;
            }

            @Override
            public int getLayout() {
                return R.layout.channel_fragment_item;
            }
        };
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        // Every add, remove, move and change animation lasts 1000 ms, which is why parseResponse
        // inserts rows one by one on first load.
        recyclerView.setItemAnimator(new OvershootInRightAnimator());
        recyclerView.getItemAnimator().setAddDuration(1000);
        recyclerView.getItemAnimator().setRemoveDuration(1000);
        recyclerView.getItemAnimator().setMoveDuration(1000);
        recyclerView.getItemAnimator().setChangeDuration(1000);
    }

    /**
     * Sets up the share button and the circular download indicator of one row from the file on
     * disk, the download record and live progress callbacks.
     */
    private void setUpDownloads(Post post, View v) {
        View shareButton=v.findViewById(R.id.sharebtn);
        // Hides the share button when the school has a cart; its click listener is still attached
        // below.
        if(managedActivity.getCurrentSchoolSingleton().hasCart(managedActivity))
        v.findViewById(R.id.sharebtn).setVisibility(View.GONE);
        shareButton.setOnClickListener(view -> sharePost(post));
        CircularMusicProgressBar progressBar=v.findViewById(R.id.album_art);
        progressBar.setVisibility(View.VISIBLE);
        // The indicator is hidden when the file already exists or the attachment cannot be
        // downloaded; otherwise a null status leaves it as set above.
        FetchDownloadManager.getInstance(managedActivity).getRequest(post.getFirstAttachmentURL(), status->{
            if(post.getFirstAttachmentFile().exists()){
                progressBar.setVisibility(View.GONE);
            }
           else if(!post.getFirstAttachmentIsDownloadable()){
               progressBar.setVisibility(View.GONE);
           }
            else{
                if(status==null)
                    return;
                Status s=(Status) status;
             // A COMPLETED record hides the bar, but the later file check shows it again if the
             // file is missing, so for COMPLETED with no file on disk the bar ends up visible.
             if(s== Status.COMPLETED){
                 progressBar.setVisibility(View.GONE);
            }
            if(s== Status.QUEUED) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.startIndeterminate();
            }
            if(!post.getFirstAttachmentFile().exists()){
                progressBar.setVisibility(View.VISIBLE);
            }
            }
        });
        if(!post.isDownloading()){
            progressBar.stopIndeterminate();
        }
        // Progress callbacks are moved onto the UI thread before touching the view; at 100 percent
        // the bar is hidden and the post is saved.
        FetchDownloadManager.getInstance(managedActivity).addProgressListener(post.getFirstAttachmentURL(),(downloading,progress)->{
            managedActivity.runOnUiThread(()->{
                progressBar.stopIndeterminate();
                progressBar.setValue(progress);
                if(progress>=100){
                    progressBar.setVisibility(View.GONE);
                    post.savePost(managedActivity,false);
                }
            });

        });
    }

    /**
     * Copy Link is offered to everyone; admins also get watch list, submissions, the assessment
     * note entry for non-assignment posts, and a way into showEditOptions.
     */
    private void showAdminOptions(Post post) {
        ArrayList<DynamicMenuButton> items=new ArrayList<>();
        items.add(new DynamicMenuButton("Copy Link", ()->{
            managedActivity.copyToClipBoard(post.getLink(),"Link copied to clipboard");
        }));
        if(managedActivity.getCurrentGroup().isAdmin(managedActivity)){
            items.add(new DynamicMenuButton("Viewed by...", ()->{
                new ActionUtil(managedActivity).getLessonWatchList(post);
            }));
            items.add(new DynamicMenuButton("Submitted Assignments", ()->{
                new ActionUtil(managedActivity).viewSubmissions(post);
            }));
            if(!post.isAssigment()){
                items.add(new DynamicMenuButton(post.hasAssessmentNote()?"Edit Assessment Note":"Add Assessment Note", ()->{
                    // Adding or editing an assessment note reloads the whole tab so the row's
                    // assessment marker updates.
                    post.addAssignment(managedActivity,data->{
                        refreshFragment();
                    });
                }));
            }
            items.add(new DynamicMenuButton("See More...", ()->{
                showEditOptions(post);
            }));
        }
        managedActivity.showBottomSheet("Post Options",items,R.drawable.def_logo);
    }

    /**
     * Second page of admin options, reached from "See More..." and leading back through "See
     * Less..."; assignments get a title editor, other posts the assessment note entry.
     */
    private void showEditOptions(Post post) {
        ArrayList<DynamicMenuButton> items=new ArrayList<>();
        if(managedActivity.getCurrentGroup().isAdmin(managedActivity)){
            if(post.isAssigment()){
                items.add(new DynamicMenuButton("Edit Title",()->{
                    post.editTitle(managedActivity,managedActivity.getCurrentGroup(),currentTab,data -> {
                        // A renamed assignment is updated in memory and redrawn without reloading
                        // the tab.
                        post.setTitle((String) data);
                        dynamicRecyclerAdapter.notifyDataSetChanged();
                    });
                }));
            }
            else{
                items.add(new DynamicMenuButton(post.hasAssessmentNote()?"Edit Assessment Note":"Add Assessment Note", ()->{
                    post.addAssignment(managedActivity, data -> {
                        refreshFragment();
                    });
                }));
            }
            items.add(new DynamicMenuButton("Edit Lesson",()->{
                post.editPost(managedActivity,managedActivity.getCurrentGroup(),currentTab);
            }));
            items.add(new DynamicMenuButton("Update Position",()->{
                new FunctionCaller(managedActivity).updatePostPosition(post);
            }));
            items.add(new DynamicMenuButton("Update Section",()->{
               new ActionUtil(managedActivity).updatePostSection(groupid,post.getId(),data -> {
              });
            }));
            items.add(new DynamicMenuButton("Delete Lesson",()->{
                // The post leaves the local list only in the deletion callback, after
                // FunctionCaller reports completion.
                new FunctionCaller(managedActivity).deletePost(post,data -> {
                    postArrayList.remove(post);
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                });
            }));
            items.add(new DynamicMenuButton("See Less...", ()->{
                showAdminOptions(post);
            }));
        }
        managedActivity.showBottomSheet("Edit Options",items,R.drawable.def_logo);
    }

    /**
     * Starts or cancels the download of a post's first attachment and reports success through the
     * listener, which is how DownloadAudioBeforePlay resumes playback afterwards.
     */
    private void downloadVideoOrAudio(View view,Post post,OnActionCompleteListener listener) {
        CircularMusicProgressBar progressBar=view.findViewById(R.id.album_art);
        progressBar.startIndeterminate();
        // While a download for this URL is running, the tap offers to cancel it and returns
        // without starting anything.
        if(managedActivity.getDownloadTracker().isDownloading(post.getFirstAttachmentURL())){
            managedActivity.showAlert("Cancel download?", "Yes", "No",new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    GeneralFileDownloader.getInstance(managedActivity,post.getFirstAttachmentURL())
                            .cancelDownload(post.getFirstAttachmentURL());
                    progressBar.stopIndeterminate();
                    progressBar.setValue(0);
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }
       Long space= Global.getInternalAvailableSpace();
        Log.d("ChannelViewFragment","space sent bac >> " + space);
       // A negative space reading is not treated as a shortage; the download is refused only when
       // a known free space is below Global.MIN_SPACE_SIZE.
       if(space>=0 && space<Global.MIN_SPACE_SIZE){
           managedActivity.toast("Insufficient space in internal memory");
           progressBar.stopIndeterminate();
           progressBar.setValue(0);
           return;
            }
        // Any existing Fetch record for the URL is deleted first, and the new FileDownloader
        // starts on the UI thread once that deletion calls back.
        FetchDownloadManager.getInstance(managedActivity).delete(post.getFirstAttachmentURL(),re->{
            managedActivity.runOnUiThread(()->{
                // The file is written to the post's first attachment path; success hides the bar,
                // restyles the download button, notifies the listener and saves the post, and
                // failure only stops the spinner and shows a toast.
                new FileDownloader(managedActivity, post.getFirstAttachmentURL(), (s,m) -> {
                    progressBar.setVisibility(View.GONE);
                    view.findViewById(R.id.downloadbtn).setBackgroundResource(R.drawable.snowflake_share_button);
                    view.findViewById(R.id.downloadbtn).setVisibility(View.VISIBLE);
                    listener.onComplete("");
                    post.savePost(managedActivity,false);
                }, (message) -> {
                    progressBar.stopIndeterminate();
                    managedActivity.toast("Could not download");
                }, (percent) -> {
                    progressBar.stopIndeterminate();
                    progressBar.setValue(percent);
                }, true, false).setHttp(true).setPath(post.getFirstAttachmentFile().getAbsolutePath()).run();
            });
        });
    // This snackbar appears as soon as the download is queued, not when it finishes; VIEW opens
    // the download manager screen.
    Snackbar snackbar = Snackbar
                .make(managedActivity.findViewById(R.id.parent), "Lesson will start playing once download is " +
                        "complete", Snackbar.LENGTH_SHORT);
        snackbar.setAction("VIEW", v->{
            managedActivity.startActivity(DownloadManagerActivity.class);
        });
        snackbar.show();
    }

    /**
     * The options sheet appears only when the attachment has finished downloading; otherwise the
     * post's share URL goes straight to the system share path.
     */
    private void sharePost(Post post) {
        ArrayList<DynamicMenuButton> items=new ArrayList<>();
        items.add(new DynamicMenuButton("Share to channel", ()->{
    new ActionUtil(managedActivity).shareToGroup(post.getId());
        }));
        // The label appends the app's own name from resources.
        items.add(new DynamicMenuButton("Share outside "+getString(R.string.app_name), ()->{
            managedActivity.shareEverywhere(post.getShareUrl(groupid,tabid));
        }));
        // The file-sharing entry sends the downloaded attachment file itself, so it is offered
        // only once the download tracker reports the file complete.
        if(managedActivity.getDownloadTracker().isDownloadComplete(post.getFirstAttachmentURL())){
            items.add(new DynamicMenuButton("Share via Xender", ()->{
                managedActivity.shareThroughXender(post.getFirstAttachmentFile(),false);
            }));
            managedActivity.showBottomSheet("Options",items,R.drawable.def_logo);
        }
       else
            managedActivity.shareEverywhere(post.getShareUrl(groupid,tabid));
    }
    /**
     * Opens a post according to its type, first refusing while its attachment is still downloading
     * and marking it as the activity's current post.
     */
    private void viewContent(View view, Post post) {
        if(!isOffline() && post.getPostType().equalsIgnoreCase("Audio")){
            post.getFirstAttachmentFile().exists();
        }
        if(managedActivity.getDownloadTracker().isDownloading(post.getFirstAttachmentURL())){
            managedActivity.showAlert("Please wait till download completes", new OnAlertButtonClickListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSelect() {

                }
            },"OK");
            return;
        }
        channelViewerActivity.setCurrentPost(post);
        // When online, gallery, note, audio and video posts all open through News.view by id, so
        // the later Audio and Video branches are reached only when offline.
        if(!isOffline() && (post.getPostType().equalsIgnoreCase("Gallery") || post.getPostType().equalsIgnoreCase("Note")
                || post.getPostType().equalsIgnoreCase("Audio") || post.getPostType().equalsIgnoreCase("Video"))){
            News.view(managedActivity,post.getId(),post.getTitle(),"Loading post...");
        }
        else if(post.getPostType().equalsIgnoreCase("PRESENTATION") || post.getPostType().equalsIgnoreCase("P_PRESENTATION") || post.getPostType().equalsIgnoreCase("L_PRESENTATION"))
        {
            Intent intent=new Intent(managedActivity, FullPresentationViewerActivity.class);
            intent.putExtra("id",post.getId());
            intent.putExtra("title",post.getTitle());
            intent.putExtra("subtitle","Loading post...");
            managedActivity.startActivity(intent);
        }
        else if(post.getPostType().equalsIgnoreCase("Audio")){
            new ActionUtil(managedActivity).updatePostView(post.getId());
            notifyList(post);
            // A local file is passed through decryptFile and the resulting path string goes to
            // playAudio after any playing video is stopped.
            if(post.getFirstAttachmentFile().exists()) {
                new VideoDownloader().decryptFile(post.getFirstAttachmentFile(),s->{
                    channelViewerActivity.stopVideoPlayer();
                    channelViewerActivity.playAudio(post,(String) s);
            });
            }
          else if(isOffline()) {
                new VideoDownloader().decryptFile(post.getSDCardPath(managedActivity.global),s->{
                    channelViewerActivity.stopVideoPlayer();
                    channelViewerActivity.showSlideUpLayout();
                    channelViewerActivity.playAudio(post,(String) s);
                });
            }
            else {
                DownloadAudioBeforePlay(view,post,s->{
                    channelViewerActivity.playAudio(post);
                });
            }
        }
        else if(post.getPostType().equalsIgnoreCase("PDF")){
            new ActionUtil(managedActivity).updatePostView(post.getId());
            notifyList(post);
            if(post.getFirstAttachmentFile().exists()) {
                Intent pdfIntent = new Intent(managedActivity, PdfViewerActivity.class);
                pdfIntent.putExtra("file", post.getFirstAttachmentFile().getAbsolutePath());
                pdfIntent.putExtra("title", post.getTitle());
                pdfIntent.putExtra("data", post.toString());
                managedActivity.startActivity(pdfIntent);
            }
            else{
                DownloadAudioBeforePlay(view,post,s->{
                    Intent pdfIntent = new Intent(managedActivity, PdfViewerActivity.class);
                    pdfIntent.putExtra("file", post.getFirstAttachmentFile().getAbsolutePath());
                    pdfIntent.putExtra("title", post.getTitle());
                    pdfIntent.putExtra("data", post.toString());
                    managedActivity.startActivity(pdfIntent);
                });
            }
        }
        else if(post.getPostType().equalsIgnoreCase("Video")){
            channelViewerActivity.playVideo(post);
           new ActionUtil(managedActivity).updatePostView(post.getId());
        }
        else if(post.isAssigment()){
            if(isOffline()) {
                new OfflineChannelDbHelper(managedActivity, true).getAssignment(post.getId(), (assignment,questions,answers) -> {
                    new ActionUtil(managedActivity).loadPastQuestions(questions,answers,assignment.getTopic(),false,false,"assignment",assignment.getTime(),assignment.getId(),true,false,post.getId());
                });
            }
            else{
                new ActionUtil(managedActivity).updatePostView(post.getId());
                new ActionUtil(managedActivity).openAssessment(managedActivity, post);}
        }
    }

    /**
     * Downloads the attachment and calls the listener on success; it is also used for PDFs, not
     * only audio.
     */
    private void DownloadAudioBeforePlay(View view,Post post, OnActionCompleteListener listener) {
        downloadVideoOrAudio(view,post,listener);
    }

    @Override
    public int getLayout() {
        return R.layout.channel_view_fragment;
    }
    /**
     * Calls the listener only when the user may view the post: always when offline, at once when a
     * permission is cached, otherwise after the server answers "OK".
     */
    void getViewPermission(Post post, OnActionCompleteListener listener){
        if(isOffline()){
            listener.onComplete("");
            return;
        }
        if(postPermissionDB.permissionExists(post.getId(),managedActivity.getMyAccountSingleton().getId())){
            listener.onComplete("");
            return;
        }
         InternetReader r=new InternetReader(managedActivity);
        r.setOnInternetCompleteListener(response -> {
            // Only a case-insensitive "OK" grants access and is cached; any other response text is
            // shown as an alert and the listener is never called.
            if(response.equalsIgnoreCase("OK")){
                listener.onComplete("");
                postPermissionDB.savePermission(post.getId(),managedActivity.getMyAccountSingleton().getId());
            }
            else{
              managedActivity.showAlert(response);
            }
        });
        r.setOnErrorListener(message ->  managedActivity.toast(message));
        HashMap<String,String> params=new HashMap<>();
        params.put("myid",managedActivity.getMyAccountSingleton().getId());
        params.put("groupid",groupid);
        params.put("postid",post.getId());
        r.setParams(params);
        r.setUrl("functions.php?can_watch=true");
        r.setProgressMessage("Preparing lesson");
        r.setShowProgress(true);
        r.start();
    }

    boolean isOffline(){
        return channelViewerActivity.isOffline();
    }

    /**
     * Offline, the tab is read from the local database and parsed synchronously; online, refresh
     * true starts a network request and false loads through the reader's cache.
     */
    void connect(boolean refresh){
        if(isOffline()){
            parseResponse(new OfflineChannelDbHelper(managedActivity,true).getTab(tabid));
            Log.d("ChannelViewFragment","loaded from sqlite dbase");
            return;
        }
        InternetReader r=new InternetReader(managedActivity);
        r.setUrl("functions.php?loadtab=true");
        HashMap<String, String> params = new HashMap<>();
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        params.put("tabid", tabid);
        params.put("groupid",groupid);
        Log.d("ChannelViewFragment",">>>"+tabid+">>>"+groupid+">>>");
        r.setParams(params);
        // On failure the refresh spinner is stopped here, since parseResponse never runs to stop
        // it.
        r.setOnErrorListener(message -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        r.setOnInternetCompleteListener(response->{
           parseResponse(response);
        });
        r.setShowProgress(false);
        if(refresh)
        r.start();
        else
            r.loadFromCache(true);
    }
    /**
     * Replaces the list wholesale when it already has posts; on first fill it adds posts one by
     * one so the insert animation plays and marks the activity's current post as playing.
     */
    private void parseResponse(String response) {
        if(postArrayList.size()>0){
            postArrayList.clear();
            postArrayList.addAll(Post.parse(response));
            dynamicRecyclerAdapter.notifyDataSetChanged();
        }
        else {
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    Post p = new Post(array.getJSONObject(i));
                    postArrayList.add(p);
                    try {
                        // Any exception here, such as no current post on the activity yet, is
                        // ignored so the remaining posts still load.
                        if (channelViewerActivity.post.getId().equalsIgnoreCase(p.getId())) {
                            p.setPlaying(true);
                        }
                    } catch (Exception e) {
                    }
                    dynamicRecyclerAdapter.notifyItemInserted(i);
                }
            } catch (Exception e) {
                Log.d("ChannelViewFragment", e.toString());
            }
        }
        swipeRefreshLayout.setRefreshing(false);
        // The empty placeholder is shown exactly when no posts were loaded, and the activity is
        // given the post count.
        root.findViewById(R.id.empty_Layout).setVisibility(postArrayList.size()>0?View.GONE:View.VISIBLE);
        channelViewerActivity.setUpChannelHelp(postArrayList.size());
    }


    @Override
    public void refreshFragment() {
        // Posting to the swipe layout defers the spinner and the load until the view is laid out,
        // so setRefreshing(true) takes effect.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            connect(false);
        });
    }

    /**
     * Sticky events are delivered on the main thread; removing the sticky FileDownloadedEvent
     * stops it being delivered again to a later subscriber.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileDownloadedEvent event){
        FileDownloadedEvent fileDownloadedEvent= EventBus.getDefault().getStickyEvent(FileDownloadedEvent.class);
        if(fileDownloadedEvent != null){
            EventBus.getDefault().removeStickyEvent(fileDownloadedEvent);
        }
        // The try block covers events arriving before setUpView has built the adapter.
        try {
            dynamicRecyclerAdapter.notifyDataSetChanged();
        }
        catch (Exception e){}
    }

    /**
     * Clears the playing flag on every post and sets it on the given one, so at most one row is
     * highlighted.
     */
    public void notifyList(Post post){
        for(Post p:postArrayList){
            p.setPlaying(false);
        }
        post.setPlaying(true);
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileDownloadUpdateEvent event){
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }
    /**
     * Acts only on the first post whose first attachment URL matches the download URL, ignoring
     * case; COMPLETED and REMOVED redraw, FAILED also shows a toast and clears the downloading
     * flag, and any other status is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEventUpdate event){
        Log.d("ChannelViewFragment","about to refresh profile view");
        for(Post p:postArrayList){
            if(p.getFirstAttachmentURL().equalsIgnoreCase(event.getDownload().getRequest().getUrl())){
                switch (event.getDownload().getStatus()){
                    case COMPLETED:
                    case REMOVED:
                       dynamicRecyclerAdapter.notifyDataSetChanged();
                        break;
                    case FAILED:
                      managedActivity.toast("Could not download");
                      p.setDownloading(false);
                       dynamicRecyclerAdapter.notifyDataSetChanged();
                        break;
                }
                break;
            }
        }
    }
}
