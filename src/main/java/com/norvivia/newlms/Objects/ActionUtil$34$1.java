/*
 * Confirmation handler for a coin transfer. On selection it calls transferCoins with the parent's
 * student and the selection string. It then reloads the signed-in user's details with a progress
 * message, completes the listener with the new balance and shows the transfer response as an
 * alert.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

class ActionUtil$34$1 implements OnAlertButtonClickListener {
    final ActionUtil$34 parent;
    final String selection;

    ActionUtil$34$1(ActionUtil$34 parent, String selection) {
        this.parent = parent;
        this.selection = selection;
    }

    @Override
    public void onSelect() {
        parent.actionUtil.transferCoins(parent.student, selection, response -> parent.actionUtil.getUser(parent.actionUtil.managedActivity.getMyAccountSingleton().getId(), "Loading account details", result -> {
            // The result is cast to User and the response to String, so those callbacks must
            // deliver those types or a ClassCastException is thrown.
            parent.onActionCompleteListener.onComplete(((User) result).getBalance());
            parent.actionUtil.managedActivity.showAlert((String) response);

        }));
    }

    @Override
    public void onCancel() {

    }
}
