/*
 * Subscribes with a PIN chosen by the user, then reports completion to the caller's listener.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

class ActionUtil$36 implements StringSelectionListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$36(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public void onSelection(String pin) {
        // The subscription's result is discarded, and a new ActionUtil on the same activity does
        // the work; the listener always receives an empty string.
        new ActionUtil(this.actionUtil.managedActivity).subcribeViaPin(pin, o -> this.onActionCompleteListener.onComplete(""));
    }

    public void onCancel() {
    }
}
