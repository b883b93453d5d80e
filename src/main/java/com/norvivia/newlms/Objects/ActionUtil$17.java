/*
 * OK handler for an alert. When reloadGroups is false, it completes the listener at once with an
 * empty string. Otherwise it calls loadGroups with true and completes the listener only when that
 * callback fires, ignoring the groups it receives. Cancel does nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$17 implements OnAlertButtonClickListener {
    final ActionUtil util;
    final boolean reloadGroups;
    final OnActionCompleteListener actionCompleteListener;

    ActionUtil$17(ActionUtil util, boolean reloadGroups, OnActionCompleteListener actionCompleteListener) {
        this.util = util;
        this.reloadGroups = reloadGroups;
        this.actionCompleteListener = actionCompleteListener;
    }

    @Override
    public void onSelect() {
        if (!reloadGroups) {
            actionCompleteListener.onComplete("");
            return;
        }

        util.loadGroups(groups -> {
            actionCompleteListener.onComplete("");
        }, true);
    }

    @Override
    public void onCancel() {

    }
}
