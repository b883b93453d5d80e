/*
 * Handler for the alert shown after the signed-in user removes themself from a channel. Selecting
 * reports an empty selection to the caller and then finishes the managed activity; cancelling only
 * finishes it, so the screen closes either way.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

class ActionUtil$24$1 implements OnAlertButtonClickListener {
    final ActionUtil$24 parent;
    final StringSelectionListener stringSelectionListener;

    ActionUtil$24$1(ActionUtil$24 parent, StringSelectionListener stringSelectionListener) {
        this.parent = parent;
        this.stringSelectionListener = stringSelectionListener;
    }

    @Override
    public void onSelect() {
        stringSelectionListener.onSelection("");
        parent.util.managedActivity.finish();
    }

    @Override
    public void onCancel() {
        parent.util.managedActivity.finish();
    }
}
