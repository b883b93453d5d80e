// Part of the stand-in for the app's PHP backend: the channel (group) endpoints, answered from the groups table.
package stubserver;

import org.json.JSONObject;

final class GroupRoutes {

    private GroupRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("functions.php?getgroup", r -> {
            JSONObject group = db.find("groups", "id", r.param("id"));
            return group == null ? "Channel not found" : group.toString();
        });
    }
}
