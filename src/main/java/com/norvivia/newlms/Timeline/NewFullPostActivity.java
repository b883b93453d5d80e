package com.norvivia.newlms.Timeline;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;

import java.util.ArrayList;

/** One post in full: started with its "id" (and a search "query" to highlight), it loads the post itself. */
public class NewFullPostActivity extends ManagedActivity {
    News news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ManagedActivity caller = getInstance();
        super.onCreate(savedInstanceState);
        // News.viewContent showed "Loading post" on the screen it started this one from.
        if (caller != null) caller.pd.dismiss();
        ScrollView scroll = new ScrollView(this);
        setContentView(scroll);
        News.getNews(getIntent().getStringExtra("id"), this, result -> {
            news = (News) result;
            news.setFullView(true);
            View view = getLayoutInflater().inflate(News.getViewType(), scroll, false);
            news.setUpView(this, view);
            // The poster's own post offers Delete; another's post offers nothing.
            if (news.isMine(this)) view.findViewById(R.id.more).setOnClickListener(v -> {
                ArrayList<DynamicMenuButton> options = new ArrayList<>();
                options.add(new DynamicMenuButton("Delete", () -> news.delete(this, done -> finish())));
                showBottomSheet("Post Options", options, null);
            });
            scroll.addView(view);
        });
    }
}
