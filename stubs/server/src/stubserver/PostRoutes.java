// Part of the stand-in for the app's PHP backend: new and edited posts in a channel's tab
// (functions.php gallery; each its own album), file uploads (upload; StubServer keeps every uploaded file,
// served back under uploads/; one sent to a post's album is its attachment), answered from the posts and groups tables.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class PostRoutes {

    private PostRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("functions.php?gallery", r -> {
            JSONObject group = db.find("groups", "id", r.param("groupid"));
            if (group == null) {
                return "Channel not found";
            }
            if (!ChannelRoutes.has(group.optJSONArray("admins"), r.param("myid")) && !ChannelRoutes.has(group.optJSONArray("members"), r.param("myid"))) {
                return "Join " + group.getString("name") + " to post in it";
            }
            JSONObject post = r.param("postid").isEmpty() ? null : db.find("posts", "id", r.param("postid"));
            if (post == null && !r.param("postid").isEmpty()) {
                return "Post not found";
            }
            if (post == null) {
                String id = db.nextId("posts");
                post = db.add("posts", new JSONObject().put("id", id).put("albumid", id).put("userid", r.param("myid"))
                        .put("viewers", new JSONArray()).put("attachments", new JSONArray()));
            }
            post.put("groupid", r.param("groupid")).put("tabid", r.param("tab")).put("title", r.param("title"))
                    .put("type", r.param("type")).put("data", r.param("data"));
            return "OK|" + post.getString("id");
        });
        s.route("functions.php?upload", r -> {
            if (r.files().isEmpty()) {
                throw new IllegalArgumentException("No file in the upload");
            }
            // a file sent to a post's album is one of its attachments
            JSONObject post = db.find("posts", "albumid", r.param("albumid"));
            if (post != null) {
                post.getJSONArray("attachments").put(new JSONObject().put("file", r.files().values().iterator().next().fileName)
                        .put("length", r.param("videotime")));
            }
            return "OK";
        });
    }
}
