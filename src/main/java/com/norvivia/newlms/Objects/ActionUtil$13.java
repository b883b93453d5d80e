/*
 * After a first permission grant, requests audio-recording permission on the UI thread and hands
 * the result to ActionUtil$13$1, which opens CamtasiaActivity; a denial does nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.PermissionRequestListener;

class ActionUtil$13 implements PermissionRequestListener {
    final ActionUtil util;

    ActionUtil$13(ActionUtil util) {
        this.util = util;
    }

    @Override
    public void onGranted() {
        util.managedActivity.runOnUiThread(() -> util.managedActivity.getAudioRecordingPermission(new ActionUtil$13$1(this)));
    }

    @Override
    public void onDenied() {

    }
}
