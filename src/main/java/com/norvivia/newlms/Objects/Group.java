package com.norvivia.newlms.Objects;

import android.content.Intent;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Messenger.GroupMessenger;

import com.norvivia.newlms.Utils.JsonRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A channel (group) of lessons, as the server sends it. */
public class Group extends JsonRecord {

    public Group() {
    }

    public Group(JSONObject data) {
        super(data);
    }

    /** The groups in a JSON array text; none when the text is not one. */
    public static ArrayList<Group> parse(Object json) {
        ArrayList<Group> groups = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(String.valueOf(json));
            for (int i = 0; i < array.length(); i++) groups.add(new Group(array.getJSONObject(i)));
        } catch (JSONException ignored) {
            // not a list of groups: none
        }
        return groups;
    }

    public String getId() {
        return get("id");
    }

    public void setId(String id) {
        put("id", id);
    }

    public String getName() {
        return get("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getShort_desc() {
        return get("short_desc");
    }

    public String getImageUrl() {
        return Image.checkHttp(get("image"));
    }

    public void setImage(String image) {
        put("image", image);
    }

    public void setLiveTopic(String topic) {
        put("live_topic", topic);
    }

    public String getSubscriptionFee() {
        return get("subscription_fee");
    }

    public void setIsMember(boolean isMember) {
        put("is_member", String.valueOf(isMember));
    }

    /** Opens the channel. */
    public void viewGroup(ManagedActivity activity) {
        viewGroup(activity, false, "");
    }

    /** Opens the channel at the tab tabId ("" for the first). */
    public void viewGroup(ManagedActivity activity, boolean isOffline, String tabId) {
        activity.startActivity(new Intent(activity, ChannelViewerActivity.class)
                .putExtra("data", data.toString()).putExtra("tabid", tabId).putExtra("offline", isOffline));
    }

    public String getPreview() {
        return get("preview");
    }

    public void setPreview(String preview) {
        put("preview", preview);
    }

    /** Opens the channel's group chat. */
    public void startMessenger(ManagedActivity activity) {
        activity.startActivity(new Intent(activity, GroupMessenger.class).putExtra("data", data.toString()));
    }

    /** Opens the channel's group chat, listening to its live class. */
    public void listenLive(ManagedActivity activity) {
        activity.startActivity(new Intent(activity, GroupMessenger.class).putExtra("data", data.toString()).putExtra("live", true));
    }


    /** Goes live in the channel with the post as the topic, and opens the channel. */
    public void goLive(ManagedActivity activity, News news) {
        setLiveTopic(news.getTitle());
        viewGroup(activity);
    }

    // ---- a channel on screen

    /** Whether the signed-in account is one of the channel's admins. */
    public boolean isAdmin(ManagedActivity activity) {
        JSONArray admins = data.optJSONArray("admins");
        for (int i = 0; admins != null && i < admins.length(); i++) {
            if (admins.optString(i).equals(activity.getMyAccountSingleton().getId())) return true;
        }
        return false;
    }

    public ArrayList<GroupTab> getTabs() {
        ArrayList<GroupTab> tabs = new ArrayList<>();
        JSONArray array = data.optJSONArray("tabs");
        for (int i = 0; array != null && i < array.length(); i++) {
            GroupTab tab = new GroupTab();
            tab.setId(array.optJSONObject(i).optString("id"));
            tab.setName(array.optJSONObject(i).optString("name"));
            tabs.add(tab);
        }
        return tabs;
    }

    // ---- posting

    /** The tab named "Discussion", where polls and shared files go; an empty tab when there is none. */
    public GroupTab getDiscussionTab() {
        for (GroupTab tab : getTabs()) {
            if (tab.getName().equalsIgnoreCase("Discussion")) return tab;
        }
        return new GroupTab();
    }
}
