/*
 * Alert handler whose selection starts SchoolManagerActivityMy from the managed activity with no
 * request code or extras; cancelling leaves the current screen as it is.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.SchoolManager.SchoolManagerActivityMy;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$31 implements OnAlertButtonClickListener {
    final ActionUtil util;

    ActionUtil$31(ActionUtil util) {
        this.util = util;
    }

    @Override
    public void onSelect() {
        util.managedActivity.startActivity(SchoolManagerActivityMy.class);
    }

    @Override
    public void onCancel() {

    }
}
