/*
 * Turns a tapped auto-link into an app action. Hashtags are parsed into navigation commands and
 * mentions open a user profile. Any other matched text is opened as a website when it looks like a
 * URL, and copied to the clipboard otherwise. parseHashTag reads either a "key/.../id" form, which
 * acts on an object by its id through ActionUtil, or a single keyword, which opens a screen
 * directly. A keyword that matches nothing falls back to findHashTaggedPosts, which launches
 * HashTagViewerActivity with the tag.
 */
package com.norvivia.newlms.Timeline;

import android.content.Intent;
import android.util.Log;
import android.util.Patterns;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.StatusUpdater;
import com.norvivia.newlms.Utils.User;

import java.util.regex.Matcher;

public class HashTagProcessor {
    ManagedActivity managedActivity;

    public HashTagProcessor(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;
    }

    public void process(AutoLinkMode mode, String matchedText) {
        if (mode.equals(AutoLinkMode.MODE_HASHTAG)) {
            parseHashTag(matchedText);
        } else if (mode.equals(AutoLinkMode.MODE_MENTION)) {
            openProfileByUserID(matchedText);
        } else {
            matchedText = matchedText.trim();
            // The URL test runs on a lowercased copy, but the trimmed text in its original case is
            // what gets opened or copied.
            Matcher m = Patterns.WEB_URL.matcher(matchedText.toLowerCase());
            if (m.matches()) {
                managedActivity.openWebsite(matchedText);
            } else {
                managedActivity.copyToClipBoard(matchedText, "Text copied to clipboard");
            }
        }
    }

    public void openProfileByUserID(String originalString) {
        // The user id is extracted by User.getUserIdFromString and looked up with ActionUtil; the
        // callback casts the result to User and opens its profile. Exceptions thrown by this call
        // are logged and not rethrown.
        String userID = User.getUserIdFromString(originalString);
        try {
            new ActionUtil(managedActivity).getUser(userID, "Loading profile", o -> {
                ((User) o).viewProfile(managedActivity);
            }, false);
        } catch (Exception e) {
            Log.d("HashTagProcessor", "could not load profile ");
        }
    }

    private void parseHashTag(String sharedText) {
        // action stays 0 when no key matches; that selects nothing in the path branch and the
        // hashtag search in the keyword branch.
        int action = 0;
        String lowerText = sharedText.toLowerCase();
        // Lowercasing, trimming and removing every dot and '#' turns "#Post/abc/123." into
        // "post/abc/123".
        sharedText = lowerText.trim().replace(".", "").replace("#", "");

        Log.d("HashTagProcessor", sharedText);

        if (sharedText.contains("/")) {
            // For "post/abc/123" the key is "post", the id is "123" and the middle layer is "abc".
            // For "post/123" the layer substring runs from index 5 to index 4 and throws, so layer
            // stays empty; layer is only logged.
            String key = sharedText.substring(0, sharedText.indexOf("/"));
            String id = sharedText.substring(sharedText.lastIndexOf("/") + 1);
            String layer = "";
            try {
                layer = sharedText.substring(key.length() + 1, sharedText.lastIndexOf("/"));
            } catch (Exception e) {
                // no middle segment
            }
            Log.d("HashTagProcessor", key + "link resolution >>>" + id + ">>>" + layer);

            switch (key.replace("#", "")) {
                case "post":
                    action = 1;
                    break;
                case "channel":
                    action = 2;
                    break;
                case "groupadmins":
                    action = 3;
                    break;
                case "message":
                    action = 4;
                    break;
                case "card":
                    action = 5;
                    break;
            }

            // Each case hands the id to ActionUtil and acts in the callback: a post is viewed and
            // its view is recorded, a channel is opened, a group's admins are listed, or a user is
            // sent a greeting message. The card case passes the id straight to rechargeWallet. An
            // unknown key leaves action at 0, so nothing happens.
            switch (action) {
                case 1:
                    new ActionUtil(managedActivity).fetchNews(id, o -> {
                        News story = (News) o;
                        story.viewContent(managedActivity);
                        new ActionUtil(managedActivity).updatePostView(story.getId());
                    }, true, "Loading post");
                    break;
                case 2:
                    new ActionUtil(managedActivity).getGroup(id, o -> {
                        Group group = (Group) o;
                        group.viewGroup(managedActivity);
                    });
                    break;
                case 3:
                    new ActionUtil(managedActivity).getGroup(id, o -> {
                        Group group = (Group) o;
                        new ActionUtil(managedActivity).loadGroupAdmins(group);
                    });
                    break;
                case 4:
                    new ActionUtil(managedActivity).getUser(id, "Loading user profile", o -> {
                        ((User) o).sendMessage(managedActivity, "Hi :-)");
                    }, false);
                    break;
                case 5:
                    new ActionUtil(managedActivity).rechargeWallet(id, "App subscription", false, false, "premium_plan");
                    break;
            }
        } else {
            // Keywords are matched after the '#' and dots were stripped, so "#Profile." selects
            // the profile action.
            switch (sharedText.trim().toLowerCase()) {
                case "groups":
                    action = 1;
                    break;
                case "channels":
                    action = 2;
                    break;
                case "postnow":
                    action = 3;
                    break;
                case "profile":
                    action = 4;
                    break;
                case "agents":
                    action = 5;
                    break;
                case "admins":
                    action = 6;
                    break;
                case "teachers":
                    action = 7;
                    break;
                case "sharenow":
                    action = 8;
                    break;
            }
            switch (action) {
                case 1:
                    managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity);
                    break;

                case 2:
                    managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity);
                    break;

                case 3:
                    new StatusUpdater(managedActivity,false, false, "").setUp(false);
                    break;
                case 4:
                    managedActivity.getMyAccountSingleton().updateProfile(managedActivity, false, managedActivity.getMyAccountSingleton().getInstitution());
                    break;
                case 5:
                    new ActionUtil(managedActivity).loadUsers("AGENT");
                    break;
                case 6:
                    new ActionUtil(managedActivity).loadUsers("ADMIN");
                    break;
                case 7:
                    new ActionUtil(managedActivity).loadUsers("INSTRUCTOR");
                    break;
                case 8:
                    managedActivity.shareApp();
                    break;
                // The search receives lowerText, which still holds the '#', the dots and any
                // surrounding spaces that were stripped for matching.
                default:
                    findHashTaggedPosts(lowerText);
                    break;
            }
        }
    }

    void findHashTaggedPosts(String hashtag) {
        // The progress dialog is shown before HashTagViewerActivity starts; this class never
        // dismisses it.
        managedActivity.pd.setMessage("Loading hashtag");
        managedActivity.pd.show();
        Intent intent = new Intent(managedActivity, HashTagViewerActivity.class);
        intent.putExtra("hashtag", hashtag);
        managedActivity.startActivity(intent);
    }
}
