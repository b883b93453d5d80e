/*
 * Turns a text prompt into a permission result for the wrapped PermissionRequestListener. The
 * comparison uses String.equals, so it is exact and case-sensitive: "Secret" does not match
 * "secret". Every path calls exactly one of onGranted or onDenied, and cancelling the prompt
 * counts as a denial.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

class ActionUtil$32 implements StringSelectionListener {
    final ActionUtil util;
    final PermissionRequestListener permissionRequestListener;

    ActionUtil$32(ActionUtil util, PermissionRequestListener permissionRequestListener) {
        this.util = util;
        this.permissionRequestListener = permissionRequestListener;
    }

    @Override
    public void onSelection(String value) {
        // Grants access only if the entered text matches the stored login password
        if (value.equals(util.managedActivity.global.getLoginPassword())) {
            permissionRequestListener.onGranted();
        } else {
            // The toast comes before onDenied, so the user sees why before the denied path runs.
            util.managedActivity.toast("Password is incorrect");
            permissionRequestListener.onDenied();
        }
    }

    @Override
    public void onCancel() {
        permissionRequestListener.onDenied();
    }
}
