// Stand-in for the pay portal, a billing service this build can't reach: it always answers unpaid
// (result RESULT_CANCELED, nothing charged). paidAmount is a hook for tests only: no app code sets it;
// a test may set it to make the portal answer paid with that amount (RESULT_OK, int extra "amount").
package com.norvivia.newlms.Payment;

import android.content.Intent;
import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;

/** The pay portal (extras payer, amount, item, purpose); reports back to its starter whether it was paid. */
public class SubscriptionPaymentActivity extends ManagedActivity {

    public static int paidAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paidAmount > 0) {
            setResult(RESULT_OK, new Intent().putExtra("amount", paidAmount));
        } else {
            setResult(RESULT_CANCELED);
            toast("Payment was not completed");
        }
        finish();
    }
}
