/*
 * Fills the subject drawer of the video browser. Each subject becomes an Entry that knows its host
 * and its list index, and a tap on it switches the browser to that subject's classes.
 */
package com.norvivia.newlms.OfflineStudy;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.MyBaseAdapter;

import java.util.ArrayList;

/** The drawer's list: one row per subject on the card. */
public class VideoSideListAdapter extends MyBaseAdapter {

    /** A row of the drawer: tapping it shows the subject's classes. */
    public static class Entry {
        private final VideoHomeActivityMy activity;
        private final Database.VideoCategory category;
        /**
         * The index in the subject list as given to the adapter; onSideClick stores it as
         * "lastvideosel", for example "2" for the third subject.
         */
        private final int position;

        Entry(VideoHomeActivityMy activity, Database.VideoCategory category, int position) {
            this.activity = activity;
            this.category = category;
            this.position = position;
        }

        public String getText() {
            return category.getSubject();
        }

        /** Shows this subject and remembers it for the next visit ("lastvideosel"). */
        public void onSideClick() {
            // The subject is set before setUpTabs(true) so that the rebuilt tabs query the new
            // subject's videos.
            activity.currentVideoCategory = category;
            activity.global.saverec("lastvideosel", String.valueOf(position));
            activity.setTitle(getText());
            activity.setUpTabs(true);
            activity.mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public final ArrayList<Entry> entries = new ArrayList<>();

    public VideoSideListAdapter(ManagedActivity activity, ArrayList<Database.VideoCategory> subjects) {
        super(subjects, activity);
        // Entries are built once, here; the cast needs the host to be a VideoHomeActivityMy.
        for (int i = 0; i < subjects.size(); i++) entries.add(new Entry((VideoHomeActivityMy) activity, subjects.get(i), i));
    }

    @Override
    public int getLayout(int position) {
        // The platform's one-line layout holds the TextView with id text1 that getView fills with
        // the subject name.
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public View getView(View convertView, int position) {
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(entries.get(position).getText());
        return convertView;
    }
}
