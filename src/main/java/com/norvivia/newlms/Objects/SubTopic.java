package com.norvivia.newlms.Objects;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A lesson of a language section as the server sends it (id, title, the instructor's file, its type,
 * the account's own voice note), with the state of its row: selection, progress, playing, loading,
 * recording and uploading.
 */
public class SubTopic {
    private final JSONObject data;
    private boolean selected, playing, buffering, userBuffering, playingUserRecording, userRecordingClicked,
            recordingVoice, uploading;
    private int progress;
    private String waitingMessage = "Loading";
    private String recordingMessage = "Recording audio...";

    public SubTopic(JSONObject data) {
        this.data = data;
    }

    /** The lessons in a JSON array text; none when the text is not one. */
    public static ArrayList<SubTopic> parse(String json) {
        ArrayList<SubTopic> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) list.add(new SubTopic(array.getJSONObject(i)));
        } catch (JSONException ignored) {
            // not a list of lessons: none
        }
        return list;
    }

    public String getId() {
        return data.optString("id");
    }

    public String getTitle() {
        return data.optString("title");
    }

    /** The instructor's recording (or video). */
    public String getFile() {
        return data.optString("file");
    }

    /** The account's own recording, "" when it has none. */
    public String getVoiceNote() {
        return data.optString("voice_note");
    }

    public boolean isVideo() {
        return "VIDEO".equalsIgnoreCase(data.optString("type"));
    }

    /** The file the lesson plays. */
    public String findLanguageFile(ManagedActivity activity) {
        return getFile();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean getIsPlaying() {
        return playing;
    }

    public void setIsPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean getIsBuffering() {
        return buffering;
    }

    public void setIsBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public boolean getIsUserBuffering() {
        return userBuffering;
    }

    public void setIsUserBuffering(boolean userBuffering) {
        this.userBuffering = userBuffering;
    }

    public boolean getIsPlayingUserRecording() {
        return playingUserRecording;
    }

    public void setIsPlayingUserRecording(boolean playingUserRecording) {
        this.playingUserRecording = playingUserRecording;
    }

    public boolean isUserRecordingClicked() {
        return userRecordingClicked;
    }

    public void setUserRecordingClicked(boolean userRecordingClicked) {
        this.userRecordingClicked = userRecordingClicked;
    }

    public boolean isRecordingVoice() {
        return recordingVoice;
    }

    public void setRecordingVoice(boolean recordingVoice) {
        this.recordingVoice = recordingVoice;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public String getWaitingMessage() {
        return waitingMessage;
    }

    public String getRecordingMessage() {
        return recordingMessage;
    }

    /** While a recording loads, the row's message runs "Loading", "Loading.", ... "Loading...". */
    public void showWaitAnimation(ManagedActivity activity, DynamicRecyclerAdapter adapter) {
        int[] dots = {0};
        every(activity, adapter, 400, () -> {
            if (!buffering && !userBuffering) return false;
            waitingMessage = "Loading" + "...".substring(0, dots[0]++ % 4);
            return true;
        });
    }

    /** While recording, the row's message counts the time: "Recording audio... 0:05". */
    public void startTimer(ManagedActivity activity, DynamicRecyclerAdapter adapter) {
        long start = SystemClock.elapsedRealtime();
        every(activity, adapter, 1000, () -> {
            if (!recordingVoice) return false;
            long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
            recordingMessage = String.format(Locale.US, "Recording audio... %d:%02d", seconds / 60, seconds % 60);
            return true;
        });
    }

    private interface Step {
        /** Updates the row's state; false when there is nothing more to show. */
        boolean run();
    }

    private static void every(ManagedActivity activity, DynamicRecyclerAdapter adapter, long millis, Step step) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || !step.run()) return;
                adapter.notifyDataSetChanged();
                handler.postDelayed(this, millis);
            }
        });
    }
}
