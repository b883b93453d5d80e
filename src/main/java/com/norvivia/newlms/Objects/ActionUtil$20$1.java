/*
 * Upload callback in the profile-picture change. On success it logs in again with the stored phone
 * number and raw password, passing true and ActionUtil$20$1$1, so the original completion listener
 * fires only after that login succeeds. A failed upload is ignored.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;

class ActionUtil$20$1 implements StringRequestSuccessFailListener {
    final ActionUtil$20 parent;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$20$1(ActionUtil$20 parent, OnActionCompleteListener onActionCompleteListener) {
        this.parent = parent;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSuccess(String response) {
        parent.util.managedActivity.Login(parent.util.managedActivity.getMyAccountSingleton().getPhoneNumber(), parent.util.managedActivity.getMyAccountSingleton().getRawPassword(), new ActionUtil$20$1$1(this), true);
    }

    @Override
    public void onFail(String why) {

    }
}
