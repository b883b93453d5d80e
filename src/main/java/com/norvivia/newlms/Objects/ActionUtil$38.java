/*
 * Receives a finished attachment and uploads it as the preview of the held group.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

class ActionUtil$38 implements OnActionCompleteListener {
    final ActionUtil actionUtil;
    final Group group;

    ActionUtil$38(ActionUtil actionUtil, Group group) {
        this.actionUtil = actionUtil;
        this.group = group;
    }

    public void onComplete(Object data) {
        // data must be an Attachment, or the cast throws ClassCastException.
        this.actionUtil.uploadChannelPreview(this.group, (Attachment) data);
    }
}
