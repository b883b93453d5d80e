/*
 * Alert handler that completes the given listener with an empty string on selection; cancelling
 * leaves the listener uncalled, so a caller waiting on it gets no result.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$25 implements OnAlertButtonClickListener {
    final ActionUtil util;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$25(ActionUtil util, OnActionCompleteListener onActionCompleteListener) {
        this.util = util;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        onActionCompleteListener.onComplete("");
    }

    @Override
    public void onCancel() {

    }
}
