/*
 * Button handler for the low-balance alert that ActionUtil$15.onDenied raises; it reaches the
 * owning ActionUtil and its managed activity only through the parent field.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$15$1 implements OnAlertButtonClickListener {
    final ActionUtil$15 parent;

    ActionUtil$15$1(ActionUtil$15 parent) {
        this.parent = parent;
    }

    @Override
    public void onSelect() {
        // The check currently leads to no action
        if (parent.util.managedActivity instanceof SubscriptionPaymentActivity) {

        }
    }

    @Override
    public void onCancel() {

    }
}
