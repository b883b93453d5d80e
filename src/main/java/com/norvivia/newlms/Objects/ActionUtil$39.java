/*
 * When the alert is confirmed, fetches the group again by its id and copies the fresh preview into
 * the held Group.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$39 implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final Group group;

    ActionUtil$39(ActionUtil actionUtil, Group group) {
        this.actionUtil = actionUtil;
        this.group = group;
    }

    public void onSelect() {
        // Other fields of the held group are left untouched.
        this.actionUtil.getGroup(this.group.getId(), o -> this.group.setPreview(((Group) o).getPreview()), false, true, true);
    }

    public void onCancel() {
    }
}
