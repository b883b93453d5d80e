package com.norvivia.newlms.Payment;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;

// shared: owned by issue 11
/** Stand-in for the pay portal, a billing service: every payment ends unpaid. */
public class SubscriptionPaymentActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
