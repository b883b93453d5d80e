package com.norvivia.newlms.Timeline;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an opinion poll: its question (the post's content, a question JSON with "question" and
 * "optiona".."optione") and each option with its votes ("votes", a JSON object of counts by option
 * letter); the option the account chose ("voteSelection") is ticked.
 */
public class MCQViewGenerator {
    private static final String[] OPTIONS = {"a", "b", "c", "d", "e"};

    ManagedActivity activity;
    Global global;

    public MCQViewGenerator(ManagedActivity activity, Global global) {
        this.activity = activity;
        this.global = global;
    }

    public void setUpMCQ(View container, News news) {
        LinearLayout layout = (LinearLayout) container;
        layout.removeAllViews();
        JSONObject poll;
        JSONObject votes;
        try {
            poll = new JSONObject(news.getContent());
        } catch (JSONException e) {
            return;
        }
        try {
            votes = new JSONObject(news.getVotes());
        } catch (JSONException e) {
            votes = new JSONObject();
        }
        addLine(layout, poll.optString("question"));
        for (String option : OPTIONS) {
            String text = poll.optString("option" + option);
            if (text.isEmpty()) continue;
            String mark = option.equalsIgnoreCase(news.getVoteSelection()) ? "\u2713 " : "";
            addLine(layout, mark + text + " (" + votes.optInt(option) + ")");
        }
    }

    private void addLine(LinearLayout layout, String text) {
        TextView line = new TextView(activity);
        line.setText(text);
        layout.addView(line);
    }
}
