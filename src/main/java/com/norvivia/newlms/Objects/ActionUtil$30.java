/*
 * Alert handler that, on selection, passes its stored loadAll flag and completion listener to
 * loadCategories on the owning ActionUtil. Cancelling does nothing, so this handler never calls
 * the listener itself.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$30 implements OnAlertButtonClickListener {
    final ActionUtil util;
    final boolean loadAll;
    final OnActionCompleteListener onActionCompleteListener;

    ActionUtil$30(ActionUtil util, boolean loadAll, OnActionCompleteListener onActionCompleteListener) {
        this.util = util;
        this.loadAll = loadAll;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        util.loadCategories(loadAll, onActionCompleteListener);
    }

    @Override
    public void onCancel() {

    }
}
