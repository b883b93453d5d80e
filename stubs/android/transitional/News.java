// TRANSITIONAL stand-in for the first commit's DashBoard/News.java, which stays excluded from the build
// until the timeline issue (4) joins it: only its static view(), copied unchanged, which
// Groups/ChannelViewFragment calls. It lies outside its package's folder so that News.java's <exclude>
// line does not exclude it too. Delete this file when News.java leaves pom.xml's <excludes>.
package com.norvivia.newlms.DashBoard;

import android.content.Intent;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Timeline.NewFullPostActivity;

public class News {

    public static void view (ManagedActivity activity, String id , String title, String subtitle) {
        Intent intent = new Intent (activity, NewFullPostActivity.class);
        intent.putExtra ("id", id);
        intent.putExtra ("title", title);
        intent.putExtra ("subtitle", subtitle);
        activity.startActivity (intent);
    }
}
