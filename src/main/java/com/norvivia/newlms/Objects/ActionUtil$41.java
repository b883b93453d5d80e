/*
 * When the alert is confirmed, asks the activity to log in, with ActionUtil$41$1 as the login
 * listener; the true flag is passed unchanged.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$41 implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;

    ActionUtil$41(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;
    }

    public void onSelect() {
        this.actionUtil.managedActivity.Login(new ActionUtil$41$1(this), true);
    }

    public void onCancel() {
    }
}
