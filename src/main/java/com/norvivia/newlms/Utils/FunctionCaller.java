package com.norvivia.newlms.Utils;

import android.content.Intent;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Screen-level calls that several screens share. */
public class FunctionCaller {
    final ManagedActivity activity;

    public FunctionCaller(ManagedActivity activity) {
        this.activity = activity;
    }

    /** Finds the account with this phone number; the listener gets the User, an unknown number is shown. */
    public void findUser(String phone, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("functions.php?finduser=true");
        reader.addParams("phone", phone);
        reader.setShowProgress(true);
        reader.setProgressMessage("Finding user. Please wait");
        reader.setOnInternetCompleteListener(response -> {
            try {
                listener.onComplete(new User(new JSONObject(response)));
            } catch (JSONException e) {
                activity.showAlert(response);
            }
        });
        reader.setOnErrorListener(activity::showAlert);
        reader.start();
    }

    /** Opens the pay portal for payer; it answers the activity with request code 610 and int extra "amount" when paid. */
    public void openPayPortal(User payer, String amount, String item, String purpose) {
        Intent intent = new Intent(activity, SubscriptionPaymentActivity.class).putExtra("payer", payer.toString())
                .putExtra("amount", amount).putExtra("item", item).putExtra("purpose", purpose);
        activity.startActivityForResult(intent, 610);
    }
}
