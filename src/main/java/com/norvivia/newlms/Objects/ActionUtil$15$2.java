/*
 * Handles the alert that shows the server's subscription reply: pressing it forwards that same
 * reply text to the caller's completion listener. The caller is therefore told only after the user
 * acts on the alert, and cancelling never completes the listener.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$15$2 implements OnAlertButtonClickListener {
    final ActionUtil$15 parent;
    final OnActionCompleteListener onActionCompleteListener;
    final String response;

    ActionUtil$15$2(ActionUtil$15 parent, OnActionCompleteListener onActionCompleteListener, String response) {
        this.parent = parent;
        this.onActionCompleteListener = onActionCompleteListener;
        this.response = response;
    }

    @Override
    public void onSelect() {
        onActionCompleteListener.onComplete(response);
    }

    @Override
    public void onCancel() {

    }
}
