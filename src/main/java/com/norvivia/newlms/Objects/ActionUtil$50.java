/*
 * When the alert is confirmed, subscribes the given user to the held group for the stored number
 * of days.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

class ActionUtil$50 implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final Group currentGroup;
    final String days;
    final User user;

    ActionUtil$50(ActionUtil actionUtil, Group group, String days, User user) {
        this.actionUtil = actionUtil;
        this.currentGroup = group;
        this.days = days;
        this.user = user;
    }

    public void onSelect() {
        // The completion callback is empty, so nothing here reacts when the subscription finishes.
        this.actionUtil.subscribeToGroup(this.currentGroup, this.days, this.user.getId(), o -> {
        });
    }


    public void onCancel() {
    }
}
