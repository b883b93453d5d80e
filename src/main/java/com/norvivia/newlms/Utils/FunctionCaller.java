package com.norvivia.newlms.Utils;

import android.content.Intent;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;

/** Screen-level calls that several screens share. */
public class FunctionCaller {
    final ManagedActivity activity;

    public FunctionCaller(ManagedActivity activity) {
        this.activity = activity;
    }

    // shared: owned by issue 11
    /** Opens the pay portal for amount; its answer comes back to the activity for request 610. */
    public void openPayPortal(User payer, String amount, String plan, String purpose) {
        activity.startActivityForResult(new Intent(activity, SubscriptionPaymentActivity.class).putExtra("userid", payer.getId())
                .putExtra("amount", amount).putExtra("plan", plan).putExtra("purpose", purpose), 610);
    }
}
