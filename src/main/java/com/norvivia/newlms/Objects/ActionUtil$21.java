/*
 * Result handler for a package-picture upload: only a reply equal to "OK", ignoring case, shows a
 * confirmation alert, but every success reply posts a sticky timeline refresh. Failures are
 * ignored.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;

import org.greenrobot.eventbus.EventBus;

class ActionUtil$21 implements StringRequestSuccessFailListener {
    final ActionUtil util;

    ActionUtil$21(ActionUtil util) {
        this.util = util;
    }

    @Override
    public void onSuccess(String response) {
        if (response.equalsIgnoreCase("OK")) {
            util.managedActivity.showAlert("Package picture updated");
        }
        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
    }

    @Override
    public void onFail(String why) {

    }
}
