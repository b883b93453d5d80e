/*
 * Shows a SubTopicFragment over the whole screen, passing it the intent's id, title, review flag
 * and userid, and parses the topic extra into currentTopic on every creation. onAudioRecorded
 * uploads a file only while isEditLesson is true. It sends the file as the audio of
 * currentSubtopic, so both must be set before a recording arrives. After a successful upload it
 * reloads the fragment on screen.
 */
package com.norvivia.newlms.LanguageTraining;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.SubTopic;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.InternetReader;

import java.io.File;

/**
 * A language section's lessons (SubTopicFragment). Extras: id and title of the section, topic (the
 * JSON of the topic it belongs to), review with userid to go through that user's recordings.
 */
public class TopicViewerActivity extends ManagedActivity {
    public boolean isEditLesson;
    public SubTopic currentSubtopic;
    public Post currentTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        currentTopic = new Post(getIntent().getStringExtra("topic"));
        // On recreation the fragment manager restores the fragment already added, so adding one
        // here would stack a second copy; only the title and currentTopic are rebuilt.
        if (savedInstanceState != null) return;
        SubTopicFragment fragment = new SubTopicFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        arguments.putString("title", getIntent().getStringExtra("title"));
        // An intent without a review extra gives false.
        arguments.putBoolean("review", getIntent().getBooleanExtra("review", false));
        arguments.putString("userid", getIntent().getStringExtra("userid"));
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /** "Update Audio": the picked file becomes currentSubtopic's audio, and the lessons are loaded again. */
    @Override
    public void onAudioRecorded(Attachment attachment) {
        if (!isEditLesson) return;
        // The flag is cleared before uploading, so one edit request sends at most one recording
        // and later recordings are ignored.
        isEditLesson = false;
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?updatelanguageaudio=true");
        reader.addParams("sid", currentSubtopic.getId());
        reader.addInputStreamBody(new File(attachment.getFilePath()));
        reader.setShowProgress(true);
        reader.setProgressMessage("Uploading audio");
        // On success the server's answer is shown, and the fragment in the content view is cast to
        // BaseFragment and refreshed so the lessons show the new audio.
        reader.setOnInternetCompleteListener(answer -> {
            toast(answer);
            ((BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).refreshFragment();
        });
        reader.setOnErrorListener(this::toast);
        reader.uploadAllData();
    }
}
