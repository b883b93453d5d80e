/*
 * Final step of the CamtasiaActivity launch chain: after audio-recording permission is granted, it
 * starts that activity with request code 123, and a denial is ignored.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.MobileCamtasia.CamtasiaActivity;
import com.norvivia.newlms.Utils.PermissionRequestListener;

class ActionUtil$13$1 implements PermissionRequestListener {
    final ActionUtil$13 parent;

    ActionUtil$13$1(ActionUtil$13 parent) {
        this.parent = parent;
    }

    @Override
    public void onGranted() {
        parent.util.managedActivity.startActivity(CamtasiaActivity.class, 123);
    }

    @Override
    public void onDenied() {

    }
}
