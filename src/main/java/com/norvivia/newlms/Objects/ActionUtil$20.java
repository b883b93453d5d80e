/*
 * Alert handler that starts a profile-picture change: selecting it opens the camera, and the
 * captured file's absolute path is uploaded for the current account, with ActionUtil$20$1 handling
 * the result. Cancel does nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$20 implements OnAlertButtonClickListener {
    final ActionUtil util;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$20(ActionUtil util, OnActionCompleteListener onActionCompleteListener) {
        this.util = util;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        // The flag is set before openMyCamera, so it is already in effect when the activity
        // handles the capture.
        util.managedActivity.callSetImageMethodOnly = true;
        util.managedActivity.openMyCamera(false, (file, bitmap, value) -> util.uploadProfilePicture(util.managedActivity.getMyAccountSingleton(), file.getAbsolutePath(), new ActionUtil$20$1(this, onActionCompleteListener)));
    }

    @Override
    public void onCancel() {

    }
}
