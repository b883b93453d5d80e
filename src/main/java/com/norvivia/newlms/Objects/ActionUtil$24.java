/*
 * Confirmation handler for removing a member from a channel, where cancel, not select, performs
 * the removal. The removal posts the group and user ids to the removemember endpoint, with a
 * progress message naming who is removed. A reply other than "OK" (ignoring case) is shown as an
 * alert and nothing else happens. On "OK", sticky refresh events go out for courses, purchases,
 * timeline and messages, and the flow splits on whether the removed user is the signed-in account.
 * Network errors appear as a toast.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class ActionUtil$24 implements OnAlertButtonClickListener {
    final ActionUtil util;
    final StringSelectionListener stringSelectionListener;
    final User user;
    final Group currentGroup;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$24(ActionUtil util, StringSelectionListener stringSelectionListener, User user, Group currentGroup, OnActionCompleteListener onActionCompleteListener) {
        this.util = util;
        this.stringSelectionListener = stringSelectionListener;
        this.user = user;
        this.currentGroup = currentGroup;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        // Selecting backs out: the selection listener's onCancel runs and no request is sent.
        stringSelectionListener.onCancel();
    }

    @Override
    public void onCancel() {
        InternetReader reader = new InternetReader(util.managedActivity);
        reader.setOnInternetCompleteListener(response -> {
            if (!response.equalsIgnoreCase("OK")) {
                util.managedActivity.showAlert(response);
                return;
            }
            EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
            EventBus.getDefault().postSticky(new CoursePurchaseEvent());
            EventBus.getDefault().postSticky(new TimelineRefreshEvent());
            EventBus.getDefault().postSticky(new MessageRefreshEvent());
            if (user.getId().equals(util.managedActivity.getMyAccountSingleton().getId())) {
                // For self-removal, groups are reloaded first; only then is the group marked as
                // not a member and the ActionUtil$24$1 alert shown. The completion listener fires
                // right after the alert appears, not when it is dismissed.
                util.loadGroups(groups -> {
                    currentGroup.setIsMember(false);
                    util.managedActivity.showAlert("You have been removed from this channel", new ActionUtil$24$1(this, stringSelectionListener), "Close");
                    onActionCompleteListener.onComplete("");
                }, true, false, false);
            } else {
                // For another member, the caller's selection is reported with an empty string
                // before the confirmation alert, and the screen stays open.
                stringSelectionListener.onSelection("");
                util.managedActivity.showAlert(user.getFullName() + " has been removed from channel");
                onActionCompleteListener.onComplete("");

            }
        });
        reader.setOnErrorListener(error -> util.managedActivity.toast(error));
        Map<String, String> map = new HashMap<>();
        map.put("groupid", currentGroup.getId());
        map.put("userid", user.getId());
        reader.setParams(map);
        reader.setUrl("functions.php?removemember=true");
        if (user.getId().equals(util.managedActivity.getMyAccountSingleton().getId())) {
            reader.setProgressMessage("Removing you from channel");
        } else {
            reader.setProgressMessage("Removing " + user.getFullName() + " from channel");
        }
        reader.setShowProgress(true);
        reader.start();
    }
}
