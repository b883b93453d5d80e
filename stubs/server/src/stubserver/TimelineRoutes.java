// Part of the stand-in for the app's PHP backend: the timeline endpoints (posts with the counts of
// their reactions, views and shares; hashtag search; delete; share to a channel) and the lists that
// hashtags open (channels, channel admins, users by role), answered from the posts, reactions,
// post_views and post_shares tables.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class TimelineRoutes {

    private TimelineRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("timelinefunction.php?getcontent", r -> {
            JSONObject row = db.find("posts", "id", r.param("id"));
            return (row == null ? new JSONArray() : new JSONArray().put(post(db, row, r.param("myid")))).toString();
        });
        s.route("timelinefunction.php?hashtag", r -> {
            JSONArray found = new JSONArray();
            JSONArray posts = db.table("posts");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject row = posts.getJSONObject(i);
                if (text(db, row).toLowerCase().contains(r.param("hashtag").trim().toLowerCase())) {
                    found.put(post(db, row, r.param("myid")));
                }
            }
            return found.toString();
        });
        s.route("functions.php?like", r -> {
            remove(db, "reactions", r.param("postid"), r.param("myid"));
            db.add("reactions", row(r).put("degree", r.param("degree")));
            return "OK";
        });
        s.route("functions.php?unlike", r -> {
            remove(db, "reactions", r.param("postid"), r.param("myid"));
            return "OK";
        });
        s.route("functions.php?updatepostview", r -> {
            db.add("post_views", row(r));
            JSONObject post = db.find("posts", "id", r.param("postid"));
            JSONArray viewers = post == null ? null : post.optJSONArray("viewers");
            if (viewers != null && !viewers.toString().contains("\"" + r.param("myid") + "\"")) viewers.put(r.param("myid"));
            return "OK";
        });
        s.route("functions.php?postsharecount", r -> {
            db.add("post_shares", row(r));
            return "OK";
        });
        s.route("functions.php?sharetogroup", r -> {
            JSONObject original = db.find("posts", "id", r.param("postid"));
            JSONObject group = db.find("groups", "id", r.param("groupid"));
            if (original == null || group == null) return "Could not share this post";
            JSONArray tabs = group.optJSONArray("tabs");
            String discussion = "";
            for (int i = 0; tabs != null && i < tabs.length(); i++) {
                if (tabs.getJSONObject(i).optString("name").equalsIgnoreCase("Discussion")) discussion = tabs.getJSONObject(i).optString("id");
            }
            db.add("posts", new JSONObject(original.toString()).put("id", db.nextId("posts")).put("viewers", new JSONArray())
                    .put("groupid", group.getString("id")).put("tabid", discussion).put("tab_id", discussion)
                    .put("isshare", "true").put("sharerid", r.param("myid")));
            return "Post shared to " + group.getString("name");
        });
        s.route("functions.php?getgroups", r -> db.table("groups").toString());
        s.route("functions.php?getgroupadmins", r -> {
            JSONObject group = db.find("groups", "id", r.param("groupid"));
            JSONArray ids = group == null ? null : group.optJSONArray("admins");
            JSONArray admins = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject admin = db.find("users", "id", ids.optString(i));
                if (admin != null) admins.put(AccountRoutes.account(db, admin));
            }
            return admins.toString();
        });
        s.route("functions.php?getusers", r -> {
            // The app asks for INSTRUCTORs; the accounts call them teachers.
            String role = r.param("type").equalsIgnoreCase("INSTRUCTOR") ? "teacher" : r.param("type");
            JSONArray found = new JSONArray();
            JSONArray users = db.table("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.optString("role").equalsIgnoreCase(role)) found.put(AccountRoutes.account(db, user));
            }
            return found.toString();
        });
    }

    /** The post as the app reads it: texts in Base64, names looked up, counts computed for myid. */
    private static JSONObject post(Store db, JSONObject row, String myid) throws JSONException {
        String id = row.getString("id");
        String content = text(db, row);
        JSONArray files = attachments(db, row);
        JSONObject group = db.find("groups", "id", row.optString("groupid"));
        String groupName = group == null ? "" : group.getString("name");
        JSONObject post = new JSONObject(row.toString())
                .put("content", base64(content))
                .put("excerpt", base64(content.length() > 100 ? content.substring(0, 100) : content))
                .put("poster", name(db, row.optString("userid")))
                .put("subtitle", groupName)
                .put("views", count(db, "post_views", id))
                .put("share_count", count(db, "post_shares", id))
                .put("attachmentype", row.optString("type")).put("attachments", files).put("attachmentcount", files.length())
                .put("tab_id", row.optString("tab_id", row.optString("tabid")));
        int[] counts = new int[3];
        String degree = "-1";
        JSONArray reactions = db.table("reactions");
        for (int i = 0; i < reactions.length(); i++) {
            JSONObject reaction = reactions.getJSONObject(i);
            if (!reaction.getString("postid").equals(id)) continue;
            counts[reaction.getInt("degree")]++;
            if (reaction.getString("userid").equals(myid)) degree = reaction.getString("degree");
        }
        post.put("likes", counts[0]).put("dislikes", counts[1]).put("awesomes", counts[2])
                .put("degree", degree).put("liked", !degree.equals("-1"));
        if (row.optBoolean("isshare")) {
            post.put("sharername", name(db, row.optString("sharerid"))).put("sharetext", base64("shared to"))
                    .put("share_dest_groupname", groupName).put("share_dest_groupid", row.optString("groupid"));
        }
        return post;
    }

    /** A post's text: its content, or for one made in the app the data it sent, unless that names its uploaded file. */
    private static String text(Store db, JSONObject row) {
        if (row.has("content")) return row.optString("content");
        return db.upload(row.optString("data")) == null ? row.optString("data") : "";
    }

    /** The post's files (its attachments, then the uploaded file its data names), each as News reads one. */
    private static JSONArray attachments(Store db, JSONObject row) throws JSONException {
        JSONArray files = new JSONArray();
        JSONArray stored = row.optJSONArray("attachments");
        for (int i = 0; stored != null && i < stored.length(); i++) files.put(new JSONObject(stored.getJSONObject(i).toString()));
        if (!row.has("content") && db.upload(row.optString("data")) != null) files.put(new JSONObject().put("file", row.optString("data")));
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            byte[] bytes = db.upload(file.optString("file"));
            file.put("id", String.valueOf(i + 1)).put("type", row.optString("type").toUpperCase()).put("image", file.optString("file"))
                    .put("snapshot", "").put("file_size", String.valueOf(bytes == null ? 0 : bytes.length)).put("video_length", file.optString("length"));
        }
        return files;
    }

    private static JSONObject row(Request r) throws JSONException {
        return new JSONObject().put("postid", r.param("postid")).put("userid", r.param("myid"));
    }

    private static String name(Store db, String userId) {
        JSONObject user = db.find("users", "id", userId);
        return user == null ? "" : user.optString("firstname") + " " + user.optString("lastname");
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static int count(Store db, String table, String postId) throws JSONException {
        int n = 0;
        JSONArray rows = db.table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("postid").equals(postId)) n++;
        }
        return n;
    }

    /** Removes the rows of that post (posts: the post itself), and only userId's when one is given. */
    private static void remove(Store db, String table, String postId, String userId) throws JSONException {
        JSONArray rows = db.table(table);
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.getJSONObject(i);
            boolean ofPost = row.optString("postid").equals(postId);
            if (ofPost && (userId == null || row.getString("userid").equals(userId))) rows.remove(i);
        }
    }
}
