// Part of the stand-in for the app's PHP backend: the lessons of a channel tab (functions.php loadtab,
// can_watch, lessonwatchlist, updatepostview and the admins' changes), answered from the posts and
// groups tables, and the lessons' attachment files.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ChannelRoutes {

    private interface Change {
        void apply(JSONObject post) throws Exception;
    }

    private ChannelRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        JSONArray posts = db.table("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONArray files = posts.optJSONObject(i).optJSONArray("attachments");
            for (int j = 0; files != null && j < files.length(); j++) {
                // Each attachment named in the posts table is served as 256 KiB of zero bytes
                // rather than the content of a real uploaded file.
                db.putUpload(files.optJSONObject(j).optString("file"), new byte[256 * 1024]);
            }
        }
        s.route("functions.php?loadtab", r -> loadTab(db, r));
        s.route("functions.php?can_watch", r -> {
            JSONObject group = db.find("groups", "id", r.param("groupid"));
            if (group == null) {
                return "Channel not found";
            }
            boolean member = has(group.optJSONArray("members"), r.param("myid"))
                    || has(group.optJSONArray("admins"), r.param("myid"));
            return member ? "OK" : "Please subscribe to " + group.optString("name") + " to watch this lesson";
        });
        s.route("functions.php?lessonwatchlist", r -> {
            JSONObject post = db.find("posts", "id", r.param("postid"));
            JSONArray viewers = post == null ? null : post.optJSONArray("viewers");
            JSONArray users = new JSONArray();
            for (int i = 0; viewers != null && i < viewers.length(); i++) {
                JSONObject user = db.find("users", "id", viewers.optString(i));
                if (user != null) {
                    users.put(AccountRoutes.account(db, user));
                }
            }
            return users.toString();
        });
        s.route("functions.php?deletepost", r -> {
            JSONArray rows = db.table("posts");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.optJSONObject(i).optString("id").equals(r.param("postid"))) {
                    rows.remove(i);
                    return "OK";
                }
            }
            return "Post not found";
        });
        s.route("functions.php?updatepostposition", r -> change(db, r, post -> post.put("position", r.param("position"))));
        s.route("functions.php?updatepostsection", r -> change(db, r, post -> post.put("section", r.param("section"))));
        s.route("functions.php?edittitle", r -> change(db, r, post -> post.put("title", r.param("title"))));
        s.route("functions.php?saveassessmentnote", r -> change(db, r,
                post -> post.put("assessment_note", r.param("note")).put("has_assessment_note", "true")));
    }

    /** The tab's posts by position, each with its view count and the asking user's own view and score. */
    private static String loadTab(Store db, Request r) throws Exception {
        JSONArray posts = db.table("posts");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            if (posts.optJSONObject(i).optString("tabid").equals(r.param("tabid"))) {
                rows.add(posts.optJSONObject(i));
            }
        }
        rows.sort(Comparator.comparingDouble(p -> p.optDouble("position", 0)));
        JSONArray out = new JSONArray();
        for (JSONObject p : rows) {
            JSONObject post = new JSONObject(p.toString());
            JSONObject scores = post.optJSONObject("scores");
            String score = scores == null ? "" : scores.optString(r.param("myid"));
            JSONArray viewers = p.optJSONArray("viewers");
            post.put("views", String.valueOf(viewers == null ? 0 : viewers.length()))
                    .put("viewed", String.valueOf(has(viewers, r.param("myid"))))
                    .put("score", score).put("assessment_done", String.valueOf(!score.isEmpty()));
            post.remove("viewers");
            post.remove("scores");
            out.put(post);
        }
        return out.toString();
    }

    /** Applies change to the post postid when myid is an admin of its channel. */
    private static String change(Store db, Request r, Change change) throws Exception {
        JSONObject post = db.find("posts", "id", r.param("postid"));
        if (post == null) {
            return "Lesson not found";
        }
        JSONObject group = db.find("groups", "id", post.optString("groupid"));
        if (group == null || !has(group.optJSONArray("admins"), r.param("myid"))) {
            return "Only the channel's admins can change its lessons";
        }
        change.apply(post);
        return "OK";
    }

    static boolean has(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }
}
