// Part of the stand-in for the app's PHP backend: the messenger endpoints (schoolfunctions.php readmsg and
// delmsg, functions.php searchusers), answered from the messages table (one row per thread: its two parties,
// latest text, date and the recipient's unread count; group threads name their group), users, groups and live.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("schoolfunctions.php?readmsg", r -> inbox(db, r));
        s.route("schoolfunctions.php?delmsg", r -> {
            JSONArray threads = db.table("messages");
            for (int i = 0; i < threads.length(); i++) {
                if (threads.getJSONObject(i).optString("id").equals(r.param("id"))) {
                    threads.remove(i);
                    return "Message deleted";
                }
            }
            return "Message not found";
        });
        s.route("functions.php?searchusers", r -> {
            String query = r.param("query").trim().toLowerCase();
            JSONArray users = db.table("users");
            JSONArray found = new JSONArray();
            for (int i = 0; i < users.length() && !query.isEmpty(); i++) {
                JSONObject user = users.getJSONObject(i);
                String name = (user.optString("firstname") + " " + user.optString("lastname")).toLowerCase();
                if (name.contains(query) || user.optString("phone").contains(query)) {
                    found.put(AccountRoutes.account(db, user));
                }
            }
            return found.toString();
        });
    }

    /** The threads of account myid, newest first: maximum of them from position. */
    private static String inbox(Store db, Request r) throws JSONException {
        String me = r.param("myid");
        JSONArray threads = db.table("messages");
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < threads.length(); i++) {
            JSONObject t = threads.getJSONObject(i);
            if (me.equals(t.optString("senderid")) || me.equals(t.optString("userid"))) {
                mine.add(t);
            }
        }
        mine.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        int from = Integer.parseInt(r.param("position"));
        int to = Math.min(mine.size(), from + Integer.parseInt(r.param("maximum")));
        JSONArray page = new JSONArray();
        for (int i = from; i < to; i++) {
            page.put(thread(db, mine.get(i), me));
        }
        return page.toString();
    }

    private static JSONObject thread(Store db, JSONObject t, String me) throws JSONException {
        String groupId = t.optString("group_id");
        JSONObject group = db.find("groups", "id", groupId);
        String unread = t.optString("unread", "0");
        JSONObject out = new JSONObject().put("id", t.optString("id"))
                .put("message", Base64.getEncoder().encodeToString(
                        t.optString("message").getBytes(StandardCharsets.UTF_8)))
                .put("date", t.optString("date")).put("status", unread.equals("0") ? "1" : "0")
                .put("unread", me.equals(t.optString("userid")) ? unread : "0")
                .put("isgroup", group == null ? "0" : "1").put("group_id", groupId)
                .put("isserver", t.optString("isserver", "0"))
                .put("islive", String.valueOf(group != null && LiveSocket.isLive(db, groupId)));
        party(db, out, "sender", t.optString("senderid"), group);
        party(db, out, "user", t.optString("userid"), group);
        return out;
    }

    /** Id, name and image of a party: a group thread shows its group, id "0" the school, else the user. */
    private static void party(Store db, JSONObject out, String prefix, String id, JSONObject group)
            throws JSONException {
        JSONObject user = db.find("users", "id", id);
        JSONObject shown = group != null ? group : user != null ? user : db.school();
        String name = user == null || group != null ? shown.optString("name")
                : user.optString("firstname") + " " + user.optString("lastname");
        out.put(prefix + "id", id).put(prefix + "name", name).put(prefix + "image", shown.optString("image"));
    }
}
