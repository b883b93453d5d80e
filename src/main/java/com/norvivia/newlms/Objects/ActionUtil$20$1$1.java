/*
 * Final callback of the profile-picture change: after the login that follows the upload succeeds,
 * it shows a toast and completes the original listener with an empty string; a failed login is
 * ignored.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.LoginListener;

class ActionUtil$20$1$1 implements LoginListener {
    final ActionUtil$20$1 parent;

    ActionUtil$20$1$1(ActionUtil$20$1 parent) {
        this.parent = parent;
    }

    @Override
    public void onLoggedIn() {
        parent.parent.util.managedActivity.toast("Profile picture updated");
        parent.onActionCompleteListener.onComplete("");
    }

    @Override
    public void onFail(String why) {

    }
}
