// Part of the stand-in for the app's PHP backend: the account endpoints of functions.php
// (login, register, updateprofile, getuser), answered from the users table.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountRoutes {

    static final String NO_USER = "User not found";
    static final String PHONE_TAKEN = "An account with this phone number already exists";

    private AccountRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("functions.php?login", r -> login(db, r));
        s.route("functions.php?register", r -> register(db, r));
        s.route("functions.php?updateprofile", r -> updateProfile(db, r));
        s.route("functions.php?getuser", r -> {
            JSONObject user = db.find("users", "id", r.param("id"));
            return user == null ? NO_USER : account(db, user).toString();
        });
    }

    /** The user as sent to the app: no password, with the school. */
    static JSONObject account(Store db, JSONObject user) throws JSONException {
        JSONObject out = new JSONObject(user.toString());
        out.remove("password");
        out.put("school", db.school());
        ProfileRoutes.computed(db, out);
        return out;
    }

    private static String login(Store db, Request r) throws JSONException {
        JSONObject user = db.find("users", "phone", r.param("phone"));
        if (user == null || !user.optString("password").equals(r.param("password"))) {
            return "Incorrect phone number or password";
        }
        return account(db, user).toString();
    }

    private static String register(Store db, Request r) throws JSONException {
        String[] fields = {"firstname", "lastname", "email", "phone", "password"};
        for (String f : fields) {
            if (r.param(f).trim().isEmpty()) {
                return "Kindly fill in all the fields";
            }
        }
        if (db.find("users", "phone", r.param("phone")) != null) {
            return PHONE_TAKEN;
        }
        JSONObject user = new JSONObject().put("id", db.nextId("users"));
        for (String f : fields) {
            user.put(f, r.param(f));
        }
        user.put("image", "").put("balance", "0").put("role", "student").put("type", "student")
                .put("level", "").put("department", "").put("institution", "")
                .put("progress", "0").put("referrer_count", "0")
                .put("teacher_request_status", "").put("course_profile", "")
                .put("is_app_manager", "false").put("is_school_owner", "false")
                .put("school_id", "1");
        db.add("users", user);
        return "OK";
    }

    private static String updateProfile(Store db, Request r) throws JSONException {
        JSONObject user = db.find("users", "id", r.param("id"));
        if (user == null) {
            return NO_USER;
        }
        JSONObject holder = db.find("users", "phone", r.param("phone"));
        if (holder != null && holder != user) {
            return PHONE_TAKEN;
        }
        for (String f : new String[] {"firstname", "lastname", "email", "phone"}) {
            user.put(f, r.param(f));
        }
        return "OK";
    }
}
