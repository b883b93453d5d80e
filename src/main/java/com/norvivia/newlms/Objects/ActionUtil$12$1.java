/*
 * Second stage of the voice-recorder permission chain: once audio-recording permission is granted,
 * it opens the recorder either as DialogVoiceRecorder started for a result or as
 * ActivityVoiceRecorder, both with request code 123. The fields are copied from the ActionUtil$12
 * that built it, so the dialog choice and any initial text survive both permission requests.
 */
package com.norvivia.newlms.Objects;

import android.content.Intent;

import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.VoiceRecorder.activities.ActivityVoiceRecorder;
import com.norvivia.newlms.VoiceRecorder.activities.DialogVoiceRecorder;

class ActionUtil$12$1 implements PermissionRequestListener {
    final ActionUtil$12 parent;
    final boolean isDialog;
    final boolean hasText;
    final String text;

    ActionUtil$12$1(ActionUtil$12 parent, boolean isDialog, boolean hasText, String text) {
        this.parent = parent;
        this.isDialog = isDialog;
        this.hasText = hasText;
        this.text = text;
    }

    @Override
    public void onGranted() {
        if (isDialog) {

            Intent intent = new Intent(parent.util.managedActivity, DialogVoiceRecorder.class);
            // The two extras are only added when hasText is true, so otherwise the dialog's intent
            // carries no "hastext" or "text" keys at all.
            if (hasText) {
                intent.putExtra("hastext", hasText);
                intent.putExtra("text", text);
            }

            parent.util.managedActivity.startActivityForResult(intent, 123);
        } else {

            parent.util.managedActivity.startActivity(ActivityVoiceRecorder.class, 123);
        }
    }

    @Override
    public void onDenied() {

    }
}
