/*
 * Holds one pocket-money entry, filled from a server JSON object or through setters, and turns its
 * amount and type into a signed number, display text and a colour resource.
 */
package com.norvivia.newlms.PocketMoney;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;

/** One pocket-money transaction (CREDIT or DEBIT) of an account, as the server sends it. */
public class Transaction {
    private User user = new User();
    private String date = "";
    private String amount = "0";
    private String type = "";
    private String description = "";

    public Transaction() {
    }

    /**
     * Missing keys read as "", so amount becomes "" here, unlike the "0" a no-argument Transaction
     * starts with.
     */
    public Transaction(JSONObject json) {
        user = new User().fromJSONObject(json.optString("user"));
        date = json.optString("date");
        amount = json.optString("amount");
        type = json.optString("type");
        description = json.optString("description");
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private boolean isDebit() {
        // Only DEBIT, in any case, counts as a debit; any other type, empty included, is treated
        // as a credit.
        return type.equalsIgnoreCase("DEBIT");
    }

    /** The amount with its sign: a debit counts against the balance. */
    public int getRealAmount() {
        // Example: if getIntegerValue reads "500" as 500, type "debit" gives -500 and type
        // "CREDIT" gives 500.
        int value = Application.getIntegerValue(amount);
        return isDebit() ? -value : value;
    }

    public String getFormattedAmount() {
        return Application.formatCurrency(amount);
    }

    public int getColor() {
        // Returns a colour resource id, not a colour value, so it must be resolved before use.
        return isDebit() ? R.color.debit : R.color.credit;
    }
}
