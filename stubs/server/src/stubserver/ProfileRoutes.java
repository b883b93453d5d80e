// Part of the stand-in for the app's PHP backend: the wallet and account endpoints of functions.php
// behind the profile tab (students, coin transfer, recharge PINs, password, referrer, profile
// picture, teacher agreement). A wallet balance is the sum of the user's rows in the wallet table.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("functions.php?getstudents", r -> students(db));
        s.route("functions.php?transfercoins", r -> transfer(db, r));
        s.route("functions.php?rechargepin", r -> rechargePin(db, r));
        s.route("functions.php?changepassword", r -> changePassword(db, r));
        s.route("functions.php?addreferrer", r -> addReferrer(db, r));
        s.route("functions.php?uploadprofilepicture", r -> uploadPicture(db, r));
        s.route("functions.php?getagreement", r -> agreement(db, r));
    }

    /** Puts the computed fields into an account sent to the app: balance and referrer_count. */
    static void computed(Store db, JSONObject account) throws JSONException {
        String id = account.optString("id");
        BigDecimal balance = BigDecimal.ZERO;
        JSONArray wallet = db.table("wallet");
        for (int i = 0; i < wallet.length(); i++) {
            JSONObject row = wallet.getJSONObject(i);
            if (id.equals(row.optString("userid"))) balance = balance.add(new BigDecimal(row.getString("amount")));
        }
        int referred = 0;
        JSONArray users = db.table("users");
        for (int i = 0; i < users.length(); i++) {
            if (id.equals(users.getJSONObject(i).optString("referrer"))) referred++;
        }
        account.put("balance", balance.stripTrailingZeros().toPlainString()).put("referrer_count", String.valueOf(referred));
    }

    static BigDecimal balance(Store db, JSONObject user) throws JSONException {
        return new BigDecimal(AccountRoutes.account(db, user).getString("balance"));
    }

    static void entry(Store db, String userId, BigDecimal amount, String description) throws JSONException {
        db.add("wallet", new JSONObject().put("id", db.nextId("wallet")).put("userid", userId)
                .put("amount", amount.toPlainString()).put("description", description));
    }

    private static String name(JSONObject user) {
        return user.optString("firstname") + " " + user.optString("lastname");
    }

    private static String students(Store db) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray users = db.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if ("student".equals(user.optString("role"))) out.put(AccountRoutes.account(db, user));
        }
        return out.toString();
    }

    private static String transfer(Store db, Request r) throws JSONException {
        JSONObject from = db.find("users", "id", r.param("myid"));
        JSONObject to = db.find("users", "id", r.param("userid"));
        if (from == null || to == null) {
            return AccountRoutes.NO_USER;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.param("amount").trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return "Kindly enter an amount to transfer";
        }
        BigDecimal balance = balance(db, from);
        if (amount.compareTo(balance) > 0) {
            return "Insufficient balance. Your wallet balance is " + balance.stripTrailingZeros().toPlainString();
        }
        entry(db, from.getString("id"), amount.negate(), "Transfer to " + name(to));
        entry(db, to.getString("id"), amount, "Transfer from " + name(from));
        return "Transfer successful";
    }

    private static String rechargePin(Store db, Request r) throws JSONException {
        JSONObject pin = db.find("pins", "pin", r.param("pin").trim());
        if (pin == null) {
            return "Invalid recharge PIN";
        }
        if (!pin.optString("used_by").isEmpty()) {
            return "This PIN has already been used";
        }
        pin.put("used_by", r.param("myid"));
        entry(db, r.param("myid"), new BigDecimal(pin.getString("amount")), "Recharge PIN");
        return "OK";
    }

    private static String changePassword(Store db, Request r) throws JSONException {
        JSONObject user = db.find("users", "id", r.param("myid"));
        if (user == null) {
            return AccountRoutes.NO_USER;
        }
        if (!user.optString("password").equals(r.param("oldpassword"))) {
            return "Your current password is incorrect";
        }
        if (r.param("newpassword").isEmpty()) {
            return "Kindly enter a new password";
        }
        user.put("password", r.param("newpassword"));
        return "OK";
    }

    private static String addReferrer(Store db, Request r) throws JSONException {
        JSONObject user = db.find("users", "id", r.param("myid"));
        JSONObject referrer = db.find("users", "id", r.param("referrer").trim());
        if (user == null || referrer == null) {
            return AccountRoutes.NO_USER;
        }
        if (user == referrer) {
            return "You cannot refer yourself";
        }
        user.put("referrer", referrer.getString("id"));
        return "OK";
    }

    /** The uploaded file is kept under its name (StubServer stores it) and becomes the user's image. */
    private static String uploadPicture(Store db, Request r) throws JSONException {
        JSONObject user = db.find("users", "id", r.param("id"));
        Request.Upload file = r.file("file");
        if (user == null || file == null) {
            return user == null ? AccountRoutes.NO_USER : "No picture received";
        }
        user.put("image", file.fileName);
        return "OK";
    }

    private static String agreement(Store db, Request r) {
        JSONObject user = db.find("users", "id", r.param("myid"));
        if (user == null) {
            return AccountRoutes.NO_USER;
        }
        return db.table("agreements").optJSONObject(0).optString("text")
                .replace("{name}", name(user)).replace("{school}", db.school().optString("name"));
    }
}
