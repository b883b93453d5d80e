// TRANSITIONAL stand-in for the first commit's DashBoard/News.java, which stays excluded from the build
// until the timeline issue (4) joins it: only its JSON constructor (id only), getId and getUniqueID, copied
// from it, which AssignmentManager/AssignmentSubmissionActivity and ActionUtil.fetchNews call. It lies outside
// its package's folder so that News.java's <exclude> line does not exclude it too. Delete this file when
// News.java leaves pom.xml's <excludes>.
package com.norvivia.newlms.DashBoard;

import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;

public class News {
    String id = "";

    public News(JSONObject object) {
        id = object.optString("id");
    }

    public String getId() {
        return id;
    }

    public String getUniqueID (User user) {
        return getId () + "_" + user.getId () + "_assignment";
    }
}
