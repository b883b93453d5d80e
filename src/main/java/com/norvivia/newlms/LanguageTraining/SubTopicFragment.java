/*
 * Shows a lesson's subtopics as a list where each row can play the instructor's audio or video,
 * record the user's voice, and play back the user's uploaded recording. setUpView wires the views,
 * builds one audio-player status listener and the list adapter, then starts loadPage, which fills
 * the list from the server. Recording runs through RecordingService. When DBHelper reports a new
 * entry, the newest recording is uploaded for currentSubTopic, and a successful upload reloads the
 * list. currentSubTopic is the shared state: play, record and row taps set it, and the player
 * listener and the upload act on it.
 */
package com.norvivia.newlms.LanguageTraining;

import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyandroidanimations.library.FadeInAnimation;
import com.easyandroidanimations.library.FadeOutAnimation;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.SubTopic;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.VideoPlayers.Video;
import com.norvivia.newlms.VoiceRecorder.DBHelper;
import com.norvivia.newlms.VoiceRecorder.RecordingItem;
import com.norvivia.newlms.VoiceRecorder.RecordingService;
import com.norvivia.newlms.VoiceRecorder.listeners.OnDatabaseChangedListener;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tcking.github.com.giraffeplayer2.VideoView;

public class SubTopicFragment extends BaseFragment implements OnDatabaseChangedListener {
    /**
     * Final because the adapter is built around this same list object; loadPage clears and refills
     * it in place rather than replacing it.
     */
    private final  ArrayList<SubTopic> subTopicArrayList=new ArrayList<>();
    JcPlayerView jcPlayerView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until a row is tapped or a play or record button is pressed. loadPage also uses its id
     * to re-select the matching row after a reload, because reloading parses fresh objects.
     */
    SubTopic currentSubTopic;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    /**
     * Every callback acts on currentSubTopic, which each play button sets to its row before
     * playing.
     */
    JcPlayerView.JcPlayerViewStatusListener jcPlayerViewStatusListener;
    /**
     * Read from the "review" argument. When true, the submissions button is hidden, long-press
     * options are disabled, and uploads are sent under the argument "userid" instead of the
     * signed-in account.
     */
    private boolean isReview;

    @Override
    public void setUpView(View rootView) {
        swipeRefreshLayout =rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        recyclerView =rootView.findViewById(R.id.listView);
        jcPlayerView =rootView.findViewById(R.id.jcplayer);
        rootView.findViewById(R.id.submitv).setOnClickListener(view->{
            viewSubmissions();
        });

        // If there are no arguments, the exception is swallowed and isReview stays false.
        try{
            isReview=getArguments().getBoolean("review",false);
        }catch(Exception e){}

        if(isReview) rootView.findViewById(R.id.submitv).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.submitv).setVisibility(managedActivity.getMyAccountSingleton().isSchoolOwner()?View.VISIBLE:View.GONE);
        // The database listener is registered before the adapter exists, so uploads can be
        // triggered once the list is built.
        setUpDatabase();
        jcPlayerViewStatusListener=new JcPlayerView.JcPlayerViewStatusListener() {

            @Override
            public void onPreparedAudioStatus(JcStatus jcStatus) {
                // The user-recording button sets this flag to true and the instructor play button
                // sets it to false, so the prepared callback marks the right one of the two
                // playing flags.
                if(currentSubTopic.isUserRecordingClicked()){
                    currentSubTopic.setIsPlayingUserRecording(true);
                }else{
                    currentSubTopic.setIsPlaying(true);
                }

                currentSubTopic.setIsBuffering(false);
                currentSubTopic.setIsUserBuffering(false);
            }

            @Override
            public void onCompletedAudioStatus(JcStatus jcStatus) {
                // Progress 100 is what getView checks to force the instructor icon back to "play".
                currentSubTopic.setProgress(100);
                dynamicRecyclerAdapter.notifyDataSetChanged();
                jcPlayerView.stopPlayBack();
                currentSubTopic.setIsPlaying(false);
                currentSubTopic.setIsPlayingUserRecording(false);
            }

            @Override
            public void onPlayingStatus(JcStatus jcStatus) {

            }

            @Override
            public void onPausedStatus(JcStatus jcStatus) {
            }

            @Override
            public void onContinueAudioStatus(JcStatus jcStatus) {
            }

            @Override
            public void onTimeChangedStatus(JcStatus jcStatus) {
                // Both values are turned into floats so the division is not integer division, e.g.
                // position 30000 and duration 120000 give 0.25 × 100 = 25. With a duration of 0,
                // 0/0 is NaN and casts to 0, while a positive position gives Infinity and casts to
                // Integer.MAX_VALUE.
                int progress=(int) ((Float.parseFloat(String.valueOf(jcStatus.getCurrentPosition())) / Float.parseFloat(String.valueOf(jcStatus.getDuration())))*100);

                // The row model is updated and the adapter notified on the UI thread, which
                // RecyclerView updates require.
                managedActivity.runOnUiThread(()->{

                    Log.d("SubTopicFragment",currentSubTopic.getTitle()+"<<<<progress is"+progress+">>>"+jcStatus.getCurrentPosition()+">>>"+jcStatus.getDuration());
                    currentSubTopic.setProgress(progress);
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                });
            }
        };
        dynamicRecyclerAdapter =new DynamicRecyclerAdapter(managedActivity,subTopicArrayList) {
            @Override
            public int getLayout() {
                return R.layout.subtopic_item;
            }
            @Override
            public boolean isFiltered(Object o, String s) {
                return false;
            }
            // Binds one row. Every button here first points currentSubTopic at this row, so later
            // player and upload callbacks act on it.
            @Override
            public void getView(final int position, Object object, View view) {
                final TextView title=view.findViewById(R.id.name);
                final TextView instructorstatus=view.findViewById(R.id.istatus);
                final TextView recorddescription=view.findViewById(R.id.status);

                final SubTopic subTopic=(SubTopic) object;


                // While the instructor audio is buffering, the status line shows the row's waiting
                // message instead of the fixed label.
                if(subTopic.getIsBuffering()){
                    instructorstatus.setText(subTopic.getWaitingMessage());
                }else
                    instructorstatus.setText("Instructor's Recording");

                // The user line shows the waiting message while the user's recording plays, the
                // recording message while recording, and otherwise "Your Recording".
                if(subTopic.getIsPlayingUserRecording()){
                    recorddescription.setText(subTopic.getWaitingMessage());
                }else{
                    if(subTopic.isRecordingVoice())
                    recorddescription.setText(subTopic.getRecordingMessage());
                    else
                    recorddescription.setText("Your Recording");
                }

                view.findViewById(R.id.tempview).setVisibility(subTopic.isSelected() ?View.VISIBLE:View.GONE);
                final ImageView userrecordingplayer=view.findViewById(R.id.player);
                final ImageView instructorplayer=view.findViewById(R.id.recorder);
                final View userbtnplay=view.findViewById(R.id.play_btn);
                final ProgressBar userplayerprogressbar=view.findViewById(R.id.progressBar7);
                // A second tap while the user's recording is playing is ignored. The flags are set
                // before playAudio so onPreparedAudioStatus marks the user-recording flag rather
                // than the instructor one.
                userbtnplay.setOnClickListener((view1)->{
                    if(subTopic.getIsPlayingUserRecording()) return;
                    currentSubTopic=subTopic;
                    subTopic.setUserRecordingClicked(true);
                    subTopic.setIsPlayingUserRecording(true);
                    subTopic.setIsUserBuffering(true);
                    subTopic.setIsPlaying(false);
                    subTopic.showWaitAnimation(managedActivity ,dynamicRecyclerAdapter);
                    new ActionUtil(managedActivity).playAudio(Image.checkHttp(subTopic.getVoiceNote()),subTopic.getTitle(), jcPlayerView,false,jcPlayerViewStatusListener);
                    jcPlayerView.setVisibility(View.GONE);
                    notifyDataSetChanged();
                });
                userplayerprogressbar.setVisibility(subTopic.getIsUserBuffering()?View.VISIBLE:View.GONE);
                final View waitbar=view.findViewById(R.id.progressBar5);
                waitbar.setVisibility(subTopic.getIsBuffering()?View.VISIBLE:View.GONE);
                view.findViewById(R.id.iplayer).setVisibility(subTopic.getIsBuffering()?View.GONE:View.VISIBLE);
                title.setText(subTopic.getTitle());
                final RoundedHorizontalProgressBar progressBar = view.findViewById(R.id.progress_bar_1);
                progressBar.setProgress(subTopic.getProgress());
                final View mrecordbtn=view.findViewById(R.id.record_btn);

                Log.d("SubTopicFragment",subTopic.getVoiceNote()+"<<>>><");
                // The user play button is shown while an upload is in progress or once the row has
                // a voice note; otherwise it is hidden.
                if(subTopic.isUploading()) {
                    userbtnplay.setVisibility(View.VISIBLE);
                    userrecordingplayer.setVisibility(View.GONE);
                }else if(subTopic.getVoiceNote().length() > 0) {
                    userbtnplay.setVisibility(View.VISIBLE);
                    userrecordingplayer.setVisibility(View.VISIBLE);
                }else{
                    userbtnplay.setVisibility(View.GONE);
                }

                // This overrides the icon visibility set just above: while the user's recording
                // buffers, the spinner replaces the icon.
                if(subTopic.getIsUserBuffering()){
                    userplayerprogressbar.setVisibility(View.VISIBLE);
                    userrecordingplayer.setVisibility(View.GONE);
                }else{
                    userplayerprogressbar.setVisibility(View.GONE);
                    userrecordingplayer.setVisibility(View.VISIBLE);
                }

                // isRecording belongs to the fragment, not the row, so while recording, any row's
                // button takes the stop branch. currentSubTopic is set only on start, so the
                // upload goes to the row that started unless another tap changes it meanwhile.
                mrecordbtn.setOnClickListener((view1)->{
                    try{
                        // Any current playback is stopped before recording starts or stops. A
                        // failure here is ignored so the toggle still runs.
                        jcPlayerView.stopPlayBack();
                    }catch(Exception e){}
                    if(!isRecording) {
                        currentSubTopic=subTopic;
                        managedActivity.playsound(R.raw.voice_note_start);
                        recorddescription.setText("Recording audio...");
                        subTopic.setRecordingVoice(true);
                        subTopic.startTimer(managedActivity ,dynamicRecyclerAdapter);
                        mrecordbtn.setBackgroundColor(managedActivity.getRealColor(R.color.md_red_200));
                        onRecord(true);
                        instructorplayer.setImageResource(R.drawable.cwac_cam2_ic_stop);
                    }else{
                        managedActivity.playsound(R.raw.voice_note_stop);
                        recorddescription.setText("Recording stopped...");
                        mrecordbtn.setBackgroundColor(managedActivity.getRealColor(R.color.gray));
                        subTopic.setRecordingVoice(false);
                        onRecord(false);
                        instructorplayer.setImageResource(R.mipmap.audio);
                    }

                    // The flag flips as soon as the button is pressed, regardless of how the
                    // permission request in onRecord turns out.
                    isRecording=!isRecording;
                });

                progressBar.setProgressColors(managedActivity.getRealColor(R.color.white), managedActivity.getRealColor(R.color.light_blue_100));
                final ImageView iplayer=view.findViewById(R.id.iplayer);
                iplayer.setImageResource(!subTopic.getIsPlaying()?R.drawable.inline_audio_play_normal:R.drawable.inline_audio_pause_normal);
                userrecordingplayer.setImageResource(!subTopic.getIsPlayingUserRecording()?R.drawable.inline_audio_play_normal:R.drawable.inline_audio_pause_normal);
                // Once playback has completed (progress 100), the play icon is shown even if the
                // playing flag is still set.
                if(subTopic.getProgress()==100){
                    iplayer.setImageResource(R.drawable.inline_audio_play_normal);
                }

                // A tap clears the selection and progress of every row, then selects only this
                // one.
                view.setOnClickListener((viewm)->{
                    clearSelections();
                    currentSubTopic=subTopic;
                    subTopic.setSelected(true);
                    notifyDataSetChanged();

                });
                // The long-press is always consumed. The options sheet opens only for school
                // owners and never in review mode.
                view.setOnLongClickListener((viewm)->{
                    if(isReview) return true;
                    if(managedActivity.getMyAccountSingleton().isSchoolOwner()){
                        showOptions(subTopic);
                        managedActivity.vibrate();
                    }
                    return true;
                });


                // Video lessons go to playVideo and return before any audio logic runs. For audio,
                // a tap while playing stops playback and resets progress to 0; otherwise the row
                // is marked buffering and the lesson file is streamed.
                view.findViewById(R.id.iplay_btn).setOnClickListener((view1)->{
                    subTopic.setIsPlayingUserRecording(false);
                    subTopic.setUserRecordingClicked(false);
                    Log.d("SubTopicFragment","called on click now>>>"+subTopic.isSelected());
                    currentSubTopic=subTopic;
                    if(subTopic.isVideo())
                    {
                        playVideo(subTopic);return;
                    }
                    if(subTopic.getIsPlaying()){
                        managedActivity.stopPlayer();
                        try{
                            jcPlayerView.stopPlayBack();
                        }catch(Exception e){}
                        subTopic.setProgress(0);
                        subTopic.setIsPlaying(false);notifyDataSetChanged();

                    }else{
                        subTopic.setIsBuffering(true);
                        subTopic.setIsPlaying(false);
                        subTopic.showWaitAnimation(managedActivity ,dynamicRecyclerAdapter);
                        new ActionUtil(managedActivity).playAudio(Image.checkHttp(subTopic.getFile()),subTopic.getTitle(), jcPlayerView,false,jcPlayerViewStatusListener);
                        jcPlayerView.setVisibility(View.GONE);
                    }
                });
            }
            // Progress is reset along with selection, so tapping any row clears every progress
            // bar.
            private void clearSelections() {
                for(SubTopic subTopic :subTopicArrayList){
                    subTopic.setSelected(false);
                    subTopic.setProgress(0);
                }
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager() );

        swipeRefreshLayout.setOnRefreshListener(()->{
            loadPage();
        });

        // The first load is posted to the view's queue so the refresh spinner is turned on after
        // the layout is attached.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();
        });
    }

    /**
     * Opens the submissions screen for this section as a "LANGUAGE" quiz, using the "id" and
     * "title" arguments.
     */
    private void viewSubmissions() {
        Post post=new Post();
        post.setQuizType("LANGUAGE");
        post.setQuiz(getArguments().getString("id"));
        post.setTitle(getArguments().getString("title"));
        new ActionUtil(managedActivity).viewSubmissions(post,false);
    }

    private void setUpDatabase(){
        dbHelper=new DBHelper(getContext());
        // The listener is registered through a static method, so database events reach whichever
        // fragment registered last, until it is destroyed.
        DBHelper.setOnDatabaseChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the static listener registered in setUpDatabase, so database events stop
        // reaching a destroyed fragment.
        DBHelper.releaseOnDatabaseChangedListener(this);
    }
    /**
     * Builds a bottom sheet with rename, audio-update and delete actions for one lesson.
     */
    private void showOptions(SubTopic subTopic) {
        ArrayList<DynamicMenuButton> list =new ArrayList<>();

        list.add(new DynamicMenuButton("Rename Lesson",()->{

            managedActivity.showTextProviderDialog("Lesson Title", subTopic.getTitle(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, text -> renameLesson(text, subTopic), "UPDATE", "CANCEL");
        }));

        // Casts the host to TopicViewerActivity, so any other host throws ClassCastException. The
        // edit flag and target lesson are stored on the activity before the picker or recorder
        // opens. A picked file is passed to the activity's onAudioRecorded.
        list.add(new DynamicMenuButton("Update Audio",()->{
            ((TopicViewerActivity) managedActivity).isEditLesson=true;
            ((TopicViewerActivity) managedActivity).currentSubtopic=subTopic;
            ActionUtil actionUtil =new ActionUtil(managedActivity);
            actionUtil.showFileSelectionOption(Attachment.AUDIO_FILTER,new DynamicMenuButton("Record Audio",()->{
                actionUtil.openAudioRecorder(false, true, "Edit Audio Lesson");
            }),x->{
               managedActivity.onAudioRecorded((Attachment)x);
            });

        }));

        list.add(new DynamicMenuButton("Delete Lesson",()->{

            // Deletion runs only after the user confirms the alert.
            managedActivity.showAlert("This action cannot be undone", () -> removeLesson(subTopic), "DELETE", "CANCEL");
        }));


        managedActivity.showBottomSheet("Lesson Options",list, R.drawable.def_logo);
    }

    /**
     * Sends the lesson id to the server. An "OK" reply (any letter case) toasts and reloads the
     * list; any other reply text is shown as the toast.
     */
    public void removeLesson(SubTopic subTopic) {
        InternetReader reader=new InternetReader(managedActivity);
        reader.setUrl("functions.php?deletelanguagelesson=true");
        reader.addParams("sid",subTopic.getId());

        reader.setProgressMessage("Removing lesson. Please wait");
        reader.setOnErrorListener(x->{
            managedActivity.toast("Could not connect.");
        });
        reader.setOnInternetCompleteListener(x->{
            if("OK".equalsIgnoreCase(x)){
                managedActivity.toast("Lesson deleted");
                refreshFragment();
            }
            else {
                managedActivity.toast(x);
            }
        });
        reader.start();
    }

    /**
     * Same flow as removeLesson, with the new name sent alongside the lesson id.
     */
    public void renameLesson(String newName,SubTopic subTopic) {
        InternetReader reader=new InternetReader(managedActivity);
        reader.setUrl("functions.php?renamelanguagelesson=true");
        reader.addParams("sid",subTopic.getId());
        reader.addParams("name",newName);
        reader.setProgressMessage("Renaming lesson. Please wait");
        reader.setOnErrorListener(x->{
            managedActivity.toast("Could not connect.");
        });
        reader.setOnInternetCompleteListener(x->{
            if("OK".equalsIgnoreCase(x)){
                managedActivity.toast("Lesson renamed");
                refreshFragment();
            }else {
                managedActivity.toast(x);
            }
        });
        reader.start();
    }


    /**
     * Resolves the lesson's file through findLanguageFile, then hands the URL to the inline video
     * player.
     */
    private void playVideo(SubTopic subTopic) {
        streamSideVideo(Image.checkHttp(subTopic.findLanguageFile(managedActivity)));
    }

    /**
     * Playback starts before the overlay is made invisible and faded in. Each call installs a new
     * close listener that stops the player and fades the overlay out. It always returns true.
     */
    public boolean streamSideVideo(final String url){
        VideoView videoPlayer=root.findViewById(R.id.video_view);
        Video.setUpVideoView(videoPlayer,url);
        videoPlayer.getPlayer().start();
        root.findViewById(R.id.video_layout).setVisibility(View.INVISIBLE);
        new FadeInAnimation(root.findViewById(R.id.video_layout)).animate();
        root.findViewById(R.id.closebtn).setOnClickListener(x->{
            videoPlayer.getPlayer().stop();
            new FadeOutAnimation(root.findViewById(R.id.video_layout)).animate();
        });
        Log.d("SubTopicFragment","about to play it");
        return true;
    }

    /**
     * Requests the section's subtopics for the current user. Both success and error turn off the
     * swipe spinner, so the indicator never stays on after a request ends.
     */
    void loadPage(){

        InternetReader reader=new InternetReader(managedActivity);
        reader.setUrl("functions.php?getlanguagesubtopics=true");

        reader.addParams("myid",managedActivity.getCurrentUser().getId());
        reader.addParams("id",getArguments().getString("id"));

        // The swipe spinner stands in for the reader's own progress display here.
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(x->{

            subTopicArrayList.clear();
            subTopicArrayList.addAll(SubTopic.parse(x));

            // Parsed rows are new objects, so selection is restored by matching the id (ignoring
            // case) with the previous currentSubTopic, stopping at the first match.
            if(currentSubTopic!=null) {
                for (SubTopic subTopic : subTopicArrayList) {
                    if (subTopic.getId().equalsIgnoreCase(currentSubTopic.getId())) {
                        subTopic.setSelected(true);
                        break;
                    }
                }
            }
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.setOnErrorListener(x->{
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.start();
    }

    @Override
    public int getLayout() {
        return R.layout.subtopic_fragment;
    }

    @Override
    public void refreshFragment() {
        // If this is called before setUpView, swipeRefreshLayout is null; the exception is
        // swallowed and nothing reloads.
        try { swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();
        });}catch(Exception e){}
    }

/*voice recording***************************************************************************************/

    DBHelper dbHelper;
    /**
     * Shared by every row's record button; see the record-button listener in getView.
     */
    private boolean isRecording=false;

    /**
     * Asks for audio permission on every call, then starts or stops RecordingService. If
     * permission is denied, nothing happens.
     */
    private void onRecord(boolean start) {

        managedActivity.getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {

                Intent intent = new Intent(getActivity(), RecordingService.class);

                if (start) {
                    // start recording
                    Toast.makeText(getActivity(), R.string.toast_recording_start,Toast.LENGTH_SHORT).show();
                    // Creates the SoundRecorder folder on external storage if it is missing; the
                    // result of mkdir is not checked.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
                    if (!folder.exists()) {
                        //folder /SoundRecorder doesn't exist, create the folder
                        folder.mkdir();
                    }

                    //start RecordingService
                    getActivity().startService(intent);
                    //keep screen on while recording
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    //stop recording
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Stopping the service does not upload anything directly; the upload starts
                    // only when DBHelper reports a new entry.
                    getActivity().stopService(intent);
                }
            }

            @Override
            public void onDenied() {

            }
        });

    }
    /**
     * Takes the last entry, at index count - 1, as the newest recording and uploads it for
     * currentSubTopic, which the record button set when recording began.
     */
    @Override
    public void onNewDatabaseEntryAdded() {
        // Upload the newest recording for the current lesson
        RecordingItem item =dbHelper.getItemAt(dbHelper.getCount()-1);
        uploadFile(item,currentSubTopic);

    }


    @Override
    public void onDatabaseEntryRenamed() {

    }
    /**
     * Marks the row as uploading so its play button shows at once. The form carries the lesson and
     * section ids, the topic id when the host provides one, and the uploader's id. If attaching
     * the file throws, the error is swallowed and the upload is still sent.
     */
    private void uploadFile(RecordingItem item,SubTopic topic){
        topic.setUploading(true);
        dynamicRecyclerAdapter.notifyDataSetChanged();
        InternetReader reader=new InternetReader(managedActivity);
        reader.setUrl("functions.php?uploadvoicerecording=true");
        Map<String,String> postparams=new HashMap<>();

        postparams.put("image","im");
        postparams.put("sid",topic.getId());
        postparams.put("sectionid",getArguments().getString("id"));
        try {
            // Skipped silently when the host is not TopicViewerActivity or has no current topic.
            postparams.put("topic_id",((TopicViewerActivity) managedActivity).currentTopic.getId());
        }catch(Exception e){}

        if(isReview) postparams.put("myid",getArguments().getString("userid"));
        else
            postparams.put("myid",managedActivity.getMyAccountSingleton().getId());
        try {
            reader.addInputStreamBody(new File(item.getFilePath()));
        }catch(Exception e){}
        reader.setParams(postparams);
        // Only on the reply "OK" are the local file and its database row removed and the
        // uploading flag cleared. Otherwise both stay, and the row keeps showing as uploading.
        reader.setOnInternetCompleteListener(x->{
            // Only an "OK" reply deletes the local file and its database row, clears the uploading
            // flag and reloads. Any other reply is shown as a toast and everything stays as it
            // was.
            if(!"OK".equalsIgnoreCase(x)){
                managedActivity.toast(x);
                return;
            }
            managedActivity.toast("File uploaded");
            new File(item.getFilePath()).delete();
            dbHelper.removeItemWithId(item.getId());
            topic.setUploading(false);
            refreshFragment();
        });

        reader.setShowProgress(true);
        reader.setOnErrorListener(x->{
            managedActivity.toast("Could not connect");
        });
        reader.setProgressMessage("Uploading file");
        reader.uploadAllData();
    }
}
