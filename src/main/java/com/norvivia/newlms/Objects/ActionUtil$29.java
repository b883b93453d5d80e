/*
 * Completion callback that ignores its result and calls viewChannels on the current school
 * singleton, passing the managed activity.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;

class ActionUtil$29 implements OnActionCompleteListener {
    final ActionUtil util;

    ActionUtil$29(ActionUtil util) {
        this.util = util;
    }

    @Override
    public void onComplete(Object object) {
        util.managedActivity.getCurrentSchoolSingleton().viewChannels(util.managedActivity);
    }
}
