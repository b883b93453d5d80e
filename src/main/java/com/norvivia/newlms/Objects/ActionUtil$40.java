/*
 * Turns a confirmed alert into a completion callback with an empty string; cancelling does
 * nothing, so the listener is never called on cancel.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$40 implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$40(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public void onSelect() {
        this.onActionCompleteListener.onComplete("");
    }

    public void onCancel() {
    }
}
