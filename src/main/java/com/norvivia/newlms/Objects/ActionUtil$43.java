/*
 * Collects login details from a dialog and logs in through the activity; ActionUtil$43$1 reports
 * success or failure to the stored listener.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.DoubleStringSelectionListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

class ActionUtil$43 implements DoubleStringSelectionListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$43(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public void onSelection(String username, String password, String phone) {
        // Only username and password are passed to Login; the phone value is ignored.
        this.actionUtil.managedActivity.Login(username, password, new ActionUtil$43$1(this), true);
    }

    public void onCancel() {
    }
}
