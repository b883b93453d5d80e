/*
 * Both callbacks have empty bodies, so choosing or cancelling a transfer id changes no state.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.StringSelectionListener;

class ActionUtil$42 implements StringSelectionListener {
    final ActionUtil actionUtil;

    ActionUtil$42(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;
    }

    public void onCancel() {
    }

    public void onSelection(String transferId) {
    }
}
