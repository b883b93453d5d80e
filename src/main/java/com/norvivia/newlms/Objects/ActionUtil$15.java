/*
 * Runs a group subscription once a gate reports a grant. It posts the account and beneficiary ids,
 * group id, amount and duration to the subscribetogroup endpoint while a progress message is
 * shown. On success it posts sticky refresh events for courses, timeline and messages, then shows
 * the server reply, and ActionUtil$15$2 passes that reply on to the caller. On a network error it
 * offers retry or exit through ActionUtil$15$3. A denial shows a low-balance alert handled by
 * ActionUtil$15$1.
 */
package com.norvivia.newlms.Objects;

import android.util.Log;

import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;

import org.greenrobot.eventbus.EventBus;

class ActionUtil$15 implements PermissionRequestListener {
    final ActionUtil util;
    final String userid;
    final Group group;
    final String amount;
    final String duration;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$15(ActionUtil util, String userid, Group group, String amount, String duration, OnActionCompleteListener onActionCompleteListener) {
        this.util = util;
        this.userid = userid;
        this.group = group;
        this.amount = amount;
        this.duration = duration;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onDenied() {
        util.managedActivity.showAlert("Your balance is too low for this transaction. Would you like to get add more money to your wallet?", "OK", "Not now", new ActionUtil$15$1(this));
    }

    @Override
    public void onGranted() {
        InternetReader reader = new InternetReader(util.managedActivity);
        reader.setUrl("schoolfunctions.php?subscribetogroup=true");
        // The userid parameter is the signed-in account's id, while the constructor's userid is
        // sent as beneficiaryid, so the two can differ.
        reader.addParams("userid", util.managedActivity.getMyAccountSingleton().getId());
        reader.addParams("beneficiaryid", userid);
        reader.addParams("groupid", group.getId());
        reader.addParams("amount", amount);
        reader.addParams("duration", duration);
        Log.d("ActionUtil", ">>>>" + util.managedActivity.getMyAccountSingleton().getId() + ">>" + group.getId() + ">>>>" + group.getSubscriptionFee() + ">>>" + duration);
        reader.setShowProgress(true);
        reader.setProgressMessage("Activating subscription");
        reader.setOnInternetCompleteListener(response -> {
            // Sticky posts stay on the bus, so screens that register later still receive these
            // refreshes.
            EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
            EventBus.getDefault().postSticky(new TimelineRefreshEvent());
            EventBus.getDefault().postSticky(new MessageRefreshEvent());
            util.managedActivity.showAlert(response, new ActionUtil$15$2(this, onActionCompleteListener, response), "OK");
        });
        // On an error, only the group and listener are carried into the retry handler; amount,
        // duration and beneficiary are not passed along.
        reader.setOnErrorListener(error -> util.managedActivity.showRetryExitAlert(error, new ActionUtil$15$3(this, group, onActionCompleteListener)));
        reader.start();
    }
}
