/*
 * Takes a loaded School, makes it the activity's current school, then opens
 * SubscriberCounterActivity.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Timeline.SubscriberCounterActivity;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

class ActionUtil$46 implements OnActionCompleteListener {
    final ActionUtil actionUtil;

    ActionUtil$46(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;
    }

    public void onComplete(Object data) {
        // data must be a School, or the cast throws ClassCastException.
        School school = (School) data;
        this.actionUtil.managedActivity.setCurrentSchool(school);
        this.actionUtil.managedActivity.startActivity(SubscriberCounterActivity.class);
    }
}
