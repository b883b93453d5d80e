/*
 * Handles the result of the username and password login started by ActionUtil$43.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.LoginListener;

class ActionUtil$43$1 implements LoginListener {
    final ActionUtil$43 parent;

    ActionUtil$43$1(ActionUtil$43 parent) {
        this.parent = parent;
    }

    public void onLoggedIn() {
        this.parent.actionUtil.managedActivity.toast("Login successful");
        // After the success toast, the listener saved in the parent receives the account
        // singleton.
        this.parent.onActionCompleteListener.onComplete(this.parent.actionUtil.managedActivity.getMyAccountSingleton());
    }

    public void onFail(String message) {
        // On failure the message is shown and the listener is not called.
        this.parent.actionUtil.managedActivity.toast(message);
    }
}
