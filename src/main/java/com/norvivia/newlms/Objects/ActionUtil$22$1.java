/*
 * Runs after the login that follows a profile upload. It reloads the image view from the account's
 * image URL, with R.drawable.user as the placeholder, then completes the listener with the
 * uploaded file once more.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.LoginListener;

class ActionUtil$22$1 implements LoginListener {
    final ActionUtil$22 parent;

    ActionUtil$22$1(ActionUtil$22 parent) {
        this.parent = parent;
    }

    @Override
    public void onLoggedIn() {
        // If loadWebImage throws, the exception is caught before the listener line, so the
        // listener is not called.
        try {
            parent.util.managedActivity.global.loadWebImage(parent.profileImage, parent.util.managedActivity.getMyAccountSingleton().getImageUrl(), R.drawable.user, parent.util.managedActivity);
            parent.onActionCompleteListener.onComplete(parent.file);
        } catch (Exception e) {

        }
    }

    @Override
    public void onFail(String why) {

    }
}
