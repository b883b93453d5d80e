// Part of the stand-in for the app's PHP backend: pocket money (schoolfunctions.php getmypocketmoney,
// newpocketmoneytransaction) kept per account and school in the pocketmoney table, and finding a user by phone.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class PocketMoneyRoutes {

    private PocketMoneyRoutes() {
    }

    static void register(StubServer s) {
        Store db = s.store();
        s.route("functions.php?finduser", r -> {
            JSONObject user = db.find("users", "phone", r.param("phone"));
            return user == null ? "No user has the phone number " + r.param("phone") : AccountRoutes.account(db, user).toString();
        });
        s.route("schoolfunctions.php?getmypocketmoney", r -> list(db, r.param("myid"), r.param("school_id")));
        s.route("schoolfunctions.php?newpocketmoneytransaction", r -> newTransaction(db, r));
    }

    /** The account's transactions in that school, oldest first, each with the user who made it. */
    private static String list(Store db, String userId, String schoolId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray rows = db.table("pocketmoney");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("userid").equals(userId) && row.getString("school_id").equals(schoolId)) {
                JSONObject by = db.find("users", "id", row.getString("by"));
                out.put(new JSONObject(row.toString()).put("user", by == null ? new JSONObject() : AccountRoutes.account(db, by)));
            }
        }
        return out.toString();
    }

    private static int balance(Store db, String userId, String schoolId) throws JSONException {
        int balance = 0;
        JSONArray rows = new JSONArray(list(db, userId, schoolId));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            balance += ("DEBIT".equals(row.getString("type")) ? -1 : 1) * row.getInt("amount");
        }
        return balance;
    }

    private static String newTransaction(Store db, Request r) throws JSONException {
        String me = r.param("myid");
        String school = r.param("school_id");
        String type = r.param("type");
        int amount;
        try {
            amount = Integer.parseInt(r.param("amount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || !(type.equals("CREDIT") || type.equals("DEBIT"))) {
            return "Enter a valid amount";
        }
        JSONObject sender = db.find("users", "id", me);
        JSONObject beneficiary = db.find("users", "id", r.param("beneficiary"));
        boolean transfer = r.param("transfer").equals("true");
        if (sender == null || transfer && beneficiary == null) {
            return AccountRoutes.NO_USER;
        }
        int balance = balance(db, me, school);
        if (type.equals("DEBIT") && amount > balance) {
            return "Insufficient pocket money. Your balance is ₦" + balance;
        }
        add(db, me, school, me, amount, type, r.param("desc"));
        if (transfer) {
            add(db, beneficiary.getString("id"), school, me, amount, "CREDIT",
                    "Transfer from " + sender.getString("firstname") + " " + sender.getString("lastname"));
        }
        return "Transaction successful";
    }

    private static void add(Store db, String userId, String school, String by, int amount, String type, String desc)
            throws JSONException {
        db.add("pocketmoney", new JSONObject().put("id", db.nextId("pocketmoney")).put("userid", userId)
                .put("school_id", school).put("by", by).put("amount", String.valueOf(amount)).put("type", type)
                .put("description", desc)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
    }
}
