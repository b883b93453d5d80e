/*
 * Retry or exit handler for a failed subscription request. A selection, whatever string it
 * carries, hands the same group and listener to subscribeToGroup on the owning ActionUtil.
 * Cancelling instead completes the listener with a null result.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

class ActionUtil$15$3 implements StringSelectionListener {
    final ActionUtil$15 parent;
    final Group group;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$15$3(ActionUtil$15 parent, Group group, OnActionCompleteListener onActionCompleteListener) {
        this.parent = parent;
        this.group = group;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelection(String selection) {
        parent.util.subscribeToGroup(group, onActionCompleteListener);
    }

    @Override
    public void onCancel() {
        onActionCompleteListener.onComplete(null);
    }
}
