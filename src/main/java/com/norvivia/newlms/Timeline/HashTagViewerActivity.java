/*
 * Shows the posts tagged with the text passed in the "hashtag" extra. onCreate titles the screen
 * with that text, makes a bare ListView the content, and asks timelinefunction.php for the tagged
 * posts, sending the current account's id as myid. News.parse turns the reply into posts, and each
 * row is bound through News.setUpView. A failed request only shows a toast. The progress dialog
 * left open on the screen it was opened from is closed here.
 */
package com.norvivia.newlms.Timeline;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBaseAdapter;

import java.util.ArrayList;

/** The posts that carry the "hashtag" this screen is started with, as the timeline lists them. */
public class HashTagViewerActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate runs. A null result means there is no dialog to close.
        ManagedActivity caller = getInstance();
        super.onCreate(savedInstanceState);
        // HashTagProcessor showed "Loading hashtag" on the screen it started this one from.
        if (caller != null) caller.pd.dismiss();
        String hashtag = getIntent().getStringExtra("hashtag");
        setTitle(hashtag);
        ListView list = new ListView(this);
        setContentView(list);
        InternetReader reader = new InternetReader(this);
        // The hashtag flag in the URL selects the lookup, and the two params below give the tag
        // and the account.
        reader.setUrl("timelinefunction.php?hashtag=true");
        reader.addParams("hashtag", hashtag);
        reader.addParams("myid", getMyAccountSingleton().getId());
        // A new adapter is set on each reply, replacing whatever list was shown.
        reader.setOnInternetCompleteListener(response -> {
            ArrayList<News> posts = News.parse(response);
            list.setAdapter(new MyBaseAdapter(posts, this) {
                @Override
                public int getLayout(int position) {
                    // Every row uses the one post layout, whatever its position.
                    return News.getViewType();
                }

                @Override
                public View getView(View view, int position) {
                    // The post fills the row view handed in, and that same view is returned.
                    posts.get(position).setUpView(activity, view);
                    return view;
                }
            });
        });
        // On failure the list keeps no adapter, so the screen stays blank apart from the toast.
        reader.setOnErrorListener(this::toast);
        reader.start();
    }
}
