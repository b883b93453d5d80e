/*
 * After a successful login, marks several parts of the app for refresh and then tells the caller
 * the login finished; on failure it only shows the message.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.ProfileRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import org.greenrobot.eventbus.EventBus;

class ActionUtil$45 implements LoginListener {
    final ActionUtil actionUtil;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$45(ActionUtil actionUtil, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public void onLoggedIn() {
        // Sticky posts stay on the default EventBus, so screens that register later still receive
        // them and can reload courses, purchases, timeline, profile and messages.
        EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
        EventBus.getDefault().postSticky(new CoursePurchaseEvent());
        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
        EventBus.getDefault().postSticky(new ProfileRefreshEvent());
        EventBus.getDefault().postSticky(new MessageRefreshEvent());
        // Completion is signalled only after all five events are posted, with an empty string as
        // payload.
        this.onActionCompleteListener.onComplete("");
    }

    public void onFail(String message) {
        this.actionUtil.managedActivity.toast(message);
    }
}
