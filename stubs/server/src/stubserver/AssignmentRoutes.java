// Part of the stand-in for the app's PHP backend: assignments (schoolfunctions.php loadassignment,
// postassignment; processcontent is Base64 of a JSON array of {"question": ...}) in the assignments table,
// and the students' submissions with their scores (getassignmentsubmissions, editexamscore) in submissions.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

final class AssignmentRoutes {

    private AssignmentRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("schoolfunctions.php?getassignmentsubmissions", r -> submissions(db, r));
        s.route("schoolfunctions.php?editexamscore", r -> {
            JSONObject row = db.find("submissions", "id", r.param("id"));
            if (row == null) {
                return "Submission not found";
            }
            row.put("score", r.param("score").trim());
            return "OK";
        });
        s.route("schoolfunctions.php?loadassignment", r -> {
            JSONObject assignment = db.find("assignments", "id", r.param("id"));
            if (assignment == null) {
                return "Assignment not found";
            }
            JSONObject out = new JSONObject(assignment.toString());
            if (!r.param("userid").isEmpty()) {
                out.put("solution", submissionsOf(db, r.param("id"), r.param("userid")));
            }
            return new JSONArray().put(out).toString();
        });
        s.route("schoolfunctions.php?postassignment", r -> post(db, r));
    }

    /** The submissions of the user to the assignment. */
    private static JSONArray submissionsOf(Store db, String assignmentId, String userId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray rows = db.table("submissions");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("assignmentid").equals(assignmentId) && row.getString("userid").equals(userId)) {
                out.put(row);
            }
        }
        return out;
    }

    /**
     * The students whose name holds the query: each with its submissions as "solution"; for a post or a
     * LANGUAGE assignment, one flat row per submission instead (uid = the submission's id, date, score).
     */
    private static String submissions(Store db, Request r) throws JSONException {
        boolean flat = r.param("ispost").equals("true") || r.param("type").equalsIgnoreCase("LANGUAGE");
        String query = r.param("query").toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        JSONArray users = db.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String name = (user.optString("firstname") + " " + user.optString("lastname")).toLowerCase(Locale.ROOT);
            if (!user.optString("role").equals("student") || !name.contains(query)) {
                continue;
            }
            JSONArray solution = submissionsOf(db, r.param("id"), user.getString("id"));
            if (!flat) {
                out.put(AccountRoutes.account(db, user).put("solution", solution));
            }
            for (int j = 0; flat && j < solution.length(); j++) {
                JSONObject row = solution.getJSONObject(j);
                out.put(AccountRoutes.account(db, user).put("uid", row.get("id")).put("date", row.get("date"))
                        .put("score", row.get("score")));
            }
        }
        return out.toString();
    }

    /** Publishes a new assignment, or with qid replaces the questions of that one. */
    private static String post(Store db, Request r) throws JSONException {
        JSONArray questions;
        try {
            questions = new JSONArray(r.param("assignment"));
        } catch (JSONException e) {
            questions = new JSONArray();
        }
        if (questions.length() == 0) {
            return "Enter at least one question";
        }
        String content = Base64.getEncoder().encodeToString(questions.toString().getBytes(StandardCharsets.UTF_8));
        if (!r.param("qid").isEmpty()) {
            JSONObject assignment = db.find("assignments", "id", r.param("qid"));
            if (assignment == null) {
                return "Assignment not found";
            }
            assignment.put("processcontent", content);
            return "Assignment updated";
        }
        String id = db.nextId("assignments");
        db.add("assignments", new JSONObject().put("id", id).put("type", r.param("type"))
                .put("topic", r.param("topic")).put("userid", r.param("id")).put("school_id", r.param("school_id"))
                .put("class", r.param("class")).put("arm", r.param("arm")).put("processsubject", r.param("subject"))
                .put("videoid", r.param("videoid")).put("postid", r.param("postid"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("time", "").put("processcontent", content));
        if (!r.param("groupid").isEmpty()) {
            // posted into a channel tab, the assignment is a lesson there that opens its questions
            String postId = db.nextId("posts");
            db.add("posts", new JSONObject().put("id", postId).put("groupid", r.param("groupid")).put("tabid", r.param("tab"))
                    .put("title", r.param("topic")).put("type", "MCQ").put("quiz", id).put("quiz_type", r.param("type"))
                    .put("userid", r.param("id")).put("viewers", new JSONArray()).put("attachments", new JSONArray()));
            return "Assignment published|" + postId;
        }
        return "Assignment published";
    }
}
