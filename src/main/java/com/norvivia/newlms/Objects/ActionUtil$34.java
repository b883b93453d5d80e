/*
 * Reacts to an amount chosen for a given user by asking for confirmation before any transfer
 * happens.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

class ActionUtil$34 implements StringSelectionListener {
    final ActionUtil actionUtil;
    final User student;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$34(ActionUtil actionUtil, User user, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.student = user;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public void onCancel() {
    }

    public void onSelection(String amount) {
        // The alert shows the amount through Global.formatCurrency, but ActionUtil$34$1 receives
        // the raw amount string and this listener, and it handles the 'Continue' button.
        this.actionUtil.managedActivity.showAlert("You are about to transfer " + Global.formatCurrency(amount) + " to " + this.student.getFullName() + ". Click 'Continue' to proceed.", new ActionUtil$34$1(this, amount), "Continue", "Cancel");
    }
}
