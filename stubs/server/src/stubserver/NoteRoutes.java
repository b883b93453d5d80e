// Part of the stand-in for the app's PHP backend: the lesson-note endpoints, answered from the notes table,
// each note joined to its teacher in the users table.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class NoteRoutes {

    private NoteRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("schoolfunctions.php?getnotes", r -> {
            JSONArray notes = db.table("notes");
            JSONArray out = new JSONArray();
            for (int i = 0; i < notes.length(); i++) {
                JSONObject note = notes.getJSONObject(i);
                if (!note.optString("class").equals(r.param("class")) || !note.optString("term").equals(r.param("term"))
                        || !note.optString("subject").equals(r.param("subject"))) {
                    continue;
                }
                JSONObject row = new JSONObject(note.toString());
                JSONObject teacher = db.find("users", "id", note.optString("userid"));
                if (teacher != null) {
                    row.put("firstname", teacher.optString("firstname")).put("lastname", teacher.optString("lastname"))
                            .put("photo", teacher.optString("image"));
                }
                out.put(row);
            }
            return out.toString();
        });
        s.route("functions.php?deletelessonnote", r -> {
            JSONArray notes = db.table("notes");
            for (int i = 0; i < notes.length(); i++) {
                if (notes.getJSONObject(i).optString("id").equals(r.param("id"))) {
                    notes.remove(i);
                    return "OK";
                }
            }
            return "Note not found";
        });
    }
}
