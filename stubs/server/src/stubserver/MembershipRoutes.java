// Part of the stand-in for the app's PHP backend: channel subscriptions paid from the wallet, members,
// the account's channels, channel categories and the channel picture uploads, answered from the
// groups, categories, subscriptions and wallet tables.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;

final class MembershipRoutes {

    private static final String NO_CHANNEL = "Channel not found";

    private MembershipRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("schoolfunctions.php?subscribetogroup", r -> subscribe(db, r));
        s.route("functions.php?removemember", r -> {
            JSONObject group = db.find("groups", "id", r.param("groupid"));
            if (group == null) {
                return NO_CHANNEL;
            }
            if (group.optString("userid").equals(r.param("userid"))) {
                return "The owner of a channel cannot be removed from it";
            }
            int at = indexOf(group.optJSONArray("members"), r.param("userid"));
            if (at < 0) {
                return "This user is not a member of this channel";
            }
            group.getJSONArray("members").remove(at);
            return "OK";
        });
        s.route("functions.php?getmygroups", r -> {
            JSONArray mine = new JSONArray();
            JSONArray groups = db.table("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                if (indexOf(group.optJSONArray("members"), r.param("myid")) >= 0
                        || indexOf(group.optJSONArray("admins"), r.param("myid")) >= 0) {
                    mine.put(group);
                }
            }
            return mine.toString();
        });
        s.route("functions.php?getcategories", r -> {
            JSONArray out = new JSONArray();
            JSONArray categories = db.table("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                if (r.param("all").equals("true") || category.getJSONArray("groups").length() > 0) {
                    out.put(category);
                }
            }
            return out.toString();
        });
        s.route("functions.php?uploadchannelpreview", r -> picture(db, r, "preview"));
        s.route("functions.php?uploadpackagepicture", r -> picture(db, r, "image"));
    }

    /** The payer (userid) pays the channel's fee from the wallet; the beneficiary is a member for duration days. */
    private static String subscribe(Store db, Request r) throws JSONException {
        JSONObject payer = db.find("users", "id", r.param("userid"));
        JSONObject beneficiary = db.find("users", "id", r.param("beneficiaryid"));
        JSONObject group = db.find("groups", "id", r.param("groupid"));
        if (payer == null || beneficiary == null) {
            return AccountRoutes.NO_USER;
        }
        if (group == null) {
            return NO_CHANNEL;
        }
        int days;
        try {
            days = Integer.parseInt(r.param("duration").trim());
        } catch (NumberFormatException e) {
            days = 0;
        }
        if (days <= 0) {
            return "Kindly choose how many days to subscribe for";
        }
        BigDecimal fee = new BigDecimal(group.optString("subscription_fee", "0"));
        if (ProfileRoutes.balance(db, payer).compareTo(fee) < 0) {
            return "Insufficient balance. Kindly recharge your wallet";
        }
        String name = group.getString("name");
        ProfileRoutes.entry(db, payer.getString("id"), fee.negate(), "Subscription to " + name);
        String userId = beneficiary.getString("id");
        JSONArray members = group.optJSONArray("members");
        if (members == null) {
            group.put("members", members = new JSONArray());
        }
        if (indexOf(members, userId) < 0) {
            members.put(userId);
        }
        String until = LocalDate.now().plusDays(days).toString();
        db.add("subscriptions", new JSONObject().put("groupid", group.getString("id")).put("userid", userId).put("expires", until));
        return beneficiary.optString("firstname") + " " + beneficiary.optString("lastname") + " is subscribed to " + name + " until " + until;
    }

    /** The uploaded picture becomes the channel's field key. */
    private static String picture(Store db, Request r, String key) throws JSONException {
        JSONObject group = db.find("groups", "id", r.param("groupid"));
        Request.Upload file = r.file("file");
        if (group == null || file == null) {
            return group == null ? NO_CHANNEL : "No picture received";
        }
        group.put(key, file.fileName);
        return "OK";
    }

    private static int indexOf(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
