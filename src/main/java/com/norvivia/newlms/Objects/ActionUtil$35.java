/*
 * Starts a wallet recharge for the chosen amount, labelled "Wallet recharge", with both flags
 * false.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.StringSelectionListener;

class ActionUtil$35 implements StringSelectionListener {
    final ActionUtil actionUtil;

    ActionUtil$35(ActionUtil actionUtil) {
        this.actionUtil = actionUtil;
    }

    public void onCancel() {
    }

    public void onSelection(String amount) {
        // A new ActionUtil on the same activity does the recharge.
        ActionUtil actionUtil = new ActionUtil(this.actionUtil.managedActivity);
        actionUtil.rechargeWallet(amount, "Wallet recharge", false, false);
    }
}
