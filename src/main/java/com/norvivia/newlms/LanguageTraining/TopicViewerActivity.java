package com.norvivia.newlms.LanguageTraining;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.SubTopic;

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
        if (savedInstanceState != null) return;
        SubTopicFragment fragment = new SubTopicFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        arguments.putString("title", getIntent().getStringExtra("title"));
        arguments.putBoolean("review", getIntent().getBooleanExtra("review", false));
        arguments.putString("userid", getIntent().getStringExtra("userid"));
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
