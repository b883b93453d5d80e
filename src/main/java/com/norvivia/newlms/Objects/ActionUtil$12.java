/*
 * First permission callback of the voice-recorder flow: on a grant it asks the managed activity
 * for audio-recording permission and passes an ActionUtil$12$1 carrying the same flag and text
 * forward; a denial does nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.PermissionRequestListener;

class ActionUtil$12 implements PermissionRequestListener {
    final ActionUtil util;
    final boolean isDialog;
    final boolean hasText;
    final String text;

    ActionUtil$12(ActionUtil util, boolean isDialog, boolean hasText, String text) {
        this.util = util;
        this.isDialog = isDialog;
        this.hasText = hasText;
        this.text = text;
    }

    @Override
    public void onGranted() {
        // The request goes through runOnUiThread, so it runs on the activity's main thread
        // whichever thread delivered this grant.
        util.managedActivity.runOnUiThread(() -> util.managedActivity.getAudioRecordingPermission(new ActionUtil$12$1(this, isDialog, hasText, text)));
    }

    @Override
    public void onDenied() {

    }
}
